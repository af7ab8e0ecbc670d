/*
 * Reports an ad playback record through the "upAdRegister" action, using the upload data's string
 * as the request parameter. Unlike the other ad protocols here it allows a cache file. Any
 * readable response array produces an empty string list; the response contents are not read.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 上报广告播放记录
 * 
 */
public class AdRegisterPage
    extends BaseProtocolPage
{
    private static final long serialVersionUID = 1L;

    public ArrayList<String> mData;
    
    public AdRegisterPage(UpAdRegisterData upAdRegisterData, Handler handler, BaseFragmentActivity fragmentActivity)
    {
        super(null, upAdRegisterData, handler, fragmentActivity);
        
        // The field has no initializer, so mData holds an empty list until setData replaces it.
        if (null == mData)
        {
            mData = new ArrayList<String>();
        }
    }
    
    void setData(Object obj)
    {
        mData = (ArrayList<String>)obj;
    }
    
    public boolean supportCacheFile()
    {
        // This is the only protocol in this group that returns true here.
        return true;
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
        return "upAdRegister";
    }
    
    public String getExtParam(Object obj)
    {
        if (obj != null)
        {
            // The cast expects the UpAdRegisterData passed to the constructor; a null argument
            // gives an empty parameter string.
            return ((UpAdRegisterData)obj).getUploadString();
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
        Object ret = null;
        if (jsonArray == null)
        {
            return ret;
        }
        // Success is signalled only by a non-null empty list; none of the array's elements are
        // parsed.
        ret = new ArrayList<String>();
        
        return ret;
    }
    
    public static final int MSG_WHAT_OK = 660;
    
    public static final int MSG_WHAT_FAIL = 661;
    
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 662;
}
