package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：推送点击上报参数
 */
public class UpClickPushData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String hid = "";

    /**
     * Only hid is sent; it stays the empty string unless a caller sets it.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "hid", hid);
        return sb.toString();
    }
}
