/*
 * Fragment for a second-level screen's title bar. It inflates the bar layout, keeps its back,
 * title, comments and edit buttons, and offers setters for text, icons, visibility and click
 * handlers. onCreateView looks up the views and onActivityCreated binds the default listeners.
 * Every setter dereferences a view, so none can be called before onCreateView has run.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;

public class SecondActivityTitleFragment extends BaseFragment {
	private ImageButton backButton;
	private TextView titleView;
	private ImageButton commentsButton;
	private ImageButton editButton;
	
	/**
	 * Set by setBackClickListener. If that happens before onActivityCreated, the default back
	 * handler is never installed over the caller's listener.
	 */
	private boolean backHidden = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Passing a null parent means the layout_ attributes on the root of the inflated layout
		// are not applied.
		View view = inflater.inflate(R.layout.secondactivity_title, null);
		backButton = (ImageButton) view.findViewById(R.id.backBtn);
		titleView = (TextView) view.findViewById(R.id.titleText);
		commentsButton = (ImageButton) view.findViewById(R.id.all_comments);
		editButton = (ImageButton) view.findViewById(R.id.all_edit);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bindListeners();
	}
	
	private void bindListeners() {
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommUtils.setBackground(v, R.drawable.comm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					CommUtils.setBackground(v, R.drawable.comm_unpressed);
				}
				return false;
			}
		};

		// Unless a caller supplied its own listener first, back goes through
		// ActivityNavigator.goBack.
		if(!backHidden)
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 ActivityNavigator.goBack(getActivity());
			}
		});
	}
	
	public void showComments(){
		commentsButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Also makes the comments button visible, as setCommentsIcon does.
	 */
	public void setCommentsClickListener(View.OnClickListener listener) {
		commentsButton.setVisibility(View.VISIBLE);
		commentsButton.setOnClickListener(listener);
	}
	
	/**
	 * After onActivityCreated this replaces the default listener directly. Before it, backHidden
	 * keeps the default from being installed.
	 */
	public void setBackClickListener(View.OnClickListener listener) {
		backHidden = true;
		backButton.setOnClickListener(listener);
	}
	public void setTitleText(String text){
		titleView.setText(text);
	}
	
	public void setCommentsIcon(int ico){
		commentsButton.setVisibility(View.VISIBLE);
		CommUtils.setImage(commentsButton,ico);
	}
	public void showEdit(){
		editButton.setVisibility(View.VISIBLE);
	}
	public void hideEdit(){
		editButton.setVisibility(View.GONE);
	}
	/**
	 * Does not change visibility, so showEdit must be called to make the button appear.
	 */
	public void setEditClickListener(View.OnClickListener listener){
		editButton.setOnClickListener(listener);
	}
	/**
	 * Returns 0 until the button has been laid out.
	 */
	public int getBackButtonHeight(){
		
		return backButton.getHeight();
	}

}
