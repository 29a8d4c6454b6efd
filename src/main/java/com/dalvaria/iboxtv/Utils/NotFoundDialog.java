/*
 * Builds one Dialog from the stream_not_found layout. Each show fills its two texts from string
 * resources picked by the download flag, wires the exit button and opens the dialog.
 */
package com.dalvaria.iboxtv.Utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaria.iboxtv.R;

/**
 * Tells that no stream, or with download set no download link, was found. Its exit button closes
 * it and calls the listener.
 */
public class NotFoundDialog {

    private final Dialog dialog;

    public interface onExit {
        void onDismiss();
    }

    public NotFoundDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.stream_not_found);
    }

    /**
     * The listener is bound again on every show, so the exit button calls the latest one.
     */
    public void show(boolean download, onExit listener, boolean cancelable) {
        ((TextView) dialog.findViewById(R.id.not_found_message))
                .setText(download ? R.string.down_fail_main_message : R.string.fail_main_message);
        ((TextView) dialog.findViewById(R.id.not_found_sub))
                .setText(download ? R.string.down_fail_sub_text : R.string.fail_sub_text);
        Button exit = dialog.findViewById(R.id.dismiss_fail);
        exit.setText(R.string.fail_exit_btn);
        exit.setOnClickListener(v -> {
            // The dialog is closed before the listener runs, so whatever the listener opens next
            // appears without this dialog still showing.
            dialog.dismiss();
            listener.onDismiss();
        });
        // When cancelable is false, the back key cannot close the dialog, so the exit button is
        // the way out and the listener is not skipped.
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
