/*
 * An edit-text preference dialog that adapts the stock text field to a DmEditTextPreference's
 * settings: the hint comes from its prefix, the input type from its format type, and the gravity
 * from its input type. On a positive close, the typed text passes through the preference's change
 * listener and is stored only if the listener accepts it.
 */
package ui.preference.dialogs;

import app.ui.helpers.UiHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;

import com.sg.norsalor.ui.components.preference.DmEditTextPreference;

public class EditTextDialogs extends EditTextPreferenceDialogFragmentCompat {

    private EditText editText;

    /**
     * The key is stored under "key", the argument the preference dialog base class reads to locate
     * its preference.
     */
    public static EditTextDialogs newInstance(String key) {
        final Bundle fragmentArguments = new Bundle();
        final EditTextDialogs fragment = new EditTextDialogs();
        fragmentArguments.putString("key", key);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    /**
     * Forwards to the base class, which records the pressed button; onDialogClosed later receives
     * that as positiveResult.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }


    @Override
    protected View onCreateDialogView(Context context) {
        View view = super.onCreateDialogView(context);
        editText = (EditText) view.findViewById(android.R.id.edit);
        // The cast requires the preference to be a DmEditTextPreference; any other preference type
        // throws ClassCastException.
        editText.setHint(((DmEditTextPreference) getPreference()).getPrefix());

        // Format 1 gives email input, 2 gives password input with the cursor after the existing
        // text, and 3 gives plain text. Any other value keeps the layout's input type.
        switch (((DmEditTextPreference) getPreference()).getFormatType()) {

            case 1:
                editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case 2:
                editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setSelection(editText.getText().length());
                break;

            case 3:
                editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);

            default:
                break;

        }

        // Input type 1 aligns right, 2 aligns left and 3 centres; any other value keeps the
        // layout's gravity.
        switch (((DmEditTextPreference) getPreference()).getInputType()) {

            case 1:
                editText.setGravity(Gravity.RIGHT);
                break;

            case 2:
                editText.setGravity(Gravity.LEFT);
                break;

            case 3:
                editText.setGravity(Gravity.CENTER);
                break;

        }

        // Enter or Done dismisses the dialog, but a positive click is reported for every editor
        // action. Returning false lets the field's default handling continue.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    getDialog().dismiss();
                }
                onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                return false;
            }
        });


        return view;
    }


    /**
     * Example: typing "abc" with a change listener that returns false leaves the preference text
     * unchanged.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        final EditTextPreference preference = (EditTextPreference) getPreference();
        if (positiveResult) {
            String text = editText.getText().toString();
            if (preference.callChangeListener(text))
                preference.setText(text);
        }
    }

    /**
     * Runs after the base onStart so the dialog and its buttons exist when they are styled.
     */
    @Override
    public void onStart() {
        super.onStart();
        UiHelper.styleDialogButtons(getDialog(), getContext());
    }
}
