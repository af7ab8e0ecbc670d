package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：上传头像参数：图片内容(base64)与扩展名
 */
public class UpUserPhotoData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String phc = "";
    public String phe = "";

    /**
     * Sends phc then phe; both remain empty strings unless a caller sets them.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "phc", phc);
        CommUtils.appendParam(sb, "phe", phe);
        return sb.toString();
    }
}
