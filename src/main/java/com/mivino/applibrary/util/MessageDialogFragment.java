/*
 * Builds an AlertDialog from values kept in the fragment's arguments and reports how it ended to
 * the host activity. show packs the icon, texts and button labels into a Bundle before showing the
 * dialog, and onCreateDialog reads them back. The click and cancel callbacks both go through
 * deliver, which passes the fragment's tag along with the Result.
 */
package com.mivino.applibrary.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.mivino.applibrary.base.BaseActivity;

/**
 * A message dialog with up to three buttons that hands the button it was closed with, or
 * CANCELED, to its host's BaseActivity.onMessageDialogFragmentResult under its tag.
 */
public class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public enum Result {
        POSITIVE_BUTTON_CLICKED,
        NEUTRAL_BUTTON_CLICKED,
        NEGATIVE_BUTTON_CLICKED,
        CANCELED
    }

    /**
     * @param icon a drawable resource for the title, or 0 for none
     */
    public static MessageDialogFragment show(FragmentManager fragmentManager, String tag, int icon, String title, String message,
                                             String positive, String neutral, String negative) {
        // Values go into the arguments rather than fields because the framework keeps arguments
        // when it recreates the fragment, so a dialog rebuilt after rotation comes back with the
        // same content.
        Bundle arguments = new Bundle();
        arguments.putInt("icon", icon);
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putString("positive", positive);
        arguments.putString("neutral", neutral);
        arguments.putString("negative", negative);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, tag);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(arguments.getInt("icon"))
                .setTitle(arguments.getString("title"))
                .setMessage(arguments.getString("message"));
        // A null label leaves that button out; passing only a positive label gives a one-button
        // dialog.
        if (arguments.getString("positive") != null)
            builder.setPositiveButton(arguments.getString("positive"), this);
        if (arguments.getString("neutral") != null)
            builder.setNeutralButton(arguments.getString("neutral"), this);
        if (arguments.getString("negative") != null)
            builder.setNegativeButton(arguments.getString("negative"), this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any which other than the positive or neutral constant is reported as the negative
        // button.
        deliver(which == DialogInterface.BUTTON_POSITIVE ? Result.POSITIVE_BUTTON_CLICKED
                : which == DialogInterface.BUTTON_NEUTRAL ? Result.NEUTRAL_BUTTON_CLICKED
                : Result.NEGATIVE_BUTTON_CLICKED);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Closing the dialog without a button, such as with back, arrives here rather than in
        // onClick and is reported as CANCELED.
        deliver(Result.CANCELED);
    }

    private void deliver(Result result) {
        // A host that is not a BaseActivity, or a fragment no longer attached, gets no result. The
        // tag is what lets one host tell several dialogs apart.
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity<?>) getActivity()).onMessageDialogFragmentResult(getTag(), result);
    }
}
