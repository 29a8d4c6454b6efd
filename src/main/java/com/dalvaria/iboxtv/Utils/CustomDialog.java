/*
 * Wraps one Dialog built from the dialogui layout. show writes the message and both cancel rules
 * on every call, and dismiss closes the dialog only when it is open.
 */
package com.dalvaria.iboxtv.Utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalvaria.iboxtv.R;

/**
 * A small progress dialog with a message. Showing it while it shows only changes the message.
 */
public class CustomDialog {

    private final Dialog dialog;

    public CustomDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialogui);
    }

    public void show(String message, boolean cancelable, boolean canceledOnTouchOutside) {
        TextView text = dialog.findViewById(R.id.dgtextview);
        text.setText(message);
        // The cancel rules are reapplied on every call, so a later show can make a cancelable
        // dialog non-cancelable or the reverse.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
