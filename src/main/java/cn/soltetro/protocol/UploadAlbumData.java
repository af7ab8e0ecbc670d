package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：专辑详情请求参数：专辑id、页码、排序、章节、类型
 */
public class UploadAlbumData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String amd = "";
    /**
     * pno is a String here, unlike the int pno in UpRecommendTripleData.
     */
    public String pno = "";
    public String csb = "";
    public String cst = "";
    public String tid = "";
    /** 本页已取到的章节数（本地记录，不上传） */
    public int count;

    /**
     * Sends amd, pno, csb, cst and tid in that order.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "amd", amd);
        CommUtils.appendParam(sb, "pno", pno);
        CommUtils.appendParam(sb, "csb", csb);
        CommUtils.appendParam(sb, "cst", cst);
        CommUtils.appendParam(sb, "tid", tid);
        return sb.toString();
    }
}
