package InternetRadio.all;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PraiseData;
import cn.soltetro.utils.PraiseManager;

import java.util.ArrayList;

/**
 * Rows of the album page below its header, by show mode: 0 the album intro, 1 the chapters (a
 * tool row with the count, range picker and sort toggle, then one row per chapter), 2 the
 * comments, 3 the chapter-range cells of the range picker grid. Taps go back to the album page
 * through its handler: 993 like (obj chapter), 994 download (obj chapter), 995 share (arg1
 * index), 998 sort toggle, 999 range picker; a chapter row tap plays the list from that row.
 */
public class ChapterAdapter extends BaseAdapter {
	public static final int MSG_PRAISE = 993;
	public static final int MSG_DOWNLOAD = 994;
	public static final int MSG_SHARE_ITEM = 995;
	public static final int MSG_SORT = 998;
	public static final int MSG_SELECT = 999;

	/** download_point value of a chapter that may not be downloaded. */
	private static final int NO_DOWNLOAD = 99999;

	private static final int TYPE_INTRO = 0;
	private static final int TYPE_TOOL = 1;
	private static final int TYPE_CHAPTER = 2;
	private static final int TYPE_COMMENT = 3;
	private static final int TYPE_STATE = 4;
	private static final int TYPE_SELECT = 5;

	private final Context context;
	private final LayoutInflater inflater;
	private final AlbumChaptersListData chaptersList;
	private final ArrayList<CommentData> commentList;
	private final ArrayList<String> selectList;
	private final Handler handler;

	private int showMode = 1;
	private String sortBy = "";
	/** -1 loading, 0 failed or none, 1 loaded. */
	private int commentState = -1;
	/** 0 not loaded (or failed), 1 loaded. */
	private int chapterState = 0;
	private boolean dataReady = false;
	private String selectedRange = "";
	private Bitmap headerBackground;

	public ChapterAdapter(Context context, AlbumChaptersListData chaptersList, ArrayList<CommentData> commentList,
			ArrayList<String> selectList, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.chaptersList = chaptersList;
		this.commentList = commentList;
		this.selectList = selectList;
		this.handler = handler;
	}

	public void setShowMode(int mode) {
		showMode = mode;
	}

	public int getShowMode() {
		return showMode;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy == null ? "" : sortBy;
	}

	public void setCommentState(int state) {
		commentState = state;
	}

	public void setChapterState(int state) {
		chapterState = state;
	}

	public void setDataReady(boolean ready) {
		dataReady = ready;
	}

	public void setSelectedRange(String range) {
		selectedRange = range == null ? "" : range;
	}

	public Bitmap getHeaderBackground() {
		return headerBackground;
	}

	public void setHeaderBackground(Bitmap bitmap) {
		headerBackground = bitmap;
	}

	/** Height in px the album header background is made for (the header part above the tabs). */
	public int getHeaderInfo() {
		// 240 dp, converted to px for the screen.
		return CommUtils.dip2px(context, 240);
	}

	private int chapterCount() {
		return (chaptersList != null && chaptersList.mList != null) ? chaptersList.mList.size() : 0;
	}

	@Override
	public int getCount() {
		switch (showMode) {
		case 0:
			return 1;
		case 1:
			// Mode 1 is the tool row plus one row per chapter. With no chapters it is a single
			// state row.
			return chapterCount() > 0 ? chapterCount() + 1 : 1;
		case 2:
			// With no comments, mode 2 shows a single state row.
			return (commentList != null && commentList.size() > 0) ? commentList.size() : 1;
		case 3:
			return selectList == null ? 0 : selectList.size();
		default:
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		switch (showMode) {
		case 1:
			// Position 0 is the tool row, so chapters are shifted by one. The tool row and the
			// state row give null.
			return (position > 0 && position <= chapterCount()) ? chaptersList.mList.get(position - 1) : null;
		case 2:
			return (commentList != null && position < commentList.size()) ? commentList.get(position) : null;
		case 3:
			return selectList.get(position);
		default:
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover all the TYPE_ values, 0 to 5, so recycled views are only reused for their own
		// row type.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		switch (showMode) {
		case 0:
			return TYPE_INTRO;
		case 1:
			if (chapterCount() == 0) {
				return TYPE_STATE;
			}
			return position == 0 ? TYPE_TOOL : TYPE_CHAPTER;
		case 2:
			return (commentList != null && commentList.size() > 0) ? TYPE_COMMENT : TYPE_STATE;
		default:
			// Mode 3 and any other mode use the range cell. getCount gives 0 for modes other than
			// 0 to 3.
			return TYPE_SELECT;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_INTRO:
			return getIntroView(convertView, parent);
		case TYPE_TOOL:
			return getToolView(convertView, parent);
		case TYPE_CHAPTER:
			// Subtract the tool row to get the chapter index.
			return getChapterView(position - 1, convertView, parent);
		case TYPE_COMMENT:
			return getCommentView(position, convertView, parent);
		case TYPE_STATE:
			return getStateView(convertView, parent);
		default:
			return getSelectView(position, convertView, parent);
		}
	}

	private View getIntroView(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.album_list_info_intro, parent, false);
		TextView text = (TextView) view.findViewById(R.id.introText);
		String intro = "";
		if (chaptersList != null && chaptersList.album != null) {
			intro = !TextUtils.isEmpty(chaptersList.album.intro) ? chaptersList.album.intro
					: chaptersList.album.introduction;
		}
		text.setText(TextUtils.isEmpty(intro) ? "暂无简介" : intro);
		return view;
	}

	private View getToolView(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.album_list_info_header_foradapter2, parent, false);
		TextView countView = (TextView) view.findViewById(R.id.chapterCount);
		String total = (chaptersList != null && chaptersList.album != null) ? chaptersList.album.chapters_count : "";
		// The server's chapters_count is shown first. Only when it is empty is the number of
		// chapters held shown.
		countView.setText("共" + (TextUtils.isEmpty(total) ? String.valueOf(chapterCount()) : total) + "集");
		TextView sortView = (TextView) view.findViewById(R.id.btn0);
		// Only "desc" shows 倒序. Any other value, "" included, shows 正序.
		sortView.setText("desc".equals(sortBy) ? "倒序" : "正序");
		// Listeners are set again on every bind because rows are recycled.
		sortView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(MSG_SORT, 0, null);
			}
		});
		View rangeView = view.findViewById(R.id.btn1);
		rangeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(MSG_SELECT, 0, null);
			}
		});
		return view;
	}

	private View getChapterView(final int index, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.album_list_info_chapter, parent, false);
		final ChaptersData data = (ChaptersData) chaptersList.mList.get(index);
		TextView numView = (TextView) view.findViewById(R.id.item_num);
		TextView titleView = (TextView) view.findViewById(R.id.item_title);
		TextView timeView = (TextView) view.findViewById(R.id.item_time);
		ImageView praiseImage = (ImageView) view.findViewById(R.id.good_image);
		TextView praiseCount = (TextView) view.findViewById(R.id.good_number);
		View praiseLayout = view.findViewById(R.id.goodLayout);
		View downView = view.findViewById(R.id.down_image);
		View shareView = view.findViewById(R.id.iv_share);

		// Without nums the row shows its 1-based position.
		numView.setText(TextUtils.isEmpty(data.nums) ? String.valueOf(index + 1) : data.nums);
		titleView.setText(data.name);
		timeView.setText(data.getUpTime());

		GeneralBaseData playing = PlayManager.getInstance().getPlayingData();
		// Only a playing chapter with the same id is highlighted; other played items never match.
		boolean isPlaying = playing != null && playing instanceof ChaptersData && TextUtils.equals(playing.id, data.id);
		titleView.setSelected(isPlaying);
		view.setSelected(isPlaying);

		PraiseData pd = new PraiseData();
		// Praise state is looked up by the chapter id, set in albumID.
		pd.albumID = data.id;
		praiseImage.setImageResource(PraiseManager.getInstance().isPraised(pd) ? R.drawable.praise_checked : R.drawable.praise);
		praiseCount.setText(String.valueOf(data.apraise_count));
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// arg1 is the chapter index, not counting the tool row.
				send(MSG_PRAISE, index, data);
			}
		});

		// Hidden for chapters marked NO_DOWNLOAD.
		downView.setVisibility(data.download_point == NO_DOWNLOAD ? View.GONE : View.VISIBLE);
		downView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(MSG_DOWNLOAD, index, data);
			}
		});
		shareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(MSG_SHARE_ITEM, index, null);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Plays the whole list from this chapter, then redraws to move the playing
				// highlight. context must be an Activity.
				ActivityNavigator.startPlayActivity((android.app.Activity) context, chaptersList, index, v);
				notifyDataSetChanged();
			}
		});
		return view;
	}

	private View getCommentView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.comment_item, parent, false);
		CommentData data = commentList.get(position);
		TextView nameView = (TextView) view.findViewById(R.id.itemName);
		TextView contentView = (TextView) view.findViewById(R.id.item_content);
		TextView timeView = (TextView) view.findViewById(R.id.item_time);
		nameView.setText(TextUtils.isEmpty(data.nickname) ? "匿名用户" : data.nickname);
		contentView.setText(data.content);
		timeView.setText(data.comment_time);
		return view;
	}

	/** One text row for "loading", "load failed" or "none" in modes 1 and 2. */
	private View getStateView(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.album_list_info_state, parent, false);
		TextView text = (TextView) view.findViewById(R.id.emptyTextView);
		String msg;
		if (showMode == 2) {
			// Comments show as loading while commentState is -1 or the data isn't ready. State 0
			// shows 暂无评论; 1 with an empty list invites the first comment.
			msg = commentState == -1 || !dataReady ? "正在加载评论..." : (commentState == 0 ? "暂无评论" : "暂无评论，快来抢沙发吧");
		} else {
			// Chapters loaded but empty show 暂无节目. Data ready without loaded chapters shows 加载失败.
			// Otherwise the row shows as loading.
			msg = chapterState == 1 ? "暂无节目" : (dataReady ? "加载失败" : "正在加载...");
		}
		text.setText(msg);
		return view;
	}

	private View getSelectView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.activity_album_select_item, parent, false);
		TextView text = (TextView) view.findViewById(R.id.item_text);
		String range = selectList.get(position);
		text.setText(range);
		// An empty range is never marked as selected.
		boolean selected = !TextUtils.isEmpty(range) && range.equals(selectedRange);
		text.setSelected(selected);
		view.setSelected(selected);
		return view;
	}

	private void send(int what, int arg1, Object obj) {
		// Without a handler, taps are dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage(what, arg1, 0, obj);
			handler.sendMessage(msg);
		}
	}
}
