package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：用户信息上传参数：昵称、性别
 */
public class UploadUserInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String unk = "";
    public String usx = "";

    /**
     * Sends unk then usx; both remain empty strings unless a caller sets them.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "unk", unk);
        CommUtils.appendParam(sb, "usx", usx);
        return sb.toString();
    }
}
