/*
 * A settings dialog that collects the old password, the new password and its confirmation, checks
 * them locally, and sends a change-password request through RestServiceController. The answer
 * comes back as a local broadcast on "REQUEST_RESULT", which the inner ResultReceiver handles only
 * while the fragment is resumed; it acts only on results tagged ACTION_TYPE_CHANGE_PASSWORD. On a
 * successful final step, the new password kept since validation is written through the user
 * service and onto the session's current user, and acknowledging the success dialog dismisses the
 * fragment. The view fields are filled by PasswordDialog.onCreate, so validateInput depends on
 * that having run first.
 */
package ui.preference.dialogs;

import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;

public class ChangePasswordDialogs extends PreferenceDialogFragmentCompat {
    /**
     * A new receiver is created on each onResume and held here so that onPause unregisters that
     * same instance.
     */
    private ResultReceiver resultReceiver;

    /**
     * Both passwords are set by validateInput and read later by sendChangePasswordRequest;
     * newPassword is also read by the receiver when the result arrives.
     */
    private String oldPassword;
    private String newPassword;
    private TextInputLayout oldPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmPasswordLayout;
    private View cancelButton;
    private View submitButton;

    /**
     * Returning false means onCreateDialog never forces the soft keyboard visible.
     */
    @Override
    protected boolean needInputMethod() {
        return false;
    }

    /**
     * The checks run in order and stop at the first failure, each with its own error dialog. For
     * example, old "a", new "b", confirm "c" fails at the match check, while old "a", new "a",
     * confirm "a" passes that check and fails at the same-password check.
     */
    private boolean validateInput(){
        oldPassword = oldPasswordLayout.getEditText().getText().toString();
        newPassword = newPasswordLayout.getEditText().getText().toString();
        String confirmPassword = confirmPasswordLayout.getEditText().getText().toString();

        if(oldPassword.isEmpty()){
            UiHelper.showErrorDialog(getContext(), R.string.wizard, R.string.error_old_password_empty);
            return false;
        }
        if(newPassword.isEmpty()){
            UiHelper.showErrorDialog(getContext(), R.string.wizard, R.string.error_new_password_empty);
            return false;
        }
        if(confirmPassword.isEmpty()){
            UiHelper.showErrorDialog(getContext(), R.string.wizard, R.string.error_confirm_password_empty);
            return false;
        }
        if(!newPassword.equals(confirmPassword)){
            UiHelper.showErrorDialog(getContext(), R.string.wizard, R.string.pref_confirm_password_not_match_summary);
            return false;
        }
        if(newPassword.equals(oldPassword)){
            UiHelper.showErrorDialog(getContext(), R.string.wizard, R.string.error_old_and_new_password_same);
            return false;
        }
        return true;
    }

    /**
     * The key is stored under "key", the argument name the preference dialog base class reads to
     * find its preference.
     */
    public static ChangePasswordDialogs newInstance(String key) {
        Bundle fragmentArguments = new Bundle();
        ChangePasswordDialogs fragment = new ChangePasswordDialogs();
        fragmentArguments.putString("key", key);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    /**
     * The request is tagged ACTION_TYPE_CHANGE_PASSWORD, the same tag the receiver filters on. The
     * outcome arrives later as a broadcast rather than as a return value.
     */
    private void sendChangePasswordRequest() {

        Intent intent = new Intent();
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("OLD_PASSWORD", oldPassword);
        intent.putExtra("NEW_PASSWORD", newPassword);
        RestServiceController.getInstance().sendRequest(getActivity(), "ACTION_TYPE_CHANGE_PASSWORD", intent, null);
    }

    /**
     * This reads getWindow directly, so the dialog must already have a window.
     */
    private void requestInputMethod(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    /**
     * Returns the custom PasswordDialog instead of the base AlertDialog, so view setup and button
     * wiring happen in PasswordDialog.onCreate.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        PasswordDialog builder = new PasswordDialog(context);
        if (needInputMethod())
            requestInputMethod(builder);
        return builder;
    }


    /**
     * Nothing is saved on close; the password is stored only by the receiver after a successful
     * result.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    /**
     * The receiver is registered only between onResume and onPause, so results broadcast while the
     * fragment is paused are not seen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (resultReceiver != null) {
            if (getActivity() != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resultReceiver = new ResultReceiver();
        // Without an activity the receiver is created but not registered; onPause then skips
        // unregistering it as well.
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter("REQUEST_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, intentFilter);
        }
    }


    /**
     * Builds its content from the fragment's onCreateDialogView and onBindDialogView and wires its
     * own buttons. Submit does not close the dialog, so it stays open until cancel is pressed or
     * the success dialog is acknowledged.
     */
    class PasswordDialog extends AppCompatDialog {

        PasswordDialog(Context context){
            super(context);
        }

        private void onCancelClick(View v){
            dismiss();
        }

        private void onSubmitClick(View v){
            if(ChangePasswordDialogs.this.validateInput()){
                ChangePasswordDialogs.this.sendChangePasswordRequest();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The base fragment inflates the preference's dialog layout here; a null view would
            // leave nothing to look up, hence the exception.
            View rootView = onCreateDialogView(getContext());
            if (rootView == null) {
                throw new RuntimeException("You should return your root view in onCreateDialogView not null");
            }
            onBindDialogView(rootView);
            setContentView(rootView);


            // These lookups expect the layout to contain all five ids. The results go into the
            // outer fragment's fields so validateInput can read them.
            cancelButton = rootView.findViewById(R.id.negative_button);
            submitButton = rootView.findViewById(R.id.positive_button);
            oldPasswordLayout = rootView.findViewById(R.id.oldPasswordLayout);
            newPasswordLayout = rootView.findViewById(R.id.newPasswordLayout);
            confirmPasswordLayout = rootView.findViewById(R.id.confirmPasswordLayout);

            // The toggle icon together with the transformation method starts each field masked,
            // with a show/hide control.
            oldPasswordLayout.setPasswordVisibilityToggleEnabled(true);
            newPasswordLayout.setPasswordVisibilityToggleEnabled(true);
            confirmPasswordLayout.setPasswordVisibilityToggleEnabled(true);

            oldPasswordLayout.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordLayout.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPasswordLayout.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());

            cancelButton.setOnClickListener(this::onCancelClick);
            submitButton.setOnClickListener(this::onSubmitClick);

        }

    }

    /**
     * An inner class, so it can reach the fragment's newPassword field and its dismiss method.
     */
    class ResultReceiver extends BroadcastReceiver {

        /**
         * This dismiss is the fragment's, so acknowledging success closes the whole password
         * dialog.
         */
        private void onConfirmClick(DialogInterface dialogInterface, int id){
            dismiss();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other requests broadcast on the same "REQUEST_RESULT" filter, so anything without
            // this action tag is ignored.
            String action = intent.getStringExtra("ACTION_TYPE");
            if (action == null || !action.equalsIgnoreCase("ACTION_TYPE_CHANGE_PASSWORD")) {
                return;
            }

            // 2 = failure, 1 = success
            int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
            // A missing result code defaults to 2 and takes the failure branch, which shows the
            // service's message. Any code other than 1 or 2 is ignored.
            if (resultCode == 2) {
                String serviceResultExceptionMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                UiHelper.showSimpleMessageDialog(ChangePasswordDialogs.this.getActivity(), R.string.wrong_params, serviceResultExceptionMessage);
            } else if (resultCode == 1) {
                // A success without IS_FINAL_STEP does nothing here, leaving the dialog open for a
                // later broadcast.
                boolean isFinalStep = intent.getBooleanExtra("IS_FINAL_STEP", false);
                if (isFinalStep) {
                    try {
                        // The store is updated before the in-memory user. If updatePassword
                        // throws, the session keeps the old password and an error dialog is shown
                        // instead of the success dialog.
                        ServiceLocator.getUserService().updatePassword(SessionManager.getInstance().getCurrentUser().getId(), newPassword);
                        SessionManager.getInstance().getCurrentUser().setPassword(newPassword);
                        UiHelper.showSimpleDialog(ChangePasswordDialogs.this.getContext(), R.string.wizard, R.string.done_successfully,
                                R.string.ok, (dialogInterface, id) -> onConfirmClick(dialogInterface, id));
                    } catch (BusinessException e) {
                        UiHelper.showExceptionDialog(ChangePasswordDialogs.this.getContext(), R.string.wizard, e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
