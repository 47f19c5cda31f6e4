package ui.preference.dialogs;

import app.ui.helpers.UiHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.EditTextPreference;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;

import com.sg.norsalor.ui.components.DmPrefixedEditText;
import com.sg.norsalor.ui.components.preference.DmEditTextPreference;

public class PrefixedUrlDialog extends EditTextPreferenceDialogFragmentCompat {

    private DmPrefixedEditText prefixedEditText;

    public static PrefixedUrlDialog newInstance(String key) {
        final Bundle fragmentArguments = new Bundle();
        final PrefixedUrlDialog fragment = new PrefixedUrlDialog();
        fragmentArguments.putString("key", key);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The cast requires the preference to be a DmEditTextPreference.
        final DmEditTextPreference preference = (DmEditTextPreference) super.getPreference();
        prefixedEditText.setPrefixTextColor(0xFF0C5B02);
        if (preference.getText() != null && preference.getText().length() > 0) {
            prefixedEditText.setPrefix("https://");
            String url = preference.getText().substring(preference.getText().indexOf("//") < 0 ? 0 : preference.getText().indexOf("//") + 2);
            prefixedEditText.setText(url);
            prefixedEditText.setSelection(url.length());
        } else
            prefixedEditText.setPrefix("https://");

    }

    @Override
    protected View onCreateDialogView(Context context) {
        View view = super.onCreateDialogView(context);
        // The cast requires the layout's edit field to be a DmPrefixedEditText.
        prefixedEditText = (DmPrefixedEditText) view.findViewById(android.R.id.edit);
        return view;
    }


    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A negative result is handed to the base class.
        final EditTextPreference preference = (EditTextPreference) super.getPreference();
        if (positiveResult) {
            // Saved with the prefix, once the change listener accepts it.
            final String value = prefixedEditText.getPrefixText() + prefixedEditText.getText().toString();
            if (preference.callChangeListener(value))
                preference.setText(value);
        } else
            super.onDialogClosed(positiveResult);
    }

    /**
     * Runs after the base onStart so the dialog's buttons exist when they are styled.
     */
    @Override
    public void onStart() {
        super.onStart();
        UiHelper.styleDialogButtons(getDialog(), getContext());
    }
}
