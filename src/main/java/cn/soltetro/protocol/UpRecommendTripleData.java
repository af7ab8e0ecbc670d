package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：推荐数据请求参数：类型、id、页码、每页条数
 */
public class UpRecommendTripleData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String rtp = "";
    public String rid = "";
    /**
     * Paging starts at page 1 with 20 rows per page unless a caller changes them.
     */
    public int pno = 1;
    public int pse = 20;

    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "rtp", rtp);
        CommUtils.appendParam(sb, "rid", rid);
        // The ints are sent as text; for example, pno 2 is sent as "2".
        CommUtils.appendParam(sb, "pno", "" + pno);
        CommUtils.appendParam(sb, "pse", "" + pse);
        return sb.toString();
    }
}
