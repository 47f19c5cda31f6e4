/*
 * Shows a modal with a title, a message and one text input capped at 200 characters, and hands the
 * entered text to a caller-supplied confirm callback. newInstance stores the title and message
 * both in fields and in the argument bundle, while the two listeners live only in fields, so a
 * system-recreated instance keeps its text but has no listeners. setupViews runs from onCreateView
 * after inflation and wires everything. Confirm with an empty input flags the field and keeps the
 * dialog open; otherwise it calls the listener and then dismisses.
 */
package app.returninvoice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmEditText;

public class EditTextDialog extends DialogFragment {

    String title, message;
    ConfirmListener listener;
    DialogInterface.OnClickListener cancelListener;
    View rootView;

    /**
     * Fields are filled directly for immediate use, and the bundle copy lets setupViews restore
     * the title and message after recreation.
     */
    public static EditTextDialog newInstance(String title, String message, ConfirmListener listener, DialogInterface.OnClickListener cancelListener) {
        EditTextDialog frag = new EditTextDialog();
        frag.title = title;
        frag.message = message;
        frag.listener = listener;
        frag.cancelListener = cancelListener;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    private void setupViews() {
        TextView titleView = ((TextView) rootView.findViewById(R.id.tv_edit_text_dialog_title));
        TextView messageView = ((TextView) rootView.findViewById(R.id.tv_edit_text_dialog_message));
        DmEditText input = ((DmEditText) rootView.findViewById(R.id.tv_edit_text_dialog_input));
        TextInputLayout inputLayout = ((TextInputLayout) rootView.findViewById(R.id.ed_text_dialog_input_layout));
        Button confirmButton = (Button) rootView.findViewById(R.id.positive_button);
        Button cancelButton = (Button) rootView.findViewById(R.id.negative_button);
        // When arguments exist, the bundle values win over the fields.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }
        titleView.setText(title);
        messageView.setText(message);
        // setFilters replaces any filters the view already had, so typing stops at 200 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches clear the error, so any typing after a failed confirm removes the
                // mark set by the confirm button.
                if (s.toString().length() > 0) {
                    input.setError(null, null);
                } else {
                    input.setError(null);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only sets an empty error on the field; the listener is not called
                // and the dialog stays open.
                if (input.getText().equals(null) || input.getText().toString().equals("")) {
                    input.setError("");
                } else {
                    // The listener runs before dismiss, while the fragment is still attached.
                    if (listener != null)
                        listener.onConfirm(input.getText().toString());
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null)
                    cancelListener.onClick(null, 0);
                dismiss();
            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to come before the dialog's content is set, which is why it is done
        // here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_text_dialog, container, false);
        setupViews();
        // Keeps the soft keyboard hidden when the dialog first opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return rootView;
    }

    /**
     * Receives the input text, which is never empty when called from the confirm button.
     */
    public interface ConfirmListener {
        void onConfirm(String input);
    }


}
