/*
 * Builds a full-screen popup that slides in over an activity and lets the user switch playback
 * between the phone and a speaker, or open the stereo main screen. createPopup must run before
 * showAt. It builds the animations, inflated views and PopupWindow once each and reuses them on
 * later calls. The animating flag is set by both animation listeners, and showAt and dismissPopup
 * refuse to act while it is true. Clicks go through onClick to the StereoManager singleton, then
 * refresh the label and close the popup.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soltetro.utils.ActivityNavigator;

public class StereoHelper implements View.OnClickListener {

	private Activity activity;
	private PopupWindow popupWindow;
	private View popupView;
	private View mainView;
	private View selectView;
	private View centerView;
	private TextView textView;

	private AnimationSet showAnimation;

	private AnimationSet hideAnimation;
	/**
	 * True from the start to the end of either animation, which keeps a show or dismiss from
	 * cutting into a running slide.
	 */
	private boolean animating;

	public StereoHelper(Activity activity) {
		this.activity = activity;
	}

	public StereoHelper createPopup() {

		// With no live activity nothing is built, so popupWindow stays null and a later showAt
		// returns false.
		if (activity == null || activity.isFinishing()) {
			return this;
		}

		// Each piece below is created only when still null, so repeated createPopup calls are
		// cheap and share one window.
		if (showAnimation == null) {
			showAnimation = new AnimationSet(true);
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.stereo_control_up_in);
			showAnimation.addAnimation(animation);
			showAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					animating = false;
				}
			});
		}

		if (hideAnimation == null) {
			hideAnimation = new AnimationSet(true);
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.stereo_control_down_out);
			hideAnimation.addAnimation(animation);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The window is closed only once the slide-out has finished, so the animation
					// can play out in full before the popup disappears.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					animating = false;
				}
			});
		}
		
		if (popupView == null) {
			popupView = LayoutInflater.from(activity).inflate( R.layout.stereo_concrol_pop, null);
			mainView = popupView.findViewById(R.id.sereo_concrol_main);
			selectView = popupView.findViewById(R.id.sereo_concrol_select);
			centerView = popupView.findViewById(R.id.sereo_concrol_center);
			textView = (TextView)popupView.findViewById(R.id.sereo_concrol_select_text);
			selectView.setOnClickListener(this);
			centerView.setOnClickListener(this);
			popupView.setOnClickListener(this);
			// Sets the label at once so it matches the current mode the first time the popup is
			// shown.
			updateText();
		}

		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		return this;
	}
	
	
	public boolean showAt(View view) {
		// Returns false, and shows nothing, when createPopup has not built the window, it is
		// already up, or an animation is running.
		if (activity == null || activity.isFinishing() || view == null || popupWindow == null || popupWindow.isShowing() || animating) {
			return false;
		}
		popupWindow.showAtLocation(view, Gravity.LEFT, 0, 0);
		if (mainView != null) {
			mainView.startAnimation(showAnimation);
		}
		// The label is refreshed on every show because the playback mode may have changed since
		// the popup was last open.
		updateText();
		return true;
	}
	
	
	public boolean isPopupShowing() {
		return (popupWindow != null && popupWindow.isShowing()) ? true : false;
	}

	
	public void dismissPopup() {
		if (activity == null || activity.isFinishing() || animating) {
			return;
		}
		// Closes at once with no slide-out, and requires createPopup to have run because
		// popupWindow is used without a null check.
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sereo_concrol_pop_main:
			dismissPopup();
			break;
		case R.id.sereo_concrol_select:
			// Marks playback active, then switches the output between phone and speaker, relabels
			// the button for the new mode and closes the popup.
			StereoManager.getInstance(v.getContext()).setPlaying(true);
			StereoManager.getInstance(v.getContext()).togglePlayback();
			updateText();
			dismissPopup();
			break;
		case R.id.sereo_concrol_center:
			// Marks playback inactive before opening the stereo main screen.
			StereoManager.getInstance(v.getContext()).setPlaying(false);
			ActivityNavigator.openActivity(v.getContext(), StereoMain.class);
			dismissPopup();
			break;
		default:
			break;
		}
	}
	
	
	public void updateText() {
		if (textView != null) {
			// The label offers the other target: in speaker mode it offers phone playback,
			// otherwise it offers speaker playback.
			if (StereoManager.getInstance(activity.getApplicationContext()).isStereoMode()) {
				textView.setText("使用手机播放");
			} else {
				textView.setText("使用音箱播放");
			}
		}
	}
}
