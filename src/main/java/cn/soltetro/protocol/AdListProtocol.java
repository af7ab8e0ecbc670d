/*
 * Requests the "getAdList" action and turns each element of the response array into an AdListData
 * built from its "adcontrols" object. mData holds a list of AdListData, which setData assigns from
 * the parsed result with an unchecked cast. Caching is switched off, the request has no extra
 * parameters, and the message codes 440 to 442 set this protocol's replies apart.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告数据数据解析
 * 
 */
public class AdListProtocol
    extends BaseProtocolPage
{
    private static final long serialVersionUID = 1L;

    public ArrayList<AdListData> mData;
    
    public AdListProtocol(Object iRadioEventsData, Handler handler, BaseFragmentActivity fragmentActivity)
    {
        super(null, iRadioEventsData, handler, fragmentActivity);
        
        // The field has no initializer, so this gives callers an empty list instead of null when
        // setData has not assigned one.
        if (null == mData)
        {
            mData = new ArrayList<AdListData>();
        }
    }
    
    void setData(Object obj)
    {
        // Unchecked cast: the object is expected to be the list that parserJson returns.
        mData = (ArrayList<AdListData>)obj;
    }
    
    public boolean supportCacheFile()
    {
        return false;
    }
    
    public int getMsgWhatOk()
    {
        return MSG_WHAT_OK;
    }
    
    public int getMsgWhatError()
    {
        return MSG_WHAT_FAIL;
    }
    
    @Override
    public int getMsgWhatDataNotChange()
    {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }
    
    public String getActionName()
    {
        return "getAdList";
    }
    
    /**
     * The ad list request needs nothing from the constructor's data object, so the parameter is
     * always empty.
     */
    public String getExtParam(Object obj)
    {
        return "";
    }
    
    @Override
    public Object parserJson(byte[] data)
    {
        JSONArray jsonArray = getJsonArray(data);
        ArrayList<AdListData> dataList = null;
        // A null array means the response could not be read, and it is passed on as a null result.
        if (jsonArray == null)
        {
            return dataList;
        }
        dataList = new ArrayList<AdListData>();
        if (dataList != null && jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Each response element is expected to carry its ads under "adcontrols".
                JSONObject info = JsonUtils.getJsonObject(jsonArray, i);
                JSONObject adcontrols = JsonUtils.getJsonObject(info, "adcontrols");
                AdListData adListData = new AdListData();
                // The entry is added before parse, so an element with bad content still takes a
                // place in the list with default values.
                dataList.add(adListData);
                adListData.parse(adcontrols);
            }
        }
        
        return dataList;
    }
    
    public static final int MSG_WHAT_OK = 440;
    
    public static final int MSG_WHAT_FAIL = 441;
    
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 442;
}
