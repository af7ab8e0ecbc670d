package InternetRadio.all.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.PlayManager;

/**
 * 底部播放条：当前节目名、播放/暂停和播放列表按钮；点击节目名打开播放页
 */
public class PlayStateFragment extends Fragment implements PlayManager.PlayStateListener {
    private TextView titleView;
    private TextView playButton;
    private TextView listButton;
    private boolean popupReady = false;

    /**
     * Handler given to PlayManager; whatever message arrives, it only redraws, on the thread that
     * created the fragment.
     */
    private final Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateViews();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.rgb(0xF4, 0xF4, 0xF4));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        titleView = new TextView(getActivity());
        titleView.setSingleLine(true);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no play list there is nothing to open, so the tap does nothing.
                if (PlayManager.getInstance().getPlayList() != null) {
                    ActivityNavigator.startPlayActivity(getActivity(), null, -1, null);
                }
            }
        });
        playButton = new TextView(getActivity());
        playButton.setPadding(pad, pad, pad, pad);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        listButton = new TextView(getActivity());
        listButton.setPadding(pad, pad, pad, pad);
        listButton.setText("\u5217\u8868");
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
        root.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(playButton);
        root.addView(listButton);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed in onPause, so the bar is only updated while resumed.
        PlayManager.getInstance().addListener(this);
        PlayManager.getInstance().setHandler(stateHandler, false);
        // Redrawn at once, because changes made while paused were not received.
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayManager.getInstance().removeListener(this);
        PlayManager.getInstance().removeHandler(stateHandler);
    }

    @Override
    public void onPlayStateChanged() {
        updateViews();
    }

    @Override
    public void onPlayListChanged() {
        updateViews();
    }

    private void togglePlay() {
        PlayManager pm = PlayManager.getInstance();
        if (pm.getPlayList() == null) {
            return;
        }
        // Stopped plays again and paused resumes. While playing, play type 1 stops and any other
        // type pauses.
        if (pm.isStopped()) {
            pm.play(null, -1, getActivity().getApplicationContext());
        } else if (pm.isPaused()) {
            pm.resume();
        } else if (pm.getPlayType() == 1) {
            pm.stop();
        } else {
            pm.pause();
        }
        // Redrawn at once instead of waiting for a callback.
        updateViews();
    }

    private void showList() {
        if (!(getActivity() instanceof BaseFragmentActivity) || PlayManager.getInstance().getPlayList() == null) {
            return;
        }
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        // The activity's popup is built once per fragment, on the first list tap.
        if (!popupReady) {
            activity.initPopuptWindow();
            popupReady = true;
        }
        activity.showPopupWindow();
    }

    private void updateViews() {
        // Callbacks can arrive before onCreateView has built the views; then nothing is drawn.
        if (titleView == null) {
            return;
        }
        PlayManager pm = PlayManager.getInstance();
        GeneralBaseData cur = pm.getCurPlayData();
        titleView.setText(cur != null ? cur.name : "\u6682\u65e0\u64ad\u653e");
        // Playing means neither stopped nor paused; the button text follows that.
        boolean playing = !pm.isStopped() && !pm.isPaused();
        playButton.setText(playing ? "\u6682\u505c" : "\u64ad\u653e");
    }
}
