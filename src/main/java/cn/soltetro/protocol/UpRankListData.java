package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：排行/专题列表请求参数
 */
public class UpRankListData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String rid = "";
    public String rkt = "";
    public String oby = "";

    /**
     * Sends rid, rkt and oby in that order; unset fields stay empty strings.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "rid", rid);
        CommUtils.appendParam(sb, "rkt", rkt);
        CommUtils.appendParam(sb, "oby", oby);
        return sb.toString();
    }
}
