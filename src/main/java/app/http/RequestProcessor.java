/*
 * Runs a single request job: loadInput builds the input, toRequest turns it into a request,
 * sendRequest sends it and validateResult decides whether the response counts as success. Progress
 * and messages go to a NotificationTarget read from the intent. Completion is recorded under
 * getProcessorName in ServiceDispatcher.booleanCache, set false at the start and true only after a
 * validated response. Each exception type becomes a failure callback with code 2; a server error
 * first passes through the onServerError hook.
 */
package app.http;

import app.dispatch.ServiceDispatcher;
import app.logging.XmlLogger;
import app.notification.NotificationRegistry;
import app.notification.NotificationTarget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;

import java.util.List;

public abstract class RequestProcessor<C, S, R> implements ProcessorStarter {

    protected Intent intent;
    protected ResultListener listener;
    protected NotificationTarget callback;
    private Context context;
    private boolean notificationsEnabled = true;

    public RequestProcessor(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
        this.callback = (NotificationTarget) intent.getSerializableExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK");
        // Cached at construction; only setEnabled changes it afterwards.
        this.notificationsEnabled = callback.isEnabled();

    }

    public abstract S toRequest(C input);

    public abstract String getTitle();

    public abstract String getProcessorName();

    public abstract List<String> getRequiredStatuses();

    public abstract int getStartMessageRes();

    public abstract int getSuccessMessageRes();

    public abstract C loadInput() throws BusinessException;

    public abstract boolean validateResult(R result) throws BusinessException;

    public abstract R sendRequest(S request) throws CommunicationException, ServerBizException;

    public Intent createResultIntent() {
        return null;
    }

    /**
     * Only a dependency present in the cache with value false blocks the run; absent keys pass.
     */
    private Boolean checkRequiredStatuses() {
        Boolean result = true;
        List<String> dependencies = getRequiredStatuses();
        if (dependencies == null || dependencies.size() == 0) return result;
        for (String depending : dependencies) {
            if (ServiceDispatcher.booleanCache.containsKey(depending) && !ServiceDispatcher.booleanCache.get(depending)) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void setStatus(Boolean status) {
        ServiceDispatcher.booleanCache.put(getProcessorName(), status);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void execute(ResultListener initiator, boolean reportError) {
        this.listener = initiator;
        setStatus(false);

        // Unlike BaseHttpProcessor, a failed dependency check returns silently: no message, no
        // listener callback, and the status stays false.
        if (!checkRequiredStatuses()) return;

        showProgress(getStartMessageRes());
        try {
            S requestData = toRequest(loadInput());
            R responseData = sendRequest(requestData);

            // Both branches call onSuccess: code 1 when the result validates, code 2 when it does
            // not, and only code 1 shows the success message and sets the status true.
            if (validateResult(responseData)) {
                initiator.onSuccess(1, createResultIntent());
                // On this path the success message is registered with the report flag set to true,
                // whatever reportError says.
                showMessage(getSuccessMessageRes(), true);
                setStatus(true);
            } else {
                initiator.onSuccess(2, createResultIntent());
            }
        } catch (CommunicationException e) {
            Log.e(getClass().getName(), getTitle(), e);
            // The exception's own message is shown here, not a string resource looked up from an
            // error code.
            showError(e.getMessage(), reportError);
            initiator.onFailureWithIntent(2, e, createResultIntent());
        } catch (ServerBizException e) {
            try {
                // If the hook throws BusinessException, that exception replaces the server error
                // in both the message and the failure callback.
                onServerError(e.getMessage());

                Log.e(getClass().getName(), getTitle(), e);
                showError(e.getMessage(), reportError);
                initiator.onFailureWithIntent(2, e, createResultIntent());
            } catch (BusinessException bizException) {
                Log.e(getClass().getName(), getTitle(), bizException);
                showError(bizException.getMessage(getContext()), reportError);
                initiator.onFailureWithIntent(2, bizException, createResultIntent());
            }
        } catch (BusinessException e) {
            Log.e(getClass().getName(), getTitle(), e);
            showError(e.getMessage(getContext()), reportError);
            initiator.onFailureWithIntent(2, e, createResultIntent());
        } catch (Throwable th) {
            XmlLogger.getLogger().logError(getTitle(), null, th);
            Log.e(getClass().getName(), getTitle(), th);
            showError(getContext().getString(com.sg.norsalor.R.string.internal_error), reportError);
            initiator.onFailureWithIntent(2, th, createResultIntent());
        }
    }

    protected void showError(String message, boolean reportError) {
        showDialogMessage(message, reportError);
    }

    protected void showMessage(final int resId, boolean reportError) {
        if (notificationsEnabled) {
            showDialogMessage(context.getString(resId), reportError);
        }
    }

    protected void showDialogMessage(String message, boolean reportError) {
        if (notificationsEnabled) {
            if (reportError) {
                NotificationRegistry.addMessage(callback, message);
            }
            updateProgress(message);
        }
    }

    protected void showProgress(final int progress) {
        if (notificationsEnabled) {
            callback.showResourceMessage(getContext(), progress);
        }
    }

    protected void updateProgress(String message) {
        if (notificationsEnabled) {
            callback.showMessage(getContext(), message);
        }
    }

    /**
     * Called before a server error is reported; the default does nothing.
     */
    public void onServerError(String message) throws BusinessException {

    }

    /**
     * Switches all notification output on or off after construction, overriding the target's
     * initial flag.
     */
    protected void setEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
    }
}
