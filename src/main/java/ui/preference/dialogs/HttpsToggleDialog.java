package ui.preference.dialogs;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.preference.EditTextPreference;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.certificate.SSLCertificateManagementDialog;
import com.sg.norsalor.ui.components.DmPrefixedEditText;
import com.sg.norsalor.ui.components.preference.DmEditTextPreference;

public class HttpsToggleDialog extends EditTextPreferenceDialogFragmentCompat {

    Context context;

    DmPrefixedEditText urlEditText;
    CheckBox httpsCheckBox;
    LinearLayout certificateLayout;

    /**
     * The framework uses this no-argument constructor when it re-creates the fragment.
     */
    public HttpsToggleDialog(){
    }

    /**
     * The context is kept; the certificate dialog is shown from the current host Activity.
     */
    public HttpsToggleDialog(Context context){
        this.context = context;
    }

    /**
     * The key is stored under "key", the argument the preference dialog base class uses to find
     * the preference.
     */
    public static HttpsToggleDialog newInstance(Context context, String key) {
        final Bundle fragmentArguments = new Bundle();
        final HttpsToggleDialog fragment = new HttpsToggleDialog(context);
        fragmentArguments.putString("key", key);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Registered before the initial setChecked calls below, which fire it only when they
        // change the checkbox state. That is why each branch below also sets the prefix itself.
        httpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isChecked())
                {
                    urlEditText.setPrefix("https://");
                    urlEditText.setPrefixTextColor(0xFF0C5B02);
                    certificateLayout.setEnabled(true);
                }
                else {
                    urlEditText.setPrefix("http://");
                    urlEditText.setPrefixTextColor(0xFF5E5E5E);
                    // Unchecking disables the section's whole view tree as well as the layout
                    // itself.
                    UiHelper.disableViewTree(certificateLayout);
                    certificateLayout.setEnabled(false);
                }
            }
        });

        // The cast requires the preference to be a DmEditTextPreference.
        final DmEditTextPreference preference = (DmEditTextPreference) super.getPreference();

        if (preference.getText() != null && preference.getText().length() > 0) {
            if(preference.getText().startsWith("https://"))
            {
                urlEditText.setPrefix("https://");
                httpsCheckBox.setChecked(true);
            }
            else {
                urlEditText.setPrefix("http://");
                httpsCheckBox.setChecked(false);
            }
            String url = preference.getText().substring(preference.getText().indexOf("//") < 0 ? 0 : preference.getText().indexOf("//") + 2);
            urlEditText.setText(url);
            urlEditText.setSelection(url.length());
        } else {
            urlEditText.setPrefix("http://");
            httpsCheckBox.setChecked(false);
            UiHelper.disableViewTree(certificateLayout);
            certificateLayout.setEnabled(false);
        }


        // Each tap creates a new certificate dialog on the host activity's FragmentManager.
        certificateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSLCertificateManagementDialog sslCertificateManagementDialog = new SSLCertificateManagementDialog();
                // Uses the current host Activity and its platform
                // FragmentManager.
                sslCertificateManagementDialog.show(((Activity)getActivity()).getFragmentManager(), null);
            }
        });
    }

    @Override
    public View onCreateDialogView(Context context) {
        View view = super.onCreateDialogView(context);
        // The cast requires the layout's edit field to be a DmPrefixedEditText.
        urlEditText = (DmPrefixedEditText) view.findViewById(android.R.id.edit);
        certificateLayout = view.findViewById(R.id.certificateLayout);
        httpsCheckBox = view.findViewById(R.id.https_check_box);
        return view;
    }


    @Override
    public void onDialogClosed(boolean positiveResult) {
        final EditTextPreference preference = (EditTextPreference) super.getPreference();
        if (positiveResult) {
            final String value = urlEditText.getPrefixText() + urlEditText.getText().toString();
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
