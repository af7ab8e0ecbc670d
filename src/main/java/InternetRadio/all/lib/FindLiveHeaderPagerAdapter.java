/*
 * Turns a flat list of category items into pages for a looping ViewPager. The constructor splits
 * the list into pages of mode × 4 items and builds the page views up front, inflating one
 * CategoryItemHolder per item. Mode 1 puts four items in one row; mode 2 puts eight in two rows of
 * four. instantiateItem reuses these views by position modulo their count, rebinds them to the
 * matching page's items and reattaches them, while destroyItem leaves views in place. Clicking an
 * item calls onClick on the data it is currently bound to.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * @注释：轮转图ViewPager
 */
public class FindLiveHeaderPagerAdapter extends PagerAdapter {
    private ArrayList<GeneralBaseData> sourceList;
    /**
     * sourceList cut into consecutive pages; every page except possibly the last is full.
     */
    private ArrayList<ArrayList<GeneralBaseData>> pages;
    /**
     * Prebuilt page views, built once in the constructor and reused on every scroll rather than
     * recreated.
     */
    private ArrayList<PageHolder> pageHolders = new ArrayList<PageHolder>();
    private BaseFragmentActivity activity;
    private int mode = 1;

    FindLiveHeaderPagerAdapter(ArrayList<GeneralBaseData> list, BaseFragmentActivity activity, int mode) {
        sourceList = list;
        this.activity = activity;
        this.mode = mode;
        int pageSize = this.mode * 4;
        int sourceSize = sourceList.size();
        int size = CommUtils.getPageCount(sourceSize, pageSize);
        pages = new ArrayList<ArrayList<GeneralBaseData>>();

        ArrayList<GeneralBaseData> list2 = null;
        // With 19 items and pageSize 8, new pages open at i = 0, 8 and 16, giving pages of 8, 8
        // and 3 items.
        for (int i = 0; i < sourceSize; i++) {
            if (i % pageSize == 0) {
                list2 = new ArrayList<GeneralBaseData>();
                pages.add(list2);
            }

            list2.add(sourceList.get(i));
        }

        // With two pages, four holders are built, mapping to pages 0, 1, 0, 1. This gives the
        // pages on both sides of the current one separate views; with only two holders, both
        // neighbours would be the same view.
        if (size == 2) {
            size = 4;
        }

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        int itemSize = CommUtils.getScreenWidth();

        if (this.mode == 1) {
            for (int i = 0; i < size; i++) {
                int page = i % pages.size();
                LinearLayout layout = createPageLayout(layoutInflater);

                PageHolder pageholder = new PageHolder();
                pageholder.pageView = layout;
                pageHolders.add(pageholder);

                for (int j = 0; j < pageSize; j++) {
                    if (j < pages.get(page).size()) {
                        CategoryItemHolder holder = new CategoryItemHolder(activity, pages.get(page).get(j));
                        pageholder.items.add(holder);
                        layout.addView(holder.root);
                        ViewGroup.LayoutParams params = holder.root.getLayoutParams();
                        // Each cell is a square a quarter of the screen wide, so four cells fill
                        // one row.
                        params.width = itemSize / 4;
                        params.height = itemSize / 4;
                    }
                }
            }
        } else if (this.mode == 2) {
            for (int i = 0; i < size; i++) {
                int page = i % pages.size();
                LinearLayout layout = createPageLayout(layoutInflater);
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout layout1 = createPageLayout(layoutInflater);
                LinearLayout layout2 = createPageLayout(layoutInflater);

                layout.addView(layout1);
                layout.addView(layout2);

                PageHolder pageholder = new PageHolder();
                pageholder.pageView = layout;
                pageHolders.add(pageholder);

                for (int j = 0; j < pageSize; j++) {
                    LinearLayout group = layout1;
                    // Items 0–3 go in the top row and 4–7 in the bottom row; a short last page
                    // leaves the remaining cells empty.
                    if (j >= 4) {
                        group = layout2;
                    }
                    if (j < pages.get(page).size()) {
                        CategoryItemHolder holder = new CategoryItemHolder(activity, pages.get(page).get(j));
                        pageholder.items.add(holder);
                        group.addView(holder.root);
                        ViewGroup.LayoutParams params = holder.root.getLayoutParams();
                        params.width = itemSize / 4;
                        params.height = itemSize / 4;
                    }
                }
            }
        }

    }

    private LinearLayout createPageLayout(LayoutInflater layoutInflater) {
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.recom_four_layout, null);
        return layout;
    }

    /**
     * Views are never removed here. instantiateItem removes and re-adds a reused view, so each
     * prebuilt view sits in the container at most once.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        // More than one page reports Integer.MAX_VALUE so the pager can scroll as if endless; zero
        // or one page reports its real count and does not loop.
        return pages.size() <= 1 ? pages.size() : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder pageHolder;
        View pageView;
        if (pageHolders.size() == 0) {
            return null;
        }

        // Holder and page are both chosen by position modulo their counts. With 2 pages and 4
        // holders, position 5 picks holder 1, which was built from page 1, and binds page 1.
        pageHolder = pageHolders.get(position % pageHolders.size());
        // Rebinding gives each existing cell the item at its index; a holder's cell count equals
        // the size of the page it was built from.
        pageHolder.bindItems(pages.get(position % pages.size()));
        pageView = pageHolder.pageView;
        //We always remove the child View that has same superView, firstly.
        container.removeView(pageView);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so the view and the key object are the
        // same.
        return arg0.equals(arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it receives.
        return null;
    }

    class PageHolder {
        public ArrayList<CategoryItemHolder> items = new ArrayList<CategoryItemHolder>();
        public View pageView;

        public void bindItems(ArrayList<GeneralBaseData> pageItems) {
            for (int i = 0; i < items.size(); i++) {
                CategoryItemHolder item = items.get(i);
                item.bindData(pageItems.get(i));
            }
        }
    }

    class CategoryItemHolder {

        public CategoryItemHolder(BaseFragmentActivity activity, GeneralBaseData data) {
            root = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.category_grid_item, null);
            findViews();
            bindData(data);
        }

        RelativeLayout root;
        ImageView logoView;
        View clickView;
        TextView titleView;

        private void findViews() {
            RelativeLayout v = root;
            logoView = (ImageView) v.findViewById(R.id.logoImg);
            clickView = (View) v.findViewById(R.id.clickview);
            titleView = (TextView) v.findViewById(R.id.title);
            root.setOnClickListener(clickListener);
        }

        public void bindData(GeneralBaseData data) {
            this.data = data;
            titleView.setText(this.data.name);
            // activity here is the adapter's field; the icon loads through its image loader with
            // the category display options.
            activity.imageLoader.displayImage(data.icon, logoView, SolteTroApplication.getCategoryOption());
        }

        GeneralBaseData data;
        /**
         * The listener reads data at click time, so after a rebind a click goes to the newly bound
         * item.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    data.onClick(v);
                }
            }
        };

    }
}
