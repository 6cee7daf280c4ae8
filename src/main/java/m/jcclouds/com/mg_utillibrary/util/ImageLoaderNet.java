/*
 * Loads an image on one of three worker threads and applies it on the main thread. The path is
 * read from the view's tag when loadImage is called. After decoding, the bitmap is set only if the
 * tag still equals that path, so a view reused for another image is not overwritten by a late
 * result.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the image named by an ImageView's tag (a local path or an http(s) URL) off the main
 * thread. The bitmap is set only if the tag still names the same image.
 */
public class ImageLoaderNet {
    /**
     * Created on the first getInstance call.
     */
    private static ImageLoaderNet instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoaderNet getInstance() {
        if (instance == null) {
            instance = new ImageLoaderNet();
        }
        return instance;
    }

    public void loadImage(ImageView iv) {
        loadImage(iv, 0);
    }

    /**
     * maxBytes above 0 downsamples the image so width * height * 4 stays within it.
     */
    public void loadImage(final ImageView iv, final int maxBytes) {
        final String path = (String) iv.getTag();
        // An empty tag clears the image at once without starting a load.
        if (path.isEmpty()) {
            iv.setImageDrawable(null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, maxBytes);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(iv.getTag())) {
                            // A null bitmap from a failed decode clears the image.
                            iv.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int maxBytes) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxBytes > 0) {
                // The first pass reads only the dimensions, and the real decode opens the source
                // again, so a URL is fetched twice.
                options.inJustDecodeBounds = true;
                read(path, options);
                int sample = 1;
                // Halves each side until the ARGB size fits: 4000 x 3000 with maxBytes 4,000,000
                // tries 48,000,000, then 12,000,000, then 3,000,000 at sample 4.
                while ((long) (options.outWidth / sample) * (options.outHeight / sample) * 4 > maxBytes) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            return read(path, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap read(String path, BitmapFactory.Options options) throws IOException {
        // The "http" prefix also matches https; anything else is opened as a local file.
        InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
