package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.soltetro.protocol.UpUserPreferencePageData;
import cn.soltetro.protocol.UserPreferencePage;

import java.util.HashSet;
import java.util.Set;

/**
 * 收听偏好: the kinds of programmes the user likes (a multiple-choice list), which shape the home
 * lists. The choice is kept locally and sent to the server ("userPreference", pfr = the chosen
 * names joined by ",").
 */
public class PreferenceActivity extends BaseSecondFragmentActivity {
	private static final String PREFS = "listen_preference";
	private static final String KEY = "pfr";

	private ListView listView;
	private String[] names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("收听偏好");
		names = getResources().getStringArray(R.array.listen_preferences);
		listView = (ListView) findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// With nothing saved yet, an empty set stands in and every row starts unchecked.
		Set<String> saved = getSharedPreferences(PREFS, MODE_PRIVATE).getStringSet(KEY, new HashSet<String>());
		for (int i = 0; i < names.length; i++) {
			// Rows are matched by name, so a saved name no longer in R.array.listen_preferences is
			// not shown.
			listView.setItemChecked(i, saved.contains(names[i]));
		}
		Button save = (Button) findViewById(R.id.preference_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});
	}

	private void save() {
		Set<String> chosen = new HashSet<String>();
		// Holds the same names as chosen, in list order and joined by commas. Checked rows A and C
		// give "A,C"; nothing checked gives an empty string.
		StringBuilder pfr = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (listView.isItemChecked(i)) {
				chosen.add(names[i]);
				if (pfr.length() > 0) {
					pfr.append(',');
				}
				pfr.append(names[i]);
			}
		}
		SharedPreferences.Editor e = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
		e.putStringSet(KEY, chosen);
		// commit writes synchronously, so the choice is stored before finish() closes the screen.
		e.commit();
		UpUserPreferencePageData data = new UpUserPreferencePageData();
		data.pfr = pfr.toString();
		// No handler is passed, so nothing here reacts to the server's reply.
		UserPreferencePage page = new UserPreferencePage(data, null, null);
		page.setShowWaitDialogState(false);
		page.refresh(data);
	}
}
