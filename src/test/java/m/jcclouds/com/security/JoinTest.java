/*
 * Walks through the join form as a user fills it in. A city is chosen in a dialog with two
 * pickers, and the product rows change with the city. Each image upload reports progress. The
 * submit button turns on only after both images are uploaded and turns off while any text field is
 * empty. The test starts logged out, so the first upload is refused. It then logs in, and after a
 * submit the home list shows the application under review.
 */
package m.jcclouds.com.security;

import android.app.*;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.*;

import m.jcclouds.com.security.activity.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class JoinTest extends AppTest {
    /** Picks city c of province p; gives the cities and the field. */
    private String pick(Activity j, int p, int c) throws Exception {
        TextView f = (TextView) j.findViewById(R.id.et_citychoose);
        ShadowDialog.reset();
        // Clicking the field opens the picker dialog; the reset above ensures the await waits for
        // this dialog, not an older one.
        f.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The city picker is the sibling at index 1 of the province picker.
        NumberPicker p0 = find(d, NumberPicker.class), p1 = (NumberPicker) ((ViewGroup) p0.getParent()).getChildAt(1);
        p0.setValue(p);
        // setValue does not fire the change listener, so the listener is called by hand to load
        // province p's cities.
        shadowOf(p0).getOnValueChangeListener().onValueChange(p0, 0, p);
        String s = Arrays.toString(p1.getDisplayedValues());
        p1.setValue(c);
        // The field is emptied so the await below sees the text the confirm button writes.
        f.setText("");
        find(d, Button.class).performClick();
        await(() -> f.length() > 0);
        // For province 0 and city 0 this gives "[Dongcheng, Haidian]Dongcheng".
        return s + f.getText();
    }

    /** Picks a new PNG for image iv and awaits its upload. */
    private void upload(Activity j, int iv) throws Exception {
        // A fresh temp file on each call gives every upload its own file.
        File f = File.createTempFile("img", ".png");
        java.nio.file.Files.write(f.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        j.findViewById(iv).performClick();
        Intent i = shadowOf(j).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
        // This hands the path back as if PhotoActivity had returned it, which starts the upload.
        shadowOf(j).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !pd.isShowing());
        // The dialog ends at its max, and that max is over 99 above the file size, so the progress
        // counts the whole request body rather than only the file's bytes.
        assertTrue(pd.getProgress() == pd.getMax() && pd.getMax() > f.length() + 99); // whole body
    }

    @Test
    public void joinIsSubmitted() throws Exception {
        JoinActivity j = launch(JoinActivity.class);
        upload(j, R.id.iv_logo); // logged out: the server refuses
        assertEquals("Your sign-in has expired. Please sign in again.", toast());
        Activity main = follow(login("newuser", "123456"));
        RecyclerView home = find(main.getWindow().getDecorView(), RecyclerView.class);
        View root = j.getWindow().getDecorView(), ok = j.findViewById(R.id.tv_submit);
        RecyclerView list = (RecyclerView) j.findViewById(R.id.jcy_products);
        int[] fields = {R.id.et_companyName, R.id.et_companyFullName, R.id.et_lawer, R.id.et_linkman,
                R.id.et_linktel, R.id.et_companyAddr, R.id.et_companyDscr};
        for (int id : fields) type(root, id, "x");
        // The city choice loads that city's products into the list below.
        assertEquals("[Dongcheng, Haidian]Dongcheng", pick(j, 0, 0));
        assertEquals("Smart camera\nDoor sensor\n", texts(list));
        row(list, 0).performClick();
        upload(j, R.id.iv_logo);
        // With only the logo uploaded, submit stays off.
        assertFalse(ok.isEnabled());
        upload(j, R.id.iv_company);
        assertTrue(ok.isEnabled());
        ImageView v = (ImageView) j.findViewById(R.id.iv_logo);
        await(() -> v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() > 0);
        // Emptying any single field turns submit off, and refilling it before the next field
        // isolates each field.
        for (int id : fields) {
            type(root, id, "");
            assertFalse(ok.isEnabled());
            type(root, id, "x");
        }
        // A different province shows other products. Clicking row 1 there and going back to
        // province 0 shows that each city keeps its own checks, and all of them are sent.
        assertEquals("[Huangpu, Pudong]Pudong", pick(j, 1, 1));
        row(list, 1).performClick();
        pick(j, 0, 0);
        assertTrue(((CheckBox) row(list, 0)).isChecked() & !((CheckBox) row(list, 1)).isChecked());
        ok.performClick();
        assertEquals("Submit application succeeded", toast());
        assertTrue(j.isFinishing());
        // The home list on main updates to the review state, and its join button is disabled.
        await(() -> "Under review\n".equals(texts(row(home, 0))));
        assertFalse(row(home, 0).findViewById(R.id.tv_1).isEnabled());
        // The fragment's joinInfo map holds both checked products and the two upload paths, in
        // upload order.
        Map m = getField(main.getFragmentManager().getFragments().get(0), "joinInfo");
        assertEquals("rp1101_1,rp3102_2 upload/1.png upload/2.png",
                m.get("region_product_ids") + " " + m.get("thumb") + " " + m.get("business_license"));
    }
}
