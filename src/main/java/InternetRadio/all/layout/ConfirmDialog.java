/*
 * Shows a modal confirmation with a title, a message, up to three buttons and an optional
 * checkbox. The constructor only stores the values. onCreate, which Dialog runs the first time the
 * dialog is shown or created, inflates the layout and applies them. Each button that has text gets
 * a listener that runs its callback and then dismisses the dialog. The second and third buttons
 * are removed together with their dividers when their text is empty. A null checked value hides
 * the checkbox; otherwise every change is forwarded to the checked callback.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
    TextView titleView;
    TextView messageView;
    Button firstButton;
    Button secondButton;
    Button thirdButton;
    View firstDivider;
    View secondDivider;
    CheckBox checkBox;
    String title;
    String message;
    String firstText;
    String secondText;
    String thirdText;
    /**
     * Null hides the checkbox; true or false sets its starting state.
     */
    Boolean checked;
    ClickCallback firstCallback;
    ClickCallback secondCallback;
    ClickCallback thirdCallback;
    CheckedCallback checkCallback;
    /**
     * When true, onCreate sets the message text to 15sp; otherwise the layout's size is kept.
     */
    Boolean largeText;

    /**
     * Only copies the arguments into fields; no view exists yet, so all view work waits for
     * onCreate.
     */
    public ConfirmDialog(Context context, String title, String message, String firstText,
                         String secondText, String thirdText, Boolean checked,
                         ClickCallback firstCallback, ClickCallback secondCallback,
                         ClickCallback thirdCallback,
                         final CheckedCallback checkCallback, Boolean largeText) {
        super(context, R.style._dialog_bg);
        this.title = title;
        this.message = message;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.checked = checked;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        this.thirdCallback = thirdCallback;
        this.checkCallback = checkCallback;
        this.largeText = largeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views inside this content.
        setContentView(R.layout.dialog_show);
        titleView = (TextView) findViewById(R.id.dialog_show_tittle);
        messageView = (TextView) findViewById(R.id.dialog_show_text);
        firstButton = (Button) findViewById(R.id.dialog_show_button1);
        secondButton = (Button) findViewById(R.id.dialog_show_button2);
        thirdButton = (Button) findViewById(R.id.dialog_show_button3);
        firstDivider = findViewById(R.id.dialog_show_line1);
        secondDivider = findViewById(R.id.dialog_show_line2);
        checkBox = (CheckBox) findViewById(R.id.dialog_show_check);
        // An empty or null title or message leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // With empty first text the button stays visible with the layout's text but has no
        // listener, so tapping it neither runs a callback nor dismisses.
        if (!TextUtils.isEmpty(firstText)) {
            firstButton.setText(firstText);
            firstButton.setOnClickListener(firstClickListener);
        }
        if (!TextUtils.isEmpty(secondText)) {
            secondButton.setText(secondText);
            secondButton.setOnClickListener(secondClickListener);
        } else {
            // Hides the divider that is paired with the second button, so no stray separator
            // remains.
            secondButton.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(thirdText)) {
            thirdButton.setText(thirdText);
            thirdButton.setOnClickListener(thirdClickListener);
        } else {
            // Same rule for the third button and its divider.
            thirdButton.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
        }
        if (checked == null) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setChecked(checked);
            // The listener is attached after setChecked, so applying the starting state does not
            // fire checkCallback; only later user changes do.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkCallback.onChecked(isChecked);
                }
            });
        }
        if (largeText) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    /**
     * The first callback is optional: with null it only dismisses. The callback runs before
     * dismiss, so it still sees the dialog showing.
     */
    private View.OnClickListener firstClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (firstCallback != null) {
                firstCallback.onClick2(v);
            }
            dismiss();
        }
    };

    /**
     * Attached only when secondText is non-empty; runs the callback, then closes the dialog.
     */
    private View.OnClickListener secondClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            secondCallback.onClick2(v);
            dismiss();
        }
    };

    private View.OnClickListener thirdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            thirdCallback.onClick2(v);
            dismiss();
        }
    };

    /**
     * Receives the new checkbox state each time the user toggles it.
     */
    public interface CheckedCallback {
        void onChecked(Boolean isChecked);
    }

    /**
     * Receives the clicked button view before the dialog is dismissed.
     */
    public interface ClickCallback {
        void onClick2(View v);
    }
}
