package com.velriren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A plain alert with a title, a message and OK. */
public class AlertDialogManager {

    /** status: true for a success, false for a failure; a failure cannot be cancelled by a tap outside. */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(status != null && status);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
