/*
 * Lets the user pick an image and returns its path to the caller as the "path" extra with
 * RESULT_OK. At creation it scans MediaStore for image files, and the grid shows a camera tile at
 * position 0 followed by those photos. Tapping a photo returns it at once. Tapping the camera tile
 * keeps the file returned by MediaHelp.startCamera in fileTemp, and a successful result then
 * returns that file.
 */
package m.jcclouds.com.security.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.customview.JcRecyclerview;
import m.jcclouds.com.mg_utillibrary.util.ImageLoaderNet;
import m.jcclouds.com.mg_utillibrary.util.MediaHelp;
import m.jcclouds.com.mg_utillibrary.util.StatusPadding;
import m.jcclouds.com.security.R;

@StatusPadding(value = R.id.ll_title, dark = false)
public class PhotoActivity extends AppManager implements View.OnClickListener, JcRecyclerview.CallbackRcy {

    private TextView title_center, tv_right;
    private ImageView title_left, title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        title_left = (ImageView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (ImageView) findViewById(R.id.title_right);

        title_left.setOnClickListener(this);
        title_center.setText(getString(R.string.photo));

        // The list is filled before setViewLayout, so it is complete when the recycler is first
        // set up.
        startSystemPhotos();
        JcRecyclerview rcy = (JcRecyclerview) findViewById(R.id.rcy);
        int[][] lays = {{R.layout.item_photo, 1}};
        rcy.setViewLayout(this, lays, 4);
    }

    private void startSystemPhotos() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor mCursor = contentResolver.query(mImageUri, null, null, null, null);
        // Walks every row of the query on the calling thread.
        while (mCursor.moveToNext()) {
            //获取图片的路径
            int index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = mCursor.getString(index);
            // A path is kept only if the file exists, it is not under a directory named download,
            // and it ends in .jpg or .png. Both string checks are case-sensitive, so .JPG files
            // are skipped and paths under Download are kept.
            if (new File(path).exists()) {
                if (!path.contains(File.separator + "download" + File.separator)) {
                    if (path.endsWith(".jpg") || path.endsWith(".png")) {
                        systemPhotos.add(path);
                    }
                }
            }
        }
        mCursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK result returns fileTemp; a cancelled
        // capture leaves this screen open.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("path", fileTemp);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }

    @Override
    public int onCallback(int type, JcRecyclerview rcy, JcRecyclerview.MyHolder holder, View view, int position) {
        if (type == 0) {
            holder.itemView.setOnClickListener(rcy);
        } else if (type == 1) {
            holder.itemView.setTag(position);
            // Clears the old image of a reused holder before the new one loads, so a stale photo
            // is not shown.
            holder.iv[0].setImageBitmap(null);
            // Position 0 is the camera tile, so photo rows read systemPhotos[position - 1];
            // position 1 shows the first photo.
            if (position > 0) {
                holder.tv[0].setVisibility(View.GONE);
                holder.iv[0].setTag(systemPhotos.get(position - 1));
                ImageLoaderNet.getInstance().loadImage(holder.iv[0], 50 * 1024);
            } else {
                holder.tv[0].setVisibility(View.VISIBLE);
                holder.iv[0].setTag("");
            }
        } else if (type == 3) {
            int position2 = (int) view.getTag();
            if (position2 == 0) {
                // fileTemp must survive until onActivityResult, which returns it as the path.
                fileTemp = MediaHelp.startCamera(this, REQ_CAPTURE);
            } else {
                Intent intent = new Intent();
                intent.putExtra("path", systemPhotos.get(position2 - 1));
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (type == 5) {
            // One extra row for the camera tile.
            return systemPhotos.size() + 1;
        }
        return 0;
    }

    private ArrayList<String> systemPhotos = new ArrayList<>();
    private final int REQ_CAPTURE = 0;
    private String fileTemp;
}
