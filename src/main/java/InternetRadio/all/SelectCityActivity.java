package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soltetro.utils.LocationPrefs;

/**
 * 我的城市 (设置 → 我的城市): the user picks a city; it is kept in LocationPrefs and the settings
 * row shows it.
 */
public class SelectCityActivity extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("我的城市");
		// final so the click listener can read it.
		final String[] cities = getResources().getStringArray(R.array.setting_cities);
		ListView list = (ListView) findViewById(R.id.citylistview);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same array the adapter shows, so the tapped row's text is
				// saved. Backing out instead keeps the old city.
				LocationPrefs.saveCity(SelectCityActivity.this, cities[position]);
				finish();
			}
		});
	}
}
