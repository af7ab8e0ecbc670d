package cn.soltetro.widget;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SharedPrefs;

import java.util.Calendar;

/**
 * 定时停止播放对话框：关闭定时、若干分钟后停止或指定时刻停止
 */
public class AlarmDialog {

    /** Told about a chosen stop time (onTimeSet) and about the timer being turned off. */
    public interface SleepTimerListener extends TimePickerDialog.OnTimeSetListener {
        void onSleepTimerExit(boolean exit);
    }

    /**
     * Menu rows: 0 turns the timer off, 1 to 4 use these minutes (MINUTES[which - 1]), and the
     * last opens a time picker.
     */
    private static final int[] MINUTES = {15, 30, 60, 90};
    private final Context context;
    private final SleepTimerListener listener;
    private AlertDialog dialog = null;

    public AlarmDialog(Context context) {
        // Without a listener, PlayManager is set directly.
        this(context, null);
    }

    public AlarmDialog(Context context, SleepTimerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        showDialog();
    }

    public void showDialog() {
        // Two rows more than MINUTES: "off" and "custom time".
        String[] items = new String[MINUTES.length + 2];
        items[0] = "\u5173\u95ed\u5b9a\u65f6";
        for (int i = 0; i < MINUTES.length; i++) {
            items[i + 1] = MINUTES[i] + "\u5206\u949f\u540e\u505c\u6b62\u64ad\u653e";
        }
        items[items.length - 1] = "\u81ea\u5b9a\u4e49\u505c\u6b62\u65f6\u95f4";
        dialog = new AlertDialog.Builder(context)
                .setTitle("\u5b9a\u65f6\u505c\u6b62\u64ad\u653e")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onItem(which);
                    }
                })
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onItem(int which) {
        // The play page shows the count-down (messages 104) while "stopSeconds" is set.
        SharedPrefs.putString(context, "stopSeconds", which == 0 ? "" : "1");
        if (which == 0) {
            // -1, -1 clears the sleep time.
            PlayManager.getInstance().setSleepTime(-1, -1);
            if (listener != null) {
                listener.onSleepTimerExit(true);
            }
            Toast.makeText(context, "\u5b9a\u65f6\u5df2\u5173\u95ed", Toast.LENGTH_SHORT).show();
        } else if (which <= MINUTES.length) {
            Calendar at = Calendar.getInstance();
            // Only hour and minute are passed on, so the day is dropped: 15 minutes after 23:50
            // becomes 00:05.
            at.add(Calendar.MINUTE, MINUTES[which - 1]);
            setTime(null, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        } else {
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    setTime(view, hourOfDay, minute);
                }
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        }
    }

    private void setTime(TimePicker view, int hour, int minute) {
        if (listener != null) {
            // onTimeSet takes a TimePicker; the preset rows have none, so a new one is made.
            TimePicker picker = view != null ? view : new TimePicker(context);
            listener.onTimeSet(picker, hour, minute);
        } else {
            // With no listener, the stop time is set here and shown in a toast.
            PlayManager.getInstance().setSleepTime(hour, minute);
            Toast.makeText(context, String.format("\u5c06\u4e8e%02d:%02d\u505c\u6b62\u64ad\u653e", hour, minute),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
