package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：音频广告访问上报参数
 */
public class UploadAccessAdData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String aid = "";
    public String aot = "";
    public String rid = "";
    public String rtp = "";

    /**
     * Sends aid, aot, rid and rtp in that order; unset fields stay empty strings.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "aid", aid);
        CommUtils.appendParam(sb, "aot", aot);
        CommUtils.appendParam(sb, "rid", rid);
        CommUtils.appendParam(sb, "rtp", rtp);
        return sb.toString();
    }
}
