package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：聊天室成员参数
 */
public class UpChatRoomMemberData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String crd = "";
    public String cra = "";
    public String cui = "";
    public String cun = "";
    public String cup = "";
    public String cus = "";

    public String getUploadString() {
        // The six fields are appended in declaration order through CommUtils.appendParam, from the
        // values at call time.
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "crd", crd);
        CommUtils.appendParam(sb, "cra", cra);
        CommUtils.appendParam(sb, "cui", cui);
        CommUtils.appendParam(sb, "cun", cun);
        CommUtils.appendParam(sb, "cup", cup);
        CommUtils.appendParam(sb, "cus", cus);
        return sb.toString();
    }
}
