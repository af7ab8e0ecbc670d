package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下载中: a page of its own holding the downloads in progress (DownLondFragment_Child2 without a
 * PageCallback). The fragment reports selection and list changes here; the title button switches
 * edit mode and the edit bar deletes the marked tasks.
 */
public class MineDownLoadActivity extends BaseSecondFragmentActivity {
	private DownLondFragment_Child2 fragment;
	private RelativeLayout editBar;
	private CheckBox selectCheck;
	private TextView selectCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("正在下载");
		editBar = (RelativeLayout) findViewById(R.id.edit_bar);
		selectCheck = (CheckBox) findViewById(R.id.select_check);
		selectCount = (TextView) findViewById(R.id.select_count);
		Button deleteButton = (Button) findViewById(R.id.delete_btn);
		Button cancelButton = (Button) findViewById(R.id.cancel_btn);

		// Created without a PageCallback; it reports selection and list changes to the on* methods
		// below.
		fragment = new DownLondFragment_Child2();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.downloadLayout, fragment);
		ft.commit();

		setEditBtnImage(R.drawable.title_delete_btn);
		setEditBtnClickListenser(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggleEditMode returns the new mode, which decides whether the edit bar shows.
				showEditBar(fragment.toggleEditMode());
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.confirmDelete();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.setEditMode(false);
				showEditBar(false);
			}
		});
		selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking deselects only when everything was selected, so the uncheck sent by
				// onSelectAllChanged after one item is cleared keeps the other marks.
				if (isChecked) {
					fragment.setAllSelected(true);
				} else if (fragment.isAllSelected()) {
					fragment.setAllSelected(false);
				}
			}
		});
	}

	private void showEditBar(boolean show) {
		editBar.setVisibility(show ? View.VISIBLE : View.GONE);
		setEditBtnImage(show ? R.drawable.title_delete_btn_ok : R.drawable.title_delete_btn);
		if (!show) {
			// Resets the bar for the next edit session; setChecked(false) also reaches the check
			// listener.
			selectCheck.setChecked(false);
			selectCount.setText("已选0");
		}
	}

	public void onSelectAllChanged(boolean allSelected) {
		// Also fires the check listener; see its rule on unchecking.
		selectCheck.setChecked(allSelected);
	}

	public void onSelectionCountChanged(int count) {
		selectCount.setText("已选" + count);
	}

	public void onDeleteDone() {
		// After deleting, edit mode ends and the bar resets.
		fragment.setEditMode(false);
		showEditBar(false);
	}

	/** A task finished or the list changed: nothing to edit any more leaves edit mode. */
	public void onDownloadDataChanged() {
		// Edit mode ends only when the last task is gone.
		if (fragment.isEditMode() && !fragment.hasData()) {
			fragment.setEditMode(false);
			showEditBar(false);
		}
	}
}
