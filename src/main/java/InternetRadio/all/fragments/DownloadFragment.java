/*
 * Hosts a three-page download screen: a ViewPager of back-play, album and downloading child
 * fragments, with a sliding tab underline, a pair of bottom bars (normal and edit) and a storage
 * usage bar. Each child gets this fragment as its PageCallback and reports selection counts,
 * select-all state and edit-mode changes back through it. Bar buttons and the select-all box are
 * routed to whichever child sits at viewPager.getCurrentItem(). Page indexes 0, 1 and 2 are fixed
 * by the order fragmentList is filled in initViews, and the click, page and callback handlers all
 * rely on the views and children that initViews creates.
 */
package InternetRadio.all.fragments;

import InternetRadio.all.DownLondFragment_Child1;
import InternetRadio.all.DownLondFragment_Child2;
import InternetRadio.all.DownloadFragment_BackPlay;
import InternetRadio.all.R;
import InternetRadio.all.PageCallback;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.StoragePathSetting;
import cn.soltetro.widget.FoolSeekBar;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends Fragment implements PageCallback, View.OnClickListener, ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	protected static final String TAG = "DownloadFragment" ;

	private View rootView;
	private ViewPager viewPager;
	/**
	 * Pages in adapter order; the adapter holds this same list, so clearing it in releaseViews
	 * also empties the pager's page count.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private DownloadFragment_BackPlay backPlayFragment;
	private DownLondFragment_Child1 child1Fragment;
	private DownLondFragment_Child2 child2Fragment;

    private RelativeLayout normalBar, editBar;
    private FoolSeekBar progressBar;
    private Button editButton;
    private Button deleteButton;
    private Button cancelButton;
    private TextView fileCountText;
    private CheckBox selectCheck;
    private TextView selectCountText;
    private TextView usageText;

    /**
     * Underline that slides under the selected tab; its width is set once in initViews, and it
     * moves only through the animations in moveTabIndicator.
     */
    private View tabBgView;
    // 两边偏移量
    private int tabOffset = 0;
    // 当前页
    private int currentTab = -1;
    // 标签页
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();

    /**
     * Last formatted sizes as text, shown with an "M" suffix; usedSize keeps its previous value,
     * initially "0", when the download directory does not exist.
     */
    private String totalSize = "0", usedSize = "0";

    /**
     * Ignores the message contents: any message selects every item on the downloading page. It is
     * posted with a 500 ms delay from the select-all handler, after that page's downloads are
     * paused.
     */
    private Handler handler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            child2Fragment.setAllSelected(true);
        }

    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and wired only once; later calls reuse the cached rootView, so
		// the fields set in initViews survive a view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_download, container, false);
			
			initViews(rootView);
		}

		if (rootView != null) {
			// A View can have only one parent, so the cached root is detached from the container
			// it was last added to before being returned; adding a view that still has a parent
			// throws IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

 		return rootView;

    }

    /**
     * Reads free space on the configured storage path and the total size of the download
     * directory, formats both, then shows them as text and on the bar with max = free and progress
     * = used. Example: parsed values of 20 used and 500 free fill the bar to one twenty-fifth.
     */
    private void updateStorageInfo(){
        totalSize = CommUtils.formatDouble((double)CommUtils.getAvailableSize(new StoragePathSetting().getStoragePath()));
        File file = new File(SolteTroApplication.gFilePath + "download/");
        if(file.exists()){
            usedSize = CommUtils.formatDouble((double)CommUtils.getFileSize(file));
        }

        // An empty formatted string skips the matching update, leaving the previous text or bar
        // value in place.
        if(!"".equals(totalSize) && !"".equals(usedSize)){
            usageText.setText("占用" + usedSize + "M/可用" + totalSize + "M");
        }
        if(!"".equals(totalSize)) {
            progressBar.setMax(CommUtils.parseInt(totalSize));
        }
        if(!"".equals(usedSize)) {
            progressBar.setProgress(CommUtils.parseInt(usedSize));
        }
    }

    // 移动底部页标
    private synchronized void moveTabIndicator(int newPage) {
        // -1 means no tab has been shown yet; the first animation then starts from tab 0.
        if(currentTab == -1)
            currentTab = 0;
        // Each tab takes an equal share of the screen width, and the underline slides from
        // tabOffset plus the old tab's left edge to the new one's. Example: on a 1080 px screen
        // with 3 pages and a 45 px offset, tabWidth is 360, so going from page 0 to 2 slides x
        // from 45 to 765.
        int tabWidth = CommUtils.getScreenWidth() / fragmentList.size();
        TranslateAnimation animation = new TranslateAnimation(tabOffset + currentTab *tabWidth, tabOffset + tabWidth * newPage,
                0, 0);
        animation.setDuration(300);
        // Keeps the underline at its end position once the animation finishes, because its layout
        // position itself never changes.
        animation.setFillAfter(true);

        tabBgView.startAnimation(animation);

        currentTab = newPage;

        // Restyles every tab: the selected one is bold with the highlight size and colour, and all
        // others are plain with the default ones.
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
    }
	
	private void initViews(View view){

        // Inset of 15 dp on each side of the underline; the width set below subtracts it twice,
        // which centres the underline in its tab.
        tabOffset = CommUtils.dip2px(getActivity(), 15);

        // 初始化页标
        if(tabViews.size() == 0) {
            // Walks resource ids numerically from rb_0 to rb_2, keeping only ids in that range
            // that resolve to a TextView here; tabViews follows id order.
            for (int i = R.id.downloadFragment_rb_0; i <= R.id.downloadFragment_rb_2; i++) {
                TextView tv = (TextView) view.findViewById(i);
                if (tv != null) {
                    tabViews.add(tv);
                    tv.setBackgroundResource(R.drawable.btn_bg);
                    tv.setOnClickListener(this);
                }
            }
        }

        // 初始化划线
        if(tabBgView == null){
            tabBgView = view.findViewById(R.id.tab_bg_view);
            tabBgView.getLayoutParams().width = CommUtils.getScreenWidth() / tabViews.size() - tabOffset * 2;
        }

		viewPager = (ViewPager) view.findViewById(R.id.downloadFragment_vp);
        viewPager.setOnPageChangeListener(this);
        CommUtils.setupViewPager(viewPager);

		// Each child gets this fragment as its callback; the add order below fixes the page
		// indexes 0, 1 and 2 that every per-page branch uses.
		backPlayFragment = new DownloadFragment_BackPlay(this);
		child1Fragment = new DownLondFragment_Child1(this);
		child2Fragment = new DownLondFragment_Child2(this);
		
		fragmentList.add(backPlayFragment);
		fragmentList.add(child1Fragment);
		fragmentList.add(child2Fragment);
		
        // Pages are registered with the activity's fragment manager, not with this fragment's
        // child manager.
        DownloadPagerAdapter pagerAdapter = new DownloadPagerAdapter(getActivity().getSupportFragmentManager(), getActivity(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // A limit of size - 1, which is 2 here, keeps all three pages alive at once, so all the
        // child references stay usable from any page.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        viewPager.setCurrentItem(0);
        // Runs before the bars are looked up; it touches only tabBgView and tabViews, which are
        // already set.
        moveTabIndicator(0);

        progressBar = (FoolSeekBar) view.findViewById(R.id.sb_progress_indicator);
        editBar = (RelativeLayout) view.findViewById(R.id.edit_bar);
        normalBar = (RelativeLayout) view.findViewById(R.id.edit_bar2);
        editButton = (Button) normalBar.findViewById(R.id.edit_btn);
        cancelButton = (Button) editBar.findViewById(R.id.cancel_btn);
        deleteButton = (Button) editBar.findViewById(R.id.delete_btn);

        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        fileCountText = (TextView) normalBar.findViewById(R.id.file_count);
        selectCheck = (CheckBox) editBar.findViewById(R.id.select_check);
        selectCountText = (TextView) editBar.findViewById(R.id.select_count);
        usageText = (TextView) view.findViewById(R.id.progressTxt);

        selectCheck.setOnCheckedChangeListener(this);

        // Must come last: it reads viewPager, the child fragments and fileCountText, all of which
        // are set above.
        updateCountText();
    }

    /**
     * Asks the current page's child to toggle its edit mode and swaps to the edit bar only when
     * toggleEditMode returns true; on false, both bars stay as they are.
     */
    public void showEditBar(){
        if (viewPager.getCurrentItem() == 0) {
            if(backPlayFragment.toggleEditMode()){
                editBar.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.GONE);
            }
        } else if (viewPager.getCurrentItem() == 1) {
            if(child1Fragment.toggleEditMode()){
                editBar.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.GONE);
            }
        } else {
            if(child2Fragment.toggleEditMode()){
                normalBar.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ends edit mode on all three pages, not just the current one, then unticks select-all, shows
     * a count of 0 and returns to the normal bar with a fresh file count.
     */
    public void resetEditState(){
        backPlayFragment.setEditMode(false);
        child1Fragment.setEditMode(false);
        child2Fragment.setEditMode(false);
        // Unticking fires onCheckedChanged(CompoundButton, false), which clears the current page's
        // selection only if that page was all selected.
        setSelectAllChecked(false);
        onSelectionCountChanged(0);
        updateCountText();

        editBar.setVisibility(View.GONE);
        normalBar.setVisibility(View.VISIBLE);
    }

	@Override
	public void onPause() {
		super.onPause();
    }

	@Override
	public void onResume() {
		super.onResume();

        // Sizes are reread on every resume, and the underline is put back on the pager's current
        // page.
        updateStorageInfo();
        moveTabIndicator(viewPager.getCurrentItem());
    }
	
	@Override 
	public void onStop() { 
		super.onStop();
    }
	
	@Override
	public void onDestroy() {
		System.out.println("dev " + getClass().getSimpleName() + " onDestroy is called.");
		super.onDestroy();
    }

	@Override
	public void onClick(View v){

        switch (v.getId()){
            case R.id.delete_btn:

                // Delete goes to the child on the current page, which is asked to confirm it.
                if(viewPager.getCurrentItem() == 0)
                    backPlayFragment.confirmDelete();
                else if(viewPager.getCurrentItem() == 1)
                    child1Fragment.confirmDelete();
                else
                    child2Fragment.confirmDelete();
                break;
            case R.id.cancel_btn:
                resetEditState();
                break;
            case R.id.edit_btn:
                showEditBar();
                break;
            // Tab taps only move the pager; the underline and the edit reset follow through
            // onPageSelected when the page changes.
            case R.id.downloadFragment_rb_0:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.downloadFragment_rb_1:
                try{
                    viewPager.setCurrentItem(1, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.downloadFragment_rb_2:
                viewPager.setCurrentItem(2, true);
                break;
        }
	}

	/**
	 * Empties the shared page list, detaches the pager adapter and drops the three child
	 * references.
	 */
	public void releaseViews() {
		if (viewPager != null) {
			fragmentList.clear();
			if(viewPager != null) {
                viewPager.removeAllViews();
                viewPager.setAdapter(null);
            }
		}
		backPlayFragment = null;
		child1Fragment = null;
		child2Fragment = null;
	}

	/**
	 * Serves pages straight from the list it was given, which is fragmentList itself, so its count
	 * follows that list.
	 */
	private class DownloadPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fragments;
		
		public DownloadPagerAdapter(FragmentManager fm, Activity context, ArrayList<Fragment> list) {
			super(fm);

			this.fragments = list;
		}

        @Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
		    // The tabs are separate TextViews, so no page title is supplied.
		    return "";
        }
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the three tab ids to pages 0 to 2; any other id is ignored.
		switch (checkedId) {
        case R.id.downloadFragment_rb_0:
            viewPager.setCurrentItem(0, true);
            break;
        case R.id.downloadFragment_rb_1:
            viewPager.setCurrentItem(1, true);
            break;
        case R.id.downloadFragment_rb_2:
            viewPager.setCurrentItem(2, true);
            break;
        default:
        }
	}

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any page change, by swipe or tab tap, ends edit mode on all pages, so a selection never
        // carries across tabs.
        moveTabIndicator(position);
        resetEditState();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int viewId = compoundButton.getId();
        switch (viewId) {
            // Ticking selects everything on the current page. Unticking clears only when that page
            // reports that everything is selected, so an untick while only part is selected leaves
            // that partial selection alone.
            case R.id.select_check:
                if(isChecked){
                    if(viewPager.getCurrentItem() == 0){
                        selectCheck.setContentDescription("取消全选回播内容");
                        backPlayFragment.setAllSelected(true);
                    } else if(viewPager.getCurrentItem() == 1){
                        child1Fragment.setAllSelected(true);
                        selectCheck.setContentDescription("取消全选专辑内容");
                    } else {
                        // Downloads are paused first, and select-all on this page runs from the
                        // handler 500 ms later rather than in this call.
                        child2Fragment.pauseDownloads();
                        selectCheck.setContentDescription("取消全选下载中内容");
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                } else {
                    if(viewPager.getCurrentItem() == 0){
                        if(backPlayFragment.isAllSelected()){
                            selectCheck.setContentDescription("选择所有回播内容");
                            backPlayFragment.setAllSelected(false);
                        }
                    } else if(viewPager.getCurrentItem() == 1){
                        if(child1Fragment.isAllSelected()){
                            selectCheck.setContentDescription("选择所有专辑内容");
                            child1Fragment.setAllSelected(false);
                        }
                    } else {
                        if(child2Fragment.isAllSelected()){
                            selectCheck.setContentDescription("选择所有下载中内容");
                            child2Fragment.setAllSelected(false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void setSelectAllChecked(boolean checked) {
        selectCheck.setChecked(checked);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        selectCountText.setText("已选" + count);
    }

    @Override
    public void onEditModeChanged(boolean on) {
        if(on)
            showEditBar();
        else
            resetEditState();
    }

    @Override
    public void refreshData() {
        if(backPlayFragment != null){
            backPlayFragment.refreshList();
        }

        if(child1Fragment != null){
            child1Fragment.refreshList();
        }
        updateCountText();
        updateStorageInfo();
    }

    public void clearAdapter() {
        viewPager.setAdapter(null);
    }

    private void updateCountText(){
        // The text depends on the current page: pages 0 and 1 ask their child for a file count,
        // and any other page counts the DownloadManager's downloading list.
        if (viewPager.getCurrentItem() == 0) {
            fileCountText.setText("共" + backPlayFragment.getFileCount() + "个回播文件");
        } else if (viewPager.getCurrentItem() == 1) {
            fileCountText.setText("共" + child1Fragment.getFileCount() + "个音频文件");
        } else {
            fileCountText.setText("共" + DownloadManager.getInstance().getDownloadingList().size() + "个文件正在下载");
        }
    }

    @Override
    public void reloadData() {
        if(child2Fragment != null){
            child2Fragment.refreshListData();
        }
    }
}
