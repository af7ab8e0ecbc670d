package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：用户偏好上传参数
 */
public class UpUserPreferencePageData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pfr = "";

    /**
     * Only pfr is sent; it remains the empty string unless a caller sets it.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "pfr", pfr);
        return sb.toString();
    }
}
