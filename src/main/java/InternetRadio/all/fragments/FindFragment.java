/*
 * Shows five swipeable pages (recommendation, live, category, special and ranking layouts) under a
 * row of tabs with a sliding underline. The pages are plain views, not fragments: pageFragments
 * starts as five null slots, and FindPagerAdapter builds each layout on first request, stores it
 * in its slot and clears the slot again in destroyItem. Tab taps and page swipes both end in
 * moveTabIndicator, which restyles the tabs and resumes the shown page while pausing the others. A
 * location broadcast, registered from onCreate to onDestroy, refreshes the live page's categories.
 */
package InternetRadio.all.fragments;

import InternetRadio.all.FindCategoryLayout;
import InternetRadio.all.FindLiveLayout;
import InternetRadio.all.FindRankingLayout;
import InternetRadio.all.FindRecommLayout;
import InternetRadio.all.FindSpecialLayout;
import InternetRadio.all.R;
import InternetRadio.all.PullDownListLayout;
import InternetRadio.all.lib.FindLiveListView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.soltetro.protocol.MainTabTextProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class FindFragment extends Fragment implements View.OnClickListener{
	protected static final String TAG = "FindFragment" ;
	
	/**
	 * Fixed page count; the slot list is filled to this size, and the adapter builds layouts for
	 * positions 0 to 4.
	 */
	private static final int PAGE_COUNT = 5;
    // 装载View
    private View rootView;
    // 标签页
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();
    // 两边偏移量
    private int tabOffset = 0;
    // 标签页背景
    private View tabBgView;
    // 当前页
    private int currentTab = -1;
    // 页面组件
    private ArrayList<PullDownListLayout> pageFragments = new ArrayList<PullDownListLayout>();
	private ViewPager viewPager;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		// Paired with the unregister call in onDestroy, so the receiver stays active from create
		// to destroy, not just while the fragment is visible.
		registerLocationReceiver();
    }

	private void registerLocationReceiver() {
    	getActivity().registerReceiver(locationReceiver, new IntentFilter("action.location_change"));
    }
    
	private void unregisterLocationReceiver() {
    	getActivity().unregisterReceiver(locationReceiver);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// A 10 dp inset on each side of the underline, recomputed on every view creation.
		tabOffset = CommUtils.dip2px(getActivity(), 10);
		// The layout is inflated and wired only once; later calls reuse rootView along with its
		// pages and adapter.
		if (rootView == null) {
	        rootView = inflater.inflate(R.layout.fragment_find,
					container, false);
	        
	        initViews();
		}
		

		if (rootView != null) {
			// A View can have only one parent, so the cached root is detached from its previous
			// container first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
		// On the first call currentTab is -1 unless setCurrentTabIndex ran; tab 0 is shown then.
		selectTab(currentTab < 0 ? 0 : currentTab);

		return rootView;

	}

	private void initViews() {
        // 初始化页标
        if(tabViews.size() == 0) {
            MainTabTextProtocol tabTextProtocol = new MainTabTextProtocol() ;

            int index = 0 ;
            // Walks ids numerically from tab_bt_1 to tab_bt_5. The index advances even when an id
            // has no TextView, so each tab's text comes from its id's position in that range; for
            // example, tab_bt_3 gets getTabText(2).
            for (int i = R.id.tab_bt_1; i <= R.id.tab_bt_5; i++) {
                TextView tv = (TextView) rootView.findViewById(i);
                if (tv != null) {
                    tabViews.add(tv);
                    tv.setText(tabTextProtocol.getTabText(index));
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    tv.setOnClickListener(this);
                }
                index++ ;
            }
        }
        // 初始化划线
        if(tabBgView == null){
            tabBgView = rootView.findViewById(R.id.tab_bg_view);
            // One tab's share of the screen minus tabOffset on both sides: with 1080 px, 5 tabs
            // and a 30 px offset, the width is 216 - 60 = 156 px.
            tabBgView.getLayoutParams().width = CommUtils.getScreenWidth() / tabViews.size() - tabOffset * 2;
        }
        // 初始化viewpager
        if(pageFragments.size() == 0){
            // Null placeholders give the adapter a count of five before any page is built;
            // instantiateItem fills them lazily.
            for(int i = 0; i < PAGE_COUNT; i++) {
                pageFragments.add(null);
            }
        }
        if(viewPager == null){
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            // The limit equals the page count, so scrolling away never destroys a page that has
            // been built.
            viewPager.setOffscreenPageLimit(pageFragments.size());
            viewPager.setAdapter(new FindPagerAdapter(pageFragments));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Swipes and programmatic moves both restyle the tabs and switch which page
                    // runs, then tell the new page it is shown.
                    moveTabIndicator(position);
                    notifyPageShown(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            CommUtils.setupViewPager(viewPager);
        }
	}

    @Override 
	public void onPause() { 
		super.onPause();
		// Pauses only the pages already built; null slots are skipped.
		for(PullDownListLayout view : pageFragments){
			if(view != null){
				view.pause();
            }
        }
    }

	@Override 
	public void onResume() { 
		super.onResume();
		// Resumes every built page, off-screen ones included; only moveTabIndicator pauses pages
		// other than the shown one.
		for(PullDownListLayout view : pageFragments){
			if(view != null){
				view.resume();
			}
		}
    }
	
	@Override 
	public void onStop() { 
		super.onStop();
    }
	
	@Override
	public void onDestroy() {
		System.out.println("dev " + getClass().getSimpleName() + " onDestroy is called.");
		unregisterLocationReceiver();
		super.onDestroy();
    }

    private void notifyPageShown(int position) {
        // Positions beyond the slot list, and pages not yet built, are ignored.
        if (position < pageFragments.size()) {
			PullDownListLayout fragment = pageFragments.get(position);
			if(fragment != null)
            fragment.onPageShown();
        }
    }

    // 移动底部页标
    private synchronized void moveTabIndicator(int newPage) {
        // -1 means no tab has been shown yet, so the first move animates from tab 0.
        if(currentTab == -1)
            currentTab = 0;
        // Example: on a 1080 px screen with 5 pages and a 30 px offset, tabWidth is 216, so moving
        // from tab 1 to tab 3 slides x from 246 to 678.
        int tabWidth = CommUtils.getScreenWidth() / pageFragments.size();
        TranslateAnimation animation = new TranslateAnimation(tabOffset + currentTab *tabWidth, tabOffset + tabWidth * newPage,
                0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);

        tabBgView.startAnimation(animation);

		currentTab = newPage;

        for(int i = 0; i < tabViews.size(); i++){
            TextView textView = tabViews.get(i);
            if(i == currentTab){
                textView.getPaint().setFakeBoldText(true);
                float size = getResources().getDimension(R.dimen.tab_text_hl_font);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                textView.setTextColor(getResources().getColor(R.color.tab_sel));
            }else{
                textView.getPaint().setFakeBoldText(false);
                float size = getResources().getDimension(R.dimen.tab_text_font);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                textView.setTextColor(getResources().getColor(R.color.tab_def));
            }
        }

		// Only the page at newPage is resumed; every other built page is paused.
		for(int i = 0; i < pageFragments.size(); i++){
			PullDownListLayout l = pageFragments.get(i);
			if(l != null){
				if(newPage == i){
					l.resume();
				}else{
					l.pause();
				}
			}

		}
    }

    /**
     * Sets the underline first. If the pager item then changes, onPageSelected calls
     * moveTabIndicator again with currentTab already at index, which gives a zero-distance
     * animation, and then notifies the page.
     */
    public void selectTab(int index){
		moveTabIndicator(index);
		viewPager.setCurrentItem(index);
	}

    @Override
    public void onClick(View v) {
    	int id = v.getId() ;
    	// Analytics events are sent for the first four tabs only; the fifth goes straight to page
    	// selection.
    	switch (id) {
			case R.id.tab_bt_1:
				StatService.onEvent(v.getContext(),"entry_home_by_clk_nav_tab", "通过点击标底部导航签栏进入首页", 1);//自定义事件
				break;
			case R.id.tab_bt_2:
				StatService.onEvent(v.getContext(),"entry_radio_cat_by_clk_nav_tab", "通过点击底部导航标签栏进入电台分类页", 1);//自定义事件
				break;
			case R.id.tab_bt_3:
				StatService.onEvent(v.getContext(),"entry_audio_cat_by_clk_nav_tab", "通过点击底部导航标签栏进入点播分类页", 1);//自定义事件
				break;
			case R.id.tab_bt_4:
				StatService.onEvent(v.getContext(),"entry_mine_by_clk_nav_tab", "通过点击底部导航标签进入我的页", 1);//自定义事件
				break;
			default:
				break;
		}
    	// The index is the id's offset from tab_bt_1, so tab_bt_4 maps to page 3. Tapping the tab
    	// already shown also calls onReselected on its page, if that page is built.
    	if(id >= R.id.tab_bt_1 && id <= R.id.tab_bt_5){
			int index = (id - R.id.tab_bt_1);
			if(currentTab == index){
				selectTab(id - R.id.tab_bt_1);
				PullDownListLayout l = pageFragments.get(index) ;
				if(l != null){
					l.onReselected();
				}
			}else{
				selectTab(id - R.id.tab_bt_1);
			}
        }
	}
	
	/**
	 * 设置tab选择项
	 */
	public void setCurrentTabIndex(int index) {
		// Only stores the index; it takes effect at the next onCreateView, which selects this tab,
		// and it is also the start point of the next underline animation.
		currentTab = index;
	}

	public void suspendFirstPage(){
		// Acts on the first page only, and only if it has been built.
		if(pageFragments.size() > 0) {
			PullDownListLayout list = pageFragments.get(0);
			if (list != null) {
				list.suspendPage();
			}
		}
	}

	public void resumeFirstPage(){
		// Acts on the first page only, and only if it has been built.
		if(pageFragments.size() > 0) {
			PullDownListLayout list = pageFragments.get(0);
			if (list != null) {
				list.resumePage();
			}
		}
	}

	public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.location_change")) {
                    try{
                        // Slot 1 holds the live page. If it is not built yet the slot is null, and
                        // the resulting exception is caught and printed.
                        FindLiveListView v = (FindLiveListView)pageFragments.get(1).listView;
                        v.refreshCategories();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }
        }
    };

    /**
     * Destroys every page that was built (the activity is going away).
     */
    public void release() {
        for (int i = 0; i < pageFragments.size(); i++) {
            PullDownListLayout page = pageFragments.get(i);
            if (page != null) {
                page.destroy();
                // The slot goes back to null, so the adapter builds a fresh layout if this
                // position is requested again.
                pageFragments.set(i, null);
            }
        }
    }

    /**
     * Closes the pull-down bar of every page.
     */
    public void stopRefresh() {
        for (PullDownListLayout page : pageFragments) {
            if (page != null) {
                page.stopRefresh();
            }
        }
    }

    /**
     * Reloads the page that is showing.
     */
    public void refresh() {
        // If no tab has been shown yet (-1), page 0 is used.
        int index = currentTab < 0 ? 0 : currentTab;
        if (index < pageFragments.size()) {
            PullDownListLayout page = pageFragments.get(index);
            if (page != null) {
                page.refresh();
            }
        }
    }

    public void clearAdapter() {
        viewPager.setAdapter(null);
    }

    /**
     * Each page object is itself the view, so the object returned by instantiateItem is the same
     * one tested in isViewFromObject.
     */
    private class FindPagerAdapter extends PagerAdapter{
	    private ArrayList<PullDownListLayout> pages;
	    FindPagerAdapter(ArrayList<PullDownListLayout> pages) {
	        this.pages = pages;
        }

	    @Override
	    public int getCount() {
	        return pages.size();
        }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view.equals(object);
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view, nulling the shared slot and destroying the layout mean that the
			// next instantiateItem for this position builds a new layout.
			container.removeView((View)object);
			System.out.println("dev pagerdapter destroy: " + position);
			pages.set(position, null);
			((PullDownListLayout)object).destroy();
		}

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the layout built for this slot, if any; otherwise it builds one by position
			// and caches it in the shared list, which is pageFragments.
			PullDownListLayout view = pages.get(position);
			System.out.println("dev pagerdapter instant:" + position + " v: " + view);
			if(view == null){
				UpRecommendTripleData tripleData = new UpRecommendTripleData();
				// Only the recommendation page at position 0 takes this request data; the other
				// layouts take just the context.
				tripleData.rtp = "info";
				tripleData.rid = "home";
				final Context context = container.getContext();

				if(position == 0) {
					view = new FindRecommLayout(context, tripleData);
				}else if(position == 1){
					view = new FindLiveLayout(context);
				}else if(position == 2){
					view = new FindCategoryLayout(context);
				}else if(position == 3){
					view = new FindSpecialLayout(context);
				}else if(position == 4){
					view = new FindRankingLayout(context);
				}
				pages.set(position, view);
			}
			container.addView(view, 0);
			return view;
        }
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void restoreState(Parcelable p, ClassLoader cl) {
		}
	}

}
