package InternetRadio.all.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waiting for worker-thread replies and reading list rows. */
class Screens {

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds. Each pass idles the main looper so
     * replies posted there run. It returns quietly on timeout, so callers assert afterwards.
     */
    static void await(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 250 && !holds(shown); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs main-looper work posted after the last successful look.
        ShadowLooper.idleMainLooper();
    }

    /** A worker thread may change the list while it is read: that read counts as not shown yet. */
    private static boolean holds(BooleanSupplier shown) {
        try {
            return shown.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The row view the list shows at position (headers counted). */
    static View row(ListView list, int position) {
        // A null convertView builds a fresh row on every call, independent of what the list has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text the view shows, "|"-separated. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Lays the list out tall; every text it then shows. */
    static String laidOut(ListView list) {
        // Ten thousand pixels cover every row, whereas a ListView only creates children for rows
        // on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return texts(list);
    }

    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Before an adapter is set this counts as zero rows. Header and footer rows are never
        // counted.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
