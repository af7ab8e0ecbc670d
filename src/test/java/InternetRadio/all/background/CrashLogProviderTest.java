package InternetRadio.all.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import InternetRadio.all.SolteTroProvider;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLogProviderTest {

    /** The registered provider answers its authority with the crash entries stored, time stamped. */
    @Test
    public void theProviderReturnsWhatWasStored() {
        Uri uri = Uri.parse("content://InternetRadio.all.SolteTroProvider/ExcInfo");
        // A first query through the resolver starts the registered provider before the static
        // insertEntry writes.
        RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null).close();
        SolteTroProvider.insertEntry("NullPointerException", "at PlayManager.play");
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        // Earlier entries may exist, so the newest row is read last.
        assertTrue(cursor.moveToLast());
        assertEquals("NullPointerException", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals("at PlayManager.play", cursor.getString(cursor.getColumnIndex("content")));
        // The time has the shape yyyy-MM-dd HH:mm:ss, for example 2000-01-31 08:05:09.
        assertTrue(cursor.getString(cursor.getColumnIndex("time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        cursor.close();
    }
}
