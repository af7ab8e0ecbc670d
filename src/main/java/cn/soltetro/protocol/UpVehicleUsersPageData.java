package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：车载用户请求参数
 */
public class UpVehicleUsersPageData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String vid = "";

    /**
     * Only vid is sent; it remains the empty string unless a caller sets it.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "vid", vid);
        return sb.toString();
    }
}
