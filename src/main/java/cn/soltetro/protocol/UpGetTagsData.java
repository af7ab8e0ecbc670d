package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：标签请求参数
 */
public class UpGetTagsData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String rtp = "";
    public String rid = "";

    /**
     * Sends rtp then rid; both stay empty strings unless a caller sets them.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "rtp", rtp);
        CommUtils.appendParam(sb, "rid", rid);
        return sb.toString();
    }
}
