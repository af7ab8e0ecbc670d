package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：Banner广告请求参数，asp为广告位置
 */
public class UpGetBannerAdData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String asp = "";

    /**
     * Only asp is sent; it stays the empty string unless a caller sets it.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "asp", asp);
        return sb.toString();
    }
}
