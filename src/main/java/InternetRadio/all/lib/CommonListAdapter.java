/*
 * A ListView adapter whose rows are RecomBaseData objects. Each row's numeric type picks both the
 * Android view type and the holder class built in createView. setItems clones a prepared list and
 * rewrites types in place. setItemsWithType, setSearchItems and setChildrenItems each wrap
 * GeneralBaseData items in RecomAdData rows and assign them layout types. Each of the four setters
 * calls notifyDataSetChanged, and all but the empty search case run updateDividers first.
 * selectedPosition is used only by type 20 rows and toggleSelection, while the section and
 * sticky-header methods return fixed values.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;
import InternetRadio.all.layout.AllTypeHolder;
import InternetRadio.all.layout.ChannelHolder;
import InternetRadio.all.layout.FlowAdView;
import InternetRadio.all.layout.RecomAd5Holder;
import InternetRadio.all.layout.RecomAdStyle1Holder;
import InternetRadio.all.layout.RecomAdStyle2Holder;
import InternetRadio.all.layout.RecomAdStyle3Holder;
import InternetRadio.all.layout.RecomMoreHolder;
import InternetRadio.all.layout.RecomThreeHolder;
import InternetRadio.all.layout.RecomTitleAdHolder;
import InternetRadio.all.layout.RecomTitleHolder;
import InternetRadio.all.layout.RecomTwoPairHolder;
import InternetRadio.all.layout.SlideAdView;
import InternetRadio.all.layout.RecomItemHolder;
import InternetRadio.all.layout.RecomSpaceView;
import InternetRadio.all.layout.RecomTwoItemHolder;
import InternetRadio.all.layout.ViewTypeDefaultItem;
import InternetRadio.all.layout.ViewTypeFourteenItem;
import InternetRadio.all.layout.ViewTypeSeventeenItem;
import InternetRadio.all.layout.ViewTypeTwentyItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.SearchAllHeaderData;
import cn.soltetro.protocol.SearchMoreClickListener;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.stickylist.StickyHeaderAdapter;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class CommonListAdapter extends BaseAdapter implements SectionIndexer, StickyHeaderAdapter {
    LayoutInflater inflater;
    /**
     * Starts as an empty list. setItems swaps in a clone, while the other setters clear and refill
     * it in place.
     */
    private ArrayList<RecomBaseData> items = new ArrayList<RecomBaseData>();
    private Context context;
    /**
     * -1 means no row is selected. Only type 20 rows receive it, when they are created.
     */
    public int selectedPosition = -1;
    private SearchMoreClickListener searchMoreOnClick;
    public CommonListAdapter(Context con) {
        this.context = con;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<RecomBaseData> items) {
        if (items != null) {

            // ArrayList.clone is shallow. The list is new, but its elements are shared, so the
            // type and under_line changes below also alter the caller's objects.
            this.items = (ArrayList<RecomBaseData>) items.clone();
            for (int i = 0; i < this.items.size(); i++) {
                RecomBaseData data = this.items.get(i);
                int type = data.type;

                // Types 6 and 7 are forced to match the style: style 0, 12, 22 or 31 gives 6, and
                // any other style gives 7. For example, a type 6 row with style 5 becomes 7.
                if (type == 6
                        || type == 7) {
                    int style_type = data.getStyleType();
                    if (style_type == 0
                            || style_type == 12
                            || style_type == 22
                            || style_type == 31) {
                        if (data.type == 7) {
                            data.type = 6;
                        }
                    } else {
                        if (data.type == 6) {
                            data.type = 7;
                        }
                    }
                } else if (type == 10
                        || type == 9) {
                    // A pair row directly after a type 1 or 4 row is remapped, 9 to 12 and 10 to
                    // 11. The first row has no predecessor and keeps its type.
                    if (i > 0) {
                        RecomBaseData rec = this.items.get(i - 1);
                        if (rec.type == 1 || rec.type == 4) {
                            if (type == 9) {
                                data.type = 12;
                            } else {
                                data.type = 11;
                            }
                        }
                    }
                }

                // This tests the type as read at the top of the loop, so a row just switched
                // between 6 and 7 still counts. A title directly above such a row gets its
                // underline.
                if (type == 7 ||
                        type == 6 ||
                        type == 19 ||
                        type == 13) {
                    if (i > 0) {
                        RecomBaseData rec = this.items.get(i - 1);
                        if (rec instanceof RecomTitleData) {
                            ((RecomTitleData) rec).under_line = true;
                        }
                    }

                }
                if (data instanceof RecomAdData) {
                    RecomAdData adData = (RecomAdData) data;
                    adData.initContentTypes();
                }
            }
            // Runs after all remapping so divider decisions see the final row types.
            updateDividers();
            this.notifyDataSetChanged();
        }
    }

    public void setItemsWithType(ArrayList<GeneralBaseData> items, int type) {
        if (items != null) {

            if (this.items == null) {
                this.items = new ArrayList<RecomBaseData>();
            } else {
                this.items.clear();
            }

            // How many source items share one RecomAdData row.
            int gap = 1;
            // Scans for the first item whose type isn't 1. Only when every item is type 1 does gap
            // become 2; for example, five type 1 items give rows of 2, 2 and 1.
            if (items.size() > 0 && items.get(0).type == 1) {
                int k = 0;
                for (; k < items.size(); k++) {
                    GeneralBaseData item = items.get(k);
                    if (item.type != 1) {
                        break;
                    }
                }
                // 全部为类型1时两个一组
                if (k == items.size()) {
                    gap = 2;
                }
            }


            RecomAdData adData = null;
            for (int i = 0; i < items.size(); i++) {
                // A new row starts at every gap-th index. Index 0 always starts one, so adData is
                // set before its first use.
                if (i % gap == 0) {
                    adData = new RecomAdData();
                    this.items.add(adData);
                }
                ContentGeneralBaseData content = new ContentGeneralBaseData();
                content.data = items.get(i);
                adData.contentList.add(content);
                //是否带排行
                adData.hasArr = content.data.hasRank;

                // Paired rows are always type 14. Otherwise a positive type argument wins, and
                // zero or a negative value derives the type from the item's style via
                // getLayoutType.
                if (gap == 2) {
                    adData.type = 14;
                } else {
                    if (type > 0) {
                        adData.type = type;
                    } else {
                        adData.type = adData.getLayoutType(content.data.getStyleType());
                    }
                }
            }

            updateDividers();
            // 刷新列表
            this.notifyDataSetChanged();
        }
    }


    public void setSearchItems(ArrayList<GeneralBaseData> items) {
        if (items != null) {

            if (this.items == null) {
                this.items = new ArrayList<RecomBaseData>();
            } else {
                this.items.clear();
            }


            // An empty search result leaves the list cleared.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    GeneralBaseData item = items.get(i);
                    // A type 19 item is cast to SearchAllHeaderData and becomes a spacer plus an
                    // underlined title showing the name and the count. A type 25 item becomes a
                    // "more" row holding the current searchMoreOnClick, so setSearchMoreOnClick
                    // must be called before this to reach those rows.
                    if (item.type == 19) {
                        RecomSpaceData space = new RecomSpaceData();
                        this.items.add(space);

                        RecomTitleData titleData = new RecomTitleData();
                        titleData.under_line = true;
                        SearchAllHeaderData header = (SearchAllHeaderData) item;

                        // This one header name is shown under a different label; every other
                        // header shows its own name.
                        if (header.name.equals("主持人")) {
                            titleData.title = "主播(" + header.HowManyPigs + context.getString(R.string.search_count) + ")";
                        } else {
                            titleData.title = header.name + "(" + header.HowManyPigs + context.getString(R.string.search_count) + ")";
                        }
                        this.items.add(titleData);
                    } else if (item.type == 25) {
                        SearchMoreData data = new SearchMoreData();
                        data.title = item.name;
                        data.setSearchMoreOnClick(searchMoreOnClick);
                        this.items.add(data);
                    } else {
                        RecomAdData adData = new RecomAdData();
                        this.items.add(adData);
                        ContentGeneralBaseData content = new ContentGeneralBaseData();
                        content.data = item;
                        adData.contentList.add(content);
                        adData.type = adData.getLayoutType(content.data.getStyleType());
                    }

                }

                updateDividers();
                // 刷新列表
                this.notifyDataSetChanged();
            } else {
                // Still notifies so the cleared list is redrawn; updateDividers is skipped because
                // there are no rows.
                this.notifyDataSetChanged();
            }
        }
    }


    public void setChildrenItems(ArrayList<GeneralBaseData> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<RecomBaseData>();
            } else {
                this.items.clear();
            }
            // This one spacer instance is added before the first row and again after every row, so
            // all spacer positions share one object and its flags.
            RecomSpaceData space = new RecomSpaceData();
            this.items.add(space);
            for (int i = 0; i < items.size(); i++) {


                RecomAdData adData = new RecomAdData();
                this.items.add(adData);
                ContentGeneralBaseData content = new ContentGeneralBaseData();
                content.data = items.get(i);
                adData.contentList.add(content);
                // Counts pages of children at 2 per page and clamps the count to 1..6 before
                // shifting it to 21..26, all handled by AllTypeHolder. For example, 0 pages gives
                // 21, 3 pages gives 23 and 9 pages gives 26.
                int count = CommUtils.getPageCount(content.data.childrenList.size(),2);
                if (count> 6) {
                    count = 6;
                }
                if(count == 0) count = 1;
                count = count + 21 - 1;
                adData.type = count;
                this.items.add(space);
            }
            updateDividers();
            // 刷新列表
            this.notifyDataSetChanged();
        }
    }

    /**
     * Clears hasDivid on the row just above each type 3 row, skipping index 0, which has none. It
     * never sets the flag back to true.
     */
    private void updateDividers() {
        for (int i = 0; i < items.size(); i++) {
            RecomBaseData data = items.get(i);
            if (data.type == 3) {
                if (i > 0) {
                    items.get(i - 1).hasDivid = false;
                }
            }
        }
    }


    @Override
    public int getItemViewType(int position) {

        // ListView needs this to lie in 0..getViewTypeCount()-1, so row types must stay within
        // 0..30.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {

        // 31 covers types 0 through 30, the highest being 30 for FlowAdView.
        return 31;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so row data can't be read back through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // 创建列表
        View view = createView(position, convertView, arg2);

        return view;
    }


    private View createView(int position, View convertView, ViewGroup parent) {
        RecomItemHolder holder = null;
        RecomBaseData data = items.get(position);
        AppLog.debug("commonlistadapter createView type == "+data.type);
        // New views and type 20 rows get a holder picked by type; other recycled views reuse their
        // holder and rebind, which relies on ListView only passing a convertView of the same view type.
        if(convertView == null || data.type == 20) {
            switch (data.type) {
                case 1:
                    holder = new ChannelHolder(context, parent, data);
                    break;
                case 2:
                    holder = new RecomTitleHolder(context, parent, data);
                    break;
                case 3: // 空格
                    holder = new RecomSpaceView(context, parent, data);
                    break;
                case 4:
                    holder = new RecomTitleAdHolder(context, parent, data);
                    break;
                case 5:
                    holder = new RecomThreeHolder(context, parent, data);
                    break;
                case 6:
                    holder = new RecomAdStyle1Holder(context, parent, data);
                    break;
                case 7:
                    holder = new RecomAdStyle2Holder(context, parent, data);
                    break;
                case 8:
                    holder = new RecomTwoItemHolder(context, parent, data, 1);
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    holder = new RecomTwoPairHolder(context, parent, data);
                    break;
                case 13:
                    holder = new RecomThreeHolder(context, parent, data);
                    break;
                case 14:
                    holder = new ViewTypeFourteenItem(context, parent, data);
                    break;
                case 15:
                    holder = new RecomTwoItemHolder(context, parent, data, 3);
                    break;
                case 16:
                    holder = new RecomTwoItemHolder(context, parent, data, 2);
                    break;
                case 17:
                    holder = new ViewTypeSeventeenItem(context, parent, data);
                    break;
                case 18:
                    holder = new RecomAdStyle3Holder(context, parent, data);
                    break;
                case 19:
                    holder = new RecomAd5Holder(context, parent, data);
                    break;
                case 20:
                    // The selection is passed when the view is created, so type 20 rows are always
                    // built anew to reflect the current selectedPosition.
                    holder = new ViewTypeTwentyItem(context, parent, data, selectedPosition, position);
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    holder = new AllTypeHolder(context, parent, data);
                    break;
                case 27:
                    holder = new RecomMoreHolder(context, parent, data);
                    break;
                case 29:
                    holder = new SlideAdView(context, parent, data);
                    break;
                case 30:
                    holder = new FlowAdView(context, parent, data);
                    break;
                // Types with no case here, such as 0 or 28, fall back to the default holder.
                default:
                    holder = new ViewTypeDefaultItem(context,parent,data);
                    break;
            }

            // The holder is stored as the view's tag so the recycle branch can get it back. New
            // holders receive data in their constructor, so bind is needed only on reuse.
            convertView = holder.itemView;
            convertView.setTag(holder);
        }else{
            holder = (RecomItemHolder)convertView.getTag();
            holder.bind(data);
        }

        return convertView;
    }

    /**
     * 选中指定位置，若该位置已选中则取消选中
     *
     * @param position 列表位置
     */
    public void toggleSelection(int position) {
        // Tapping the selected position again clears it to -1. The notify triggers a redraw, which
        // rebuilds type 20 rows with the new selection.
        if (position != selectedPosition) {
            selectedPosition = position;
        } else {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {
        // All positions map to section 0. getSections returns no sections, and every sticky header
        // is an empty View with header id 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = new View(context);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    public void setSearchMoreOnClick(SearchMoreClickListener l) {
        searchMoreOnClick = l;
    }
}
