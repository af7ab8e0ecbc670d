package InternetRadio.all;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.PlayManager;

/**
 * 播放页上的播放列表层（本地/录音列表），点击一项即播放该项
 */
public class PlayListFragment extends Fragment {
    private TextView titleView;
    private TextView subtitleView;
    private ListView listView;
    private PlayListAdapter adapter;
    private String title = "";
    private String subtitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Clickable so taps on this layer do not reach the play page beneath.
        root.setClickable(true);
        titleView = PlayListAdapter.newRow(getActivity());
        titleView.setTextColor(Color.BLACK);
        subtitleView = PlayListAdapter.newRow(getActivity());
        subtitleView.setTextColor(Color.GRAY);
        TextView close = PlayListAdapter.newRow(getActivity());
        close.setText("\u5173\u95ed");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Sends a Back key down to the activity, so closing takes the same path as the
                    // Back key.
                    getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            }
        });
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Plays the list this adapter shows, then refreshes so the highlight moves.
                PlayManager.getInstance().play(adapter.getItems(), position, getActivity().getApplicationContext());
                refreshList();
            }
        });
        root.addView(close);
        root.addView(titleView);
        root.addView(subtitleView);
        // Height 0 with weight 1: the list takes the space left below the header rows.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Texts set before the view existed are applied now.
        titleView.setText(title);
        subtitleView.setText(subtitle);
        refreshList();
        return root;
    }

    /** Rebuilds the rows from the player's current list. */
    public void refreshList() {
        // Skipped before onCreateView or once detached; onCreateView calls it itself.
        if (listView == null || getActivity() == null) {
            return;
        }
        // A new adapter only when the player switched lists; otherwise the rows just redraw for
        // the new playing item.
        if (adapter == null || adapter.getItems() != PlayManager.getInstance().getPlayList()) {
            adapter = new PlayListAdapter(getActivity(), PlayManager.getInstance().getPlayList());
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setPageSelected(boolean selected) {
        if (selected) {
            refreshList();
        }
    }

    public void setTitle(String title) {
        // null is stored as empty so onCreateView can apply it directly.
        this.title = title == null ? "" : title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
        if (subtitleView != null) {
            subtitleView.setText(this.subtitle);
        }
    }
}
