package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：主播专辑列表请求参数
 */
public class UpDjAlbumData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String djd = "";

    /**
     * Only djd is sent; it stays the empty string unless a caller sets it.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "djd", djd);
        return sb.toString();
    }
}
