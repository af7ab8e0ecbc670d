/*
 * Requests the getCategory action and turns the JSON array reply into a mixed list of item
 * objects, chosen for each element by its type code. It overrides BaseProtocolPage hooks for the
 * action name, the pad= extra parameter, the message codes 250 to 252, the cache-file flag, JSON
 * parsing and storing the result in mData. parserJson hands each element to the static
 * parserGeneralListPageData. That method's switch maps type codes to data classes and returns null
 * for codes it does not know, so those elements are dropped. The public static helpers need no
 * page instance, and one of them filters a list down to enabled radio items.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//分类列表界面
public class GeneralListPage extends BaseProtocolPage{

	private static final long serialVersionUID = 1L;
	
	public static final int MSG_WHAT_OK = 250;
    public static final int MSG_WHAT_FAIL = 251;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 252;

	/**
	 * Replaced whole by setData, never appended to.
	 */
	public ArrayList<GeneralBaseData> mData;

	public GeneralListPage(String url, String id, Handler msgHandler, BaseFragmentActivity baseFragmentActivity, boolean bAutoLoad) {
        super(url, id, msgHandler, baseFragmentActivity, bAutoLoad);
		// mData has no initializer, so a list already stored during the super constructor is kept;
		// otherwise an empty list is created and the field is non-null after construction.
		if (mData == null) {
			mData = new ArrayList<GeneralBaseData>();
		}
	}

    /**
     * 子类是否使用cache文件
     */
    public boolean supportCacheFile() {
        return true;
    }
	
	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	 /**
     * 服务器请求的动作名称
     */
	@Override
	public String getActionName() {
		return "getCategory";
	}

	@Override
	public String getExtParam(Object param) {
		// Uses plain string concatenation: param 1 gives "pad=1", and a null param gives
		// "pad=null".
		return "pad=" + param;
	}

	@Override
	public Object parserJson(byte[] result) {
		// Stays null when the reply holds no JSON array. Otherwise the list may be shorter than
		// the array, because unknown types are skipped: elements with types 2, 99 and 4 give
		// [RadioData, DjData].
		Object retObj = null;
		JSONArray array = getJsonArray(result);
		if (array != null) {
			retObj = new ArrayList<GeneralBaseData>();
			final int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = JsonUtils.getJsonObject(array, i);
				parserGeneralListPageData(jsonObject, (ArrayList<GeneralBaseData>)retObj);
			}	
		}	
		return retObj;
	}
	/** description: 设置数据
     * @param obj 数据
     * */
	@Override
	void setData(Object obj) {
		// Unchecked cast; obj must be an ArrayList of GeneralBaseData, as parserJson builds it.
		mData = (ArrayList<GeneralBaseData>) obj;
		AppLog.debug("mData.size(): " + mData.size());
	}
	
	/**
	 * 解析Json数据
	 */
	public static boolean parserGeneralListPageData (JSONObject jsonItem, ArrayList<GeneralBaseData> list)
	{
		// True only when the element mapped to a known type and was added to list.
		boolean bRet = false;
		GeneralBaseData itemData = parserGeneralListPageData (jsonItem);
		if (itemData != null)
		{
			list.add(itemData);
			bRet = true;
		}
		return bRet;
	}
	
	public static GeneralBaseData parserGeneralListPageData (JSONObject jsonItem)
	{
		GeneralBaseData ret = null;
		
		if (jsonItem != null)
		{
			// The type code picks the data class, and showType further splits codes 1, 31 and 32.
			int type = GeneralBaseData.getType(jsonItem);
			switch(type)
			{
				case 1:
				case 31:
				case 32:
				{
					int showType = GeneralBaseData.getShowType(jsonItem);
					// showType 0 gives CategoryData; any other value gives NewCategoryData.
					if (showType == 0)
					{
						CategoryData itemData = new CategoryData();
						itemData.parse(jsonItem);
						ret = itemData;
					}else
					{
						NewCategoryData itemData = new NewCategoryData();
						itemData.parse(jsonItem);
						ret = itemData;
					}
				}
					break;
				case 2:
				{
					RadioData itemData = new RadioData();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 3:
				{
					ProgramData itemData = new ProgramData();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 4:
				{
					DjData itemData = new DjData();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 5:
				{
					AodData itemData = new AodData();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 6:
				{
					AlbumData itemData = new AlbumData();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 7:
				{
					ChaptersData itemData = new ChaptersData();
					itemData.parse(jsonItem);
					// Set after parse, so the stored type is the code read here whatever parse
					// wrote.
					itemData.type = type;
					ret = itemData;
				}
					break;
				case 20:
				{
					CategoryRecommend itemData = new CategoryRecommend();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 21:
				{
					CategoryStarDJ itemData = new CategoryStarDJ();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 22:
				{
					CategorySpecial itemData = new CategorySpecial();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 23:
				{
					CategorySchedule itemData = new CategorySchedule();
					itemData.parse(jsonItem);
					ret = itemData;
				}
					break;
				case 26:
				{
					CategoryData itemData = new CategoryData();
					itemData.parse(jsonItem);
					// Like code 7, the value 26 is forced after parsing, so this CategoryData
					// stays marked 26 even though the same class is used for codes 1, 31 and 32.
					itemData.type = 26;
					ret = itemData;
				}
					break;
				case 37:
				{
					CategoryCommunity itemData = new CategoryCommunity();
					itemData.parse(jsonItem);
					ret = itemData;
				}
				break;
				// Unknown codes leave ret null, which makes the list overload skip the element.
				default:
					break;
			}
		}
		return ret;
	}
	
	public static ArrayList<GeneralBaseData> getRadioListByShowAll(ArrayList<GeneralBaseData> list, boolean bShowAll)
	{
		// With bShowAll false, the caller's own list object is returned, not a copy.
		ArrayList<GeneralBaseData> listResult = list;
		// 为 true 时只保留可用的电台
		if (bShowAll)
		{
			// Only RadioData items with enable set are kept, and every other item type is dropped:
			// [enabled radio, disabled radio, album] gives [enabled radio].
			listResult = new ArrayList<GeneralBaseData>();
			for (int i = 0; i < list.size(); i++)
			{
				GeneralBaseData itemData = list.get(i);
				if (itemData instanceof RadioData)
				{
					RadioData rd = (RadioData)itemData;
					if (rd.enable)
					{
						listResult.add(list.get(i));
					}
				}
			}
		}
		return listResult;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
}
