package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：播放心跳日志参数
 */
public class UpPlayHeartBeatLogPageData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String rtp = "";
    public String rid = "";
    public String plt = "";
    public String dur = "";

    /**
     * Sends rtp, rid, plt and dur in that order; dur is a String, so callers format it themselves.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "rtp", rtp);
        CommUtils.appendParam(sb, "rid", rid);
        CommUtils.appendParam(sb, "plt", plt);
        CommUtils.appendParam(sb, "dur", dur);
        return sb.toString();
    }
}
