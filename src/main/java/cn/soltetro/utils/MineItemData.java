package cn.soltetro.utils;

import InternetRadio.all.R;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.soltetro.alarm.AlarmSettingActivity;

import java.io.Serializable;

/**
 * One shortcut of the mine page ("我的"): its kind, the text shown, its icon and what a tap opens.
 * The user's order of the shortcuts is saved by MineItemManager, so only type and text are kept.
 */
public class MineItemData implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Type {
		RADIO_OREDER, FOCUS_DJ, CHATROOM, RADIO_RECORD, STAR_ALARM, MY_ACTIVE
	}

	public static final String ACTION_RADIO_ORDER = "InternetRadio.all.action.RADIO_ORDER";
	public static final String ACTION_FOCUS_DJ = "InternetRadio.all.action.FOCUS_DJ";
	public static final String ACTION_CHATROOM = "InternetRadio.all.action.CHATROOM";
	public static final String ACTION_RADIO_RECORD = "InternetRadio.all.action.RADIO_RECORD";

	public Type type;
	private String text = "";

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public int getDrawableId() {
		if (type == null) {
			return R.drawable.image_mine_more;
		}
		switch (type) {
		case RADIO_OREDER:
			return R.drawable.image_mine_orderradio;
		case FOCUS_DJ:
			return R.drawable.image_mine_dj;
		case CHATROOM:
			return R.drawable.image_mine_chatroom;
		case RADIO_RECORD:
			return R.drawable.image_mine_record;
		case STAR_ALARM:
			return R.drawable.image_mine_alarm;
		case MY_ACTIVE:
		default:
			return R.drawable.image_mine_active;
		}
	}

	public View.OnClickListener getClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(v.getContext());
			}
		};
	}

	/** Opens the screen of this shortcut. */
	public void open(Context context) {
		if (type == null) {
			return;
		}
		switch (type) {
		case STAR_ALARM:
			ActivityNavigator.openActivity(context, AlarmSettingActivity.class);
			break;
		case MY_ACTIVE:
			ActivityNavigator.openWebPage(context, GetConf.getInstance().getActionPagePath(), text, "");
			break;
		case RADIO_OREDER:
			openAction(context, ACTION_RADIO_ORDER);
			break;
		case FOCUS_DJ:
			openAction(context, ACTION_FOCUS_DJ);
			break;
		case CHATROOM:
			openAction(context, ACTION_CHATROOM);
			break;
		case RADIO_RECORD:
			openAction(context, ACTION_RADIO_RECORD);
			break;
		}
	}

	private void openAction(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, "该功能暂未开放", Toast.LENGTH_SHORT).show();
			return;
		}
		ActivityNavigator.startActivity(context, intent);
	}
}
