package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：聊天室历史记录请求参数
 */
public class UpChatHistoryData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String crd = "";
    public String pno = "";
    public String cmd = "";

    public String getUploadString() {
        // Parameters are appended in the order crd, pno, cmd. Each call builds a new string from
        // the current field values.
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "crd", crd);
        CommUtils.appendParam(sb, "pno", pno);
        CommUtils.appendParam(sb, "cmd", cmd);
        return sb.toString();
    }
}
