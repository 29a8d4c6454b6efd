/*
 * Keeps one non-cancelable Dialog from the loading_dialog layout. show sets the title and message
 * and opens the dialog if it is closed, updateMessage changes only the message text, and dismiss
 * closes the dialog if it is open.
 */
package com.dalvaria.iboxtv.Utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalvaria.iboxtv.R;

/**
 * The player screens' progress dialog: a title and a message that follows each step.
 */
public class LoadingDialog {

    private final Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.loading_dialog);
        // setCancelable(false) stops both the back key and outside taps from closing the dialog.
        dialog.setCancelable(false);
    }

    public void show(String title, String message) {
        ((TextView) dialog.findViewById(R.id.loading_title)).setText(title);
        // Reusing updateMessage means show and later updates write the same TextView.
        updateMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void updateMessage(String message) {
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
