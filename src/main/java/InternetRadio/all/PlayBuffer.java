package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.utils.AppSettings;

/**
 * 播放缓冲: how many seconds of audio are buffered before playback starts (1 to 10). A longer
 * buffer stutters less on a slow network but starts later.
 */
public class PlayBuffer extends BaseSecondFragmentActivity {
	private static final int MIN_SECONDS = 1;
	private static final int MAX_SECONDS = 10;

	private TextView valueText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_buffer_main);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("播放缓冲");
		valueText = (TextView) findViewById(R.id.play_buffer_value);
		SeekBar seekBar = (SeekBar) findViewById(R.id.play_buffer_seekbar);
		// SeekBar counts from 0, so progress 0..9 maps to 1..10 seconds.
		seekBar.setMax(MAX_SECONDS - MIN_SECONDS);
		int current = AppSettings.getInstance().getPlayBuffer();
		// Stored values outside 1..10 are clamped for display, e.g. 0 shows as 1.
		if (current < MIN_SECONDS) {
			current = MIN_SECONDS;
		} else if (current > MAX_SECONDS) {
			current = MAX_SECONDS;
		}
		seekBar.setProgress(current - MIN_SECONDS);
		showValue(current);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				showValue(progress + MIN_SECONDS);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Saved only when the drag ends, not on every step.
				AppSettings.getInstance().setPlayBuffer(bar.getProgress() + MIN_SECONDS);
			}
		});
	}

	private void showValue(int seconds) {
		valueText.setText("缓冲" + seconds + "秒");
	}
}
