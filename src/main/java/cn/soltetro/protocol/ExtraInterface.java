package cn.soltetro.protocol;

/**
 * 请求附加值：BaseProtocolPage 把 getExtra() 放入结果消息的 arg2
 */
public interface ExtraInterface {
    /**
     * Lets a handler match a result message to the request it came from.
     */
    int getExtra();
}
