package InternetRadio.all.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import InternetRadio.all.R;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shows a confirm dialog with only its first button set, and checks that a tap on that button
 * reaches the callback and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialogTest {

    @Test
    public void showsItsTextsAndTheFirstButtonAnswersAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous callback record the view it was given, since a
        // captured local must be effectively final.
        final View[] clicked = new View[1];
        // Every label but the first is null and the last flag is false; the asserts below expect
        // the second button and the check box to be gone.
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "确定退出吗？", "确定", null, null, null,
                new ConfirmDialog.ClickCallback() {
                    @Override
                    public void onClick2(View v) {
                        clicked[0] = v;
                    }
                }, null, null, null, false);
        dialog.show();

        assertEquals(0x7f0b0225, R.id.dialog_show_tittle);
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_show_tittle)).getText().toString());
        assertEquals("确定退出吗？", ((TextView) dialog.findViewById(R.id.dialog_show_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_show_button2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_show_check).getVisibility());

        Button first = (Button) dialog.findViewById(R.id.dialog_show_button1);
        assertEquals("确定", first.getText().toString());
        first.performClick();
        // The looper is idled so that any dismissal posted by the click has run before isShowing
        // is read.
        ShadowLooper.idleMainLooper();
        // Identity is compared: the callback must receive the tapped button itself.
        assertTrue(clicked[0] == first);
        assertFalse(dialog.isShowing());
    }
}
