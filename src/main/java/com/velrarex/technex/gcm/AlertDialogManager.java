package com.velrarex.technex.gcm;

import android.app.AlertDialog;
import android.content.Context;

import com.velrarex.technex.R;

public class AlertDialogManager {

    /**
     * Shows a dialog with an OK button. A non-null status adds an icon: success or failure.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null);
        if (status != null) {
            builder.setIcon(status ? R.drawable.ic_launcher : R.drawable.oops);
        }
        builder.show();
    }
}
