package cn.soltetro.utils;

import InternetRadio.all.R;

import InternetRadio.all.FollowedDjActivity;
import InternetRadio.all.MineDownLoadMoreActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.soltetro.alarm.AlarmClockEditActivity;
import cn.soltetro.alarm.AlarmSettingActivity;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;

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

	public Type type;
	private String text = "";

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public int getDrawableId() {
		// No type shows the "more" icon, which no listed type uses.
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
		// MY_ACTIVE and any type added without its own case share the active icon.
		case MY_ACTIVE:
		default:
			return R.drawable.image_mine_active;
		}
	}

	public View.OnClickListener getClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context comes from the tapped view, so the listener needs no context of its
				// own.
				open(v.getContext());
			}
		};
	}

	/** Opens the screen of this shortcut. */
	public void open(Context context) {
		// A shortcut without a type does nothing on tap.
		if (type == null) {
			return;
		}
		switch (type) {
		case STAR_ALARM:
			ActivityNavigator.openActivity(context, AlarmSettingActivity.class);
			break;
		case MY_ACTIVE:
			// The shortcut's text is passed as the web page title.
			ActivityNavigator.openWebPage(context, GetConf.getInstance().getActionPagePath(), text, "");
			break;
		case RADIO_OREDER:
			// A booking is a new alarm, which takes the station playing now.
			ActivityNavigator.openActivity(context, AlarmClockEditActivity.class);
			break;
		case FOCUS_DJ:
			ActivityNavigator.openActivity(context, FollowedDjActivity.class);
			break;
		case CHATROOM:
			// The chat room of the station playing now.
			RadioListData playing = CommUtils.getPlayingRadioList();
			// The chat room opens with null when nothing is playing or the current item is not a
			// RadioData.
			GeneralBaseData radio = playing == null ? null : playing.getCurPlayData();
			ActivityNavigator.openChatRoom(context, radio instanceof RadioData ? (RadioData) radio : null);
			break;
		case RADIO_RECORD:
			// The folder PlayManager.startRecord writes to.
			Intent intent = new Intent(context, MineDownLoadMoreActivity.class);
			intent.putExtra(MineDownLoadMoreActivity.TITLE_KEY, text);
			// Keep this path equal to the folder in PlayManager.startRecord; both are gFilePath +
			// "record/".
			intent.putExtra(MineDownLoadMoreActivity.FOLD_PATH_KEY, SolteTroApplication.gFilePath + "record/");
			ActivityNavigator.startActivity(context, intent);
			break;
		}
	}
}
