package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：手机信息（推送绑定）参数
 */
public class UpPhoneInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String tig = "";
    public String uak = "";

    /**
     * Sends tig then uak; both are empty strings until a caller sets them.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "tig", tig);
        CommUtils.appendParam(sb, "uak", uak);
        return sb.toString();
    }
}
