/*
 * Shows one text field filled from the "name" extra and, on save, returns the typed name with
 * RESULT_OK. A name that is empty after trimming gets a toast and the screen stays open.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SenceChangeName extends BaseSecondFragmentActivity {
	EditText nameInput;
	Button saveButton;
	String originalName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sence_changename);
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set)); 
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit)); 
		initTitleBar();
		setTitleLeftShow();
		setTitle("修改场景名称");
		nameInput = (EditText)findViewById(R.id.name_putin);
		saveButton = (Button)findViewById(R.id.sence_name_save);
		originalName = getIntent().getStringExtra("name");
		if(!TextUtils.isEmpty(originalName)){
			nameInput.setText(originalName);
		}
		saveButton.setOnClickListener(new View.OnClickListener( ) {
			@Override
			public void onClick(View v) {
				// Trimming is used only for the check; the text is returned untrimmed, so " a "
				// comes back as " a ".
				if(!TextUtils.isEmpty(nameInput.getText().toString().trim())){
					Intent intent = new Intent();
					intent.putExtra("name",nameInput.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(SenceChangeName.this, "请输入有效名称", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
