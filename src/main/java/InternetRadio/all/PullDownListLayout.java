package InternetRadio.all;

import InternetRadio.all.lib.BaseFindListView;
import InternetRadio.all.lib.FindRecomListView;
import InternetRadio.all.lib.PullDownListView;
import InternetRadio.all.lib.RefreshCompleteListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;

/**
 * One page of the Find tab: inflates a pull_down_find_*_listview layout (a PullDownListView whose
 * list child is one of the Find*ListView) and drives its list: binds it to the saved request,
 * turns a pull-down into a list refresh and the list's refresh-complete into closing the bar,
 * shows the optional wait (custom_load_progress) and fail (custom_load_fail_button, tap to retry)
 * views, starts and stops the carousel as the page shows and hides, and clears the list when the
 * page is destroyed.
 */
public class PullDownListLayout extends FrameLayout implements PullDownListView.OnRefreshListener,
		RefreshCompleteListener, LoadStateListener {

	public BaseFindListView listView;
	private PullDownListView pullDownView;
	private View waitView;
	private View failView;
	/**
	 * Set once by destroy(). Later page calls then return early, so the cleared list is never
	 * started or refreshed again.
	 */
	private boolean destroyed = false;

	public PullDownListLayout(Context context, int layout, UpRecommendTripleData saved, UpRankListData rank) {
		super(context);
		// attachToRoot is true, so the inflated layout becomes a child of this frame and findChild
		// can start from this.
		LayoutInflater.from(context).inflate(layout, this, true);

		// Found by type rather than id. Without one, pullDownView stays null and onReselected
		// falls back to refresh().
		pullDownView = findChild(this, PullDownListView.class);
		if (pullDownView != null) {
			pullDownView.setRefreshListioner(this);
		}
		// Every layout passed in must hold a BaseFindListView; the calls below use it without a
		// null check.
		listView = findChild(this, BaseFindListView.class);

		// Both views are optional; every use checks for null.
		waitView = findViewById(R.id.custom_load_progress);
		failView = findViewById(R.id.custom_load_fail_button);
		if (failView != null) {
			failView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideFail();
					showWait();
					refresh();
				}
			});
		}

		// Listeners are set before bindData, so a load that bindData starts can already report
		// wait, fail and completion.
		listView.setrefreshCompleteListenser(this);
		listView.setInterfaceShowWaitOrFail(this);
		listView.bindData(context, saved, rank);
	}

	/**
	 * Depth-first search that tests the parent before its children. Returns the first match, or
	 * null.
	 */
	private static <T extends View> T findChild(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findChild(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The page went out of sight: the carousel stops.
	 */
	public void pause() {
		if (destroyed) {
			return;
		}
		listView.stopViewpager();
		listView.onHide();
	}

	/**
	 * The page is in sight again: the carousel runs and data older than the refresh interval is
	 * asked for again.
	 */
	public void resume() {
		if (destroyed) {
			return;
		}
		listView.startViewpager();
		listView.initView();
	}

	public void onPageShown() {
		resume();
	}

	/**
	 * Its tab was tapped while showing: back to the top and pull-refresh.
	 */
	public void onReselected() {
		if (destroyed) {
			return;
		}
		// Scrolls to the first row before the bar opens, so the refresh shows at the top.
		listView.setSelection(0);
		if (pullDownView != null) {
			pullDownView.startRefresh(true);
		} else {
			refresh();
		}
	}

	public void suspendPage() {
		pause();
	}

	public void resumePage() {
		resume();
	}

	/**
	 * Reloads the page regardless of the age of its data.
	 */
	public void refresh() {
		if (destroyed) {
			return;
		}
		listView.startRefresh();
	}

	/**
	 * Closes the pull-down bar if a refresh is showing.
	 */
	public void stopRefresh() {
		if (pullDownView != null) {
			pullDownView.finishRefresh();
		}
	}

	public void destroy() {
		if (destroyed) {
			return;
		}
		// The flag is set first, so a second destroy returns at once.
		destroyed = true;
		listView.clearData();
		listView.release();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// Only recommendation lists page further. The bar's load-more state is closed right away
		// either way.
		if (!destroyed && listView instanceof FindRecomListView) {
			((FindRecomListView) listView).loadNextPage();
		}
		if (pullDownView != null) {
			pullDownView.finishLoadMore(null);
		}
	}

	@Override
	public void onRefreshComplete() {
		// Completion closes both the pull-down bar and the wait view.
		stopRefresh();
		hideWait();
	}

	@Override
	public void showWait() {
		if (waitView != null) {
			waitView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showFail() {
		if (failView != null) {
			failView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideWait() {
		if (waitView != null) {
			waitView.setVisibility(View.GONE);
		}
	}

	@Override
	public void hideFail() {
		if (failView != null) {
			failView.setVisibility(View.GONE);
		}
	}
}
