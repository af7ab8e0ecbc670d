package cn.soltetro.points;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Tells the user how many points a finished task earned ("签到成功 +5积分").
 */
public class PointsNotifier {

    public static void showPoints(Context context, String points, String taskName) {
        if (context == null) {
            return;
        }
        String text = TextUtils.isEmpty(taskName) ? "" : taskName;
        // Empty points or "0" add no suffix. With an empty task name and no points, no toast is
        // shown.
        if (!TextUtils.isEmpty(points) && !"0".equals(points)) {
            // With an empty task name, the text starts with the space before "+".
            text += " +" + points + "\u79ef\u5206";
        }
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
