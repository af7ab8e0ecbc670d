package InternetRadio.all;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.openscreen.StartActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the app from its launcher under Robolectric with the stand-in
 * server up, lets the splash pass, prints the main screen's text and saves its screenshot as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.server();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class).setup();
        // The splash starts the main screen after 4 s of main-looper time (see StartTest). Idling
        // less leaves no started intent.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent main = shadowOf(app).getNextStartedActivity();
        // Under Robolectric a started intent is only recorded, so the main screen is built from it
        // here.
        SolteTroMainActivity activity = Robolectric.buildActivity(SolteTroMainActivity.class, main).setup().get();
        View screen = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        // The main screen's stations have come from the server.
        StandIns.await(() -> {
            // The text is cleared on each try, so the printed text is from the passing round only.
            text.setLength(0);
            collectText(screen, text);
            return text.indexOf("城市之声") >= 0;
        });
        System.out.println("Main screen:" + text);
        // setup() has laid the decor view out. A zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must exist or the stream fails to open.
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void collectText(View view, StringBuilder text) {
        // A hidden view's whole subtree is skipped, so only text on screen is collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
