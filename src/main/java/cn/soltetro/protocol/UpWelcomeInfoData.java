package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：开机画面请求参数
 */
public class UpWelcomeInfoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String wua = "";

    /**
     * Only wua is sent; it remains the empty string unless a caller sets it.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "wua", wua);
        return sb.toString();
    }
}
