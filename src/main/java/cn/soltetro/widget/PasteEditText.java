package cn.soltetro.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input box. Pasting inserts the clipboard as plain text at the cursor, so styled text from
 * elsewhere doesn't carry its spans into a chat message.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Only paste is handled here. Every other item, and a paste with no usable text, falls
		// through to the default handling.
		if (id == android.R.id.paste) {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (cm != null && cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
				ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
				CharSequence text = item.coerceToText(getContext());
				if (text != null) {
					// A selection end can be -1 when there is no cursor, so both ends are clamped
					// to 0. Ordering them lets a backward selection like (5, 2) replace 2..5.
					int start = Math.max(0, getSelectionStart());
					int end = Math.max(0, getSelectionEnd());
					// toString drops any spans, so only plain text is inserted.
					getEditableText().replace(Math.min(start, end), Math.max(start, end), text.toString());
					return true;
				}
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
