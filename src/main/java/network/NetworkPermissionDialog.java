/*
 * Asks the user whether data may be sent over the network, unless the per-user setting
 * ASK_4_NETWORK_TRANSMISSION says not to ask. In the dialog, Yes runs onConfirm then onDecline,
 * and No runs onCancel. When no dialog is shown, the same onConfirm then onDecline pair runs
 * immediately. A null callback is allowed and simply receives no calls.
 */
package network;

import com.sg.norsalor.R;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import android.app.Activity;
import android.content.DialogInterface;

import com.sg.norsalor.business.exception.BusinessException;

public class NetworkPermissionDialog {

    /**
     * Resolved once when the class loads, so ServiceLocator must already be set up by then.
     */
    private static final SettingsService settings = ServiceLocator.getSettingsService();

    private static DialogInterface.OnClickListener createClickListener(Activity activity, DialogCallback dialogCallback) {
        return (dialog, which) -> onDialogButtonClick(dialogCallback, dialog, which);
    }

    /**
     * Any button other than positive or negative, such as a neutral one, triggers no callback.
     */
    private static void onDialogButtonClick(DialogCallback dialogCallback, DialogInterface dialog, int buttonID) {
        if (buttonID == DialogInterface.BUTTON_POSITIVE) {
            if (dialogCallback != null) {
                dialogCallback.onConfirm();
                dialogCallback.onDecline();
            }
        } else if (buttonID == DialogInterface.BUTTON_NEGATIVE) {
            if (dialogCallback != null) {
                dialogCallback.onCancel();
            }
        }
    }

    public static void askNetworkPermission(Activity act, int messageResId, DialogCallback dialogCallback) {
        Boolean ask;
        try {
            ask = settings.checkSettingValue("ASK_4_NETWORK_TRANSMISSION", SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
            // If the setting cannot be read, the dialog is shown, so a failure falls back to
            // asking.
            ask = true;
        }

        if (ask) {
            DialogInterface.OnClickListener clickListener = createClickListener(act, dialogCallback);

            UiHelper.showOptionalDialog(act, R.string.title_network_permission, messageResId,
                    R.string.cmd_yes, clickListener,
                    R.string.cmd_no, clickListener
            );
        } else if (dialogCallback != null) {
            dialogCallback.onConfirm();
            dialogCallback.onDecline();
        }
    }

    public interface DialogCallback {
        void onConfirm();

        void onDecline();

        void onCancel();
    }
}
