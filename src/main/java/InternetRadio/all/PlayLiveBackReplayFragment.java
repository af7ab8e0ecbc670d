package InternetRadio.all;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.PlayManager;

/**
 * 播放页上的节目单层（直播/回放）：已播节目点播回放，当前节目回到直播
 */
public class PlayLiveBackReplayFragment extends Fragment {
    private TextView titleView;
    private TextView subtitleView;
    private ListView listView;
    private String title = "";
    private String subtitle = "";
    private RadioDetailsPageData details = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        TextView close = PlayListAdapter.newRow(getActivity());
        close.setText("\u5173\u95ed");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            }
        });
        titleView = PlayListAdapter.newRow(getActivity());
        titleView.setTextColor(Color.BLACK);
        subtitleView = PlayListAdapter.newRow(getActivity());
        subtitleView.setTextColor(Color.GRAY);
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onProgramClick(position);
            }
        });
        root.addView(close);
        root.addView(titleView);
        root.addView(subtitleView);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        titleView.setText(title);
        subtitleView.setText(subtitle);
        refreshList();
        return root;
    }

    /** The schedule shown: the replay list itself (type 5) or today's schedule (type 1). */
    private RadioDetailsPageData findDetails() {
        PlayManager pm = PlayManager.getInstance();
        BaseListData list = pm.getPlayList();
        if (list instanceof RadioDetailsPageData) {
            return (RadioDetailsPageData) list;
        }
        // For live play (type 1) the first entry of schedule page 0 is shown.
        if (pm.getPlayType() == 1) {
            RadioProgramSchedulePage page = pm.getSchedulePage(0);
            // With no schedule loaded this gives null and the list shows no programs.
            if (page != null && page.mData != null && page.mData.size() > 0) {
                return page.mData.get(0);
            }
        }
        return null;
    }

    public void refreshList() {
        if (listView == null || getActivity() == null) {
            return;
        }
        details = findDetails();
        // A fresh adapter each time so the current-program mark follows details.
        listView.setAdapter(new RadioProgramAdapter(getActivity(), details));
        if (details != null) {
            int cur = details.getCurProgramIndex();
            // Scrolls so the current program sits third from the top, e.g. cur 7 selects row 5;
            // early programs leave the list at the top.
            if (cur > 2) {
                listView.setSelection(cur - 2);
            }
        }
    }

    private void onProgramClick(int position) {
        // Taps before details load or past the end of the program list are ignored.
        if (details == null || details.program == null || position >= details.program.size()) {
            return;
        }
        int cur = details.getCurProgramIndex();
        ProgramData p = details.program.get(position);
        // The current program goes back to live: a one-radio list built from details.radio, played
        // from its start.
        if (position == cur && details.radio != null) {
            PlayManager.getInstance().play(RadioListData.createListData(details.radio), 0,
                    getActivity().getApplicationContext());
        } else if ((cur < 0 || position < cur) && !TextUtils.isEmpty(p.playback_url)) {
            PlayManager.getInstance().play(details, position, getActivity().getApplicationContext());
        } else {
            // Anything else only gets a toast, its text chosen by whether the program lies after
            // the current one, and the list is not redrawn.
            Toast.makeText(getActivity(), position > cur ? "\u8282\u76ee\u8fd8\u672a\u5f00\u59cb"
                    : "\u8be5\u8282\u76ee\u6682\u65e0\u56de\u653e", Toast.LENGTH_SHORT).show();
            return;
        }
        // Redraws so the mark follows what is now playing.
        refreshList();
    }

    public void setTitle(String title) {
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
