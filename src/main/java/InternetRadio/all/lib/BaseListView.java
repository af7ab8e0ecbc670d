/*
 * An abstract ListView base whose subclasses supply the init, load, bind and refresh steps. It
 * gives them helpers that build a row list of RecomBaseData, adding spacer rows before title rows.
 * It forwards wait and fail display calls to an optional LoadStateListener. It also starts and
 * stops auto-scroll on a CustomViewpager that a subclass may assign to the protected field.
 */
package InternetRadio.all.lib;

import InternetRadio.all.LoadStateListener;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;

import java.util.ArrayList;

public abstract class BaseListView extends ListView{

	/**
	 * Optional. Each show or hide method below does nothing while this is null.
	 */
	private LoadStateListener interfaceShowWaitOrFail;
	
	public void setInterfaceShowWaitOrFail(LoadStateListener interfaceShowWaitOrFail) {
		this.interfaceShowWaitOrFail = interfaceShowWaitOrFail;
	}

	public BaseListView(Context context) {
		super(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Nothing here assigns this field; startViewpager and stopViewpager are no-ops until a
	 * subclass sets it.
	 */
	protected CustomViewpager viewpager;
	
	public void startViewpager() {
		if (viewpager != null) {
			viewpager.startAutoScroll();
		}
	}

	public void stopViewpager() {
		if (viewpager != null) {
			viewpager.stopAutoScroll();
		}
	}
	
	public abstract void setrefreshCompleteListenser(RefreshCompleteListener refreshCompleteListenser);
	
	public void notifyEmpty() {

	}

	public abstract void initView();

	public abstract void loadData();
	
	public abstract void bindData(Context con, UpRecommendTripleData recoms, UpRankListData rankLists);
	
	public abstract void startRefresh(); // 下拉刷新动作

	public void addSpace(ArrayList<RecomBaseData> contentList) {
		addSpaceWithLine(contentList, false);
	}
	
	/**
	 * Appends a new spacer row. Only when linehide is true is its top line switched off; otherwise
	 * it keeps RecomSpaceData's own lineTop value.
	 */
	public void addSpaceWithLine(ArrayList<RecomBaseData> contentList, boolean linehide) {
		RecomSpaceData space = new RecomSpaceData();
		if(linehide){
			space.lineTop = false;
		}
		contentList.add(space);
	}

	public void addEntry(ArrayList<RecomBaseData> contentList, RecomBaseData data) {
		addEntryWithSpace(contentList, data, false);
	}
	
	/**
	 * A title entry always gets a spacer before it, but the title row itself is added only when
	 * its text is non-empty, so an empty title leaves just the spacer. Any other data is appended
	 * as is, with no spacer.
	 */
	public void addEntryWithSpace(ArrayList<RecomBaseData> contentList, RecomBaseData data, boolean linehide) {
		if (data instanceof RecomTitleData) {
			RecomTitleData entry = (RecomTitleData) data;
			addSpaceWithLine(contentList, linehide);
			if (!TextUtils.isEmpty(entry.title)) {
				contentList.add(entry);
			}
		} else {
			contentList.add(data);
		}
	}
	
	public abstract void refreshListView();
	
	
	public void showWait() {
		if (interfaceShowWaitOrFail != null) {
			interfaceShowWaitOrFail.showWait();
		}
	}

	public void showFail() {
		if (interfaceShowWaitOrFail != null) {
			interfaceShowWaitOrFail.showFail();
		}
	}

	public void hideWait() {
		if (interfaceShowWaitOrFail != null) {
			interfaceShowWaitOrFail.hideWait();
		}
	}
	
	public void hideFail() {
		if (interfaceShowWaitOrFail != null) {
			interfaceShowWaitOrFail.hideFail();
		}
	}
}
