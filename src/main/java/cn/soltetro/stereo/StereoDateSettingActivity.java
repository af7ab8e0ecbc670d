/*
 * Shows the seven weekdays, Monday first, as a checklist for timed playback and returns the ticked
 * days to the caller. The starting state comes from the int array extra stereo_weeks, where 1
 * shows a tick and other values show none. The activity's weeks list is shared with WeekAdapter,
 * whose rows toggle items in place. Leaving by the back key, or by a click on title_left_img
 * reaching onClick, packs the list into an int array under the same extra with result code 11201.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @className: 定时播放设置界面
 * @classDescription:
 */
public class StereoDateSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
	private WeekAdapter adapter;
	private ListView weekList;
	private List<WeekItem> weeks = new ArrayList<WeekItem>();
	/**
	 * This order fixes the meaning of array indexes for both input and output: index 0 is Monday
	 * and index 6 is Sunday.
	 */
	private String[] dayNames = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stereo_setting_date_activity);

		// 载入星期列表
		loadWeeks();
		
		// 初始化UI
		initTitleBar();
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化UI
	 */
	private void initViews(){
		setTitle("定时播放");
		mRight2Btn.setVisibility(View.GONE);
		
		weekList = (ListView) findViewById(R.id.stereo_week_list);
		adapter = new WeekAdapter(getApplicationContext());
		// The adapter receives the same list object, so toggles made through it are what
		// buildWeekResult reads.
		adapter.setWeeks(weeks);
		weekList.setAdapter(adapter);
	}
	
	/**
	 * 载入星期列表
	 */
	private void loadWeeks() {
		// A missing extra or a short array leaves the remaining days at 0; for example {1,0,1}
		// ticks Monday and Wednesday, with Thursday through Sunday left at 0.
		int[] weekSelects = getIntent().getIntArrayExtra("stereo_weeks");
		for(int i = 0 ; i < dayNames.length ; i++){
			WeekItem item = new WeekItem();
			item.name = dayNames[i];
			if(weekSelects != null && i < weekSelects.length){
				item.selected = weekSelects[i];
			}
			weeks.add(item);
		}
	}
	
	class WeekViewHolder {
		public View layoutView;
		public TextView nameView;
		public ImageView checkView;
	}

	class WeekItem {
		public String name;
		public int selected = 0;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_img:
			saveAndClose();
			break;
		default:
			break;
		}
	}

	public class WeekAdapter extends BaseAdapter{
		private Context context;
		private List<WeekItem> weeks = new ArrayList<WeekItem>();

		public WeekAdapter(Context context) {
			this.context = context;
		}

		public void setWeeks(List<WeekItem> weeks) {
			this.weeks = weeks;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero rows.
			if(weeks == null || weeks.size() == 0){
				return 0;
			}else{
				return weeks.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the activity's list rather than the adapter's field; after setWeeks both refer
			// to the same list.
			final WeekItem weekItem = StereoDateSettingActivity.this.weeks.get(position);
			String text = weekItem == null ? "" : weekItem.name;
			if(text == null){
				text = "";
			}
			WeekViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.stereo_week_select_item, null, false);
				holder = new WeekViewHolder();
				holder.layoutView = convertView.findViewById(R.id.stereo_week_item_layout);
				holder.nameView = (TextView) convertView.findViewById(R.id.stereo_week_item_name);
				holder.checkView = (ImageView) convertView.findViewById(R.id.stereo_week_item_select);
				convertView.setTag(holder);
			}else{
				holder = (WeekViewHolder) convertView.getTag();
			}
			holder.nameView.setText(text);
			if(weekItem.selected == 1){
				holder.checkView.setVisibility(ImageView.VISIBLE);
			}else{
				holder.checkView.setVisibility(ImageView.GONE);
			}
			// A new listener is set on each bind and captures the item for this position, so a
			// recycled row toggles the day it currently shows.
			holder.layoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击切换
					weekItem.selected = weekItem.selected == 1 ? 0 : 1;
					refreshList();
				}
			});
			return convertView;
		}
	}
	
	private void refreshList(){
		adapter.setWeeks(weeks);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 保存数据并推出界面
	 */
	private void saveAndClose(){
		Intent data = new Intent();
		data.putExtra("stereo_weeks", buildWeekResult());
		
		// The result code is 11201 rather than RESULT_OK, so the caller has to check for that
		// value; the transition override after finish slides this screen out to the right.
		setResult(11201, data);
		finish();
		overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}
	
	/**
	 * 生成星期列表的数据结果
	 * @return
	 */
	private int[] buildWeekResult(){
		// The result has one entry per list item, seven here; a null item would leave its entry at
		// 0.
		int[] weekSelects = new int[weeks.size()];
		for(int i = 0 ; i < weeks.size() ; i++){
			final WeekItem weekItem = weeks.get(i);
			if(weekItem != null){
				weekSelects[i] = weekItem.selected;
			}
		}
		return weekSelects;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves instead of cancelling; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			saveAndClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
