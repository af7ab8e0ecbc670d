package cn.soltetro.adapter;

import InternetRadio.all.ChatActivity;
import InternetRadio.all.R;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.bx;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Messages of one chat room, oldest first: own messages on the right (row_sent_message), others
 * on the left (row_received_message), each with the sender's head, name and time. A message
 * carrying a radio (attributes RadioID/RadioName/RadioLogo/RadioURL) shows the radio and plays it
 * on tap. A tap on a head opens the chat room's user popup.
 */
public class ChatMessageAdapter extends BaseAdapter {
	private static final int TYPE_RECEIVED = 0;
	private static final int TYPE_SENT = 1;
	/** A time line is shown when two messages are more than 5 minutes apart. */
	private static final long TIME_GAP = 5 * 60 * 1000;

	private ChatActivity activity;
	private LayoutInflater inflater;
	private final String chatRoomId;
	private EMConversation conversation;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	public ChatMessageAdapter(ChatActivity activity, String chatRoomId, EMConversation conversation) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.chatRoomId = chatRoomId;
		this.conversation = conversation;
		refreshMessages();
	}

	/**
	 * The conversation's messages are copied, so rows stay fixed until the next
	 * notifyDataSetChanged.
	 */
	private void refreshMessages() {
		messages.clear();
		if (conversation != null) {
			List<EMMessage> all = conversation.getAllMessages();
			if (all != null) {
				messages.addAll(all);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		refreshMessages();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With two view types, a recycled row always has its direction's layout; getView reuses
	 * convertView without checking.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).direct == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EMMessage message = messages.get(position);
		boolean sent = getItemViewType(position) == TYPE_SENT;
		View view = convertView != null ? convertView
				: inflater.inflate(sent ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
		ImageView headView = (ImageView) view.findViewById(R.id.iv_userhead);
		TextView nameView = (TextView) view.findViewById(R.id.itemName);
		TextView contentView = (TextView) view.findViewById(R.id.item_content);
		TextView timeView = (TextView) view.findViewById(R.id.item_time);

		String head = attr(message, ChatActivity.ATTR_USER_HEAD);
		String name = attr(message, ChatActivity.ATTR_USERNAME);
		CommUtils.loadImage(headView, head, 2);
		// The sender id is shown when the message carries no name.
		nameView.setText(TextUtils.isEmpty(name) ? message.getFrom() : name);

		long time = message.getMsgTime();
		// A time shows on the first row and after a gap of over 5 minutes. Messages at 10:00 and
		// 10:06 both show a time; 10:00 and 10:04 show only the first.
		boolean showTime = position == 0 || Math.abs(time - messages.get(position - 1).getMsgTime()) > TIME_GAP;
		timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
		timeView.setText(timeFormat.format(new Date(time)));

		final String radioId = attr(message, ChatActivity.ATTR_RADIO_ID);
		// A message with a radio id shows the share text instead of its body.
		if (!TextUtils.isEmpty(radioId)) {
			final String radioName = attr(message, ChatActivity.ATTR_RADIO_NAME);
			contentView.setText("分享了电台：" + radioName + "（点击收听）");
			contentView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The radio is built at tap time from the message attributes.
					RadioData radio = new RadioData();
					radio.type = 2;
					radio.id = radioId;
					radio.name = radioName;
					radio.url = attr(message, ChatActivity.ATTR_RADIO_URL);
					radio.logo = attr(message, ChatActivity.ATTR_RADIO_LOGO);
					radio.onClick(v);
				}
			});
		} else {
			String text = "";
			// Non-text bodies show as empty text.
			if (message.getBody() instanceof TextMessageBody) {
				text = ((TextMessageBody) message.getBody()).getMessage();
			}
			contentView.setText(bx.getExpressionText(inflater.getContext(), text));
			// Cleared because a recycled view may still carry a radio listener.
			contentView.setOnClickListener(null);
		}
		// Set on every bind, so a recycled head opens this row's message.
		headView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// activity is null after release, and taps then do nothing.
				if (activity != null) {
					activity.showUserPopup(message);
				}
			}
		});
		return view;
	}

	/**
	 * A missing attribute or failed read gives "", so callers test with TextUtils.isEmpty.
	 */
	private static String attr(EMMessage message, String key) {
		try {
			String v = message.getStringAttribute(key);
			return v == null ? "" : v;
		} catch (EaseMobException e) {
			return "";
		}
	}

	/** Id of the chat room shown. */
	public String getChatRoomId() {
		return chatRoomId;
	}

	/** Drops the list; the adapter shows nothing until notifyDataSetChanged reloads it. */
	public void clear() {
		// Calls the super method, since the override would reload the messages at once.
		messages.clear();
		super.notifyDataSetChanged();
	}

	/** Lets go of the activity and the conversation when the chat room closes. */
	public void release() {
		// After this, notifyDataSetChanged loads an empty list and head taps do nothing.
		conversation = null;
		activity = null;
	}
}
