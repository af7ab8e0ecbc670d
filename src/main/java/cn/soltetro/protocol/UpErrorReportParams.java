package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：播放错误上报参数
 */
public class UpErrorReportParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every field defaults to the empty string, so none is null unless a caller sets it so.
     */
    public String rtp = "";
    public String plt = "";
    public String rid = "";
    public String ren = "";
    public String ect = "";

    /**
     * Appends the five fields in a fixed order: rtp, plt, rid, ren, ect.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "rtp", rtp);
        CommUtils.appendParam(sb, "plt", plt);
        CommUtils.appendParam(sb, "rid", rid);
        CommUtils.appendParam(sb, "ren", ren);
        CommUtils.appendParam(sb, "ect", ect);
        return sb.toString();
    }
}
