package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：聊天用户信息请求参数
 */
public class UpChatUserInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid = "";
    public String tpf = "";

    public String getUploadString() {
        // Parameters are appended in the order uid, tpf, from the field values at call time.
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "uid", uid);
        CommUtils.appendParam(sb, "tpf", tpf);
        return sb.toString();
    }
}
