/*
 * Shows the "mine" items from MineItemManager in a drag-sort list, with a button that switches
 * between normal mode and sort mode. In normal mode, tapping a row runs that item's own click
 * listener. In sort mode, dragging a row moves it within the adapter's list, and leaving sort mode
 * writes that order back to the manager. A guide image appears on the first run (tracked by a
 * shared preference) and whenever the question button is pressed.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.dslv.DragSortListView;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.MineItemData;
import cn.soltetro.utils.MineItemManager;
import cn.soltetro.utils.SharedPrefs;

import java.util.ArrayList;

public class MineMoreActivity extends BaseFragmentActivity implements DragSortListView.DragSortListener {

    private DragSortListView dragList;
    private ItemAdapter adapter;
    private ImageView guideView;
    private boolean sortMode = false;
    private TextView sortButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_minemore);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        setTitle("我的");
        mRight2Btn.setVisibility(View.GONE);

        // The default is true, so only the first run shows the guide; the flag is then stored as
        // false.
        boolean isFirstRun = SharedPrefs.getBoolean(this, "minemore_guide", true);
        if (isFirstRun) {
            showGuide(isFirstRun);
            SharedPrefs.putBoolean(this, "minemore_guide", false);
        }

        sortButton = (TextView) findViewById(R.id.sort);
        dragList = (DragSortListView) findViewById(R.id.listView);
        dragList.setDragSortListener(this);
        adapter = new ItemAdapter();
        dragList.setAdapter(adapter);
        // sortMode already starts false and setSortMode acts only on a change, so this call
        // changes nothing.
        setSortMode(false);
        dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are ignored while sorting, so a drag cannot also open an item.
                if (!sortMode) {
                    adapter.getMineItem(position).getClickListener().onClick(view);
                }
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void xmlClick(View view) {
        switch (view.getId()) {
            case R.id.question:
                showGuide(true);
                break;
            case R.id.sort:
                if (sortMode) {
                    // The order is saved before the mode is switched, and only when leaving sort
                    // mode.
                    MineItemManager.getInstance().setItems(adapter.items);
                }
                setSortMode(!sortMode);
                break;
            case R.id.guide:
                showGuide(false);
                break;
        }
    }

    private void setSortMode(boolean mode) {
        // Does nothing when the mode is unchanged. Otherwise it updates the label and drag state,
        // and redraws the rows so their icons match the new mode.
        if (mode != sortMode) {
            sortMode = mode;
            sortButton.setText(sortMode ? "完成" : "排序");
            dragList.setDragEnabled(sortMode);
            adapter.notifyDataSetChanged();
        }
    }

    private void showGuide(boolean show) {
        if (show) {
            // The guide view is looked up once and then cached; hiding it before it has ever been
            // shown does nothing.
            if (guideView == null) {
                guideView = (ImageView) findViewById(R.id.guide);
            }
            guideView.setVisibility(View.VISIBLE);
        } else {
            if (guideView != null) {
                guideView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        ArrayList<MineItemData> items = adapter.items;
        MineItemData item = items.get(from);
        items.remove(item);
        items.add(to, item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void drag(int from, int to) {
    }

    @Override
    public void remove(int which) {
    }

    private class ItemAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by the manager's list, which drop reorders and xmlClick
         * hands back to the manager.
         */
        private ArrayList<MineItemData> items = new ArrayList<MineItemData>();

        public ItemAdapter() {
            items = MineItemManager.getInstance().getItems();
        }

        protected void setItems(ArrayList<MineItemData> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMineItem(position);
        }

        public MineItemData getMineItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row view when one is given and inflates one only when there is
            // none.
            if (view == null) {
                view = LayoutInflater.from(MineMoreActivity.this).inflate(
                        R.layout.item_mine_more, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            MineItemData data = getMineItem(position);
            textView.setText(data.getText());
            Drawable drawable = MineMoreActivity.this.getResources().getDrawable(data.getDrawableId());
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.sort);
            // Sort mode shows a drag handle on each row, and normal mode shows an arrow.
            if (sortMode) {
                CommUtils.setImage(imageView, R.drawable.col_drag);
            } else {
                CommUtils.setImage(imageView, R.drawable.image_arraw_right);
            }
            return view;
        }
    }
}
