/*
 * Decides whether the server's reply names a newer build and, if so, offers it in a dialog. check
 * compares the reply's version_code with the installed versionCode, which it reads through the top
 * activity from AppManager. startUpdate fills the dialog_version layout from the same reply map,
 * using version_name, dscr and url. It does not call check itself, so the caller decides when the
 * dialog is shown.
 */
package m.jcclouds.com.security.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import m.jcclouds.com.mg_utillibrary.common.AppManager;
import m.jcclouds.com.mg_utillibrary.util.JcAlrtDialog;
import m.jcclouds.com.security.R;

public class VersionUpdate {
    /**
     * True when the server's version_code is above this app's versionCode.
     */
    public static boolean check(HashMap data) {
        try {
            Activity top = AppManager.getTop();
            // If there is no top activity or the package lookup throws, the catch below returns
            // false, so no update is offered.
            int code = top.getPackageManager().getPackageInfo(top.getPackageName(), 0).versionCode;
            // A missing or non-Integer version_code throws here and also ends in false. For
            // example, server 2 against installed 1 gives true, and 1 against 1 gives false.
            return (int) data.get("version_code") > code;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the new version's name and description. Either button dismisses; update opens the
     * download url.
     */
    public static void startUpdate(final Activity activity, final HashMap data) {
        // The callback handles two event types: 0 fills the content view and wires the buttons,
        // and 1 reacts to a click on one of them.
        JcAlrtDialog.createDialog(0, activity, R.layout.dialog_version, Gravity.CENTER, true, new JcAlrtDialog.JcAlrtDialogCallback() {
            @Override
            public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                View contentView = dialog.getContentview();
                if (etype == 0) {
                    ((TextView) contentView.findViewById(R.id.tv_title)).setText(activity.getString(R.string.newVersion) + data.get("version_name"));
                    ((TextView) contentView.findViewById(R.id.tv_content)).setText((String) data.get("dscr"));
                    ((TextView) contentView.findViewById(R.id.btn_ok)).setText(activity.getString(R.string.update));
                    ((TextView) contentView.findViewById(R.id.btn_cancel)).setText(activity.getString(R.string.cancel));
                    contentView.findViewById(R.id.iv_thumb).setVisibility(View.GONE);
                    // Setting the dialog as the click listener sends both button clicks back into
                    // this callback as etype 1.
                    contentView.findViewById(R.id.btn_ok).setOnClickListener(dialog);
                    contentView.findViewById(R.id.btn_cancel).setOnClickListener(dialog);
                } else if (etype == 1) {
                    // The dialog is dismissed before the button is checked, so cancel and update
                    // both close it.
                    dialog.dismiss();
                    if (v.getId() == R.id.btn_ok) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) data.get("url"))));
                    }
                }
            }
        });
    }
}
