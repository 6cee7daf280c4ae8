/*
 * Wraps either a Dialog or a PopupWindow, built only through the two factories; each factory
 * inflates the layout, shows the window and returns the wrapper. The etype 0 call comes before the
 * window is shown, which is where callers can bind views and set this object as click listener.
 * tag is passed back with every call, so one callback can serve several windows.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * A dialog or popup window around an inflated layout. The callback gets etype 0 once the view
 * exists (before it is shown) and etype 1 for clicks on views given this object as listener.
 */
public class JcAlrtDialog implements View.OnClickListener {
    public interface JcAlrtDialogCallback {
        void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v);
    }

    private final int tag;
    private final View contentView;
    private final JcAlrtDialogCallback callback;
    /**
     * Exactly one of dialog and popupWindow is set, by whichever factory built the object; dismiss
     * depends on this.
     */
    private Dialog dialog;
    private PopupWindow popupWindow;

    private JcAlrtDialog(int tag, View contentView, JcAlrtDialogCallback callback) {
        this.tag = tag;
        this.contentView = contentView;
        this.callback = callback;
    }

    public static JcAlrtDialog createDialog(int tag, Context context, int layout, int gravity, boolean cancelable,
                                            JcAlrtDialogCallback callback) {
        // Inflated with no parent, so the root's layout_width and layout_height are not applied;
        // the window gravity decides placement.
        JcAlrtDialog d = new JcAlrtDialog(tag, LayoutInflater.from(context).inflate(layout, null), callback);
        d.dialog = new Dialog(context);
        d.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.dialog.setContentView(d.contentView);
        d.dialog.getWindow().setGravity(gravity);
        d.dialog.setCancelable(cancelable);
        callback.jcWinCallback(tag, d, 0, d.contentView);
        d.dialog.show();
        return d;
    }

    public static JcAlrtDialog createPopwin(int tag, Activity activity, int layout, View parent, int width, int height,
                                            int gravity, boolean focusable, boolean outsideTouchable,
                                            JcAlrtDialogCallback callback) {
        JcAlrtDialog d = new JcAlrtDialog(tag, LayoutInflater.from(activity).inflate(layout, null), callback);
        // The popup takes its width and height explicitly instead.
        d.popupWindow = new PopupWindow(d.contentView, width, height, focusable);
        d.popupWindow.setOutsideTouchable(outsideTouchable);
        callback.jcWinCallback(tag, d, 0, d.contentView);
        // Shown at the given gravity within the parent's window, with no offset.
        d.popupWindow.showAtLocation(parent, gravity, 0, 0);
        return d;
    }

    public View getContentview() {
        return contentView;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        callback.jcWinCallback(tag, this, 1, v);
    }
}
