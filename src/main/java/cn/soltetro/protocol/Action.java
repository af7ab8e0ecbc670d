/*
 * Describes a single UI action taken from JSON: an event name ("click", "load", "long_click" or
 * "nothing") and a "do" key that names a nested object. parse maps the do string to an integer
 * code through getActionDo, then builds the matching GeneralBaseData subclass from the nested
 * object and tags it with a type number. onClick, onLoad and onLongClick forward to that data
 * object only when the stored event matches the callback. The static helpers run onClick or onLoad
 * over every action in a list.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serializable, so parsed actions can be stored or passed along together with the data objects
 * that hold them.
 */
public class Action
    implements Serializable
{
    private static final long serialVersionUID = 2L;
    
    /**
     * Holds one of the EVENT_ strings after parse; each callback compares against it to decide
     * whether to act.
     */
    public String event = "";
    
    /**
     * Integer code from getActionDo; 0 (I_DO_UNKNOW) means no supported target, and the value is
     * logged by every callback.
     */
    public int _do = 0;
    
    /**
     * The parsed target that receives the click or load; it stays null for unknown do strings, for
     * the "nothing" event and for an empty do string, and then every callback does nothing.
     */
    public GeneralBaseData iData = null;
    
    /**
     * The raw do string, kept as read even when getActionDo does not recognise it.
     */
    public String doString = "";
    
    public Action()
    {
        
    }
    
    /**
     * 点击事件
     * 
     * @param view
     * @return 是否执行了函数
     */
    public boolean onClick(View view)
    {
        // Returns true only when iData.onClick was actually called, so callers can tell whether
        // the action did anything.
        AppLog.debug("Action.onClick do: " + _do);
        boolean result = false;
        // With no parsed target the method returns false whatever the event is.
        if (iData == null)
        {
            return result;
        }
        // A plain click event always forwards the click to the data object.
        if (event.equals(EVENT_CLICK))
        {
            iData.onClick(view);
            result = true;
        }
        else if (event.equals(EVENT_LOAD))
        {
            // A load event also answers a click, but only when the target is type 15, the code
            // parse assigns to auto APK download data; every other load target ignores clicks.
            if (iData.type == 15)
            {
                iData.onClick(view);
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 装载事件
     * 
     * @param view
     */
    public void onLoad(View view)
    {
        AppLog.debug("Action.onLoad do: " + _do);
        // Only load events reach iData.onLoad; click and long_click actions are skipped here.
        if (event.equals(EVENT_LOAD) && iData != null)
        {
            iData.onLoad(view);
        }
    }
    
    /**
     * 长按事件
     * 
     * @param view
     */
    public void onLongClick(View view)
    {
        AppLog.debug("Action.onLongClick do: " + _do);
        // A long_click action forwards to iData.onClick, not to a separate long-click handler on
        // the data object, and nothing is returned.
        if (event.equals(EVENT_LONG_CLICK) && iData != null)
        {
            iData.onClick(view);
        }
    }
    
    /**
     * Reads "event" first; for any event other than "nothing" it reads "do", then reads the nested
     * object stored under the key named by that value. Example:
     * {"event":"click","do":"radio_details","radio_details":{...}} gives _do 2 and a RadioData
     * with type 2.
     */
    public void parse(JSONObject json)
    {
        // A null json leaves every field at its current value but still logs through printMe.
        if (json != null)
        {
            event = JsonUtils.getString(json, "event");
            // For the "nothing" event, _do, doString and iData keep their earlier values, which
            // are 0, "" and null on a new Action.
            if (!event.equals(EVENT_NOTHING))
            {
                String s = JsonUtils.getString(json, "do");
                AppLog.debug("action parse s " + s);
                doString = s;
                AppLog.debug("Action do: " + s);
                // An empty do string skips the lookup entirely, so iData is not replaced.
                if (!TextUtils.isEmpty(s))
                {
                    // The nested object's key is the do string itself, so the JSON has to carry a
                    // sibling key with that exact name.
                    JSONObject jsonObject = JsonUtils.getJsonObject(json, s);
                    // getActionDo needs a non-null string because it calls equals on it; the
                    // isEmpty check above guards this call.
                    _do = getActionDo(s);
                    AppLog.debug("action parse _do " + _do);
                    switch (_do)
                    {
                        // Unknown strings come back from getActionDo as 0, which clears any
                        // earlier target.
                        case I_DO_UNKNOW:
                            iData = null;
                            break;
                        // Three list-style do codes share CategoryData with type 1; the type field
                        // is set after parse and is separate from _do.
                        case I_DO_GENERAL_LIST:
                        case I_DO_RADIO_AREAS:
                        case I_DO_RADIO_TYPES:
                        {
                            iData = new CategoryData();
                            iData.parse(jsonObject);
                            iData.type = 1;
                            break;
                        }
                        // The details cases (types 2 to 7) copy the parsed url into details_url
                        // after parsing; the play cases below do not.
                        case I_DO_RADIO_DETAILS:
                        {
                            iData = new RadioData();
                            iData.parse(jsonObject);
                            iData.type = 2;
                            // details_url is copied only after parse, so it reflects the url read
                            // from this JSON.
                            iData.details_url = iData.url;
                            break;
                        }
                        case I_DO_PROGRAM_DETAILS:
                        {
                            iData = new ProgramData();
                            iData.parse(jsonObject);
                            iData.type = 3;
                            iData.details_url = iData.url;
                            break;
                        }
                        case I_DO_DJ_DETAILS:
                        {
                            iData = new DjData();
                            iData.parse(jsonObject);
                            iData.type = 4;
                            
                            iData.details_url = iData.url;
                            break;
                        }
                        case I_DO_AOD_DETAILS:
                        {
                            iData = new AodData();
                            iData.parse(jsonObject);
                            iData.type = 5;
                            iData.details_url = iData.url;
                            break;
                        }
                        case I_DO_ALBUM_DETAILS:
                        {
                            iData = new AlbumData();
                            iData.parse(jsonObject);
                            iData.type = 6;
                            iData.details_url = iData.url;
                            break;
                        }
                        case I_DO_CHAPTER_DETAILS:
                        {
                            iData = new ChaptersData();
                            iData.parse(jsonObject);
                            iData.type = 7;
                            iData.details_url = iData.url;
                            break;
                        }
                        // Chapter details and chapter play both build ChaptersData; only the type
                        // (7 or 8) and the details_url copy tell them apart.
                        case I_DO_CHAPTER_PLAY:
                        {
                            iData = new ChaptersData();
                            iData.parse(jsonObject);
                            iData.type = 8;
                            break;
                        }
                        case I_DO_RADIO_PLAY:
                        {
                            iData = new RadioData();
                            iData.parse(jsonObject);
                            iData.type = 9;
                            break;
                        }
                        case I_DO_AOD_PLAY:
                        {
                            iData = new AodData();
                            iData.parse(jsonObject);
                            iData.type = 10;
                            break;
                        }
                        // Album play builds AlbumDetailsPageData, not the AlbumData used for album
                        // details.
                        case I_DO_ALBUM_PLAY:
                        {
                            iData = new AlbumDetailsPageData();
                            iData.parse(jsonObject);
                            iData.type = 11;
                            break;
                        }
                        case I_DO_OUT_LINK:
                        {
                            iData = new OutLinkData();
                            iData.parse(jsonObject);
                            iData.type = 12;
                            break;
                        }
                        case I_DO_IN_LINK:
                        {
                            iData = new InLinkData();
                            iData.parse(jsonObject);
                            iData.type = 13;
                            break;
                        }
                        case I_DO_HIDE_LINK:
                        {
                            iData = new HideLinkData();
                            iData.parse(jsonObject);
                            iData.type = 14;
                            break;
                        }
                        // Type 15 is the value onClick tests for, so this is the only target a
                        // load action will also run on click.
                        case I_DO_AUTO_APK_DOWNLOAD:
                        {
                            iData = new AutoDownApkData();
                            iData.parse(jsonObject);
                            iData.type = 15;
                            break;
                        }
                        case I_DO_MANUAL_APK_DOWNLOAD:
                        {
                            iData = new ManualDownApkData();
                            iData.parse(jsonObject);
                            iData.type = 16;
                            break;
                        }
                        // Recommend and special list both build CategoryRecommend and differ only
                        // by type, 20 and 33.
                        case I_DO_RECOMMEND:
                        {
                            // 更多、推荐
                            iData = new CategoryRecommend();
                            iData.parse(jsonObject);
                            iData.type = 20;
                            break;
                        }
                        case I_DO_SPECIAL_LIST:
                        {
                            // 推荐数据
                            iData = new CategoryRecommend();
                            iData.parse(jsonObject);
                            iData.type = 33;
                            break;
                        }
                        // 专辑列表
                        case I_DO_ALBUM_LIST:
                        {
                            // Type numbers do not follow the _do codes: album list is _do 18 but
                            // type 30, and DJ list below is _do 22 but type 24.
                            iData = new AlbumListData();
                            iData.parse(jsonObject);
                            iData.type = 30;
                            break;
                        }
                        // dj列表
                        case I_DO_DJ_LIST:
                        {
                            iData = new DJListData();
                            iData.parse(jsonObject);
                            iData.type = 24;
                            break;
                        }
                        // 排行列表
                        case I_DO_RANKING:
                        {
                            iData = new RankingData();
                            iData.parse(jsonObject);
                            iData.type = 34;
                            break;
                        }
                        // Login is _do 24, which is the same number as the DJ list type above; _do
                        // and type are separate number spaces.
                        case I_DO_LOGIN:
                        {
                            // 登录跳转
                            iData = new LoginData();
                            iData.parse(jsonObject);
                            iData.type = 38;
                            break;
                        }
                        // Category list reuses CategoryData, like the list cases above, but with
                        // type 26 instead of 1.
                        case I_DO_CATEGORY_LIST:
                        {
                            // 分类列表
                            iData = new CategoryData();
                            iData.parse(jsonObject);
                            iData.type = 26;
                            break;
                        }
                        case I_DO_RECORD:
                        {
                            // 记录
                            iData = new RecordData();
                            iData.parse(jsonObject);
                            iData.type = 39;
                            break;
                        }
                        // Both "share" and "shareconf" reach this case, because getActionDo maps
                        // both strings to I_DO_SHARED.
                        case I_DO_SHARED:
                        {
                            iData = new SharedData();
                            iData.parse(jsonObject);
                            iData.type = 40;
                            break;
                        }
                        case I_DO_SEL:
                        {
                            iData = new SelPicdData();
                            iData.parse(jsonObject);
                            iData.type = 41;
                            break;
                        }
                        case I_DO_CLOSE_IN_LINK:
                        {
                            iData = new CloseAndInLinkData();
                            iData.parse(jsonObject);
                            iData.type = 44;
                            break;
                        }
                        case I_DO_COMMUNITY_INFO:
                        {
                            iData = new CommunityInfoData();
                            iData.parse(jsonObject);
                            iData.type = 45;
                            break;
                        }
                        case I_DO_POST_INFO:
                        {
                            iData = new PostInfoData();
                            iData.parse(jsonObject);
                            iData.type = 47;
                            break;
                        }
                        // Every value getActionDo can return has a case above, so this branch is
                        // reached only if a new code is added there without a case here.
                        default:
                            iData = null;
                            break;
                    }
                }
            }
        }
        // Runs on every call, including for null input and the "nothing" event.
        printMe();
    }
    
    /**
     * Linear string comparison against each DO_ constant; the first match wins and any other
     * string gives I_DO_UNKNOW (0). Example: "album_list" returns 18 and "share" returns 27.
     */
    public static int getActionDo(String s)
    {
        // Starts as unknown, so only an exact, case-sensitive match changes the result.
        int _do = I_DO_UNKNOW;
        if (s.equals(DO_GENERAL_LIST))
        {
            _do = I_DO_GENERAL_LIST;
        }
        else if (s.equals(DO_ALBUM_LIST))
        {
            _do = I_DO_ALBUM_LIST;
        }
        else if (s.equals(DO_RADIO_AREAS))
        {
            _do = I_DO_RADIO_AREAS;
        }
        else if (s.equals(DO_RADIO_TYPES))
        {
            _do = I_DO_RADIO_TYPES;
        }
        else if (s.equals(DO_RADIO_DETAILS))
        {
            _do = I_DO_RADIO_DETAILS;
        }
        else if (s.equals(DO_PROGRAM_DETAILS))
        {
            _do = I_DO_PROGRAM_DETAILS;
        }
        else if (s.equals(DO_DJ_DETAILS))
        {
            _do = I_DO_DJ_DETAILS;
        }
        else if (s.equals(DO_AOD_DETAILS))
        {
            _do = I_DO_AOD_DETAILS;
        }
        else if (s.equals(DO_ALBUM_DETAILS))
        {
            _do = I_DO_ALBUM_DETAILS;
        }
        else if (s.equals(DO_CHAPTER_DETAILS))
        {
            _do = I_DO_CHAPTER_DETAILS;
        }
        else if (s.equals(DO_CHAPTER_PLAY))
        {
            _do = I_DO_CHAPTER_PLAY;
        }
        else if (s.equals(DO_RADIO_PLAY))
        {
            _do = I_DO_RADIO_PLAY;
        }
        else if (s.equals(DO_AOD_PLAY))
        {
            _do = I_DO_AOD_PLAY;
        }
        else if (s.equals(DO_ALBUM_PLAY))
        {
            _do = I_DO_ALBUM_PLAY;
        }
        else if (s.equals(DO_OUT_LINK))
        {
            _do = I_DO_OUT_LINK;
        }
        else if (s.equals(DO_IN_LINK))
        {
            _do = I_DO_IN_LINK;
        }
        else if (s.equals(DO_HIDE_LINK))
        {
            _do = I_DO_HIDE_LINK;
        }
        else if (s.equals(DO_AUTO_APK_DOWNLOAD))
        {
            _do = I_DO_AUTO_APK_DOWNLOAD;
        }
        else if (s.equals(DO_MANUAL_APK_DOWNLOAD))
        {
            _do = I_DO_MANUAL_APK_DOWNLOAD;
        }
        else if (s.equals(DO_RECOMMEND))
        {
            _do = I_DO_RECOMMEND;
        }
        else if (s.equals(DO_SPECIAL_LIST))
        {
            _do = I_DO_SPECIAL_LIST;
        }
        else if (s.equals(DO_DJ_LIST))
        {
            _do = I_DO_DJ_LIST;
        }
        else if (s.equals(DO_RANKING))
        {
            _do = I_DO_RANKING;
        }
        else if (s.equals(DO_LOGIN))
        {
            _do = I_DO_LOGIN;
        }
        else if (s.equals(DO_CATEGORY_LIST))
        {
            _do = I_DO_CATEGORY_LIST;
        }
        else if (s.equals(DO_RECORD))
        {
            _do = I_DO_RECORD;
        }
        else if (s.equals(DO_SHARED)
            || s.equals(DO_SHARED_Conf))
        {
            // Two spellings feed one code, so the do string is the only place the "share" and
            // "shareconf" forms stay apart.
            _do = I_DO_SHARED;
        }
        else if (s.equals(DO_SEL))
        {
            _do = I_DO_SEL;
        }
        else if (s.equals(DO_CLOSE_IN_LINK))
        {
            _do = I_DO_CLOSE_IN_LINK;
        }
        else if (s.equals(DO_COMMUNITY_INFO))
        {
            _do = I_DO_COMMUNITY_INFO;
        }
        else if (s.equals(DO_POST_INFO))
        {
            _do = I_DO_POST_INFO;
        }
        else
        {
            // An unsupported string is only logged; the caller receives 0 and no exception is
            // thrown.
            AppLog.debug("getActionDo do: " + s + " is not supported.");
        }
        
        return _do;
    }
    
    public static void actionOnClick(ArrayList<Action> actionList, View view)
    {
        // A null list or view does nothing, so callers may pass either without checking first.
        if (actionList == null || view == null)
            return;
        AppLog.debug("Action.actionOnClick size: " + actionList.size());
        for (int i = 0; i < actionList.size(); i++)
        {
            if (actionList.get(i) != null)
            {
                // Every non-null action is run in list order; the boolean result is dropped, so
                // one action handling the click does not stop the ones after it.
                actionList.get(i).onClick(view);
            }
        }
    }
    
    /**
     * Same walk as actionOnClick but calls onLoad, so only actions whose event is "load" do
     * anything.
     */
    public static void actionOnLoad(ArrayList<Action> actionList, View view)
    {
        if (actionList == null || view == null)
            return;
        AppLog.debug("Action.actionOnLoad size: " + actionList.size());
        for (int i = 0; i < actionList.size(); i++)
        {
            if (actionList.get(i) != null)
            {
                actionList.get(i).onLoad(view);
            }
        }
    }
    
    /**
     * Logging only: it writes the class name, event and _do and changes no state.
     */
    private void printMe()
    {
        AppLog.debug("printMe " + getClass().getName());
        AppLog.debug("Action printMe event: " + event);
        AppLog.debug("Action printMe _do: " + _do);
    }
    
    /**
     * Each DO_ string is the JSON value of "do" and also the key of the nested object; each paired
     * I_DO_ int is what getActionDo returns for it.
     */
    public static final String DO_GENERAL_LIST = "general_list";
    
    public static final int I_DO_GENERAL_LIST = 1;
    
    public static final String DO_ALBUM_LIST = "album_list";
    
    public static final int I_DO_ALBUM_LIST = 18;
    
    // 创建电台地区列表
    public static final String DO_RADIO_AREAS = "radio_areas";
    
    public static final int I_DO_RADIO_AREAS = 19;
    
    // 创建电台类型列表
    public static final String DO_RADIO_TYPES = "radio_types";
    
    public static final int I_DO_RADIO_TYPES = 20;
    
    // 创建电台详情
    public static final String DO_RADIO_DETAILS = "radio_details";
    
    public static final int I_DO_RADIO_DETAILS = 2;
    
    // 创建节目详情
    public static final String DO_PROGRAM_DETAILS = "program_details";
    
    public static final int I_DO_PROGRAM_DETAILS = 3;
    
    // 创建主播详情
    public static final String DO_DJ_DETAILS = "dj_details";
    
    public static final int I_DO_DJ_DETAILS = 4;
    
    // 创建点播详情
    public static final String DO_AOD_DETAILS = "aod_details";
    
    public static final int I_DO_AOD_DETAILS = 5;
    
    // 创建专辑详情
    public static final String DO_ALBUM_DETAILS = "album_details";
    
    public static final int I_DO_ALBUM_DETAILS = 6;
    
    // 创建章节详情
    public static final String DO_CHAPTER_DETAILS = "chapter_details";
    
    public static final int I_DO_CHAPTER_DETAILS = 7;
    
    // 点击播放
    public static final String DO_CHAPTER_PLAY = "chapter_play";
    
    public static final int I_DO_CHAPTER_PLAY = 8;
    
    // 点击播放
    public static final String DO_RADIO_PLAY = "radio_play";
    
    public static final int I_DO_RADIO_PLAY = 9;
    
    // 点击播放
    public static final String DO_AOD_PLAY = "aod_play";
    
    public static final int I_DO_AOD_PLAY = 10;
    
    // 点击播放
    public static final String DO_ALBUM_PLAY = "album_play";
    
    public static final int I_DO_ALBUM_PLAY = 11;
    
    public static final String DO_OUT_LINK = "out_link";
    
    public static final int I_DO_OUT_LINK = 12;
    
    public static final String DO_IN_LINK = "in_link";
    
    public static final int I_DO_IN_LINK = 13;
    
    public static final String DO_HIDE_LINK = "hide_link";
    
    public static final int I_DO_HIDE_LINK = 14;
    
    // 自动下载APK
    public static final String DO_AUTO_APK_DOWNLOAD = "auto_apk_download";
    
    public static final int I_DO_AUTO_APK_DOWNLOAD = 15;
    
    // 手工下载APK
    public static final String DO_MANUAL_APK_DOWNLOAD = "manual_apk_download";
    
    public static final int I_DO_MANUAL_APK_DOWNLOAD = 16;
    
    // 创建更多、成员推荐
    public static final String DO_RECOMMEND = "recommend";
    
    public static final int I_DO_RECOMMEND = 17;
    
    // 专题列表、频道歌手 排行 中的推荐数据
    public static final String DO_SPECIAL_LIST = "special_list";
    
    public static final int I_DO_SPECIAL_LIST = 21;
    
    // dj列表
    public static final String DO_DJ_LIST = "dj_list";
    
    public static final int I_DO_DJ_LIST = 22;
    
    // 排行列表
    public static final String DO_RANKING = "ranking";
    
    public static final int I_DO_RANKING = 23;
    
    // 登录跳转
    public static final String DO_LOGIN = "login";
    
    public static final int I_DO_LOGIN = 24;
    
    // 分类列表
    public static final String DO_CATEGORY_LIST = "category_list";
    
    public static final int I_DO_CATEGORY_LIST = 25;
    
    // 记录
    public static final String DO_RECORD = "record";
    
    public static final int I_DO_RECORD = 26;
    
    public static final String DO_SHARED = "share";
    
    public static final String DO_SHARED_Conf = "shareconf";
    
    public static final int I_DO_SHARED = 27;
    
    // 选图
    public static final String DO_SEL = "sel_pic";
    
    public static final int I_DO_SEL = 28;
    
    // 关闭及点击
    public static final String DO_CLOSE_IN_LINK = "close_and_in_link";
    
    public static final int I_DO_CLOSE_IN_LINK = 29;
    
    // 帖子信息
    public static final String DO_COMMUNITY_INFO = "community_info";
    
    public static final int I_DO_COMMUNITY_INFO = 30;
    
    // 帖子上传信息
    public static final String DO_POST_INFO = "post_info";
    
    public static final int I_DO_POST_INFO = 31;
    
    /**
     * Zero is the default of _do and the fallback value of getActionDo.
     */
    public static final int I_DO_UNKNOW = 0;
    
    /**
     * The EVENT_ strings are matched exactly against the "event" value read in parse.
     */
    public static final String EVENT_CLICK = "click";
    
    public static final String EVENT_LOAD = "load";
    
    public static final String EVENT_LONG_CLICK = "long_click";
    
    /**
     * With this event, parse reads nothing but the event name.
     */
    public static final String EVENT_NOTHING = "nothing";
    
}
