/*
 * Wraps a ListView in a frame with a refresh header above it and a load-more bar in the list
 * footer. Touches pass through dispatchTouchEvent, which feeds a GestureDetector. Its onScroll
 * callback drags the header and list together through moveContent, and onLayout places both
 * children from topOffset. On release, handleRelease either scrolls the header to top 0 with
 * ScrollRunnable, which calls OnRefreshListener.onRefresh once it lands, or scrolls it back out of
 * view. Callers end a refresh with finishRefresh and a load-more with finishLoadMore, and the
 * shared state field limits dragging, arrow animation and touch routing during both.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;

/**
 * Implements OnGestureListener itself so the detector's callbacks arrive in this view; only
 * onScroll does any work, and the others return false or do nothing.
 */
public class PullDownListView extends FrameLayout implements
		GestureDetector.OnGestureListener {

	private static final int SCROLL_DURATION = 300; // refresh scroll duration
	private static final int SCROLL_BACK_DURATION = 300; // scroll back duration
	public static final int STATE_REFRESHING = 1; // refreshing now
	public static final int STATE_LOADING_MORE = 2;
	public static final int STATE_DONE = 3; // done refreshing
	/**
	 * Static, so every instance shares it and each construction overwrites it from the same
	 * dimension resource; the header's hidden top is -headerHeight.
	 */
	public static int headerHeight = 0; // header view's height, read from
										// resources
	public static final double DRAG_FACTOR = 0.5; // drag speed factor
	private boolean autoLoadMore = false;
	private boolean hasMore = true;
	private boolean atBottom = true;
	private boolean skipNextRelease = false;
	private boolean loadingMore = false; // this flag indicate whether user is
											// loading more items.
	private boolean longPressFired = false;
	/**
	 * False from each down until the first move, which removes the pending long-click check and
	 * sets this so later moves skip that step.
	 */
	private boolean longPressPending = false;
	private String dropText;
	private String releaseText;
	private String loadingText;
	private MotionEvent downEvent;
	private float lastY;

	public ListView listView;
	LinearLayout loadMoreBar;
	/**
	 * Always attached to the list as a footer; setMore, showFooter and clearFooter swap
	 * loadMoreBar in and out of it instead of changing the list's footers.
	 */
	LinearLayout footerContainer;
	LinearLayout emptyHeaderContainer;

	View refreshBar;
	private OnRefreshListener refreshListener;
	private Animation rotateDownAnim;
	private Animation rotateUpAnim;
	private ImageView arrowImage;
	private LinearLayout arrowLayout;
	private TextView statusText;
	private View emptyHeaderView;
	private TextView loadMoreText;
	private FrameLayout loadMoreBarFrame;
	/**
	 * state holds a STATE_ constant, 0 before any refresh, or -1 after a load-more ends or the
	 * header finishes collapsing; topOffset is the header top used by onLayout; targetTop is where
	 * a ScrollRunnable scroll is clamped (0 to refresh, -headerHeight to hide); lastTop is the
	 * header top seen by the previous updateArrow.
	 */
	private int state, topOffset, targetTop, lastTop;
	private LinearLayout refreshContainer;
	private GestureDetector gestureDetector;
	private ScrollRunnable scroller;

	Rect tempRect = new Rect();

	private LongClickChecker longClickChecker = new LongClickChecker();
	private LongPressRunnable longPressRunnable = new LongPressRunnable();
	private boolean useEmpty = true;

	private float downX = 0;
	private float downY = 0;

	/**
	 * Set once a move turns mostly horizontal; until the next down or a cancel, every event goes
	 * straight to the children.
	 */
	private boolean interceptTouch = false;

	private boolean refreshEnabled = true;

	String TAG = "PullDownListView";

	private Drawable loadingDrawable = null;
	private AnimationDrawable loadingAnimation = null;

	public PullDownListView(Context context) {
		super(context);
		// Must exist before initResources, which disables its long press.
		gestureDetector = new GestureDetector(context, this);
		scroller = new ScrollRunnable();
		initResources();
		initViews();
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads an unnamespaced useempty attribute, default true; onFinishInflate uses it to
		// decide whether an empty-state header is added.
		useEmpty = attrs.getAttributeBooleanValue(null, "useempty", true);
		gestureDetector = new GestureDetector(this);
		scroller = new ScrollRunnable();
		initResources();
		initViews();
	}

	/**
	 * Adds the refresh bar as child 0 before the inflater adds the XML children, which is why
	 * onFinishInflate takes the list from index 1 and onScroll reads the header as getChildAt(0).
	 */
	private void initViews() {
		rotateUpAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_up);
		rotateUpAnim.setFillBefore(true);

		rotateDownAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_down);
		// Fill-after keeps the arrow in its rotated end pose once the down rotation finishes.
		rotateDownAnim.setFillAfter(true);

		refreshBar = LayoutInflater.from(getContext()).inflate(
				R.layout.pulldownlist_refresh_bar, null);

		addView(refreshBar);
		refreshContainer = (LinearLayout) refreshBar;
		arrowImage = (ImageView) findViewById(R.id.down_image);
		arrowLayout = (LinearLayout) findViewById(R.id.downLayout);
		statusText = (TextView) findViewById(R.id.down_textview);
	}

	/**
	 * The child at index 1 must be a ListView or the cast throws.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView) getChildAt(1);
		footerContainer = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.pulldownlist_empty_main, null);
		loadMoreBar = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.pulldownlist__ref2, null);

		loadMoreText = (TextView) loadMoreBar.findViewById(R.id.ref);
		loadMoreBarFrame = (FrameLayout) loadMoreBar.findViewById(R.id.refbar);
		loadMoreBarFrame.setVisibility(View.GONE);

		if (useEmpty) {
			emptyHeaderContainer = (LinearLayout) LayoutInflater.from(
					getContext()).inflate(R.layout.pulldownlist_empty_main,
					null);
			listView.addHeaderView(emptyHeaderContainer);
		}
		// The footer container is added even when empty, so setMore and showFooter can later fill
		// it without touching the list's footer views.
		listView.addFooterView(footerContainer);

		loadMoreBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!autoLoadMore)
					triggerLoadMore();
			}
		});

		// Starting scroll listener; it acts only while autoLoadMore is true, and setAutoLoadMore
		// replaces it.
		listView.setOnScrollListener(new ListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (atBottom && (scrollState == SCROLL_STATE_IDLE)) {
					if (hasMore && autoLoadMore)
						triggerLoadMore();
				}

			}

			public void onScroll(AbsListView view, int first, int visible,
					int total) {
				if (autoLoadMore) {
					// atBottom is true when the last visible item is at most one before the end,
					// e.g. first 12, visible 7, total 20 gives 19 >= 19.
					if (first + visible >= total - 1) {
						atBottom = true;
					} else {
						atBottom = false;
					}
				}
			}
		});
	}

	public void setEmptyHeaderView(View headerView) {
		emptyHeaderView = headerView;
	}

	/**
	 * Requires useEmpty, since emptyHeaderContainer is only created then; clearing the container
	 * first keeps emptyHeaderView from being added twice.
	 */
	public void showEmptyHeader() {
		emptyHeaderContainer.removeAllViews();
		if (emptyHeaderView != null) {
			emptyHeaderContainer.addView(emptyHeaderView);
		}
	}

	public void hideEmptyHeader() {
		if (emptyHeaderView != null) {
			emptyHeaderContainer.removeView(emptyHeaderView);
		}
	}

	/**
	 * Any exception stops the remaining steps without a report, leaving later fields such as
	 * topOffset and the status strings at their defaults.
	 */
	private void initResources() {
		try {
			loadingAnimation = (AnimationDrawable) getResources().getDrawable(
					R.anim.list_header_loading);
			loadingDrawable = getResources().getDrawable(R.drawable.loading);
			headerHeight = getResources().getDimensionPixelSize(
					R.dimen.updatebar_height);
			setDrawingCacheEnabled(false);
			setBackgroundDrawable(null);
			setBackgroundColor(getContext().getResources().getColor(
					R.color.default_bg));
			setClipChildren(false);
			gestureDetector.setIsLongpressEnabled(false);
			// The header starts fully above the frame: with headerHeight 100, topOffset -100 puts
			// it at -100..0 and the list from 0 down.
			topOffset = -headerHeight;
			lastTop = -headerHeight;
			dropText = getContext().getText(R.string.drop_dowm).toString();
			releaseText = getContext().getText(R.string.release_update)
					.toString();
			loadingText = getContext().getText(R.string.loading).toString();
		} catch (Exception ex) {
		}
	}

	/**
	 * Shifts header and list together by -dy pixels, so positive dy moves content up. isFling is
	 * true only for ScrollRunnable steps, which are clamped at targetTop; finger drags are limited
	 * while refreshing and snapped back at the hidden position. Returns false when the header was
	 * already hidden and pushed up or a drag got snapped to hidden, true otherwise.
	 */
	private boolean moveContent(float dy, boolean isFling) {
		boolean recordDown = false;
		if (dy > 0
				&& (refreshContainer.getTop() == -PullDownListView.headerHeight)) {
			topOffset = -PullDownListView.headerHeight;
		} else {
			if (isFling) {
				// Keeps the new top from passing targetTop; when the top is below targetTop the
				// clamped dy turns negative and jumps straight to it, e.g. targetTop 0, top -50,
				// dy 10 gives dy -50 and top 0.
				if (refreshContainer.getTop() - dy < targetTop)
					dy = refreshContainer.getTop() - targetTop;
				refreshContainer.offsetTopAndBottom((int) -dy);
				listView.offsetTopAndBottom((int) -dy);
				topOffset = refreshContainer.getTop();
				// A scroll that lands exactly at 0 while state is DONE, as startRefresh sets it,
				// starts the refresh; startRefreshing changes state, so this fires once.
				if (targetTop == 0
						&& (refreshContainer.getTop() == 0 && state == STATE_DONE)) {
					startRefreshing();
				} else if (targetTop == -headerHeight) {
				}
				invalidate();
				updateArrow();
				recordDown = true;
			} else {
				// Outside refreshing, and for upward drags during it, the content moves freely; a
				// downward drag while refreshing is capped at top 0, e.g. top -30 and dy -50 gives
				// dy -30 and top 0.
				if (state != STATE_REFRESHING
						|| (state == STATE_REFRESHING && dy > 0)) {
					refreshContainer.offsetTopAndBottom((int) -dy);
					listView.offsetTopAndBottom((int) -dy);
					topOffset = refreshContainer.getTop();
				} else if (state == STATE_REFRESHING && dy < 0
						&& refreshContainer.getTop() <= 0) {
					if (refreshContainer.getTop() - dy > 0)
						dy = refreshContainer.getTop();
					refreshContainer.offsetTopAndBottom((int) -dy);
					listView.offsetTopAndBottom((int) -dy);
					topOffset = refreshContainer.getTop();
				}
				// An upward drag past the hidden position is undone: headerHeight 100, top -20, dy
				// 90 leaves top -110, and the offset of 10 returns it to -100.
				if (dy > 0 && refreshContainer.getTop() <= -headerHeight) {
					topOffset = -headerHeight;
					int offset = -headerHeight - refreshContainer.getTop();
					refreshContainer.offsetTopAndBottom(offset);
					listView.offsetTopAndBottom(offset);
					topOffset = refreshContainer.getTop();
					updateArrow();
					invalidate();
				} else {
					updateArrow();
					invalidate();
					recordDown = true;
				}
			}
		}
		return recordDown;
	}

	/**
	 * Starts the rotate animations only on the call where the header top crosses 0 relative to
	 * lastTop; at exactly 0 only lastTop changes. It also puts back the static drawable that
	 * startLoadingAnimation replaced.
	 */
	private void updateArrow() {
		if (state != STATE_REFRESHING) {
			if (refreshContainer.getTop() < 0) {
				statusText.setText(R.string.pre_loading); //预加载开始了
				arrowLayout.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setImageDrawable(loadingDrawable);
				// Skipped during the collapse after finishLoading, which sets STATE_LOADING_MORE.
				if (lastTop >= 0 && state != STATE_LOADING_MORE) {
					System.out.println("lzf startAnimation up");
					arrowImage.startAnimation(rotateUpAnim);
				}
			} else if (refreshContainer.getTop() > 0) {
				if (lastTop <= 0) {
					System.out.println("lzf startAnimation down");
					arrowImage.startAnimation(rotateDownAnim);
				}
			}
		}
		lastTop = refreshContainer.getTop();
	}

	/**
	 * A header pulled past top 0 settles at 0 and refreshes; anywhere above that it scrolls back
	 * out of view.
	 */
	private boolean handleRelease() {
		boolean recordDown = false;
		if (skipNextRelease) {
			skipNextRelease = false;
			recordDown = true;
		} else {
			if (refreshContainer.getTop() > 0)
				startRefresh(false);
			else
				scrollToTop();
			invalidate();
		}
		return recordDown;
	}

	/**
	 * Scrolls up by a full headerHeight; the clamp in moveContent stops it at -headerHeight, so it
	 * works from any top between -headerHeight and 0.
	 */
	private void scrollToTop() {
		targetTop = -PullDownListView.headerHeight; // 到顶后，关闭list下拉
		scroller.startScroll(PullDownListView.headerHeight, SCROLL_BACK_DURATION);
	}

	/**
	 * DONE with targetTop 0 makes moveContent call startRefreshing when the scroll lands at 0.
	 * Without animation it scrolls up by the current top, e.g. top 40 scrolls 40 to reach 0; with
	 * animation the distance is a fixed 50.
	 */
	public void startRefresh(boolean showAnimation) {
		state = STATE_DONE; // 直接设定刷新完成，进入刷新动画
		targetTop = 0;
		if (showAnimation) {
			scroller.startScroll(50, SCROLL_DURATION);
		} else {
			scroller.startScroll(refreshContainer.getTop(), SCROLL_DURATION);
		}

	}

	/**
	 * Reached only from moveContent when a scroll lands at 0; swaps the arrow for the running
	 * loading animation before notifying the listener.
	 */
	private void startRefreshing() { // 开始刷新
		state = STATE_REFRESHING;
		statusText.setText(R.string.loading);
		startLoadingAnimation();
		if (refreshListener != null)
			refreshListener.onRefresh();

	}

	public void resetLoadMore() {
		finishLoadMore(null);
	}

	public void finishRefresh() { // 刷新完成
		stopLoadingAnimation();
		finishLoading(null);
	}

	/**
	 * STATE_LOADING_MORE here only marks the collapse in progress: it suppresses the up rotation
	 * in updateArrow, and ScrollRunnable resets it to -1 when the scroll ends.
	 */
	public void finishLoading(String errorMsg) {
		state = STATE_LOADING_MORE;
		scrollToTop();
	}

	public void setMore(boolean flag) { // 决定是否显示“加载更多”
		if (flag) {
			listView.setFooterDividersEnabled(true);
			footerContainer.removeAllViews();
			footerContainer.addView(loadMoreBar);
		} else {
			listView.setFooterDividersEnabled(false);
			footerContainer.removeAllViews();
		}

	}

	/**
	 * Total count equal to header plus footer count means the adapter has no rows; with rows, the
	 * empty header and the load-more bar are removed, otherwise the empty header is shown when
	 * useEmpty is set.
	 */
	private void updateFooterState() {
		if (listView.getCount() != listView.getHeaderViewsCount()
				+ listView.getFooterViewsCount()) {
			hideEmptyHeader();
			listView.setFooterDividersEnabled(false);
			footerContainer.removeAllViews();
		} else {
			if (useEmpty)
				showEmptyHeader();
		}
	}

	public void hideFooter() { // 隐藏“加载更多”
		footerContainer.setVisibility(View.GONE);
	}

	/**
	 * Unlike triggerLoadMore, this sets loadingMore and does not call the listener; loadingMore
	 * makes dispatchTouchEvent pass every event straight to the children until finishLoadMore
	 * clears it.
	 */
	public void startLoadMore() {
		if (footerContainer.getChildCount() == 0) {
			footerContainer.addView(loadMoreBar);
		}
		loadingMore = true;
		loadMoreBar.setEnabled(false);
		state = STATE_REFRESHING; // 显示正在加载。。
		loadMoreText.setText(R.string.loading);
	}

	/**
	 * The disabled bar keeps the auto-load scroll listener from firing again until finishLoadMore
	 * re-enables it; STATE_REFRESHING also caps header pulls at top 0 and sends each lift straight
	 * to the children.
	 */
	public void triggerLoadMore() {
		loadMoreBar.setEnabled(false);
		state = STATE_REFRESHING; // 显示正在加载。。
		loadMoreText.setText(R.string.loading);
		if (refreshListener != null) {
			refreshListener.onLoadMore(); // 正在加载更多
		}
	}

	/**
	 * -1 matches no STATE_ constant, which lifts the refreshing limits on dragging and touch
	 * routing.
	 */
	public void finishLoadMore(String errorMsg) { // 正常进入加载更多状态
		state = -1;
		loadMoreText.setText(R.string.clickloadmore);
		updateFooterState();
		if (loadingMore)
			loadingMore = false;
		loadMoreBar.setEnabled(true);

	}

	/**
	 * Routes each event either to the pull logic or straight to the children. The gesture detector
	 * runs first, so the code knows whether a move dragged the header before choosing a route. A
	 * mostly horizontal move hands the rest of the gesture to the children.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean recordDown = false;
		if (loadingMore) {
			recordDown = super.dispatchTouchEvent(event);
		} else {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				interceptTouch = false;
			}
			if (!interceptTouch) {
				float curY = event.getY();
				float curX = event.getX();
				int action = event.getAction();
				// After LongPressRunnable has cancelled the children, the rest of the gesture
				// skips pull handling and this returns false.
				if (longPressFired && action != MotionEvent.ACTION_DOWN) {
					super.dispatchTouchEvent(event);
					return recordDown;
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						longPressFired = true;
					}
				}
				// For a move the detector returns onScroll's result, so this is true when that
				// move dragged the header; onDown, onFling and onSingleTapUp all return false.
				boolean isFling = gestureDetector.onTouchEvent(event);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					downEvent = event;
					longPressFired = false;
					// The long-click check runs 100 ms after the platform long-press timeout
					// unless the first move removes it.
					postDelayed(longClickChecker,
							ViewConfiguration.getLongPressTimeout() + 100);
					longPressPending = false;
					return super.dispatchTouchEvent(event);
				case MotionEvent.ACTION_UP:
					boolean inTop = false;
					// inTop is whether the lift happened within the list's vertical bounds.
					if (listView.getTop() <= event.getY()
							&& event.getY() <= listView.getBottom()) {
						inTop = true;
					}
					boolean steady = isFling ? false : true;
					// A lift inside the list with the header hidden, or any lift while refreshing,
					// goes only to the children, with no release handling.
					if ((steady && refreshContainer.getTop() == -headerHeight && inTop)
							|| state == STATE_REFRESHING) {
						return super.dispatchTouchEvent(event);
					}
					recordDown = handleRelease();
					break;
				case MotionEvent.ACTION_MOVE:
					// More than 10 px sideways and at least as far as vertically: the header is
					// released if this move dragged it, and interceptTouch sends the rest of the
					// gesture to the children.
					if (Math.abs(curX - downX) > 10
							&& Math.abs(curX - downX) >= Math.abs(curY - downY)) {
						interceptTouch = true;
						if (isFling) {
							handleRelease();
						}
						try {
							return super.dispatchTouchEvent(event);
						} catch (Exception e) {
							AppLog.error(e);
							return true;
						}
					}

					float dy = lastY - curY;
					lastY = curY;
					if (!longPressPending) {
						removeCallbacks(longClickChecker);
						longPressPending = true;
					}
					if (isFling
							|| refreshContainer.getTop() != -headerHeight) {
						// With the header dragged, the list pushed down and the finger moving
						// down, the children get a cancel instead of the move.
						if (isFling && listView.getTop() > 0 && dy < 0) {
							event.setAction(MotionEvent.ACTION_CANCEL);
							return super.dispatchTouchEvent(event);
						}
					} else {
						// Header hidden and not dragged: an ordinary list move.
						try {
							return super.dispatchTouchEvent(event);
						} catch (Exception e) {
							AppLog.error(e);
							return true;
						}
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					// A cancel settles or hides the header like a lift does, and the children
					// still get it.
					recordDown = handleRelease();
					return super.dispatchTouchEvent(event);
				default:
					break;
				}
			} else {
				// While intercepting, only a cancel ends interception, and it then falls through
				// to the final dispatch.
				if(event.getAction() != MotionEvent.ACTION_CANCEL) {
					try {
						return super.dispatchTouchEvent(event);
					} catch (Exception e) {
						AppLog.error(e);
						return true;
					}
				}
				interceptTouch = false;
			}
			// Reached after a handled lift or a move with the header dragged or visible; the
			// children still see the event and true is returned.
			super.dispatchTouchEvent(event);
			recordDown = true;
		}
		return recordDown;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Ignores the given bounds, places the header at topOffset and the list right below it,
	 * shifted by the same offset; e.g. headerHeight 100, topOffset -40 gives the header -40..60
	 * and the list 60..height+60.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int scroll = topOffset;

		final int width = getMeasuredWidth();
		refreshContainer.layout(0, scroll, width, scroll + headerHeight);

		int height = getMeasuredHeight() + topOffset + headerHeight;
		listView.layout(0, scroll + headerHeight, width, height);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// 监听onScroll方法
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		// dy is the distance from the previous event, previous minus current, so a downward pull
		// is negative; halved by DRAG_FACTOR, a raw 20 px step gives -10 and starts a drag, while
		// 14 px gives -7 and does not. Once the header shows below its hidden top, any step moves
		// it.
		boolean isScroll = false;
		dy *= DRAG_FACTOR;
		if (refreshEnabled) { // 是否允许下拉
			boolean firstTop = false;
			if (listView.getCount() == 0) {
				firstTop = true;
			} else {
				View child = listView.getChildAt(0);
				int firstPosition = listView.getFirstVisiblePosition();
				// The list counts as at its top when position 0 is the first visible item and its
				// view is flush with the list top.
				if (firstPosition == 0 && child != null && child.getTop() == 0) {
					firstTop = true;
				}
			}

			if ((dy < -7.5 && Math.abs(dy) > Math.abs(dx) && (firstTop))
					|| getChildAt(0).getTop() > -headerHeight) {
				isScroll = moveContent(dy, false);
			}
		}

		return isScroll;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setRefreshListioner(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * onRefresh is called from startRefreshing after a pull lands at top 0; onLoadMore is called
	 * from triggerLoadMore, by a tap on the load-more bar or, with autoLoadMore, on reaching the
	 * bottom.
	 */
	public interface OnRefreshListener {
		void onRefresh(); // 刷新

		void onLoadMore(); // 加载更多
	}

	public boolean isAutoLoadMore() {
		return autoLoadMore;
	}

	/**
	 * Needs onFinishInflate to have run, since it uses loadMoreBar and listView. Off: the bar's
	 * click triggers loading and the scroll listener is cleared. On: going idle at the bottom
	 * triggers it, only if hasMore and the bar is enabled, and triggerLoadMore disables the bar
	 * until finishLoadMore.
	 */
	public void setAutoLoadMore(boolean autoLoad) {
		autoLoadMore = autoLoad;
		if (!autoLoadMore) {
			loadMoreBar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					triggerLoadMore();
				}
			});
			listView.setOnScrollListener(null);
		} else {
			listView.setOnScrollListener(new ListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (atBottom && (scrollState == SCROLL_STATE_IDLE)) {
						if (hasMore && loadMoreBar.isEnabled())
							triggerLoadMore();
					}
				}

				public void onScroll(AbsListView view, int first, int visible,
						int total) {
					if (first + visible >= total - 1) {
						atBottom = true;
					} else {
						atBottom = false;
					}
				}
			});
			loadMoreBar.setOnClickListener(null);
		}

	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void clearFooter() {
		footerContainer.removeAllViews();
	}

	public void showFooter() {
		footerContainer.removeAllViews();
		footerContainer.addView(loadMoreBar);
	}

	/**
	 * When false, onScroll ignores every drag, so the header cannot be pulled.
	 */
	public void setRefresh(boolean refresh) {
		this.refreshEnabled = refresh;
	}

	public TextView getLoadMoreView() {
		return loadMoreText;
	}

	/**
	 * Drives header scrolls one frame at a time on the view's message queue: each run reads the
	 * Scroller's y, passes the change since the previous run to moveContent as a clamped step and
	 * reposts itself until the Scroller finishes.
	 */
	class ScrollRunnable implements Runnable {
		private Scroller scroller;
		private int lastOffset;

		public ScrollRunnable() {
			scroller = new Scroller(getContext());
		}

		private void cancelScroll() {
			removeCallbacks(this);
		}

		public void run() {
			CommUtils.traceRunnable();
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY(); // 每次滚动的坐标
			int offset = currY - lastOffset; // 每次滚动的距离
			if (more) {
				moveContent(offset, true);
				lastOffset = currY;
				post(this);
			} else {
				removeCallbacks(this);
				// Ends the collapse that finishLoading began.
				if (state == STATE_LOADING_MORE) {
					state = -1;
				}
			}
		}

		/**
		 * A zero distance becomes -1 so the Scroller has some distance to run; any scroll still
		 * posted is cancelled and lastOffset reset so the first step is measured from 0.
		 */
		public void startScroll(int dy, int duration) {
			if (dy == 0) {
				dy = dy - 1;
			}
			cancelScroll();
			lastOffset = 0;
			scroller.startScroll(0, 0, 0, dy, duration);

			post(this);

		}

	}

	/**
	 * Runs unless the first move removed it, and acts only when the list has an item long-click
	 * listener, posting LongPressRunnable 100 ms later.
	 */
	private class LongClickChecker implements Runnable {
		public void run() {
			CommUtils.traceRunnable();
			if (listView.getOnItemLongClickListener() != null) {
				postDelayed(longPressRunnable, 100);
			}
		}
	}

	/**
	 * Sends the children a synthetic cancel at the down point, timed one long-press timeout after
	 * the down, through the superclass dispatch so it skips this view's pull logic; longPressFired
	 * then routes the rest of the gesture straight to them.
	 */
	private class LongPressRunnable implements Runnable {
		public void run() {
			CommUtils.traceRunnable();
			longPressFired = true;
			MotionEvent cancelEvent = MotionEvent.obtain(
					downEvent.getDownTime(), downEvent.getEventTime()
							+ ViewConfiguration.getLongPressTimeout(),
					MotionEvent.ACTION_CANCEL, downEvent.getX(),
					downEvent.getY(), downEvent.getMetaState());
			PullDownListView.super.dispatchTouchEvent(cancelEvent);
		}
	}

	private void startLoadingAnimation() {
		try {
			arrowImage.clearAnimation();
			arrowImage.setImageDrawable(loadingAnimation);
			// Starts the animation only if it exists and is not already running.
			if (loadingAnimation != null && !loadingAnimation.isRunning()) {
				loadingAnimation.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Leaves the animation drawable on the arrow; updateArrow puts the static drawable back during
	 * the collapse that finishLoading starts.
	 */
	private void stopLoadingAnimation() {
		try {
			if (loadingAnimation != null && loadingAnimation.isRunning()) {
				loadingAnimation.stop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
