/*
 * Builds a quality picker from Bundle arguments. The Builder writes the title, qualities, default,
 * button texts and the outside-touch flag into one Bundle, and onCreateDialog reads them back. It
 * then puts the auto quality first and checks the row whose label matches the default. The checked
 * index lives in selected, which the list click updates and the positive button reads. Button
 * presses and cancels reach whatever listener getTargetFragment gives at the moment of the event.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;

/**
 * A single-choice dialog over "auto" and a list of qualities, with the default value checked. The
 * choice made with the positive button (the default value when nothing else was picked), the
 * negative button or the cancel goes to the target fragment when it implements
 * {@link DialogActionsListener}.
 */
public class SelectDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by the Builder and onCreateDialog; a value only comes through when both
     * sides use the same key.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_DEFAULT_VALUE = "arg_default_value";
    private static final String ARG_POSITIVE_TEXT = "arg_positive_text";
    private static final String ARG_NEGATIVE_TEXT = "arg_negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "arg_canceled_on_touch_outside";

    public interface DialogActionsListener {
        void onPositive(Quality quality, SelectDialogFragment dialog);

        void onNegative(SelectDialogFragment dialog);

        void onCancel(SelectDialogFragment dialog);
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(ArrayList<Quality> content) {
            args.putSerializable(ARG_CONTENT, content);
            return this;
        }

        public Builder defaultValue(Quality defaultValue) {
            args.putSerializable(ARG_DEFAULT_VALUE, defaultValue);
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

        public SelectDialogFragment build() {
            SelectDialogFragment fragment = new SelectDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    private ArrayList<Quality> qualities;
    private Quality defaultValue;
    /**
     * Index into qualities of the checked row, or -1 when no label matched the default; the
     * single-choice click listener overwrites it.
     */
    private int selected = -1;

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A copy is made, so adding the auto entry below leaves the list stored in the arguments
        // unchanged; a missing list gives just the auto entry.
        qualities = args.getSerializable(ARG_CONTENT) != null ? new ArrayList<>((ArrayList<Quality>) args.getSerializable(ARG_CONTENT)) : new ArrayList<>();
        // "Auto" leads the list, so adaptive quality can be chosen again after a fixed one.
        qualities.add(0, QualitySettingHelper.getAutoQuality());
        defaultValue = (Quality) args.getSerializable(ARG_DEFAULT_VALUE);

        String[] labels = new String[qualities.size()];
        for (int i = 0; i < qualities.size(); i++) {
            labels[i] = qualities.get(i).getQuality();
            // Rows are matched by label, not by identity, so a default restored from storage still
            // checks its row. With duplicate labels the last match wins, and a default labelled
            // like auto checks row 0.
            if (defaultValue != null && labels[i].equals(defaultValue.getQuality())) selected = i;
        }

        // Passing -1 as the checked item shows the list with nothing checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(labels, selected, (dialog, which) -> selected = which);
        // A button is added only when its text was set.
        if (args.getString(ARG_POSITIVE_TEXT) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE_TEXT), (dialog, which) -> {
                DialogActionsListener listener = getListener();
                // With a checked row the listener gets that quality. With none, selected is still
                // -1 and it gets defaultValue, which is null when the Builder set no default.
                if (listener != null) listener.onPositive(selected >= 0 ? qualities.get(selected) : defaultValue, this);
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
        // implement the listener is ignored.
        return getTargetFragment() instanceof DialogActionsListener ? (DialogActionsListener) getTargetFragment() : null;
    }
}
