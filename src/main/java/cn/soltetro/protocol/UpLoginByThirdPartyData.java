package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：第三方登录参数
 */
public class UpLoginByThirdPartyData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid = "";
    public String tpf = "";
    public String ats = "";

    /**
     * Sends uid, tpf and ats in that order; each stays the empty string unless set.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "uid", uid);
        CommUtils.appendParam(sb, "tpf", tpf);
        CommUtils.appendParam(sb, "ats", ats);
        return sb.toString();
    }
}
