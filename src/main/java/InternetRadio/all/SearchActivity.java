/*
 * Runs the search screen: a six-page pager with a merged "all" page and one page each for
 * stations, albums, chapters, DJs and community, plus a tab strip, a text box and a voice-input
 * popup. A search, typed or spoken, clears every page, saves the keyword to a history file and
 * asks pages one to five to search. Each of those pages reports back through onFragmentLoaded,
 * which counts down pendingCount. When the count reaches zero, the five public result lists are
 * merged into mergedResults and the first page is messaged. The voice popup is driven by
 * voiceState (0 listening, 1 result ready, -1 error), which the recognizer callbacks set and the
 * popup buttons read.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.StoragePaths;
import cn.soltetro.utils.VoiceResultParser;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class SearchActivity extends BaseSecondFragmentActivity implements View.OnClickListener {
	
	// 电台搜索结果
	public  ArrayList<GeneralBaseData> stationResults = new ArrayList<GeneralBaseData>();
	// 专辑搜索结果
	public  ArrayList<GeneralBaseData> albumResults = new ArrayList<GeneralBaseData>();
	// 章节搜索结果
	public  ArrayList<GeneralBaseData> chapterResults = new ArrayList<GeneralBaseData>();
	// DJ搜索结果
	public  ArrayList<GeneralBaseData> djResults = new ArrayList<GeneralBaseData>();
	// 社区搜索结果
	public  ArrayList<GeneralBaseData> communityResults = new ArrayList<GeneralBaseData>();
	
   // 合并后的搜索结果
	public  ArrayList<GeneralBaseData> mergedResults = new ArrayList<GeneralBaseData>();
	/**
	 * Views looked up in initViews; searchEdit holds the keyword for every search and receives
	 * recognized speech text.
	 */
	private ImageView voiceImageView;
	private EditText searchEdit;
	private TextView searchImageView;
	
	private String keyword = "";
	
	private ViewPager viewPager;
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	 
	/**
	 * Pager position and tab index match: 0 is the merged page and 1 to 5 follow the order
	 * fragments are added in initFragments.
	 */
	private final int defaultTab = 1;
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();
	/**
	 * Counts result pages still to report; set to requestCount before each search and decremented
	 * by onFragmentLoaded.
	 */
	private int pendingCount = 0;
	
	/**
	 * -1 until the first indicator move, which treats it as tab 0 so the first animation starts at
	 * the leftmost tab.
	 */
	private int currentTab = -1;
	private View tabBgView;
	private int tabMargin;
	
	public static final int SEARCH_DONE_WHAT = 10011;
	
	private static final int tabCount = 6; // tab总数
	/**
	 * Five, not six, because the merged page at position 0 sends no request of its own and only
	 * receives the merged list.
	 */
	private static final int requestCount = 5; // 请求总数
	
	/**
	 * Most recent keyword first, at most 20 entries, stored as a serialized object at historyPath.
	 */
	private ArrayList<String> searchHistory = new ArrayList<String>();
	private String historyPath = "";

	private ImageButton backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// A missing or unreadable history file yields null, so searchHistory keeps its empty list.
		historyPath = StoragePaths.getDataPath() + "searchHistory.dat" ;
        Object obj = ObjectFileUtils.readObjectFromFile(historyPath);
        if(obj != null)
        {
        	searchHistory = (ArrayList<String>)obj;
        }		
		
		addHandler(uiHandler);
		setContentView(R.layout.searchactivity_4);

		// The initial keyword comes from the "kwd" intent extra and is copied into every
		// fragment's arguments in initFragments.
		keyword = getIntent().getStringExtra("kwd");
		pendingCount = requestCount;
		// initViews, initFragments and initTabs must run in this order: initFragments needs
		// viewPager from initViews, and initTabs ends with selectTab, which uses both.
		clearResults();
		
		initViews();
		
		initFragments();
		
		initTabs();
		
		initBackButton();
		initWaitGIF();

		CharSequence text = searchEdit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			// Puts the cursor after the prefilled keyword so typing continues at the end.
			Selection.setSelection(spanText, text.length());
		}
		
		// Both recognizers report their start-up result to initListener, which shows a toast with
		// any nonzero code.
		speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);
		recognizerDialog = new RecognizerDialog(this, initListener);
	}

	public void clearResults() {
		mergedResults.clear();
		stationResults.clear();
		albumResults.clear();
		chapterResults.clear();
		djResults.clear();
		communityResults.clear();
	}
	
	/**
	 * Copies entries one by one in list order onto the end of mergedResults, leaving the source
	 * list unchanged.
	 */
	private void appendResults(ArrayList<GeneralBaseData> list)
	{
		for(int i = 0; i < list.size(); i++)
		{
			mergedResults.add(list.get(i));
		}
	}
	
	/**
	 * Each result page calls this once per finished request; with five requests, the fifth call
	 * does the merge.
	 */
	public void onFragmentLoaded() {
		pendingCount--;
		if (pendingCount <= 0) {
			// Cleared again here so a repeated merge never doubles entries; the order below fixes
			// the merged order as stations, albums, chapters, DJs, community.
			mergedResults.clear();
			// 到这里说明已经全部 fragment 加载完成了
			hideWaitDialog();
			hideWaitGIF();
			appendResults(stationResults);
			appendResults(albumResults);
			appendResults(chapterResults);
			appendResults(djResults);
			appendResults(communityResults);
			
			Message msg = new Message();
			msg.what = SEARCH_DONE_WHAT;
			// The message reaches the merged page only when it exists and has a resultHandler; it
			// is delivered after a 1 ms delay, not inline.
			if(fragments != null && fragments.size() > 0 && ((SearchALLFragment)fragments.get(0)).resultHandler != null)
				((SearchALLFragment)fragments.get(0)).resultHandler.sendMessageDelayed(msg, 1);
		}
	}

	/**
	 * Maps a category label to its pager position, 1 to 5; an unknown label leaves the current
	 * page unchanged.
	 */
	public void selectTabByName(String curType) {
		if (curType.equals("电台"))
		{
			viewPager.setCurrentItem(1);
		}
		else if (curType.equals("DJ"))
		{
			viewPager.setCurrentItem(4);
		}
		else if (curType.equals("专辑"))
		{
			viewPager.setCurrentItem(2);
		}
		else if (curType.equals("内容"))
		{
			viewPager.setCurrentItem(3);
		}
		else if (curType.equals("社区"))
		{
			viewPager.setCurrentItem(5);
		}
	}

	private void initFragments() {

		// One Bundle is shared by all six fragments, each carrying the same initial "kwd".
		Bundle bundle = new Bundle();
		bundle.putString("kwd", keyword);
		
		SearchALLFragment allFragment = new SearchALLFragment();
		allFragment.setArguments(bundle);
		fragments.add(allFragment);
		
		SearchStationFragment stationFragment = new SearchStationFragment();
		stationFragment.setArguments(bundle);
		fragments.add(stationFragment);
		
		SearchAlbumFragment albumFragment = new SearchAlbumFragment();
		albumFragment.setArguments(bundle);
		fragments.add(albumFragment);
		
		SearchChapterFragment chapterFragment = new SearchChapterFragment();
		chapterFragment.setArguments(bundle);
		fragments.add(chapterFragment);
		
		SearchDJFragment djFragment = new SearchDJFragment();
		djFragment.setArguments(bundle);
		fragments.add(djFragment);
		
		SearchCommunityFragment communityFragment = new SearchCommunityFragment();
		communityFragment.setArguments(bundle);
		fragments.add(communityFragment);
		
		// With six pages, a limit of 5 keeps every page alive, so the cast-and-call code in the
		// search handlers can reach all six fragments at any time.
		viewPager.setOffscreenPageLimit(5);
		SearchFragmentAdapter fadp = new SearchFragmentAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(fadp);
		
		viewPager.setCurrentItem(0);
		CommUtils.setupViewPager(viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			// Swiping moves the indicator the same way a tab tap does, so the two stay in step.
			public void onPageSelected(int position) {
				moveIndicator(position);
			}
		});
	}

	private void initTabs() {
		// The indicator is inset by this margin on each side; for example, a 1080 px screen with
		// six tabs and a 30 px margin gives a 180 px slot and a 120 px indicator.
		tabMargin = CommUtils.dip2px(this, 10.0f);
		View v = findViewById(R.id.tab_container);
		
		if (tabViews.size() == 0) {
			// The loop and the subtraction in onClick rely on the six tab ids being consecutive
			// integers, from serch_tab_bt_1 to serch_tab_bt_6.
			int i = R.id.serch_tab_bt_1;
			while (i <= R.id.serch_tab_bt_6) {
				TextView tab = (TextView) v.findViewById(i);
				if (tab != null)
				{
					tabViews.add(tab);
					tab.setBackgroundResource(R.drawable.btn_bg);
					tab.setOnClickListener(this);
				}
				i++;
			}
		}
		
		if (tabBgView == null) {
			tabBgView = (View) v.findViewById(R.id.tab_bg_view);
			tabBgView.getLayoutParams().width = CommUtils.getScreenWidth() / (tabViews.size()) 
					- 2 * tabMargin;
		}
		if (fragments.size() == 0) {
			for (int i = 0; i < tabCount; i++)
				fragments.add(null);
		}
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id >= R.id.serch_tab_bt_1 && id <= R.id.serch_tab_bt_6)
		{
			// The tab index is the id's offset from the first tab id; tapping the current tab does
			// nothing.
			if (currentTab != id - R.id.serch_tab_bt_1) {
				selectTab(id - R.id.serch_tab_bt_1);
			}
		}
	}

	/**
	 * The indicator is moved first, so currentTab already holds the new index when the pager
	 * changes page and fires onPageSelected.
	 */
	public void selectTab(int idx) {
		moveIndicator(idx);
		viewPager.setCurrentItem(idx);
	}

	private synchronized void moveIndicator(int idx) {

		if (currentTab == -1)
			currentTab = 0;
		
		// The slot width is the screen width divided by the page count; for example, 1080 / 6 =
		// 180, so going from tab 1 to tab 3 with a 30 px margin slides the indicator from x = 210
		// to x = 570.
		int wid = CommUtils.getScreenWidth() / fragments.size();

		TranslateAnimation tranAnimation = null;
		tranAnimation = new TranslateAnimation(currentTab * wid + tabMargin, idx
				* wid + tabMargin, 0, 0);

		tranAnimation.setDuration(animDuration);
		// Fill-after keeps the indicator at its end position; the view itself is never moved, so
		// each new animation starts from currentTab's slot.
		tranAnimation.setFillAfter(true);
		tabBgView.startAnimation(tranAnimation);

		currentTab = idx;

		// The current tab is drawn bold in the selected colour and every other tab plain in the
		// default colour.
		for (int i = 0; i < tabViews.size(); i++) {
			TextView tabView = tabViews.get(i);
			if (i == currentTab) {
				tabView.getPaint().setFakeBoldText(true);
				float dimension = SearchActivity.this.getResources().getDimension(R.dimen.tab_text_hl_font);
				tabView.setTextColor(getResources().getColor(R.color.tab_sel));
			} else {
				tabView.getPaint().setFakeBoldText(false);
				float dimension = SearchActivity.this.getResources().getDimension(R.dimen.tab_text_font);
				tabView.setTextColor(getResources().getColor(R.color.tab_def));
			}
		}
	}

	public final int animDuration = 300; 
	
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by hideVoicePopup one animation length after the slide-out starts, so the popup
			// is dismissed once the animation has finished; clearing popupHiding allows the next
			// hide.
			case MSG_HIDE_POPUP:
				popupHiding = false;
				if (voicePopup != null && voicePopup.isShowing())
					voicePopup.dismiss();
				break;
			case MSG_SHOW_POPUP:
				// The content is slid up from one full height below its place to its resting
				// place, after showVoicePopup left it invisible.
				View contentView = voicePopup.getContentView();
				final View v = contentView.findViewById(R.id.contentLayout);
				v.setVisibility(View.VISIBLE);
				int height = v.getHeight();
				TranslateAnimation ta = new TranslateAnimation(0, 0, height, 0);
				ta.setDuration(animDuration);
				ta.setInterpolator(new AccelerateDecelerateInterpolator());
				// default value is false, it means the animation is resumed to
				// original view on finished state.
				ta.setFillAfter(true);
				v.startAnimation(ta);
				break;
			}
		};
	};

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.mpager);
		searchImageView = (TextView) findViewById(R.id.searchImage);
		voiceImageView = (ImageView) findViewById(R.id.voiceImage);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setText(keyword);
		
		// Returning false lets the keyboard's own handling continue after the search starts.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// 监听软键盘的搜索按钮
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String key = searchEdit.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						searchKeyword(key);
					} else {
						Toast.makeText(SearchActivity.this, "请输入搜索条件",
								Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		
		voiceImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startVoiceSearch();
			}
		});
		
		searchImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String key = searchEdit.getText().toString();
				if (!TextUtils.isEmpty(key)) {
					
					hideKeySoft();

					((SearchALLFragment) fragments.get(0)).clearData();
					((SearchStationFragment) fragments.get(1)).clearData();
					((SearchAlbumFragment) fragments.get(2)).clearData();
					((SearchChapterFragment) fragments.get(3)).clearData();
					((SearchDJFragment) fragments.get(4)).clearData();
					((SearchCommunityFragment) fragments.get(5)).clearData();
					
					saveSearchHistory(searchEdit.getText().toString());
					pendingCount = requestCount;
					((SearchStationFragment) fragments.get(1)).search(key);
					((SearchAlbumFragment) fragments.get(2)).search(key);
					((SearchChapterFragment) fragments.get(3)).search(key);
					((SearchDJFragment) fragments.get(4)).search(key);
					((SearchCommunityFragment) fragments.get(5)).search(key);
					// The shared result lists are cleared after the five requests are started, and
					// onFragmentLoaded merges whatever they hold once all five report.
					clearResults();
				} else {
					Toast.makeText(SearchActivity.this, "请输入搜索条件",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	protected void startVoiceSearch() {
		
		hideKeySoft();
		
		configureRecognizer();
		
		// Recognized text is appended to the box in the listener callbacks, so it is emptied first
		// so only speech from this session forms the keyword.
		searchEdit.setText(null);
		showVoicePopup();
		speechRecognizer.startListening(recognizerListener);
	}
	
	/**
	 * Moves a repeated keyword to the front instead of adding it twice; for example, saving "b" to
	 * ["a","b"] gives ["b","a"], and a 21st entry drops the oldest one. The whole list is
	 * rewritten to disk on every call.
	 */
	public void saveSearchHistory(String str)
	{
	    if(searchHistory.contains(str))
	    {
	    	searchHistory.remove(str);
	    }
	    searchHistory.add(0, str);
	    if(searchHistory.size() > 20)
	    {
	    	searchHistory.remove(searchHistory.size() - 1);
	    }
	    
        ObjectFileUtils.writeObjectToFile(searchHistory, historyPath);
	}
	
	private void initBackButton() {
		View.OnTouchListener l = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommUtils.setBackground(v, R.drawable.comm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					CommUtils.setBackground(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};

		backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Navigation away goes through ActivityNavigator rather than finish().
				ActivityNavigator.goBack(SearchActivity.this);
			}
		});
	}

	@Override
	public void hideKeySoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}

	}

	@Override
	protected void onDestroy() {
		// The pager and fragment list are released before the base class tears down.
		clearFragments();
		super.onDestroy();
	}

	private void clearFragments() {
		if (fragments != null) {
			fragments.clear();
			if (viewPager != null) {
				viewPager.removeAllViews();
				viewPager.setAdapter(null);
			}
		}
	}

	/**
	 * Holds the activity's own fragment list, not a copy, so clearing that list in clearFragments
	 * also drops the page count to zero.
	 */
	private static class SearchFragmentAdapter extends FragmentStatePagerAdapter {
		private ArrayList<BaseFragment> fragments;
		private Fragment currentFragment;

		public SearchFragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> list) {
			super(fm);
			this.fragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			return (fragments.get(position));
		}

		@Override
		public int getCount() {
			return (fragments.size());
		}
	}
	
	private Button yesButton;
	private Button noButton;
	private Button secondNoButton;
	private PopupWindow voicePopup;
	private TextView voiceTitleView;
	private ImageView voiceStateImage;
	private ImageView volumeImage;
	private ProgressBar progressBar;

	private RecognizerDialog recognizerDialog;
	private SpeechRecognizer speechRecognizer;	

	/**
	 * Sets the dictation parameters each time a voice search starts; with the engine type fixed to
	 * mandarin, the language is Chinese with that accent.
	 */
	public void configureRecognizer() {
		// param set
		speechRecognizer.setParameter("params", null);
		// 设置听写引擎
		String engineType = "mandarin";
		if("en_us".equals(engineType)) 
		{
			// 设置语言
			speechRecognizer.setParameter("language", "en_us");
		}else
		{
			// 设置语言
			speechRecognizer.setParameter("language", "zh_cn");
			// 设置语言区域
			speechRecognizer.setParameter("accent", engineType);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		speechRecognizer.setParameter("vad_bos", "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		speechRecognizer.setParameter("vad_eos", "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		speechRecognizer.setParameter("asr_ptt", "0");
		// 设置音频保存路径
		speechRecognizer.setParameter("asr_audio_path", SolteTroApplication.gFileFolder 
				+ "/iflytek/" + "wavaudio.pcm");
		
	}
	
	private RecognizerDialogListener dialogListener = new RecognizerDialogListener()
	{
		public void onResult(RecognizerResult results, boolean isLast) {
			// Parsed text is appended as it arrives, and only the last result starts a search,
			// with the whole box content.
			String text = VoiceResultParser.parse(results.getResultString());

			Log.d("voice", text + " last: " + isLast);
			searchEdit.append(text);
			searchEdit.setSelection(searchEdit.length());
			if (isLast) {
				searchKeyword(searchEdit.getText().toString());
			}
		}
		public void onError(SpeechError error) {
			Log.d("voice", error.getPlainDescription(true));
		}
	};

	/**
	 * 初始化监听器。
	 */
	private InitListener initListener = new InitListener() {
		public void onInit(int code) {
			if (code != 0) {
				CommUtils.showToast(SearchActivity.this, "初始化失败,错误码："+ code);
			}
		}
	};
	
	/**
	 * Clears all six pages, records the history, resets the countdown to five and starts the five
	 * page searches; the result lists are cleared last, as in the search-icon handler.
	 */
	protected void searchKeyword(String key) {
		
		hideKeySoft();
		((SearchALLFragment) fragments.get(0)).clearData();
		((SearchStationFragment) fragments.get(1)).clearData();
		((SearchAlbumFragment) fragments.get(2)).clearData();
		((SearchChapterFragment) fragments.get(3)).clearData();
		((SearchDJFragment) fragments.get(4)).clearData();
		((SearchCommunityFragment) fragments.get(5)).clearData();
		
		saveSearchHistory(searchEdit.getText().toString()); 
		pendingCount = requestCount;
		((SearchStationFragment) fragments.get(1)).search(key);
		((SearchAlbumFragment) fragments.get(2)).search(key);
		((SearchChapterFragment) fragments.get(3)).search(key);
		((SearchDJFragment) fragments.get(4)).search(key);
		((SearchCommunityFragment) fragments.get(5)).search(key);
		clearResults();
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {

		public void onBeginOfSpeech() {
			// Speech has begun: state 0, so only the cancel button is shown, and it stops
			// listening.
			voiceState = 0;
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if (voiceTitleView != null) {
				voiceTitleView.setTextColor(0xFF565656);
				voiceTitleView.setText("开始说话");
			}
			if (noButton != null)
				noButton.setText("取消");
			if (secondNoButton != null)
				secondNoButton.setVisibility(View.GONE);
			if (yesButton != null) {
				yesButton.setVisibility(View.GONE);
				yesButton.setText("是");
			}
			if (voiceStateImage != null)
				CommUtils.setImage(voiceStateImage, R.drawable.voice_open);
		}

		public void onError(SpeechError error) {
			// State -1: the title turns red and the yes button reappears relabelled as retry,
			// which restarts listening.
			voiceState = -1;
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			if (voiceTitleView != null) {
				voiceTitleView.setTextColor(Color.RED);
				voiceTitleView.setText("无法识别");
			}
			if (noButton != null)
				noButton.setText("取消");
			if (secondNoButton != null)
				secondNoButton.setVisibility(View.GONE);
			if (yesButton != null) {
				yesButton.setVisibility(View.VISIBLE);
				yesButton.setText("重试");
			}
			if (voiceStateImage != null)
				CommUtils.setImage(voiceStateImage, R.drawable.voice_error);
		}

		// Speech has ended but recognition is still running, so the progress bar shows until
		// onResult or onError.
		public void onEndOfSpeech() {
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			if (voiceTitleView != null)
				voiceTitleView.setText("正在识别");
			if (voiceStateImage != null)
				CommUtils.setImage(voiceStateImage, R.drawable.voice_close);
		}
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = VoiceResultParser.parse(results.getResultString());
			searchEdit.append(text);
			searchEdit.setSelection(searchEdit.length());
			if (isLast) {
				// The last piece has arrived: state 1, and the title asks the user to confirm the
				// recognized text, with yes to search and the second no button to listen again.
				voiceState = 1;
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				if (voiceTitleView != null)
					voiceTitleView.setText("你想搜索的是\"" + searchEdit.getText().toString() + "\"吗？");
				if (noButton != null) {
					secondNoButton.setVisibility(View.VISIBLE);
					noButton.setText("取消");
				}
				if(secondNoButton != null)
				{
					secondNoButton.setText("不是");
					secondNoButton.setVisibility(View.VISIBLE);
				}
				if (yesButton != null) {
					yesButton.setVisibility(View.VISIBLE);
					yesButton.setText("是");
				}
				if (voiceStateImage != null)
					CommUtils.setImage(voiceStateImage, R.drawable.voice_close);
			}
		}
		// Volume buckets: 0, 1 to 10, 11 to 20, and anything else, negatives included, all pick
		// one of four level images.
		public void onVolumeChanged(int volume) {
			if (volumeImage != null) {
				if (volume == 0)
					CommUtils.setImage(volumeImage, R.drawable.volume1);
				else if (volume > 0 && volume <= 10)
					CommUtils.setImage(volumeImage, R.drawable.volume3);
				else if (volume > 10 && volume <= 20)
					CommUtils.setImage(volumeImage, R.drawable.volume4);
				else
					CommUtils.setImage(volumeImage, R.drawable.volume5);
			}
		}
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

	};

	/**
	 * The popup is built once and reused; its child views and click listeners are fetched and set
	 * again on each show, and voiceState is reset to listening.
	 */
	public void showVoicePopup() {
		if (voicePopup == null)
			createVoicePopup();
		voiceState = 0;
		voiceTitleView = (TextView) voicePopup.getContentView().findViewById(
				R.id.title);
		yesButton = (Button) voicePopup.getContentView().findViewById(
				R.id.yesBtn);
		noButton = (Button) voicePopup.getContentView().findViewById(R.id.noBtn);
		secondNoButton = (Button) voicePopup.getContentView().findViewById(R.id.no1Btn); 
		
		voiceStateImage = (ImageView) voicePopup.getContentView().findViewById(
				R.id.showImage);
		volumeImage = (ImageView) voicePopup.getContentView().findViewById(
				R.id.volumeImage);
		progressBar = (ProgressBar) voicePopup.getContentView().findViewById(
				R.id.progress);

		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭
				if (voiceState == 0) {
					speechRecognizer.stopListening();
					hideVoicePopup();
				} else if (voiceState == 1) {
					hideVoicePopup();
				} else if (voiceState == -1) {
					hideVoicePopup();
				}
			}
		});
		secondNoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (voiceState == 1) {
					// 重试
					searchEdit.setText("");
					speechRecognizer.startListening(recognizerListener);
				}
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 搜索
				if (voiceState == 0) {
					speechRecognizer.stopListening();
					hideVoicePopup();
				} else if (voiceState == 1) {
					searchKeyword(searchEdit.getText().toString());
					hideVoicePopup();
				} else if (voiceState == -1) {
					// 重试
					searchEdit.setText("");
					speechRecognizer.startListening(recognizerListener);
				}
			}
		});
		voicePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
				0);
		View v = voicePopup.getContentView().findViewById(R.id.contentLayout);
		// Hidden until the MSG_SHOW_POPUP handler starts the slide-in; the message is posted, not
		// run inline, so it is handled on a later pass of the message loop.
		v.setVisibility(View.INVISIBLE);
		uiHandler.sendEmptyMessageDelayed(MSG_SHOW_POPUP, 0);
	}

	private final int MSG_SHOW_POPUP = 1003;
	private final int MSG_HIDE_POPUP = 1004;

	private void createVoicePopup() {
		final View contentView = getLayoutInflater().inflate(R.layout.voice_search_layout, null,
				false);
		// -1 for both sizes fills the window; focusable so the popup receives key events.
		voicePopup = new PopupWindow(contentView, -1, -1, true);
		voicePopup.setOutsideTouchable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key while the popup is shown closes it, and cancels recognition if still
				// listening, and the key is consumed.
				if (voicePopup.isShowing()) {
					if (voiceState == 0)
						speechRecognizer.cancel();
					hideVoicePopup();
					return true;
				}
				return false;
			}
		});
		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere on the content closes the popup the same way; returning false
				// lets the touch still reach the buttons.
				if (voicePopup.isShowing()) {
					if (voiceState == 0)
						speechRecognizer.cancel();
					hideVoicePopup();
				}
				return false;
			}
		});
		voicePopup.setFocusable(true);
		voicePopup.setTouchable(true);
		// Back closes the popup itself, without reaching the key listener above.
		voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Cancels recognition on any dismissal during listening, including the delayed
				// dismissal after hideVoicePopup.
				if (voiceState == 0)
					speechRecognizer.cancel();
			}
		});
	}

	private int voiceState = 0;
	private boolean popupHiding = false;

	protected void hideVoicePopup() {
		// popupHiding stops a second slide-out while one is running; it is cleared only when
		// MSG_HIDE_POPUP arrives.
		if (voicePopup.isShowing() && !popupHiding) {
			popupHiding = true;
			View contentView = voicePopup.getContentView();
			final View v = contentView.findViewById(R.id.contentLayout);
			int height = v.getHeight();
			// Slides the content down by its own height; fill-after keeps it off-screen until the
			// delayed dismissal.
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, height);
			ta.setDuration(animDuration);
			ta.setInterpolator(new AccelerateDecelerateInterpolator());
			ta.setFillAfter(true);
			v.startAnimation(ta);
			uiHandler.sendEmptyMessageDelayed(MSG_HIDE_POPUP, animDuration);
		}
	}
}
