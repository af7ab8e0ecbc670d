package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：聊天室消息发送参数
 */
public class UpChatGroupMessageParam implements Serializable {
    private static final long serialVersionUID = 1L;

    public String crd = "";
    public String cmd = "";
    public String cmi = "";
    public String cmt = "";
    public String cui = "";
    public String cun = "";
    public String cup = "";
    public String cus = "";
    public String chi = "";
    public String chu = "";
    public String rdn = "";
    public String rlu = "";

    public String getUploadString() {
        // All twelve fields are appended in declaration order on every call, each through
        // CommUtils.appendParam. The result reflects the field values at call time.
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "crd", crd);
        CommUtils.appendParam(sb, "cmd", cmd);
        CommUtils.appendParam(sb, "cmi", cmi);
        CommUtils.appendParam(sb, "cmt", cmt);
        CommUtils.appendParam(sb, "cui", cui);
        CommUtils.appendParam(sb, "cun", cun);
        CommUtils.appendParam(sb, "cup", cup);
        CommUtils.appendParam(sb, "cus", cus);
        CommUtils.appendParam(sb, "chi", chi);
        CommUtils.appendParam(sb, "chu", chu);
        CommUtils.appendParam(sb, "rdn", rdn);
        CommUtils.appendParam(sb, "rlu", rlu);
        return sb.toString();
    }
}
