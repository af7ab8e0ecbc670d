// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable). The served library needs
// its native decoder, which can't load on this host, so this stand-in is built on
// BitmapDrawable (first frame, from BitmapFactory) and android.graphics.Movie (the animation, when
// the platform can decode it). Like the library, a file that is no GIF gives an IOException.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private static final long FRAME_DELAY_MS = 16;

    private Movie movie;
    private boolean running = false;
    private long startTime = 0;
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(File file) throws IOException {
        this(readAll(new FileInputStream(file)));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    public GifDrawable(InputStream stream) throws IOException {
        this(readAll(stream));
    }

    public GifDrawable(Resources res, int id) throws IOException {
        this(readAll(res.openRawResource(id)));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        super((Resources) null, firstFrame(bytes));
        try {
            Movie m = Movie.decodeByteArray(bytes, 0, bytes.length);
            if (m != null && m.duration() > 0 && m.width() > 0 && m.height() > 0) {
                movie = m;
            }
        } catch (Throwable e) {
            movie = null; // no Movie decoding here: the first frame stays
        }
        start();
    }

    private static Bitmap firstFrame(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("not a GIF");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("GIF cannot be decoded");
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null) {
            super.draw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // Once stopped, this stub shows frame 0, while the library keeps the frame it stopped on.
        int time = running ? (int) ((now - startTime) % movie.duration()) : 0;
        movie.setTime(time);
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / (float) movie.width(), getBounds().height() / (float) movie.height());
        movie.draw(canvas, 0, 0, getPaint());
        canvas.restoreToCount(save);
        if (running) {
            // Redraws every 16 ms and loops forever, where the library follows the GIF's frame
            // delays and loop count.
            scheduleSelf(nextFrame, now + FRAME_DELAY_MS);
        }
    }

    @Override
    public void start() {
        running = true;
        // Restarts from the first frame, while the library's start() resumes.
        startTime = 0;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Animation length in ms; 0 when only the first frame is shown. */
    public int getDuration() {
        return movie == null ? 0 : movie.duration();
    }

    public void recycle() {
        stop();
        if (getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
    }

    public boolean isRecycled() {
        return getBitmap() == null || getBitmap().isRecycled();
    }
}
