/*
 * Shows a retry dialog whenever the shared server session reports that it is not logged in. Each
 * retry dismisses the dialog and checks again, and onConnected runs as soon as a check succeeds.
 * The dialog's own outcome is passed to the optional ResultListener.
 */
package app.session;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;

import com.sg.norsalor.ui.network.NetworkErrorDialog;

/**
 * a NetworkErrorHandler checks whether the server session is logged in. while it is not, the
 * NetworkErrorHandler shows a NetworkErrorDialog from which the user can retry the check.
 */
public class NetworkErrorHandler {

    public interface ResultListener {
        void onResult(boolean isSuccessful);
    }

    public interface ConnectedListener {
        void onConnected();
    }

    private Context context;
    private ConnectedListener session;
    private NetworkErrorDialog errorDialog;
    private ResultListener listener;

    public NetworkErrorHandler(Context context, ConnectedListener session, ResultListener listener) {
        this.context = context;
        this.session = session;
        this.listener = listener;

        // A single dialog instance is created here and reused for every check and retry.
        errorDialog = NetworkErrorDialog.newInstance(
                () -> onRetryClicked(),
                result -> onDialogResult(result));
        errorDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

    }

    private void onRetryClicked() {
        // Dismissing before the recheck lets the same dialog be shown again if the check still
        // fails.
        errorDialog.dismiss();
        checkConnection();
    }

    private void onDialogResult(boolean result) {
        // The listener may be null, in which case dialog results are ignored.
        if (listener != null)
            listener.onResult(result);
    }

    /**
     * When not logged in and the context is null, nothing happens; a non-null context must be an
     * Activity for the dialog to be shown.
     */
    public void checkConnection() {
        ServerSession serverApi = ServiceLocator.getInstance();

        if (serverApi.isLoggedIn(context))
            session.onConnected();
        else if (context != null) {
            FragmentManager manager = ((Activity) context).getFragmentManager();
            errorDialog.show(manager, "networkErrorDialog");
        }
    }

}
