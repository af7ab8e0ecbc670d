/*
 * Holds one ad entry read from JSON: id, index, type, picture URL, target URL and a location code.
 * AdListData uses ad_loc to sort entries into location-bound and general ads and ad_type to decide
 * removal on click.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.io.Serializable;

import org.json.JSONObject;

public class AdData
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    // 广告id
    public String ad_id = "";
    
    // 广告序号
    public int ad_index = 0;
    
    // 广告类型
    public int ad_type = 0;
    
    // 广告图片url
    public String ad_pic = "";
    
    // 广告跳转url
    public String ad_url = "";
    
    // 广告位置编码，"0" 表示非特殊位置
    public String ad_loc = "";
    
    /**
     * A null object leaves every field at its default; the values are logged either way.
     */
    public void parse(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            ad_id = JsonUtils.getString(jsonObject, "ad_id");
            ad_index = JsonUtils.getInt(jsonObject, "ad_index");
            ad_type = JsonUtils.getInt(jsonObject, "ad_type");
            ad_pic = JsonUtils.getString(jsonObject, "ad_pic");
            ad_url = JsonUtils.getString(jsonObject, "ad_url");
            ad_loc = JsonUtils.getString(jsonObject, "ad_loc");
            // Trimming lets a value such as " 0 " match the "0" check AdListData uses for general
            // ads.
            ad_loc = ad_loc.trim();
        }
        printMe();
    }
    
    private void printMe()
    {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("printMe ad_id: " + ad_id);
        AppLog.debug("printMe ad_index: " + ad_index);
        AppLog.debug("printMe ad_type: " + ad_type);
        AppLog.debug("printMe ad_pic: " + ad_pic);
        AppLog.debug("printMe ad_url: " + ad_url);
        AppLog.debug("printMe ad_loc: " + ad_loc);
    }
}
