/*
 * Callback that reports the new value of a boolean flag.
 */
package InternetRadio.all.lib;

/**
 * 标志位改变的回调接口
 */
public interface FlagCallback {
	public void onFlagChanged(boolean flag);

}
