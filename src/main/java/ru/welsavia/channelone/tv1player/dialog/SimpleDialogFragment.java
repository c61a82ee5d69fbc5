/*
 * Builds a message dialog from Bundle arguments the same way as the quality picker. The Builder
 * fills one Bundle, and onCreateDialog turns it into an AlertDialog with a title, a message and
 * the buttons whose texts were set. The button lambdas and onCancel pass each event to whatever
 * listener the target fragment gives at that moment.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A message dialog with a title, a text and positive/negative buttons. The button pressed, or the
 * cancel, goes to the target fragment when it implements {@link DialogActionsListener}.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by the Builder and onCreateDialog; a value only comes through when both
     * sides use the same key.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_POSITIVE_TEXT = "arg_positive_text";
    private static final String ARG_NEGATIVE_TEXT = "arg_negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "arg_canceled_on_touch_outside";

    public interface DialogActionsListener {
        void onPositive(SimpleDialogFragment dialog);

        void onNegative(SimpleDialogFragment dialog);

        void onNeutral(SimpleDialogFragment dialog);

        void onCancel(SimpleDialogFragment dialog);
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(String content) {
            args.putString(ARG_CONTENT, content);
            return this;
        }

        public Builder positiveText(String positiveText) {
            args.putString(ARG_POSITIVE_TEXT, positiveText);
            return this;
        }

        public Builder negativeText(String negativeText) {
            args.putString(ARG_NEGATIVE_TEXT, negativeText);
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments an empty Bundle is read, so the title and message are null and no
        // buttons are added.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT));
        // A button appears only when its text was set; with neither text set, the dialog can only
        // be left by cancelling.
        if (args.getString(ARG_POSITIVE_TEXT) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE_TEXT), (dialog, which) -> {
                DialogActionsListener listener = getListener();
                if (listener != null) listener.onPositive(this);
            });
        }
        if (args.getString(ARG_NEGATIVE_TEXT) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE_TEXT), (dialog, which) -> {
                DialogActionsListener listener = getListener();
                if (listener != null) listener.onNegative(this);
            });
        }
        AlertDialog dialog = builder.create();
        // Outside touches cancel unless the Builder set false; such a cancel also reaches onCancel
        // below.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // DialogFragment's own cancel handling runs first, then the listener is told.
        super.onCancel(dialog);
        DialogActionsListener listener = getListener();
        if (listener != null) listener.onCancel(this);
    }

    @Nullable
    private DialogActionsListener getListener() {
        // The target is looked up on every event rather than kept, and a target that does not
        // implement the listener gets nothing.
        return getTargetFragment() instanceof DialogActionsListener ? (DialogActionsListener) getTargetFragment() : null;
    }
}
