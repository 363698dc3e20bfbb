/*
 * Shows a two-button confirmation alert. newInstance packs the message and both button labels into
 * the fragment's argument Bundle, and onCreateDialog reads them back when it builds the dialog.
 * The confirm callback lives in a plain field, set by newInstance or setOnConfirmClickListener.
 * The positive button calls that callback and the negative button dismisses the fragment.
 */
package tech.drarivo.travelbudget.common.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the arguments. newInstance writes these keys and onCreateDialog reads them,
     * so both sides must use the same constants.
     */
    private static final String ARGUMENT_MESSAGE = "ARGUMENT_MESSAGE";
    private static final String ARGUMENT_CONFIRMATION_BUTTON_LABEL = "ARGUMENT_CONFIRMATION_BUTTON_LABEL";
    private static final String ARGUMENT_CANCEL_BUTTON_LABEL = "ARGUMENT_CANCEL_BUTTON_LABEL";

    /**
     * The positive-button handler calls this directly, so it must be set before the user confirms.
     */
    private OnConfirmClickListener onConfirmClickListener;

    /**
     * The strings go into the arguments Bundle, while the listener goes into the field instead of
     * the Bundle.
     */
    public static ConfirmationDialogFragment newInstance(String message,
                                                         String confirmationButtonLabel,
                                                         String cancelButtonLabel,
                                                         OnConfirmClickListener listener) {
        ConfirmationDialogFragment dialogFragment = new ConfirmationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_MESSAGE, message);
        arguments.putString(ARGUMENT_CONFIRMATION_BUTTON_LABEL, confirmationButtonLabel);
        arguments.putString(ARGUMENT_CANCEL_BUTTON_LABEL, cancelButtonLabel);
        dialogFragment.setArguments(arguments);
        dialogFragment.setOnConfirmClickListener(listener);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each label and the message are read from getArguments() as the dialog is built. A
        // missing key yields null for that text.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(getArguments().getString(ARGUMENT_CONFIRMATION_BUTTON_LABEL),
                        (dialog, which) -> onConfirmClickListener.onConfirmClicked())
                .setNegativeButton(getArguments().getString(ARGUMENT_CANCEL_BUTTON_LABEL),
                        (dialog, which) -> dismiss())
                .create();
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClicked();
    }
}
