package InternetRadio.all;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.PlayManager;

/**
 * 直播状态条：直播中/已停止及当前节目名
 */
public class PlayLiveFragment extends Fragment {
    private TextView stateView;
    private TextView programView;
    private boolean playing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        stateView = PlayListAdapter.newRow(getActivity());
        programView = PlayListAdapter.newRow(getActivity());
        root.addView(stateView);
        root.addView(programView);
        // Both views exist only from here on, so state set by earlier showPlaying, showStopped or
        // refresh calls is drawn now.
        updateState();
        refresh();
        return root;
    }

    /** Shows the program now on air. */
    public void refresh() {
        // Before onCreateView this does nothing; onCreateView calls it again once the view exists.
        if (programView == null) {
            return;
        }
        String name = "";
        PlayManager pm = PlayManager.getInstance();
        // Only play type 1 has a schedule to read. Any other type, a missing page or no current
        // program blanks the row.
        if (pm.getPlayType() == 1) {
            RadioProgramSchedulePage page = pm.getSchedulePage(0);
            ProgramData cur = page != null ? page.getCurProgram() : null;
            if (cur != null) {
                name = cur.name;
            }
        }
        programView.setText(name);
    }

    public void onLiveStarted() {
        refresh();
    }

    public void showPlaying() {
        playing = true;
        updateState();
    }

    public void showStopped() {
        playing = false;
        updateState();
    }

    private void updateState() {
        if (stateView != null) {
            // Live text in red while playing, stopped text in gray otherwise.
            stateView.setText(playing ? "\u76f4\u64ad\u4e2d" : "\u5df2\u505c\u6b62");
            stateView.setTextColor(playing ? Color.rgb(0xE0, 0x3C, 0x3C) : Color.GRAY);
        }
    }
}
