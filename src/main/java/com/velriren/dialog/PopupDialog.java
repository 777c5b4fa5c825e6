/*
 * Shows a confirm DialogFragment with fixed "Ok" and "Cancel" labels and reports the choice to a
 * listener. The two-string overloads take a plain DialogListener. The task overloads take a
 * DialogTaskListener, which also gets back an int task code and an optional string list, so one
 * listener can tell several dialogs apart. Either button dismisses first, then calls each non-null
 * listener. Cancelable defaults to true, and setRetainInstance keeps the directly set fields
 * across configuration changes.
 */
package com.velriren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilano.patient.R;

import java.util.ArrayList;

public class PopupDialog extends DialogFragment {
    private String mTitle;
    private String mMessage;
    /**
     * Null unless the overload that takes a list was used; it is handed to the listener unchanged.
     */
    private  ArrayList<String> data;
    private static final boolean DEFAULT_CANCELABLE_STATUS = true;
    private TextView tvDescription;
    private Dialog dialog;

    private DialogListener mListener;
    private DialogTaskListener mTaskListener;
    private boolean cancelableStatus;
    /**
     * Stays 0 unless a task overload sets it.
     */
    private int task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public static PopupDialog newInstance(String title, String message, DialogListener listener) {
        PopupDialog popupDialog = new PopupDialog();
        popupDialog.mTitle = title;
        popupDialog.mMessage = message;
        popupDialog.mListener = listener;
        popupDialog.cancelableStatus = DEFAULT_CANCELABLE_STATUS;
        return popupDialog;
    }

    /**
     * The Boolean is auto-unboxed on assignment, so passing null throws NullPointerException.
     */
    public static PopupDialog newInstance(String title, String message, Boolean cancelable, DialogListener listener) {
        PopupDialog popupDialog = new PopupDialog();
        popupDialog.mTitle = title;
        popupDialog.mMessage = message;
        popupDialog.mListener = listener;
        popupDialog.cancelableStatus = cancelable;
        return popupDialog;
    }

    public static PopupDialog newInstance(int task, ArrayList<String> data, String title, String message, DialogTaskListener listener) {
        PopupDialog popupDialog = new PopupDialog();
        popupDialog.mTitle = title;
        popupDialog.mMessage = message;
        popupDialog.task=task;
        popupDialog.data=data;
        popupDialog.mTaskListener = listener;
        popupDialog.cancelableStatus = DEFAULT_CANCELABLE_STATUS;
        return popupDialog;

    }
    /**
     * No data parameter, so the task listener receives null for the list.
     */
    public static PopupDialog newInstance(int task, String title, String message,
                                          Boolean cancelable, DialogTaskListener listener) {
        PopupDialog popupDialog = new PopupDialog();
        popupDialog.mTitle = title;
        popupDialog.mMessage = message;
        popupDialog.task=task;
        popupDialog.mTaskListener = listener;
        popupDialog.cancelableStatus = cancelable;
        return popupDialog;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflator = getActivity().getLayoutInflater();
        final View view=inflator.inflate(R.layout.alert_dialog, null);
        builder.setView(view);
        RelativeLayout relativeViewOk = (RelativeLayout)view.findViewById(R.id.relative_view_ok);
        RelativeLayout relativeViewCancel = (RelativeLayout)view.findViewById(R.id.relative_view_cancel);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_alert_dialog_title);
        tvDescription = (TextView)view.findViewById(R.id.tv_alert_dialog_detail);
        TextView tvOk = (TextView)view.findViewById(R.id.txt_ok);
        TextView tvCancel = (TextView)view.findViewById(R.id.txt_cancel);
        tvTitle.setText(mTitle);
        tvDescription.setText(mMessage);
        tvOk.setText("Ok");
        tvCancel.setText("Cancel");
        // With false, the back key and touches outside cannot dismiss, so only the two buttons
        // close it.
        setCancelable(cancelableStatus);
        relativeViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both listener checks run independently; each factory sets just one listener, so
                // one call is made per click.
                if (mListener != null) {
                    mListener.onOkClick(PopupDialog.this);
                }
                // Passes back the task code and list stored by the factory, e.g. task 3 with a
                // list of ids.
                if (mTaskListener != null) {
                    mTaskListener.onOkClick(PopupDialog.this,task,data);
                }
            }
        });
        relativeViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancelClick(PopupDialog.this);
                }
                // Cancel reports the same task and data as OK, so the listener decides by which
                // method is called.
                if (mTaskListener != null) {
                    mTaskListener.onCancelClick(PopupDialog.this,task,data);
                }
            }
        });
        // Assigned before any click can happen, so the handlers above can dismiss through it.
        dialog = builder.create();
        dialog.show();
        return dialog;

    }

    /**
     * Receives the fragment itself so the implementer can tell which dialog fired.
     */
    public interface DialogListener {
        public void onOkClick(DialogFragment dialog);

        public void onCancelClick(DialogFragment dialog);
    }
    /**
     * The task variant returns the caller's own task code and data, so the handler needs no extra
     * state to know what was being confirmed.
     */
    public interface DialogTaskListener {
        public void onOkClick(DialogFragment dialog, int task, ArrayList<String> data);

        public void onCancelClick(DialogFragment dialog, int task, ArrayList<String> data);
    }
}
