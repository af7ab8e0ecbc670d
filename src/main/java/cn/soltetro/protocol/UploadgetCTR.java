package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：点击率请求参数
 */
public class UploadgetCTR implements Serializable {
    private static final long serialVersionUID = 1L;

    public String aid = "";

    /**
     * Only aid is sent; it stays empty unless a caller sets it.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "aid", aid);
        return sb.toString();
    }
}
