package InternetRadio.all.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;

/**
 * Base of the five Find page lists. PullDownListLayout drives every page through the same calls:
 * bindData once after inflation, initView to refresh data older than the refresh interval,
 * startRefresh on a pull-down, start/stopViewpager as the page shows or hides, and clearData then
 * release when the page is destroyed. After clearData isCleared is set, so protocol results that
 * arrive late are dropped.
 */
public abstract class BaseFindListView extends BaseListView {

	/**
	 * Set by clearData and release; the lists' handlers ignore messages once it is set.
	 */
	protected boolean isCleared = false;

	public BaseFindListView(Context context) {
		super(context);
	}

	public BaseFindListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseFindListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Binds the page to its request and starts loading. Each page overrides it.
	 */
	@Override
	public void bindData(Context context, UpRecommendTripleData recoms, UpRankListData rankLists) {
	}

	/**
	 * Refreshes what is older than the refresh interval; pages override it.
	 */
	@Override
	public void initView() {
	}

	@Override
	public void loadData() {
		// loadData only refreshes stale data, like initView; it never reloads everything.
		initView();
	}

	/**
	 * Pull-down refresh: reloads everything regardless of age; pages override it.
	 */
	@Override
	public void startRefresh() {
	}

	/**
	 * Redraws the rows from the adapter's current items.
	 */
	@Override
	public void refreshListView() {
		ListAdapter adapter = getAdapter();
		// With header or footer views the list holds a HeaderViewListAdapter, which is not a
		// BaseAdapter, so the adapter inside it is notified.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Adapters of other kinds are left unnotified.
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * Called when the page is hidden; the carousel is stopped by the caller.
	 */
	public void onHide() {
	}

	/**
	 * Marks the list cleared and stops its carousel; pages drop their data and protocols after
	 * calling this.
	 */
	public void clearData() {
		// Set before the carousel stops, so messages handled from here on are ignored.
		isCleared = true;
		stopViewpager();
	}

	/**
	 * Frees what is left after clearData (listeners, protocols); pages override it.
	 */
	public void release() {
		// Repeats clearData's steps, so release alone still marks the list cleared and stops the
		// carousel.
		isCleared = true;
		stopViewpager();
	}
}
