package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * 描述：赞：对象id、对象类型、序号
 */
public class UpApraiseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ari = "";
    public String aro = "";
    public String arv = "";

    public String getUploadString() {
        // Parameters are appended in the order ari, aro, arv. Each call builds a new string from
        // the current field values.
        StringBuffer sb = new StringBuffer();
        CommUtils.appendParam(sb, "ari", ari);
        CommUtils.appendParam(sb, "aro", aro);
        CommUtils.appendParam(sb, "arv", arv);
        return sb.toString();
    }
}
