/*
 * Sends an ad access upload to the server and reads back a single update flag. The constructor
 * passes the upload data to the BaseProtocolPage constructor, and getExtParam turns that data into
 * the request parameter string. parserJson stores the first element's updateFlag on the instance
 * and returns an empty string, so the caller gets a non-null result. Callers then read updateFlag
 * from this object rather than from the returned value.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告数据上传数据解析
 * 
 */
public class AccessAdProtocol
    extends BaseProtocolPage
{
    private static final long serialVersionUID = 1L;

    /**
     * Set only by parserJson, from the "updateFlag" key of the first response element; it keeps
     * its last value if a later response has an empty array.
     */
    public int updateFlag ;
    
    public AccessAdProtocol(UploadAccessAdData uploadAccessAdData, Handler handler, BaseFragmentActivity fragmentActivity)
    {
        // The first argument is passed as null; the upload data travels as the second constructor
        // argument.
        super(null, uploadAccessAdData, handler, fragmentActivity);
    }
    
    /**
     * Left empty, so nothing from the parsed result is stored this way; updateFlag is written
     * directly in parserJson instead.
     */
    void setData(Object obj)
    {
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
        return "accessAd";
    }
    
    public String getExtParam(Object obj)
    {
        // The cast expects the UploadAccessAdData given to the constructor; a null argument yields
        // an empty parameter string.
        UploadAccessAdData data = (UploadAccessAdData)obj;
        if (data != null)
        {
            return data.getUploadString();
        }
        else
        {
            return "";
        }
    }
    
    @Override
    public Object parserJson(byte[] data)
    {
        JSONArray jsonArray = getJsonArray(data);
        Object result = null;
        if (jsonArray == null)
        {
            // A null array is reported as a null result, which is kept apart from the empty-string
            // success value set below.
            return result;
        }
        // An empty string marks success even when the array has no elements and updateFlag is left
        // untouched.
        result = "";
        if (jsonArray != null && jsonArray.length() > 0)
        {
            // Only element 0 is read; any further elements in the array are ignored.
            JSONObject info = JsonUtils.getJsonObject(jsonArray, 0);
            updateFlag = JsonUtils.getInt(info, "updateFlag");
            
            AppLog.debug("updateFlag: " + updateFlag);
        }
        
        return result;
    }
    
    /**
     * These message codes (460, 461, 462) are unique to this protocol among the files here and are
     * returned by the getMsgWhat methods.
     */
    public static final int MSG_WHAT_OK = 460;
    
    public static final int MSG_WHAT_FAIL = 461;
    
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 462;
}
