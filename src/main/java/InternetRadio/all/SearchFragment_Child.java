/*
 * Runs a search screen: a sticky-header list of hot words and recommendation banners, a
 * full-screen popup for typed search with saved history, and a popup for voice search. onResume
 * starts the loaders, which report back through handler messages; each message rebuilds a
 * SearchResultAdapter from the shared lists searchItems, recommendItems and historyItems. Every
 * search goes through performSearch, which saves the keyword to the history file (newest first, at
 * most 20) and opens SearchActivity with the "kwd" extra. Voice search sets the recognizer's
 * parameters, shows the popup and starts listening. The recognizer callbacks then set voiceState
 * (0 listening, 1 result waiting for confirmation, -1 error), and that state decides what each
 * popup button does.
 */
package InternetRadio.all;

import InternetRadio.all.bean.SearchItem;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.CustomViewpager;
import InternetRadio.all.lib.ImagePagerAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.soltetro.adapter.SearchResultAdapter;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentSearchData;
import cn.soltetro.protocol.HotSearchWordsPage;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.StoragePaths;
import cn.soltetro.utils.VoiceResultParser;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the touch, item-click and header-click listener passed into every SearchResultAdapter
 * it builds; the item and header callbacks have empty bodies.
 */
public class SearchFragment_Child extends BaseSecondFragmentActivity implements
		OnTouchListener , OnItemClickListener , StickyListHeadersListView.OnHeaderClickListener
{
	/**
	 * Set in onCreate to the data path plus "searchHistory.dat"; every history read and write uses
	 * this file.
	 */
	private String historyFilePath = "";
	/**
	 * Search history, newest first. saveHistory caps it at 20 entries, and it is replaced by
	 * whatever object the history file holds each time that file is read.
	 */
	private ArrayList<String> historyWords = new ArrayList<String>();
	private ArrayList<String> searchWordList = new ArrayList<String>();
	private ArrayList<String> pendingWords = new ArrayList<String>();

	private final int mode = 1;
	
	private ImageButton backButton;
	
	private SearchResultAdapter resultAdapter = null;
	private ArrayList<SearchItem> historyItems = new ArrayList<SearchItem>();
	/**
	 * Holds at most one item, built by buildItems, whose hotWords array carries every hot search
	 * word.
	 */
	private ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
	/**
	 * Filled by the handler from recommendation data. onResume replaces it with a new empty list,
	 * so banners added by earlier responses are dropped on each resume.
	 */
	private ArrayList<SearchItem> recommendItems = new ArrayList<SearchItem>();
	
	private StickyListHeadersListView hisListView;   // 历史记录列表
	private StickyListHeadersListView sectionList;   // 推荐列表

	/**
	 * Read-only text on the main screen that opens the history popup when tapped; voice
	 * recognition writes its result into it, and performSearch reads it back from there.
	 */
	private TextView searchEdit;    // 主界面搜索框
	private EditText searchEditPop;  // 弹出框搜索框
	
	private ImageView voiceImage;    // 主界面语音搜索
	private ImageView searchImage;   // 主界面文字搜索
	
	private ImageView cancelEditImage;   // 弹出框取消搜索
	private RelativeLayout cancelLayout; // 取消搜索区域
	private TextView cancelPopText;      // 取消=>搜索
	
	private PopupWindow historyPopup;  //历史记录弹出框页面
	/**
	 * Runs on the main thread. It is the single place where loader results and the delayed
	 * voice-popup animation steps are applied to views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 230: // 热搜词加载完成
				{
					// The list is read from hotSearchWords at message time, so it shows what that
					// page object last loaded; a null list leaves the current adapter unchanged.
					searchWordList = hotSearchWords.searchWords;
					if (searchWordList != null)
					{
						searchItems = buildItems(searchWordList);
						// Empties the history items so the main list shows only hot words and
						// recommendations, never history rows.
						historyItems.clear();
						resultAdapter = new SearchResultAdapter(
								SearchFragment_Child.this,
								searchItems, recommendItems, historyItems,
								SearchFragment_Child.this);
						
						sectionList.setAdapter(resultAdapter);
					}
				}
					break;
				case 280: // 推荐列表加载完成
				case 282:
					AppLog.error("RecommendTripleProtocol.MSG_WHAT_OK");
					if (tripleProtocol.mData != null)
					{
						AppLog.error("mTripleProtocol.mData.dataList " + tripleProtocol.mData.dataList.size());
						if (tripleProtocol.mData.dataList != null && tripleProtocol.mData.dataList.size() > 0)
						{
							ArrayList<RecomBaseData> dataList = tripleProtocol.mData.dataList;
							int index = 0;
							SearchItem item = null;
							int bannerTotal = dataList.size();
							
							// Title entries are skipped. Every other entry becomes one SearchItem,
							// even if it has no content. Example: [title, ad with content, ad
							// without content, ad with content] adds three items, and the two ads
							// with content get index 0 and 1.
							for (int count = 0; count < bannerTotal; count++)
							{
								RecomBaseData recomBase = dataList.get(count);
								if (!(recomBase instanceof RecomTitleData))
								{
									ContentSearchData csd = new ContentSearchData();
									// Any entry that is not a RecomTitleData is assumed to be a
									// RecomAdData; another subclass here would throw
									// ClassCastException.
									RecomAdData rad = (RecomAdData) recomBase;
									if (rad.contentList != null && rad.contentList.size() > 0)
									{
										csd.fragment = SearchFragment_Child.this;
										// Only the first content is used: its title text and
										// background are copied into a ContentSearchData, which
										// then replaces the whole content list.
										Content c = (Content) rad.contentList.get(0);
										csd.title = c.title.text;
										csd.background = c.background;
										
										// index counts only entries that had content, so it runs
										// 0, 1, 2… without gaps even when empty ads sit between
										// them.
										rad.index = index;
										++index;
										rad.contentList.clear();
										rad.contentList.add(csd);
									}
									
									item = new SearchItem();
									item.recomData = rad;
									recommendItems.add(item);
								}
							}
							resultAdapter = new SearchResultAdapter(
									SearchFragment_Child.this,
									searchItems, recommendItems, historyItems,
									SearchFragment_Child.this);
							
							sectionList.setAdapter(resultAdapter);
							resultAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 480: // 轮播图加载完成
				case 482:
					AppLog.error("RecommendSlideProtocol.MSG_WHAT_OK");
					initViewPager();
					break;
				case 481: // 轮播图加载失败
				{
					// Adds one item flagged loadFailed, so the adapter gets a row it can show in
					// place of the banner.
					SearchItem item = new SearchItem();
					item.loadFailed = true;
					recommendItems.add(item);
					resultAdapter = new SearchResultAdapter(
							SearchFragment_Child.this,
							searchItems, recommendItems, historyItems,
							SearchFragment_Child.this);
					
					sectionList.setAdapter(resultAdapter);
					resultAdapter.notifyDataSetChanged();
				}
					break;
				// These case labels work because the message fields are final ints set from
				// constants, which makes them compile-time constants.
				case messageShowVoicePopup:
					try
					{
						// Runs one message-loop turn after showVoicePopup made the content
						// invisible, so the content has been laid out and getHeight returns its
						// real height. The animation then slides it up from one full height below
						// its place.
						View contentView = voicePopup.getContentView().findViewById(R.id.contentLayout);
						contentView.setVisibility(View.VISIBLE);
						int height = contentView.getHeight();
						// 平移动画参数值为（以自身坐标系，水平左边坐标，水平右边坐标，垂直上方坐标，垂直下方坐标）
						TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
						animation.setDuration(300);
						// 设置加速，减速插补器
						animation.setInterpolator(new AccelerateDecelerateInterpolator());
						// 保持动画结束时的状态
						animation.setFillAfter(true);
						contentView.startAnimation(animation);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case messageDismissVoicePopup:
				{
					// Clears the flag set by dismissVoicePopup so that the next dismissal can
					// animate again.
					voicePopupClosing = false;
					if (voicePopup != null && voicePopup.isShowing())
					{
						voicePopup.dismiss();
					}
					
				}
					break;
				default:
					break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// Sets the popup's right-hand label: it reads as a search button while there is text
			// and as the cancel label when the box is empty. The click handler on cancelLayout
			// compares against that cancel label to choose what to do.
			if (s.length() > 0)
			{
				cancelPopText.setText(getString(R.string.button_text));
				cancelEditImage.setVisibility(View.VISIBLE);
			}
			else
			{
				cancelPopText.setText(getString(R.string.Warn_No1));
				cancelEditImage.setVisibility(View.GONE);
			}
		}
	};
	
	private HotSearchWordsPage hotSearchWords;

	private RecommendTripleProtocol tripleProtocol = null;//第一个推荐
	/**
	 * Looked up again on each banner load by initViewPager, so it is null until the first slide
	 * message arrives.
	 */
	protected CustomViewpager viewPager;//第二个推荐 

	private RecommendSlideProtocol slideProtocol = null;//第3个推荐

	/**
	 * Called for each slide-success message. It sets up the pager again and gives it a new
	 * ImagePagerAdapter over slideProtocol's current data.
	 */
	private void initViewPager()
	{
		 viewPager = (CustomViewpager) findViewById(R.id.viewpager);
		 
		 viewPager.setAutoSlide(true);
		 CommUtils.setupViewPager(viewPager);
			
			viewPager.setOnPageChangeListener(new OnPageChangeListener()
				{
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2)
					{
						
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0)
					{
						AppLog.info("onPageScrollStateChanged " + arg0);
						// State 0 is ViewPager's idle state, so auto-scroll starts again only
						// after the user lets go and the page settles; it stays stopped while the
						// user drags or while a page is settling.
						if (arg0 == 0)
						{
							viewPager.startAutoScroll();
						}
						else
						{
							viewPager.stopAutoScroll();
						}
					}
					
					@Override
					public void onPageSelected(int arg0)
					{
						AppLog.info("onPageSelected " + arg0);
					}
				});
			
			viewPager.setAdapter(new ImagePagerAdapter(slideProtocol, this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_center_child_4);
		
		searchImage = (ImageView) findViewById(R.id.searchImage);
		voiceImage = (ImageView) findViewById(R.id.voiceImage);
		
		searchImage.setContentDescription("开始搜素");
		voiceImage.setContentDescription("使用语音搜索");
				
		searchEdit = (TextView) findViewById(R.id.search_edit);
		
		sectionList = (StickyListHeadersListView) findViewById(R.id.sectionlist);
		historyFilePath = StoragePaths.getDataPath() + "searchHistory.dat";
		// Any history saved in an earlier run is loaded before the list is touched. The object is
		// cast unchecked, so the file must hold an ArrayList of String.
		Object stored = ObjectFileUtils.readObjectFromFile(historyFilePath);
		if (stored != null)
		{
			historyWords = (ArrayList<String>) stored;
		}
		// Touching the main list hides the keyboard and returns false, so scrolling and clicks
		// still work.
		initListTouch();
		//初始化无UI识别对象
		recognizer = SpeechRecognizer.createRecognizer(this, initListener);
	}
	
	private void initListTouch()
	{
		sectionList.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				hideKeySoft();
				return false;
			}
		});
	}
	
	private SpeechRecognizer recognizer;		// 语音识别对象。
	/**
	 * Steps run in order: the keyboard is hidden, parameters are reset, and the search box is
	 * cleared, because recognition results are appended to it. Only then is the popup shown, so
	 * listening starts with voiceState at 0.
	 */
	public void startVoiceSearch()
	{
		hideKeySoft();
		configureRecognizer();
		searchEdit.setText("");
		showVoicePopup();
		recognizer.startListening(recognizerListener);
	}
	
	/**
	 * Empty or null input only shows a toast. Any other keyword is saved to history first, so it
	 * is at the front when the history popup opens again.
	 */
	private void performSearch(String keyword)
	{
		if(!TextUtils.isEmpty(keyword)) {
			saveHistory(keyword);
			Intent search = new Intent();
			search.setClass(this, SearchActivity.class);
			search.putExtra("kwd", keyword);
			startActivity(search);
			overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
		}
		else
		{
			CommUtils.showToast(this, getResources().getString(R.string.edit_search_title));
		}
	}
	
	public void dismissHistoryPopup()
	{
		if (historyPopup != null)
		{
			historyPopup.dismiss();
		}
	}
	
	/**
	 * The toggle runs 500 ms later on the Timer's background thread. toggleSoftInput shows the
	 * keyboard if it is hidden and hides it if it is shown.
	 */
	private void showKeyboard()
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}
	
	/**
	 * Builds a new popup and a new set of views on every call. Each call rebinds cancelPopText,
	 * cancelEditImage, searchEditPop and hisListView, which textWatcher and removeHistory use
	 * later.
	 */
	private void showHistoryPopup()
	{
		showKeyboard();
		View view = getLayoutInflater().inflate(R.layout.popsearchhislayout,
				null);
		
		cancelPopText = (TextView) view.findViewById(R.id.cancel_pop);
		cancelLayout = (RelativeLayout) view.findViewById(R.id.cancel_lay);
		cancelLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// While the label is not the cancel text (that is, the box holds text), a tap
				// searches for the typed text; in either case the popup is closed.
				if (!cancelPopText.getText().toString()
						.equals(getString(R.string.Warn_No1)))
				{
					String strSearchEdit = searchEditPop.getText().toString();
					performSearch(strSearchEdit);
					dismissHistoryPopup();
				}
				else
				{
					dismissHistoryPopup();
				}
			}
		});
		
		cancelEditImage = (ImageView) view.findViewById(R.id.canceledit);
		cancelEditImage.setVisibility(View.GONE);
		searchEditPop = (EditText) view.findViewById(R.id.search_edit_pop);
		searchEditPop.setOnEditorActionListener(new OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				switch (actionId)
				{
				// Only the keyboard's search action submits. Returning false lets the editor go on
				// with its default handling as well.
				case EditorInfo.IME_ACTION_SEARCH:
					String strSearchEdit = searchEditPop.getText().toString();
					performSearch(strSearchEdit);
					
					dismissHistoryPopup();
					break;
				
				default:
					break;
				}
				return false;
			}
		});
		searchEditPop.addTextChangedListener(textWatcher);
		cancelEditImage.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				searchEditPop.setText("");
			}
		});
		
		hisListView = (StickyListHeadersListView) view
				.findViewById(R.id.hislistView);
		historyPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		
		// History is read again from the file here, so the list shows what removeHistory or the
		// clear dialog last wrote.
		historyFilePath = StoragePaths.getDataPath() + "searchHistory.dat";
		Object tempObj = ObjectFileUtils.readObjectFromFile(historyFilePath);
		if (tempObj != null)
		{
			historyWords = (ArrayList<String>) tempObj;
		}
		historyItems = new ArrayList<SearchItem>();
		// Each word becomes a type-0 item. A last type-2 item carries the clear-history label, and
		// it is added only when there is at least one word.
		if (historyWords.size() > 0)
		{
			SearchItem searchitem;
			for (int i = 0; i < historyWords.size(); i++)
			{
				searchitem = new SearchItem();
				searchitem.text = historyWords.get(i);
				searchitem.type = 0;
				historyItems.add(searchitem);
			}
			searchitem = new SearchItem();
			searchitem.text = getString(R.string.clear_his);
			searchitem.type = 2;
			historyItems.add(searchitem);
		}
		// Hot-word and recommendation lists are replaced with empty ones, so the adapter in this
		// popup shows only history.
		searchItems = new ArrayList<SearchItem>();
		recommendItems = new ArrayList<SearchItem>();
		resultAdapter = new SearchResultAdapter(SearchFragment_Child.this, searchItems,
				recommendItems, historyItems, SearchFragment_Child.this);
		hisListView.setAdapter(resultAdapter);
		historyPopup.setTouchable(true);
		historyPopup.setBackgroundDrawable(new BitmapDrawable());
		historyPopup.setOutsideTouchable(false);
		historyPopup.setFocusable(true);
		historyPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();
		// Listeners and loaders are set up again on every resume, so hot words and both
		// recommendation feeds are requested again each time the screen returns.
		searchEdit.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showHistoryPopup();
			}
		});
		
		voiceImage.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				startVoiceSearch();
			}
		});
		
		searchImage.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showHistoryPopup();
			}
		});
		hotSearchWords = new HotSearchWordsPage("", "", handler, SearchFragment_Child.this);
		searchWordList = hotSearchWords.searchWords;
		recommendItems = new ArrayList<SearchItem>();
		
		UpRecommendTripleData param = new UpRecommendTripleData();
		param.rtp = "search";
		// Each protocol object is created once and reused; only refresh is called on later
		// resumes.
		if(tripleProtocol == null)
		{
			tripleProtocol = new RecommendTripleProtocol(null, param, handler, SearchFragment_Child.this);
			tripleProtocol.setShowWaitDialogState(false);
		}
		
		if(slideProtocol == null)
		{
			slideProtocol = new RecommendSlideProtocol(null, param, handler, SearchFragment_Child.this);
			slideProtocol.setShowWaitDialogState(false);
		}
		
		if(slideProtocol != null)
		{
			slideProtocol.refresh(param);
		}
		
		if(tripleProtocol != null)
		{
			tripleProtocol.refresh(param);
		}
		
		// If the new page object already has words, the list is shown at once; otherwise the 230
		// message builds it once loading is done.
		if (searchWordList != null)
		{
			searchItems = buildItems(searchWordList);
			historyItems.clear();
			resultAdapter = new SearchResultAdapter(SearchFragment_Child.this, searchItems,
					recommendItems, historyItems, SearchFragment_Child.this);
			sectionList.setAdapter(resultAdapter);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.bottom_item,
			null);

		OnTouchListener tTouchListener = new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					CommUtils.setBackground(v, R.drawable.comm_pressed);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					CommUtils.setBackground(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityNavigator.goBack(SearchFragment_Child.this);
			}
		});
		hotSearchWords.refresh("");
		
	}
	
	/**
	 * Packs the whole word list into one SearchItem's hotWords array, keeping the order. An empty
	 * list gives one item with a zero-length array; a null list throws.
	 */
	private ArrayList<SearchItem> buildItems(ArrayList<String> list)
	{
		ArrayList<SearchItem> retList = new ArrayList<SearchItem>();
		SearchItem item = new SearchItem();
		item.hotWords = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			item.hotWords[i] = list.get(i);
		}
		retList.add(item);
		return retList;
	}
	
	/**
	 * Puts the keyword at the front and removes any older copy first, then writes the list to the
	 * file. Example: with 20 stored words, a new word makes 21 and the last one is dropped, so
	 * there are 20 again; a repeated word keeps the count the same.
	 */
	public void saveHistory(String keyword)
	{
		if (historyWords.contains(keyword))
		{
			historyWords.remove(keyword);
		}
		historyWords.add(0, keyword);
		if (historyWords.size() > 20)
		{
			historyWords.remove(historyWords.size() - 1);
		}
		ObjectFileUtils.writeObjectToFile(historyWords, historyFilePath);
	}
	
	/**
	 * Needs the history popup to have been shown, since it rebinds hisListView. After writing, it
	 * reads the file back, so historyWords ends up as whatever object the file returns.
	 */
	public void removeHistory(String keyword)
	{
		if (historyWords.contains(keyword))
		{
			historyWords.remove(keyword);
		}
		 
		// 文件保存
		ObjectFileUtils.writeObjectToFile(historyWords, historyFilePath);
		
		historyFilePath = StoragePaths.getDataPath() + "searchHistory.dat";
		Object tempObj = ObjectFileUtils.readObjectFromFile(historyFilePath);
		if (tempObj != null)
		{
			historyWords = (ArrayList<String>) tempObj;
		}
		historyItems = new ArrayList<SearchItem>();
		if (historyWords.size() > 0)
		{
			SearchItem searchitem;
			for (int i = 0; i < historyWords.size(); i++)
			{
				searchitem = new SearchItem();
				searchitem.text = historyWords.get(i);
				searchitem.type = 0;
				historyItems.add(searchitem);
			}
			searchitem = new SearchItem();
			searchitem.text = getString(R.string.clear_his);
			searchitem.type = 2;
			historyItems.add(searchitem);
		}
		// The other two lists are cleared in place, so any adapter still holding these list
		// objects sees them empty too.
		searchItems.clear();
		recommendItems.clear();
		resultAdapter = new SearchResultAdapter(SearchFragment_Child.this, searchItems,
				recommendItems, historyItems, SearchFragment_Child.this);
		hisListView.setAdapter(resultAdapter);
		resultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when there is no history. On confirm, the cleared list is saved and the popup
	 * is closed and opened again, so it is rebuilt from the now-empty file.
	 */
	public void confirmClearHistory()
	{
		if(historyWords.size() > 0)
		{
			new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确定要删除搜索历史吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						historyWords.clear();
						ObjectFileUtils.writeObjectToFile(historyWords, historyFilePath);
						historyItems.clear();
						searchItems.clear();
						recommendItems.clear();
						dismissHistoryPopup();
						showHistoryPopup();
					}
					
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
		}
	}
	
	@Override
	public void onDestroy()
	{
		// The recognizer is fetched through the static accessor. Any exception is caught so that
		// super.onDestroy always runs.
		try
		{
			SpeechRecognizer.getRecognizer().cancel();
			SpeechRecognizer.getRecognizer().destroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
			long headerId, boolean currentlySticky)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		
	}
	 /**
	  * Uses setText rather than append, so each result replaces the box text. A search runs once
	  * the last part arrives.
	  */
	 private RecognizerDialogListener dialogListener = new RecognizerDialogListener() 
	 {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = VoiceResultParser.parse(results.getResultString());

			Log.d("voice", text);
			searchEdit.setText(text);
			//最后一个数据
			if (isLast)
			{
				 performSearch( searchEdit.getText().toString());
			}
		}

		@Override
		public void onError(SpeechError error) 
		{
			Log.d("voice", error.getPlainDescription(true));
		}
	 };
	// 初始化监听器
	private InitListener initListener = new InitListener()
	{

		@Override
		public void onInit(int code)
		{
			// On any code other than SUCCESS, a toast shows the numeric code.
			if (code != ErrorCode.SUCCESS) {
				CommUtils.showToast(SearchFragment_Child.this, "初始化失败,错误码：" + code);
			}
		}
	};
	// 听写监听器
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override 
		// 开始说话
		public void onBeginOfSpeech() 
		{
			// State 0 tells the popup buttons and close handlers that listening is still active
			// and must be stopped or cancelled.
			voiceState = 0;
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
			if (titleText != null)
			{
				titleText.setTextColor(0xFF565656);
				titleText.setText("开始说话");
			}
			if (noButton != null)
			{
				noButton.setText("取消");
			}
			if (no1Button != null)
			{
				no1Button.setVisibility(View.GONE);
			}
			if (yesButton != null)
			{
				yesButton.setVisibility(View.GONE);
				yesButton.setText("是");
			}
			if (showImage != null)
			{
				CommUtils.setImage(showImage, R.drawable.voice_open);
			}
		}

		@Override
		public void onError(SpeechError error) 
		{
			// State -1 turns the yes button into a retry that clears the box and listens again.
			voiceState = -1;
			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}
			if (titleText != null)
			{
				titleText.setTextColor(Color.RED);
				titleText.setText("无法识别");
			}
			if (noButton != null)
			{
				noButton.setText("取消");
			}
			if (no1Button != null)
			{
				no1Button.setVisibility(View.GONE);
			}
			if (yesButton != null)
			{
				yesButton.setVisibility(View.VISIBLE);
				yesButton.setText("重试");
			}
			if (showImage != null)
			{
				CommUtils.setImage(showImage, R.drawable.voice_error);
			}
		}
		
		@Override
		public void onEndOfSpeech() 
		{
			if (progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			if (titleText != null)
			{
				titleText.setText("正在识别");
			}
			if (showImage != null)
			{
				CommUtils.setImage(showImage, R.drawable.voice_close);
			}
			//结束录音
		}

		@Override
		public void onResult(RecognizerResult results, boolean islast)
		{
			// Partial results are appended, which is why startVoiceSearch and the retry paths
			// clear the box before listening. Empty pieces are skipped.
			String text = VoiceResultParser.parse(results.getResultString());
			if (!TextUtils.isEmpty(text))
			{
				searchEdit.append(text);
			}
			if (islast)
			{
				// State 1 means the full text is ready. The title asks the user to confirm it, and
				// the yes and no buttons take over from here.
				voiceState = 1;
				if (progressBar != null)
				{
					progressBar.setVisibility(View.GONE);
				}
				if (titleText != null)
				{
					titleText.setText("你想搜索的是\"" + searchEdit.getText().toString() + "\"吗？");
				}
				if (noButton != null)
				{
					no1Button.setVisibility(View.VISIBLE);
					noButton.setText("取消");
				}
				if (no1Button != null)
				{
					no1Button.setText("不是");
					no1Button.setVisibility(View.VISIBLE);
				}
				if (yesButton != null)
				{
					yesButton.setVisibility(View.VISIBLE);
					yesButton.setText("是");
				}
				if (showImage != null)
				{
					CommUtils.setImage(showImage, R.drawable.voice_close);
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
		{
			
		}

		@Override
		public void onVolumeChanged(int volume)
		{
			// Maps the level to an image: 0 gives volume1, 1 to 10 gives volume3, 11 to 20 gives
			// volume4, and anything else, including negatives, gives volume5. Example: 15 shows
			// volume4.
			if (volumeImage != null)
			{
				if (volume == 0)
				{
					CommUtils.setImage(volumeImage, R.drawable.volume1);
				} else if (volume > 0 && volume <= 10) {
					CommUtils.setImage(volumeImage, R.drawable.volume3);
				} else if (volume > 10 && volume <= 20) {
					CommUtils.setImage(volumeImage, R.drawable.volume4);
				} else {
					CommUtils.setImage(volumeImage, R.drawable.volume5);
				}
			}
		}        
	};
	/**
	 * Must run before startListening. It clears all earlier parameters and then sets language,
	 * end-point timeouts, punctuation and the audio save path.
	 */
	public void configureRecognizer() 
	{
		// 清空参数
		recognizer.setParameter(SpeechConstant.PARAMS, null);

		// 设置语言
		String lag = "mandarin";
		// lag is fixed to "mandarin", so the else branch always runs: language zh_cn with accent
		// mandarin.
		if (lag.equals("en_us")) {
			// 设置语言
			recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			recognizer.setParameter(SpeechConstant.ACCENT, lag);
		}


		// 设置语音前端点
		String vadbos = "4000";
		// The start and end silence values are passed as strings, as the setParameter API expects.
		recognizer.setParameter(SpeechConstant.VAD_BOS, vadbos);

		// 设置语音后端点
		String vadeos = "1000";
		recognizer.setParameter(SpeechConstant.VAD_EOS, vadeos);

		// 设置标点符号
		String punc = "0";
		recognizer.setParameter(SpeechConstant.ASR_PTT, punc);

		// 设置音频保存路径
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, SolteTroApplication.gFileFolder+"/iflytek/wavaudio.pcm");
	}
	
	/**
	 * These view fields are set by showVoicePopup. Until then they are null, which is why the
	 * recognizer callbacks check them first.
	 */
	private Button yesButton;
	private Button noButton;
	private Button no1Button;
	private PopupWindow voicePopup;
	private TextView titleText;
	private ImageView volumeImage;
	private ImageView showImage;
	private ProgressBar progressBar;
	/**
	 * 显示语音识别窗口
	 */
	public void showVoicePopup()
	{
		if (voicePopup == null)
		{
			initVoicePopup();
		}
		// State is reset before the popup shows, so a leftover -1 or 1 from an earlier session
		// does not change what the buttons do.
		voiceState = 0;
		titleText = (TextView) voicePopup.getContentView().findViewById(R.id.title);
		yesButton = (Button) voicePopup.getContentView().findViewById(R.id.yesBtn);
		noButton = (Button) voicePopup.getContentView().findViewById(R.id.noBtn);
		no1Button = (Button) voicePopup.getContentView().findViewById(R.id.no1Btn);
		showImage = (ImageView) voicePopup.getContentView().findViewById(R.id.showImage);
		volumeImage = (ImageView) voicePopup.getContentView().findViewById(R.id.volumeImage);
		progressBar = (ProgressBar) voicePopup.getContentView().findViewById(R.id.progress);
		noButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The no button closes the popup in every state, and while listening it also stops
				// the recognizer so that no late result arrives.
				if (voiceState == 0)
				{
					recognizer.stopListening();
					dismissVoicePopup();
				}
				else if (voiceState == 1)
				{
					dismissVoicePopup();
				}
				else if (voiceState == -1)
				{
					dismissVoicePopup();
				}
			}
		});
		no1Button.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Only in state 1 does the no button clear the text and listen again; it does
				// nothing in other states.
				if (voiceState == 1)
				{
					searchEdit.setText("");
					recognizer.startListening(recognizerListener);
				}
			}
		});
		yesButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// In state 1, yes searches for the confirmed text, then starts the slide-out. In
				// state 0 it stops listening and closes. In state -1 it retries.
				if (voiceState == 0)
				{
					recognizer.stopListening();
					dismissVoicePopup();
				}
				else if (voiceState == 1)
				{
					performSearch(searchEdit.getText().toString());
					dismissVoicePopup();
				}
				else if (voiceState == -1)
				{
					searchEdit.setText("");
					recognizer.startListening(recognizerListener);
				}
			}
		});
		// The popup is shown with its content invisible, and the slide-in starts from the next
		// handler message, once the height is known.
		voicePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		voicePopup.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
		handler.sendEmptyMessageDelayed(messageShowVoicePopup, 0);
	}
	
	private void initVoicePopup()
	{
		View view = getLayoutInflater().inflate(R.layout.voice_search_layout, null, false);
		// The last argument makes the popup focusable at creation, so it receives key events.
		voicePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		voicePopup.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);

		view.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Any key, not only back, closes the showing popup. The key is consumed and, if
				// listening, the recognizer is cancelled first.
				boolean isOk = false;
				if (voicePopup.isShowing())
				{
					if (voiceState == 0)
						recognizer.cancel();
					dismissVoicePopup();
					isOk = true;
				}
				return isOk;
			}
		});
		view.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch on the popup's root view closes it. Returning false lets the touch
				// reach child views, so a tap on a button both runs its click and starts the
				// close.
				if (voicePopup.isShowing())
				{
					if (voiceState == 0)
						recognizer.cancel();
					dismissVoicePopup();
				}
				return false;
			}
		});
		voicePopup.setFocusable(true);
		voicePopup.setTouchable(true);
		// Back closes the popup itself, without reaching the key listener above.
		voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (voiceState == 0)
					recognizer.cancel();
			}
		});
	}
	
	/**
	 * Handler message codes for the two popup animation steps.
	 */
	private final int messageShowVoicePopup = 1003;
	private final int messageDismissVoicePopup = 1004;
	/**
	 * Length in milliseconds of the slide-out animation, and also the delay before the popup is
	 * dismissed, so the dismiss comes just as the slide ends.
	 */
	public final int timeoutMillis = 300;
	/**
	 * True from the start of the slide-out until the delayed dismiss message runs; it blocks a
	 * second animation in that time.
	 */
	private boolean voicePopupClosing = false;
	/**
	 * 0 listening, 1 result waiting for confirmation, -1 recognition error; set by showVoicePopup
	 * and the recognizer callbacks.
	 */
	private int voiceState = 0;
	/**
	 * Needs voicePopup to be non-null, so showVoicePopup must have run. Calls made while it is
	 * hidden or already closing do nothing.
	 */
	protected void dismissVoicePopup()
	{
		if (voicePopup.isShowing() && voicePopupClosing == false)
		{
			voicePopupClosing = true;
			View contentView = voicePopup.getContentView().findViewById(R.id.contentLayout);
			int height = contentView.getHeight();
			// 平移动画参数值为（以自身坐标系，水平左边坐标，水平右边坐标，垂直上方坐标，垂直下方坐标）
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
			animation.setDuration(timeoutMillis);
			// 设置加速，减速插补器
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			// 保持动画结束时的状态
			animation.setFillAfter(true);
			contentView.startAnimation(animation);
			// The real dismiss is delayed by the animation length. It runs through the handler,
			// which also resets voicePopupClosing.
			handler.sendEmptyMessageDelayed(messageDismissVoicePopup, timeoutMillis);
		}
	}
	
}
