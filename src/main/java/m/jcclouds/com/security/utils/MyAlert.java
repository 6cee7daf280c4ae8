/*
 * Builds the app's modal dialogs on JcAlrtDialog. Each one fills its views when the library calls
 * back with etype 0, after routing the buttons' clicks to the dialog. It then handles those clicks
 * when called back with etype 1. confirm shows a yes/no prompt; rejectOrder, rejectService and
 * service_instruction share the dialog_reason layout, require non-empty text before accepting, and
 * pass that text to the callback.
 */
package m.jcclouds.com.security.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import m.jcclouds.com.mg_utillibrary.util.JcAlrtDialog;
import m.jcclouds.com.mg_utillibrary.util.JcToastUtils;
import m.jcclouds.com.security.R;

public class MyAlert {

    /**
     * extra is null for confirm and the entered text for the three reason dialogs.
     */
    public interface AlertCallback{
        void onOk(Object extra);
    }

    /**
     * Any button closes the dialog, but only btn_ok calls onOk, with null; callback may be null,
     * in which case OK just closes.
     */
    public static void confirm(final Context context, final String tip, final AlertCallback callback){
        JcAlrtDialog.createDialog(0, context, R.layout.dialog_confirm, Gravity.CENTER, true, new JcAlrtDialog.JcAlrtDialogCallback() {
            @Override
            public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                View contentView = dialog.getContentview();
                if (etype == 0) {
                    TextView tv=(TextView) contentView.findViewById(R.id.tv_content);
                    tv.setText(tip);
                    // The dialog itself is the click listener for both buttons, which is how their
                    // clicks reach the etype 1 branch.
                    contentView.findViewById(R.id.btn_cancel).setOnClickListener(dialog);
                    contentView.findViewById(R.id.btn_ok).setOnClickListener(dialog);
                }else if(etype == 1){
                    // Dismissed before the callback runs, so the callback may open another dialog
                    // without this one still showing.
                    dialog.dismiss();
                    if(v.getId()==R.id.btn_ok){
                        if(callback!=null){
                            callback.onOk(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for an order cancellation reason; OK with text dismisses and passes the text, OK with
     * an empty field shows a toast and keeps the dialog open, and Cancel just dismisses.
     */
    public static void rejectOrder(final Context context, final AlertCallback callback){
        JcAlrtDialog.createDialog(0, context, R.layout.dialog_reason, Gravity.CENTER, true, new JcAlrtDialog.JcAlrtDialogCallback() {
            @Override
            public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                View contentView = dialog.getContentview();
                if (etype == 0) {
                    TextView tv=(TextView) contentView.findViewById(R.id.tv_title);
                    tv.setText(context.getString(R.string.orderCancelTip));
                    TextView tv1=(TextView) contentView.findViewById(R.id.tv_content);
                    // The reason prompt is set as a hint, not text, so the field starts empty and
                    // OK before typing shows the toast.
                    tv1.setHint(context.getString(R.string.orderCancelReason));
                    contentView.findViewById(R.id.btn_cancel).setOnClickListener(dialog);
                    contentView.findViewById(R.id.btn_ok).setOnClickListener(dialog);
                }else if(etype == 1){
                    if(v.getId()==R.id.btn_ok){
                        TextView tv=(TextView) contentView.findViewById(R.id.tv_content);
                        // Read from the view on each click, so it is whatever the user has typed
                        // at that moment.
                        String content = tv.getText().toString();
                        // TextUtils.isEmpty rejects only empty text; a reason of just spaces
                        // passes.
                        if(!TextUtils.isEmpty(content)){
                            dialog.dismiss();
                            if(callback!=null){
                                callback.onOk(content);
                            }
                        }else{
                            // The toast is built as the pleaseWrite string followed by the field's
                            // prompt string, so it names the missing input.
                            JcToastUtils.show(context.getString(R.string.pleaseWrite)+context.getString(R.string.orderCancelReason));
                        }
                    }else if(v.getId()==R.id.btn_cancel){
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Same flow as rejectOrder, with the service cancellation title, hint and toast strings.
     */
    public static void rejectService(final Context context, final AlertCallback callback){
        JcAlrtDialog.createDialog(0, context, R.layout.dialog_reason, Gravity.CENTER, true, new JcAlrtDialog.JcAlrtDialogCallback() {
            @Override
            public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                View contentView = dialog.getContentview();
                if (etype == 0) {
                    TextView tv=(TextView) contentView.findViewById(R.id.tv_title);
                    tv.setText(context.getString(R.string.serviceCancelTip));
                    TextView tv1=(TextView) contentView.findViewById(R.id.tv_content);
                    tv1.setHint(context.getString(R.string.serviceCancelReason));
                    contentView.findViewById(R.id.btn_cancel).setOnClickListener(dialog);
                    contentView.findViewById(R.id.btn_ok).setOnClickListener(dialog);
                }else if(etype == 1){
                    if(v.getId()==R.id.btn_ok){
                        TextView tv=(TextView) contentView.findViewById(R.id.tv_content);
                        String content = tv.getText().toString();
                        if(!TextUtils.isEmpty(content)){
                            dialog.dismiss();
                            if(callback!=null){
                                callback.onOk(content);
                            }
                        }else{
                            JcToastUtils.show(context.getString(R.string.pleaseWrite)+context.getString(R.string.serviceCancelReason));
                        }
                    }else if(v.getId()==R.id.btn_cancel){
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Same flow as rejectOrder but with the title hidden, the serviceInstruction hint and its
     * toast; the text entered is passed to onOk.
     */
    public static void service_instruction(final Context context, final AlertCallback callback){
        JcAlrtDialog.createDialog(0, context, R.layout.dialog_reason, Gravity.CENTER, true, new JcAlrtDialog.JcAlrtDialogCallback() {
            @Override
            public void jcWinCallback(int wintag, JcAlrtDialog dialog, int etype, View v) {
                View contentView = dialog.getContentview();
                if (etype == 0) {
                    // GONE also removes the title's space from the layout, unlike INVISIBLE.
                    contentView.findViewById(R.id.tv_title).setVisibility(View.GONE);
                    TextView tv1=(TextView) contentView.findViewById(R.id.tv_content);
                    tv1.setHint(context.getString(R.string.serviceInstruction));
                    contentView.findViewById(R.id.btn_cancel).setOnClickListener(dialog);
                    contentView.findViewById(R.id.btn_ok).setOnClickListener(dialog);
                }else if(etype == 1){
                    if(v.getId()==R.id.btn_ok){
                        TextView tv=(TextView) contentView.findViewById(R.id.tv_content);
                        String content = tv.getText().toString();
                        if(!TextUtils.isEmpty(content)){
                            dialog.dismiss();
                            if(callback!=null){
                                callback.onOk(content);
                            }
                        }else{
                            // The empty-input toast names serviceInstruction, matching this
                            // dialog's hint.
                            JcToastUtils.show(context.getString(R.string.pleaseWrite)+context.getString(R.string.serviceInstruction));
                        }
                    }else if(v.getId()==R.id.btn_cancel){
                        dialog.dismiss();
                    }
                }
            }
        });
    }
}
