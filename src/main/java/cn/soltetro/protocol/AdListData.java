/*
 * Keeps the ads from one control block in two lists: ads bound to a location code, and general ads
 * whose location is "0". getAdData returns the first ad matching a requested location and
 * otherwise cycles through the general ads. click_close_limit counts close actions; when it
 * reaches zero both lists are emptied. clickAdData removes a clicked ad of type 1.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListData
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Replaced by the parsed value; each closeAdData call lowers it by one.
     */
    public int click_close_limit = 2;
    
    /**
     * Position of the next general ad to hand out; getNomData advances it and wraps it to 0.
     */
    private int nomAdIndex = 0;

    private ArrayList<AdData> locAdList = new ArrayList<AdData>();
    
    private ArrayList<AdData> noLocAdList = new ArrayList<AdData>();
    
    public void parse(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            // Read before the array, so the limit is set even if reading "ads" fails.
            click_close_limit = JsonUtils.getInt(jsonObject, "click_close_limit");
            JSONArray array;
            try
            {
                // Entries are appended without clearing the lists, so calling parse twice adds the
                // second set to the first.
                array = JsonUtils.getJsonArray(jsonObject, "ads");
                if (array != null && array.length() > 0)
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        AdData adData = new AdData();
                        adData.parse((JSONObject)array.get(i));
                        
                        // The split depends on the trimmed ad_loc: exactly "0" is general, and
                        // anything else, including an empty string, counts as location-bound.
                        if (adData.ad_loc.equals("0")) // 非特殊位置
                        {
                            noLocAdList.add(adData);
                        }
                        else
                        {
                            locAdList.add(adData);
                        }
                        
                    }
                }
            }
            catch (JSONException e)
            {
                AppLog.error(e);
            }
        }
        
        printMe();
    }
    
    private void printMe()
    {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("printMe click_close_limit: " + click_close_limit);
    }
    
    /**
     * 点击关闭广告，关闭限制减1
     */
    public void closeAdData()
    {
        // The lists are cleared only when the count lands exactly on 0: with the default 2, the
        // second close clears them, and a limit already at 0 or below only keeps decreasing.
        click_close_limit--;
        if (click_close_limit == 0)
        {
            locAdList.clear();
            noLocAdList.clear();
        }
    }

    public int getClick_close_limit()
    {
        return click_close_limit;
    }
    
    /**
     * 点击时删除
     */
    public void clickAdData(AdData adData)
    {
        // Only type 1 ads are removed when clicked; other types stay available.
        if (adData.ad_type == 1)
        {

            if (adData.ad_loc.equals("0")) // 非特殊位置
            {
                // remove matches by equals, and AdData does not override it, so only the same
                // instance handed out by getAdData is removed.
                noLocAdList.remove(adData);
            }
            else
            {
                locAdList.remove(adData);
            }
        
        }
    }
    
    public AdData getAdData(String ad_loc)
    {
        AdData retuAdData = null;
        // An empty or null location skips the search and goes straight to the general rotation.
        if (!TextUtils.isEmpty(ad_loc))
        {
            for (int i = 0; i < locAdList.size(); i++)
            {
                if (ad_loc.equals(locAdList.get(i).ad_loc))
                {
                    retuAdData = locAdList.get(i);
                    break;
                }
            }
        }
        // No location match, or no location given, falls back to the next general ad, which may
        // itself be null.
        if (retuAdData == null)
        {
            retuAdData = getNomData();
        }
        AppLog.debug("AdListData.getCurAdData adData: " + retuAdData);
        return retuAdData;
    }
    
    /**
     * Round robin over the general ads: with three entries, calls return indexes 0, 1, 2 and then
     * 0 again.
     */
    private AdData getNomData()
    {
        AdData adData = null;
        
        // The bounds check covers an index left past the end after a removal; that call returns
        // null and the index resets.
        if (nomAdIndex < noLocAdList.size())
        {
            adData = noLocAdList.get(nomAdIndex);
        }
        
        nomAdIndex++;
        
        // Wraps the index to 0; with an empty list every call returns null and the index stays 0.
        if (nomAdIndex >= noLocAdList.size())
        {
            nomAdIndex = 0;
        }
        return adData;
    }
}
