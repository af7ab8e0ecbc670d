package cn.soltetro.stereo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown over the play-content editor for a station tile: the station's name as title and its
 * programme schedule (name, start-end). The title row closes it again (EditPlayActivity.hideRadioList).
 */
public class RadioListFragment extends Fragment {

	private TextView titleView;
	private ListView listView;
	private String titleText = "";
	private final List<ProgramData> programs = new ArrayList<ProgramData>();
	private ProgramAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// A clickable root consumes taps, so touches on the overlay do not reach the editor
		// underneath.
		root.setClickable(true);

		titleView = new TextView(inflater.getContext());
		// Converts 12dp to pixels; for example, a density of 3.0 gives 36 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, inflater.getContext().getResources().getDisplayMetrics());
		titleView.setPadding(pad, pad, pad, pad);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		// A title set before the view existed is applied here.
		titleView.setText(titleText);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an EditPlayActivity host is asked to close the list; with any other host,
				// or when detached, nothing happens.
				if (getActivity() instanceof EditPlayActivity) {
					((EditPlayActivity) getActivity()).hideRadioList();
				}
			}
		});
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		listView = new ListView(inflater.getContext());
		adapter = new ProgramAdapter();
		listView.setAdapter(adapter);
		// Height 0 with weight 1 lets the list take all the space left below the title.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	public void setTitleText(String title) {
		// A null title becomes empty; the view is updated only once it exists.
		titleText = title == null ? "" : title;
		if (titleView != null) {
			titleView.setText(titleText);
		}
	}

	public void setRadioData(RadioData radio) {
		// The old schedule is dropped even when radio or its programme list is null, which leaves
		// the list empty.
		programs.clear();
		if (radio != null && radio.programList != null) {
			// Entries go into this fragment's own list, so later additions to radio.programList do
			// not show until this is called again.
			programs.addAll(radio.programList);
		}
		// The adapter is null before onCreateView; data set earlier shows once the view is built.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class ProgramAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return programs.size();
		}

		@Override
		public Object getItem(int position) {
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused; only new ones are inflated from the two-line platform
				// layout.
				convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			ProgramData program = programs.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(program.name);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(program.start_time + "-" + program.end_time);
			return convertView;
		}
	}
}
