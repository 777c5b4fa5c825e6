/*
 * Shows an alert DialogFragment with a title, a message and two custom buttons inflated from
 * popup_alert. The static newInstance overloads set fields directly, with "Alert" as the default
 * title and "Ok"/"Dismiss" as the default labels. onCreateDialog wires an AlertDialog around that
 * view. OK dismisses and, when a fragment was passed in, also pops the fragment back stack; the
 * other button only dismisses. Because the values live in plain fields rather than arguments,
 * setRetainInstance(true) is what keeps them across configuration changes.
 */
package com.velriren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilano.patient.R;

public class PopupAlert extends DialogFragment {
    private String mTitle;
    private String mMessage;
    private String dismissText;
    private String okText;
    private static final String DEFAULT_NEGATIVE_BUTTON = "Dismiss";
    private static final String DEFAULT_POSITIVE_BUTTON = "Ok";
    private TextView tvDescription;
    /**
     * Assigned in onCreateDialog before any button can be clicked, so the click handlers can
     * dismiss through it.
     */
    private Dialog dialog;
    /**
     * Only its null-ness is checked, as a flag to pop the back stack; the fragment itself is never
     * used.
     */
    private Fragment popupFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the fields set by newInstance when the activity is recreated.
        setRetainInstance(true);
    }

    public static PopupAlert newInstance(String message) {
        PopupAlert popupAlert=new PopupAlert();
        popupAlert.mTitle = "Alert";
        popupAlert.mMessage = message;
        popupAlert.okText =DEFAULT_POSITIVE_BUTTON;
        popupAlert.dismissText =DEFAULT_NEGATIVE_BUTTON;
        return popupAlert;
    }
    /**
     * Same as the message-only overload, plus popup, which makes OK also pop the back stack.
     */
    public static PopupAlert newInstance(String message,Fragment popup) {
        PopupAlert popupAlert=new PopupAlert();
        popupAlert.mTitle = "Alert";
        popupAlert.mMessage = message;
        popupAlert.popupFragment=popup;
        popupAlert.okText =DEFAULT_POSITIVE_BUTTON;
        popupAlert.dismissText =DEFAULT_NEGATIVE_BUTTON;
        return popupAlert;
    }

    public static PopupAlert newInstance(String title, String message) {
        PopupAlert popupAlert = new PopupAlert();
        popupAlert.mTitle = title;
        popupAlert.mMessage = message;
        popupAlert.okText =DEFAULT_POSITIVE_BUTTON;
        popupAlert.dismissText =DEFAULT_NEGATIVE_BUTTON;
        return popupAlert;
    }

    /**
     * Custom positive label; the negative label keeps its default.
     */
    public static PopupAlert newInstance(String title, String message, String okText) {
        PopupAlert popupAlert = new PopupAlert();
        popupAlert.mTitle = title;
        popupAlert.mMessage = message;
        popupAlert.okText =okText;
        popupAlert.dismissText =DEFAULT_NEGATIVE_BUTTON;
        return popupAlert;
    }

    public static PopupAlert newInstance(String title, String message,
                                         String okText,String dismissText) {
        PopupAlert popupAlert = new PopupAlert();
        popupAlert.mTitle = title;
        popupAlert.mMessage = message;
        popupAlert.okText =okText;
        popupAlert.dismissText =dismissText;
        return popupAlert;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflator = getActivity().getLayoutInflater();
        // Inflated with a null root because the builder, not a parent view, hosts it.
        final View view=inflator.inflate(R.layout.popup_alert, null);
        builder.setView(view);
        RelativeLayout relativeViewOk = (RelativeLayout)view.findViewById(R.id.relative_view_ok);
        RelativeLayout relativeViewCancel = (RelativeLayout)view.findViewById(R.id.relative_view_cancel);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_alert_dialog_title);
        tvDescription = (TextView)view.findViewById(R.id.tv_alert_dialog_detail);
        TextView tvOk = (TextView)view.findViewById(R.id.txt_ok);
        TextView tvCancel = (TextView)view.findViewById(R.id.txt_cancel);
        tvTitle.setText(mTitle);
        tvDescription.setText(mMessage);
        tvOk.setText(okText);
        tvCancel.setText(dismissText);
        relativeViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // popBackStack is asynchronous and pops the top back-stack entry, not necessarily
                // popupFragment.
                if(popupFragment!=null)
                getFragmentManager().popBackStack();

            }
        });
        relativeViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The field is set here, and the click listeners created above read it only when a button
        // is clicked.
        dialog = builder.create();
        dialog.show();
        return dialog;

    }

}
