/*
 * Adapter behind a sticky-header list that shows hot search words, news hotspots and search
 * history as one scrolling list. The constructor joins the three lists into one positional list,
 * works out where each section starts, and tags each position with a header id. getView uses those
 * section starts to choose how a row is built: word chips for hot searches, recommendation cards
 * or a failure image for hotspots, and history rows or a clear-history row after that. Clicks call
 * back into the fragment to save or remove history, then open SearchActivity with the keyword in
 * the "kwd" extra. The SectionIndexer and header methods read the same offsets, so they stay in
 * step with getView.
 */
package cn.soltetro.adapter;

import InternetRadio.all.R;
import InternetRadio.all.SearchActivity;
import InternetRadio.all.SearchFragment_Child;
import InternetRadio.all.XCFlowLayout;
import InternetRadio.all.bean.SearchItem;
import InternetRadio.all.layout.RecomAd5Holder;
import InternetRadio.all.layout.RecomItemHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

/**
 * One adapter serves the plain list, the section indexer and the sticky headers, so all three read
 * the same position layout.
 */
public class SearchResultAdapter extends BaseAdapter implements
        View.OnClickListener,SectionIndexer, StickyListHeadersAdapter {
    /**
     * Used to inflate rows, build TextViews, start activities and look up the window service.
     */
    private Context context = null;
    /**
     * Receives every history action (save, remove, confirm clear, dismiss popup) and the finish
     * call in onClick.
     */
    private SearchFragment_Child searchFragment;

    // 各阶段数据集
    private ArrayList<SearchItem> hotSearchList = null;
    /**
     * The source lists are kept by reference. getHeaderView and the hot-search branch of getView
     * read them directly, while positions come from allItems and sectionOffsets, which are fixed
     * when the adapter is built.
     */
    private ArrayList<SearchItem> newsHotspotList = null;
    private ArrayList<SearchItem> historyList = null;

    /**
     * Holds hot, news and history items in that order; every adapter position indexes this list.
     */
    private ArrayList<SearchItem> allItems = null;

    // 各阶段数据集所表示的标签
    private ArrayList<String> itemTypes = null;

    private LayoutInflater layoutInflater;

    /**
     * Holds the cumulative section starts plus the total count. For example, sizes 1, 2 and 5 give
     * {0, 1, 3, 8}.
     */
    private int[] sectionOffsets;
    /**
     * Returned as-is by getSections; one letter for each entry in sectionOffsets.
     */
    private Character[] sectionLetters;

    public SearchResultAdapter(Context context, ArrayList<SearchItem> hotSearchList,
                               ArrayList<SearchItem> newsHotspotList,ArrayList<SearchItem> historyList, SearchFragment_Child searchFragment) {
        this.context = context;
        this.hotSearchList = hotSearchList;

        this.newsHotspotList = newsHotspotList;
        // All three lists must be non-null, because size() here and addAll below dereference them.
        AppLog.error("mHotspotsList size " + this.newsHotspotList.size());

        this.historyList = historyList;

        this.searchFragment = searchFragment;
        layoutInflater = LayoutInflater.from(context);

        allItems = new ArrayList<SearchItem>();
        itemTypes = new ArrayList<String>();
        allItems.addAll(hotSearchList);
        allItems.addAll(newsHotspotList);
        allItems.addAll(historyList);
        // Must run after the three list fields are assigned, since computeSectionOffsets reads
        // them.
        sectionOffsets = computeSectionOffsets();
        sectionLetters = createSectionLetters();

        // 记录当前项的类型，用于添加头部
        int hotSearchCount = hotSearchList.size();
        // Hot-search positions get header id "1", and every news and history position gets "2", so
        // those two sections sit under one sticky header. Sizes 1, 2 and 5 give "1" followed by
        // seven "2".
        for (int i = 0; i < allItems.size(); i++) {
            if (i < hotSearchCount){
                itemTypes.add("1");
            }else{
                itemTypes.add("2");
            }
        }
    }

    /**
     * Each entry is the sum of the sizes of the lists before it. Empty lists produce equal
     * neighbouring entries, such as {0, 0, 3, 8} when there are no hot items.
     */
    private int[] computeSectionOffsets() {
        int[] offsets = new int[4];
        offsets[0] = 0;
        offsets[1] = hotSearchList.size();
        offsets[2] = newsHotspotList.size() + hotSearchList.size();
        offsets[3] = historyList.size() + newsHotspotList.size()
                + hotSearchList.size();
        return offsets;
    }

    /**
     * Always four fixed letters, matching the four offset entries whatever the list sizes.
     */
    private Character[] createSectionLetters() {
        Character[] letters = new Character[4];
        letters[0] = 'a';
        letters[1] = 'b';
        letters[2] = 'c';
        letters[3] = 'd';
        return letters;
    }

    @Override
    public int getCount() {
        return allItems.size();
    }

    @Override
    public Object getItem(int position) {
        return allItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the row type by comparing position with sectionOffsets: below offsets[1] is hot
     * search, below offsets[2] is hotspots, and anything further is history. Only the hotspot
     * branch reuses convertView; the other branches inflate a new view on every call.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (position < sectionOffsets[1]) {
            itemView = layoutInflater.inflate(R.layout.search_content_item2,
                    parent, false);
            XCFlowLayout flowLayout = (XCFlowLayout) itemView
                    .findViewById(R.id.labellayout_for_serchitem);
            if (this.hotSearchList != null && this.hotSearchList.size() > 0) {
                // Each hot-search item carries an array of words, and each word becomes a chip.
                // The margins are raw pixel values, and one params object is shared by all chips.
                String[] tabs = allItems.get(position).hotWords;
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 8;
                layoutParams.rightMargin = 8;
                layoutParams.topMargin = 18;
                layoutParams.bottomMargin = 18;
                for (int i = 0; i < tabs.length; i++) {
                    TextView textView = new TextView(context);
                    textView.setText(tabs[i]);
                    // A random background is drawn per chip, and applyTextColor then sets the text
                    // colour that pairs with that drawable.
                    int background = randomBackground();
                    textView.setBackgroundResource(background);
                    applyTextColor(textView, background);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The keyword is read back from the clicked chip's text, so the search
                            // uses exactly what was displayed.
                            String keyword_jni = ((TextView) arg0).getText().toString();
                            searchFragment.saveHistory(keyword_jni);
                            Intent intent = new Intent();

                            intent.setClass(context, SearchActivity.class);
                            intent.putExtra("kwd", keyword_jni);
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is
                            // not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityNavigator.startActivity(context, intent);
                        }
                    });
                    flowLayout.addView(textView, layoutParams);
                }
                // Estimates the flow layout height by simulating line wrapping. It starts with one
                // row of the first chip's height plus 36, which equals the 18 + 18 vertical
                // margins.
                int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                TextView textView = (TextView) flowLayout.getChildAt(0);
                if (textView != null ){
                    textView.measure(w, h);
                    int height=textView.getMeasuredHeight()+36;
                    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    int winWidth = wm.getDefaultDisplay().getWidth();
                    int tmpSum = 0;
                    for (int i=0; i<flowLayout.getChildCount() ;i++){
                        w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                        h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                        textView = (TextView)flowLayout.getChildAt(i);
                        textView.measure(w, h);
                        tmpSum=tmpSum+textView.getMeasuredWidth();
                        // When the running width passes the window width minus 20, a new row
                        // starts at this chip's width and adds one row height. For example, with a
                        // 720 window and chips 300, 300, 200, the sums are 300 and 600, then 800 >
                        // 700, so there are two rows.
                        if ((winWidth-20)<tmpSum){
                            tmpSum=textView.getMeasuredWidth();
                            height=height+textView.getMeasuredHeight()+36;
                        }
                    }

                    // An explicit height is set so the row inside the list is tall enough for
                    // every wrapped line.
                    ViewGroup.LayoutParams param = flowLayout.getLayoutParams();
                    param.height = height;
                    flowLayout.setLayoutParams(param);
                }
            }
        } else if (position >= sectionOffsets[1]
                && position < sectionOffsets[2]) {

            // A failed hotspot load shows an image row. An existing convertView is reused only if
            // its tag is an ImageHolder.
            if(allItems.get(position).loadFailed){
                ImageHolder holder = null;
                Object tag = null;
                if (convertView != null) {
                    tag = convertView.getTag();
                    if (tag != null && tag instanceof ImageHolder) {
                        holder = (ImageHolder) tag;
                    }
                }
                if (holder == null) {
                    holder = new ImageHolder();
                    convertView = View.inflate(context,R.layout.album_list_info_show2, null);
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    convertView.setTag(holder);
				}

                // The failure image is visible only when the hotspot section holds exactly one
                // item; otherwise the row is GONE.
                if (sectionOffsets[1] + 1 == sectionOffsets[2]) {
					convertView.setVisibility(View.VISIBLE);
				} else {
					convertView.setVisibility(View.GONE);
				}
                itemView = convertView;

            }else{
                AppLog.error("listview");
                // hasRank is set on the shared data object before it is bound. A convertView
                // tagged as RecomItemHolder is rebound and returned; anything else gets a new
                // RecomAd5Holder view.
                RecomBaseData recomBaseData = allItems.get(position).recomData;

                recomBaseData.hasRank = true;
                //让当前条显示具体电台的内容
                if (convertView == null || !(convertView.getTag() instanceof RecomItemHolder)) {
                    RecomAd5Holder recomItemHolder = new RecomAd5Holder(context,parent,recomBaseData);
                    if (recomItemHolder != null) {
                        itemView = recomItemHolder.itemView;
                        itemView.setTag(recomItemHolder);
                    }

                } else {
                    ((RecomItemHolder) convertView.getTag()).bind(recomBaseData);
                }
            }
        } else if (allItems.get(position).type == 0) {
            // A history entry row. Item type 0 marks a keyword rather than the history title row.
            final ItemHolder holdr = new ItemHolder();
            itemView = layoutInflater.inflate(R.layout.search_content_item1,
                    parent, false);
            holdr.textView = (TextView) itemView.findViewById(R.id.text);
            holdr.icon = (ImageView) itemView.findViewById(R.id.icon);
            holdr.icon.setVisibility(View.VISIBLE);
            holdr.mainLayout = (RelativeLayout) itemView
                    .findViewById(R.id.mainLayout);
            // The keyword is captured as final so both click listeners below use this row's text.
            final String keyword = allItems.get(position).text;
            holdr.textView.setText(keyword);
            // The icon removes only this keyword from history through the fragment.
            holdr.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppLog.error("click imageIcon");
                    searchFragment.removeHistory(keyword);
                }
            });
            // A row click saves the keyword again, closes the history popup, then opens the search
            // screen.
            holdr.mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String keyword_jni = keyword;
                    searchFragment.saveHistory(keyword_jni);
                    searchFragment.dismissHistoryPopup();
                    Intent intent = new Intent();

                    intent.setClass(context, SearchActivity.class);
                    intent.putExtra("kwd", keyword_jni);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityNavigator.startActivity(context, intent);
                }
            });
        } else {
            // Any non-zero type after the hotspot section is drawn as the history title row.
            final ItemHolder holdr = new ItemHolder();
            itemView = layoutInflater.inflate(R.layout.item_title_search,
                    parent, false);
            holdr.textView = (TextView) itemView.findViewById(R.id.text);
            holdr.titleLayout = (LinearLayout) itemView
                    .findViewById(R.id.mainLayout);
            String text = allItems.get(position).text;
            holdr.textView.setText(text);
            // The accessibility description reads a clear-search-history phrase followed by the
            // row text, describing what a tap does.
            holdr.titleLayout.setContentDescription("清空搜索历史记录"+text);
            // 清除历史记录
            holdr.titleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchFragment.confirmClearHistory();
                }
            });
        }
        return itemView;
    }

    /**
     * Reuses a cached HeaderHolder when convertView is given. When historyList is non-empty, every
     * header shows the history title and hides two spacers. Otherwise, position 0 gets the
     * hot-search title and position offsets[1] gets the hotspot title; any other position gets an
     * empty title.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = layoutInflater.inflate(R.layout.search_header_item,
                    parent, false);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.text);
            holder.deleteButton = (TextView) convertView
                    .findViewById(R.id.delete);
            holder.layoutSpace0 = (RelativeLayout)convertView.findViewById(R.id.search_space0);
            holder.layoutSpace9 = (RelativeLayout)convertView.findViewById(R.id.search_space9);
            holder.layoutSpace = (RelativeLayout)convertView.findViewById(R.id.search_space);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        String search = "";
        if(historyList.size() > 0 ){
            holder.layoutSpace.setVisibility(View.GONE);
            holder.layoutSpace0.setVisibility(View.GONE);
            search = "搜索记录";
        }else{
            if (position == sectionOffsets[0]) {
                search= "热门搜索";
                holder.layoutSpace0.setVisibility(View.GONE);
                holder.layoutSpace9.setVisibility(View.GONE);
            } else if (position == sectionOffsets[1]) {
                // The hotspot title is the same in both branches. Only spacer 9 differs: it is
                // shown when the first hotspot item loaded, and hidden when the list is empty or
                // that item failed.
                if(newsHotspotList.size() != 0 && !newsHotspotList.get(0).loadFailed){
                    //热点
                    holder.layoutSpace9.setVisibility(View.VISIBLE);
                    search= "时事热点";
                }else{
                    holder.layoutSpace9.setVisibility(View.GONE);
                    search= "时事热点";
                }
            }
        }

        holder.titleText.setText(search);
        holder.titleText.setContentDescription("\u00a0");
        return convertView;
    }

    /**
     * Clamps the section into 0..3 before the lookup. Section 7 returns offsets[3], the total
     * count, and -2 returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionOffsets.length) {
            section = sectionOffsets.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionOffsets[section];
    }

    /**
     * Returns the index before the first offset greater than position. With {0, 1, 3, 8}, position
     * 2 stops at i = 2 and returns 1. Position 8 or more falls through to 3. A negative position
     * returns -1. With {0, 0, 3, 8}, position 0 skips the empty section and returns 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionOffsets.length; i++) {
            if (position < sectionOffsets[i]) {
                return (i - 1);
            }
        }
        return sectionOffsets.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    /**
     * Parses the "1" or "2" stored by the constructor, so only two header ids ever occur.
     */
    @Override
    public long getHeaderId(int position) {
        String type = itemTypes.get(position);
        return Integer.valueOf(type).intValue();
    }

    /**
     * Cached on each header view through its tag, so findViewById runs only when the header is
     * first inflated.
     */
    class HeaderHolder {
        TextView titleText;
        TextView deleteButton;
        RelativeLayout layoutSpace0;
        RelativeLayout layoutSpace9;
        RelativeLayout layoutSpace;

    }

    private class TextHolder {
        TextView label;
    }

    /**
     * Filled per call by the history branches of getView. The title layout fills only textView and
     * titleLayout; the entry layout fills icon, textView and mainLayout.
     */
    private class ItemHolder {
        ImageView icon;
        TextView textView;
        TextView extraText1, extraText2, extraText3;
        LinearLayout titleLayout;
        RelativeLayout mainLayout;
    }

    /**
     * Tagged on the failure-image view so a later getView call can recognise it as reusable.
     */
    static private class ImageHolder {
        ImageView image;
    }

    /**
     * Acts only on views whose tag is set, and casts that tag to String, so any other tag type
     * throws ClassCastException. Unlike the chip and history clicks, it adds no NEW_TASK flag and
     * finishes the fragment after starting the search.
     */
    @Override
    public void onClick(View v) {
        if(v.getTag() != null){
            String keyword_tag = (String)v.getTag();
            searchFragment.saveHistory(keyword_tag);
            Intent intent = new Intent();
            intent.setClass( context, SearchActivity.class );
            intent.putExtra("kwd", keyword_tag);
            ActivityNavigator.startActivity( context, intent );
            searchFragment.finish();
        }

    }

    /**
     * Math.random() is below 1, so the index is 0 to 3 and each of the four colours is equally
     * likely.
     */
    private int randomColor()  {
        int random=(int) (Math.random()*4);
        int colorArray[]={R.color.random_color1,
                R.color.random_color2,
                R.color.random_color3,
                R.color.random_color4};
        return colorArray[random];
    }

    /**
     * The index runs 0 to 8 over nine drawables. Their order does not matter, because
     * applyTextColor matches by id, not by index.
     */
    private int randomBackground()  {
        int random=(int) (Math.random()*9);
        int backgroundArray[]={R.drawable.searchhotbg0_1,
                R.drawable.searchhotbg0_2,
                R.drawable.searchhotbg0_3,
                R.drawable.searchhotbg0_6,
                R.drawable.searchhotbg0_8,
                R.drawable.searchhotbg0_4,
                R.drawable.searchhotbg0_7,
                R.drawable.searchhotbg0_9,
                R.drawable.searchhotbg0_5};
        return backgroundArray[random];
    }

    /**
     * Pairs each hot-search background with its text colour. An id not listed here leaves the
     * TextView's colour unchanged.
     */
    private void applyTextColor(TextView tv,int id) {
        switch (id) {
            case R.drawable.searchhotbg0_1:
                tv.setTextColor(Color.parseColor("#feb04c"));
                break;
            case R.drawable.searchhotbg0_2:
                tv.setTextColor(Color.parseColor("#ff8400"));
                break;
            case R.drawable.searchhotbg0_3:
                tv.setTextColor(Color.parseColor("#67bdff"));
                break;
            case R.drawable.searchhotbg0_4:
                tv.setTextColor(Color.parseColor("#f178ff"));
                break;
            case R.drawable.searchhotbg0_5:
                tv.setTextColor(Color.parseColor("#fb6962"));
                break;
            case R.drawable.searchhotbg0_6:
                tv.setTextColor(Color.parseColor("#52c276"));
                break;
            case R.drawable.searchhotbg0_7:
                tv.setTextColor(Color.parseColor("#4ba7fc"));
                break;
            case R.drawable.searchhotbg0_8:
                tv.setTextColor(Color.parseColor("#43d064"));
                break;
            case R.drawable.searchhotbg0_9:
                tv.setTextColor(Color.parseColor("#fe885d"));
                break;
        }
    }
}
