/*
 * Play-screen guide overlay that always inflates its layout, dims the background and consumes
 * touches; it never consults the stored flag and has no opt-out checkbox, so only the dismiss
 * label hides it.
 */
package cn.soltetro.stereo.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class Guide_Play_Box extends Guide_Box {

	public Guide_Play_Box(Context context, AttributeSet set) {
		super(context, set);
		initPlayBox();
	}

	private void initPlayBox() {
		LayoutInflater.from(context).inflate(R.layout.layout_box_gudie_play, this);
		bindGoneView();
		setDimBackground();
		setClickable(true);
	}

	@Override
	public String getKey() {
		return "playBoxGuide";
	}

	@Override
	public String getGoneText() {
		return "我来试试";
	}

}
