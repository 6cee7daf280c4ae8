/*
 * Builds a dialog with one or two NumberPicker wheels side by side above an OK button. The second
 * wheel's entries depend on the first wheel's value, and a value-change listener reloads them
 * whenever the first wheel moves. OK reports the chosen indexes.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class JcPickerView {
    public interface OptionsSelect {
        void onSelected(int option1, int option2, int option3);
    }

    /**
     * Shows a wheel for the first level and, when second is not null, one for the entries under
     * the current first selection. Every caller passes no third level, so none is shown. OK
     * dismisses and reports the selected indexes (0 for absent levels).
     */
    public static void optionPicker(Context context, final List<String> first, final List<List<String>> second,
                                    final List<List<List<String>>> third, int option1, int option2, int option3,
                                    final OptionsSelect select) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        root.addView(row);
        // A final array lets the listeners below read both wheels; slot 1 stays null when there is
        // no second level.
        final NumberPicker[] pickers = new NumberPicker[2];
        pickers[0] = picker(context, row, first, option1);
        if (second != null) {
            // option1 must be a valid index into second, since that list fills the second wheel.
            pickers[1] = picker(context, row, second.get(option1), option2);
        }
        NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reloads the second wheel for the new first value; NumberPicker clamps the
                // current value to the new maximum, so index 4 under a 3-entry list becomes 2.
                setValues(pickers[1], second.get(pickers[0].getValue()));
            }
        };
        if (pickers[1] != null) {
            pickers[0].setOnValueChangedListener(follow);
        }
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first and the indexes are reported after; the third
                // index is always 0.
                select.onSelected(pickers[0].getValue(), pickers[1] == null ? 0 : pickers[1].getValue(), 0);
            }
        });
        root.addView(ok);
        dialog.setContentView(root);
        dialog.show();
    }

    private static NumberPicker picker(Context context, LinearLayout row, List<String> values, int selected) {
        NumberPicker picker = new NumberPicker(context);
        setValues(picker, values);
        picker.setValue(selected);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void setValues(NumberPicker picker, List<String> values) {
        // Clearing the labels first lets min and max change while no old label array is in use.
        // setDisplayedValues then needs an array at least as long as the new range, which this
        // list always is.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.size() - 1);
        picker.setDisplayedValues(values.toArray(new String[values.size()]));
    }
}
