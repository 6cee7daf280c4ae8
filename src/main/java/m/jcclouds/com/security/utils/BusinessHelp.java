/*
 * Shows a bottom popup with product details taken from a map. The popup library calls back with
 * etype 0 once the content view exists, which is when the fields are filled in, and with etype 1
 * on a click, which closes the popup.
 */
package m.jcclouds.com.security.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.ImageLoaderNet;
import m.jcclouds.com.mg_utillibrary.util.JcAlrtDialog;
import m.jcclouds.com.security.R;

public class BusinessHelp {
    public static void showDetail(final HashMap hm , View parent, final AppManager activity){
        // The popup's height argument is half the display height from AppManager.display.y; the
        // dialog_version layout is reused, so its title and button views hold product fields.
        JcAlrtDialog.createPopwin(0, activity, R.layout.dialog_version, parent, -1, AppManager.display.y / 2, Gravity.BOTTOM, false, false,
                new JcAlrtDialog.JcAlrtDialogCallback() {
                    @Override
                    public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                        View contentView = dialog.getContentview();
                        // hm must contain non-null "product_name", "product_dscr", "price" and
                        // "thumb" values, because each is converted with toString; a missing key
                        // throws here.
                        if (etype == 0) {
                            TextView tv=(TextView) contentView.findViewById(R.id.tv_title);
                            tv.setText(hm.get("product_name").toString());
                            TextView tv1=(TextView) contentView.findViewById(R.id.btn_ok);
                            tv1.setText(hm.get("product_dscr").toString());
                            TextView tv2=(TextView) contentView.findViewById(R.id.btn_cancel);
                            // The price text is joined directly to the orderCancel string with no
                            // separator, for example "12" plus that string.
                            tv2.setText(hm.get("price").toString()+ activity.getString(R.string.orderCancel));
                            ImageView iv=(ImageView) contentView.findViewById(R.id.iv_thumb);
                            // The thumb value is stored as the view's tag just before loadImage
                            // receives the view.
                            iv.setTag(hm.get("thumb").toString());
                            ImageLoaderNet.getInstance().loadImage(iv);

                            // Only the top bar gets the dialog as its click listener, so a tap
                            // there reaches the etype 1 branch, which dismisses the popup.
                            contentView.findViewById(R.id.rv_topbar).setOnClickListener(dialog);

                        } else if (etype == 1) {
                            dialog.dismiss();
                        }
                    }
                });
    }
}
