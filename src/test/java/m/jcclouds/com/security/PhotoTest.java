/*
 * Fills the media store with images and checks the picker grid: a camera cell first, then only the
 * images that pass its filter. Tapping the camera starts a capture into a file shared through the
 * app's FileProvider and returns that file's path. Tapping an image returns its path and finishes.
 * An empty cursor from a replaced media provider must still be closed.
 */
package m.jcclouds.com.security;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

import m.jcclouds.com.security.activity.PhotoActivity;

import static android.os.Environment.DIRECTORY_PICTURES;
import static android.provider.MediaStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppTest {
    @Test
    public void gridOffersCameraAndImages() throws Exception {
        // kept: a, e; dropped: in download/, not .jpg/.png (case counts), no file
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        for (String n : new String[]{"a.jpg", "b.jpg", "d.JPG", "e.png", "gone.jpg"}) {
            ContentValues v = new ContentValues();
            v.put(Media.DISPLAY_NAME, n);
            // Only b goes under a download folder, one of the cases the grid must drop.
            v.put(Media.RELATIVE_PATH, n.startsWith("b") ? "Pictures/download/" : "Pictures/");
            cr.insert(Media.EXTERNAL_CONTENT_URI, v);
        }
        Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            File f = new File(c.getString(c.getColumnIndex(Media.DATA)));
            f.getParentFile().mkdirs();
            // A file is created at each row's data path except "gone", whose row then points at a
            // missing file.
            if (!f.getName().startsWith("gone")) f.createNewFile();
        }
        PhotoActivity p = launch(PhotoActivity.class);
        RecyclerView grid = (RecyclerView) p.findViewById(R.id.rcy);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Three cells: the camera cell plus a.jpg and e.png.
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 0).performClick();
        Intent cam = shadowOf(p).getNextStartedActivity();
        assertEquals(ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(EXTRA_OUTPUT);
        // Stripping the generated file name leaves the provider authority and the pictures path.
        assertEquals("content://m.jcclouds.com.security.fileprovider/pictures/", out.toString().replace(out.getLastPathSegment(), ""));
        // RESULT_OK makes the activity return the capture file's path in the app's own Pictures
        // folder.
        shadowOf(p).receiveResult(cam, Activity.RESULT_OK, null);
        assertEquals(new File(p.getExternalFilesDir(DIRECTORY_PICTURES), out.getLastPathSegment()).getPath(),
                shadowOf(p).getResultIntent().getStringExtra("path"));

        p = launch(PhotoActivity.class);
        // Cell 2 is e.png, after the camera cell and a.jpg.
        row((RecyclerView) p.findViewById(R.id.rcy), 2).performClick();
        assertTrue(p.isFinishing());
        assertTrue(shadowOf(p).getResultIntent().getStringExtra("path").matches(".*/Pictures/e-.*png"));

        MatrixCursor images = new MatrixCursor(new String[]{Media.DATA});
        // The media authority now answers every query with an empty cursor, and the activity must
        // close it even with nothing to show.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return images; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        launch(PhotoActivity.class);
        assertTrue(images.isClosed());
    }
}
