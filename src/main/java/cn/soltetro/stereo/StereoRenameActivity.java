/*
 * Collects a new speaker name, returns it to the caller in extra "name", closes the screen, and
 * sends the name to the device through StereoManager.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.ActivityNavigator;

public class StereoRenameActivity extends BaseFragmentActivity {
	
	private EditText nameEdit;
	private TextView saveButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stereo_rename_activity);
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set));
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit));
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
	
	private void initViews() {
		setTitle("修改音箱名称");
		
		nameEdit = (EditText) findViewById(R.id.stereo_rename_edit);
		saveButton = (TextView) findViewById(R.id.stereo_rename_save_confirm);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveName();
			}
		});
	}

	private void saveName() {
		if(nameEdit != null){
			// The blank check uses the trimmed text, but the untrimmed text is what gets returned
			// and sent, so "  Den " passes with its spaces kept.
			if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
				Toast.makeText(this, "请输入新的音箱名称", Toast.LENGTH_SHORT).show();
			}else{
				String name = nameEdit.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("name", name);
				// The result code is REQUEST_CODE_RENAME rather than RESULT_OK;
				// StereoSettingActivity.onActivityResult branches on requestCode only, so it still
				// reads the name. The result is set before goBack, and the name is sent to the
				// device after navigating back.
				setResult(StereoSettingActivity.REQUEST_CODE_RENAME, intent);
				ActivityNavigator.goBack(this);
				StereoManager.getInstance(this).sendDeviceName(name);
			}
		}
	}
}
