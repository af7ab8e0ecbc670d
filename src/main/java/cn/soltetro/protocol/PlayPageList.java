/*
 * Fetches the play screen's pages through the getNewPlayPages action and tracks which page and
 * which entry are showing. parserJson builds a list of PlayPageItem from the response, setData
 * swaps it into mList, and curIndex selects the current page while each page keeps its own entry
 * index. The constructor seeds one placeholder picture page, so the getters have something to
 * return before any data arrives. Touch coordinates stored by setDownAndUpXY travel through
 * OnClick to the current page and then to its current entry. Responses are not cached to file.
 */
package cn.soltetro.protocol;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：播放页面的数据
 */
public class PlayPageList extends BaseProtocolPage {
	/**
	 * PlayPageItem.getPageType compares entries only against "pic"; any other type counts as a web
	 * view.
	 */
	public static final String TYPE_PAGE_PIC = "pic";
	public static final String TYPE_PAGE_WEB_VIEW = "web_view";
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 340;
    public static final int MSG_WHAT_FAIL = MSG_WHAT_OK + 1;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = MSG_WHAT_FAIL + 1;
    /**
     * Starts out holding the placeholder page; setData and setmList replace it wholesale.
     */
    private ArrayList<PlayPageItem> mList;
    
    private boolean USE_TEST_DATA = false;

    /**
     * Touch-down and touch-up coordinates of the last tap, kept until OnClick forwards them.
     */
    private int dx;
    private int dy;
    private int ux;
    private int uy;
    
    /**
     * No range check here: getCurPlayPageItem returns null for an index past the end, while
     * toNextImageIndex indexes mList directly.
     */
    public void setCurPageIndex(int index) {
        this.curIndex = index;
    }
    
    public ArrayList<PlayPageItem> getList() {
    	return mList;
    }
    public void setmList(ArrayList<PlayPageItem> list) {
    	mList = list;
    }


	/*构造时加入一个默认图*/
	public PlayPageList(UpPageListData gInData, Handler handler,
			BaseFragmentActivity baseActivity) {
		super(null, gInData, handler, baseActivity);
		// The field has no initializer, so it is null at this point unless the parent constructor
		// set it.
		if(mList == null) {
            mList = new ArrayList<PlayPageItem>();
        }
		PlayPageItem item = new PlayPageItem();
		// Runs once, producing a single pic entry whose url is the string "0".
		for(int j=0;j<1;j++)
		{
			PlayPageItemData bean = new PlayPageItemData();
			bean.type = "pic";
			bean.url = Integer.toString(j);
			item.mList.add(bean);
		}
		mList.add(item);
		
		if(USE_TEST_DATA)
		{
			Action action = new Action();
			action.event = "click";
			action._do = 12;
			action.iData = new OutLinkData();
			action.iData.type = 12;
			((GeneralBaseData)action.iData).url = "http://www.baidu.com";
			
			for(int i=0;i<1;i++)
			{
				item = new PlayPageItem();

				PlayPageItemData bean = new PlayPageItemData();
				bean.type = "web_view";
				bean.url = "http://www.baidu.com";
				item.mList.add(bean);
				mList.add(item);
			}
		}
	}

    @Override
    public boolean supportCacheFile() {
        return false;
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public String getActionName() {
        return "getNewPlayPages";
    }

    /**
     * Non-null data must be an UpPageListData; null sends an empty parameter.
     */
    @Override
    public String getExtParam(Object data) {
        String param = "";
        if(data != null) {
            param = ((UpPageListData)data).getUploadString();
        }
        return param;
    }
    
    public boolean canPlayImageAnim() {
    	boolean can = false;
    	AppLog.debug("canPlayImageAnim "+can);
    	return can;
    }
    

    public Object parserJson(byte[] data) {
    	ArrayList<PlayPageItem> temp = null;
    	if(USE_TEST_DATA)
    	{
			temp = new ArrayList<PlayPageItem>();

			Action action = new Action();
			action.event = "click";
			action._do = 12;
			action.iData = new OutLinkData();
			action.iData.type = 12;
			((GeneralBaseData)action.iData).url = "http://www.baidu.com";
    		
    		PlayPageItem item;
    		PlayPageItemData bean;
			item = new PlayPageItem();
			for(int j=R.drawable.playpage01;j<=R.drawable.playpage01;j++)
			{
				bean = new PlayPageItemData();
				bean.type = "pic";
				bean.url = Integer.toString(j);
				bean.actionList.add(action);
				item.mList.add(bean);
			}
			temp.add(item);
			
    		for(int i=0;i<3;i++)
    		{
    			item = new PlayPageItem();

    			bean = new PlayPageItemData();
				bean.type = "web_view";
				bean.url = "http://www.baidu.com";
				item.mList.add(bean);
				temp.add(item);
    		}
    		
			item = new PlayPageItem();
			for(int j=R.drawable.playpage01;j<=R.drawable.playpage01;j++)
			{
				bean = new PlayPageItemData();
				bean.type = "pic";
				bean.url = Integer.toString(j);
				bean.actionList.add(action);
				item.mList.add(bean);
			}
			temp.add(item);
			
			item = new PlayPageItem();
			for(int j=R.drawable.playpage01;j<=R.drawable.playpage01;j++)
			{
				bean = new PlayPageItemData();
				bean.type = "pic";
				bean.url = Integer.toString(j);
				bean.actionList.add(action);
				item.mList.add(bean);
			}
			temp.add(item);
    	}
    	else
    	{
			// Each array element becomes a PlayPageItem through that item's own parse.
			JSONArray ja = getJsonArray(data);
			temp = null;
            if (ja != null) {
                temp = new ArrayList<PlayPageItem>();
                JSONObject jo;
                PlayPageItem item;
                for (int i = 0; i < ja.length(); i++) {
                    jo = JsonUtils.getJsonObject(ja, i);
                    item = new PlayPageItem();
                    item.parse(jo);
                    temp.add(item);
                    //如果是图片，则预加载
                    if(item.getPageType() == PlayPageItem.TYPE_PIC) {
                        for(int j=0; j<item.mList.size(); j++) {
                            // A page qualifies only when its first entry is pic, and then every
                            // entry's URL is passed along, whatever that entry's own type.
                            CommUtils.loadImage((ImageView)null, item.mList.get(j).url, 0);
                        }
                    }                    
                }
                // An empty array is reported as null, the same as a missing one, so this method
                // never returns an empty page list.
                if(temp.size() == 0) {
                    temp = null;
                }
            }
    	}

        return temp;
    }
    
    void setData(Object obj) {
        // curIndex is not reset here, so after a shorter list arrives it can point past the end,
        // and the page getters then return null.
        mList = (ArrayList<PlayPageItem>)obj;
    }
    
    /**
     * Index of the current page in mList, shared by the page getters, toNextImageIndex and
     * OnClick.
     */
    private int curIndex = 0;

    public int getCurPageIndex() {
        return curIndex;
    }
    
    public int getCurPlayImageIndex() {
        PlayPageItem curPlayPageItem = getCurPlayPageItem();
        // Falls back to 0 when there is no current page.
        return curPlayPageItem == null ? 0:curPlayPageItem.curIndex;
    }
    
    public PlayPageItem getCurPlayPageItem() {
        // Assumes mList is non-null; only an index at or past the end is guarded.
        PlayPageItem curPlayPageItem = curIndex >= mList.size() ? null : mList.get(curIndex);
        return curPlayPageItem;
    }
    
    
    public PlayPageItemData getCurPlayPageItemData() {
        // Null when curIndex is past the end of mList or when the current page has no entries.
        PlayPageItemData curPlayPageItemData = curIndex >= mList.size() ? null : mList.get(curIndex).getCurPlayPageItemData();
        return curPlayPageItemData;
    }
    
    public int toNextImageIndex() {
        int index = 0;
        // Advances only the current page's entry index and wraps it to 0: with 3 entries, index 2
        // goes to 3 and is reset to 0. Returns 0 for a null or empty list; curIndex itself must be
        // in range.
        if (mList != null && mList.size() != 0) {
        	PlayPageItem curPlayPageItem = mList.get(curIndex);

            curPlayPageItem.curIndex++;
            if (curPlayPageItem.curIndex >= curPlayPageItem.mList.size()) {
            	curPlayPageItem.curIndex = 0;
            }
            AppLog.debug("toNextImageIndex " + curPlayPageItem.curIndex + "/"
                    + curPlayPageItem.mList.size());
            index = curPlayPageItem.curIndex;
        }  
        return index;
    }
    
    /**
     * As in PlayPageItem, coordinates and the click are only forwarded when curIndex is in range.
     */
    public void OnClick(View v) {
        if(curIndex < mList.size() && mList.size()>0){
            mList.get(curIndex).setDownAndUpXY(dx, dy, ux, uy);
        	mList.get(curIndex).OnClick(v);
        }
    }

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}


    /**
     * The stored values are used by the next OnClick, which forwards them to the current page.
     */
    public void setDownAndUpXY(int dx, int dy, int ux, int uy) {
        this.dx = dx;
        this.dy = dy;
        this.ux = ux;
        this.uy =uy;
    }

    
}
