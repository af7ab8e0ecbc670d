package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：播放页图片请求参数
 */
public class UpPageListData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String rtp = "";
    public String rid = "";
    public String plu = "";
    public String wua = "";

    /**
     * Sends rtp, rid, plu and wua in that order; unset fields stay empty strings.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "rtp", rtp);
        CommUtils.appendParam(sb, "rid", rid);
        CommUtils.appendParam(sb, "plu", plu);
        CommUtils.appendParam(sb, "wua", wua);
        return sb.toString();
    }
}
