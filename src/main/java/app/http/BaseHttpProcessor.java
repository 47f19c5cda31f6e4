/*
 * Runs one load job from the server into local storage, reporting progress through a
 * NotificationTarget taken from the intent and the outcome through a ResultListener. execute first
 * marks the job's key false in ServiceDispatcher.booleanCache and stops if any required status is
 * recorded false. It then loops fetchPage, convert, prepare and store while hasMorePages is true,
 * reports success and stores isSuccessStatus under the key. Each exception type is turned into a
 * user message and a listener failure with code 2. Subclasses supply the fetching, converting and
 * storing steps, plus the key, title and counts used in messages.
 */
package app.http;

import app.dispatch.ServiceDispatcher;
import app.logging.XmlLogger;
import app.notification.NotificationRegistry;
import app.notification.NotificationTarget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.StringRes;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;

import java.util.List;

public abstract class BaseHttpProcessor<C, S> implements ProcessorStarter {

    protected Intent intent;

    protected ResultListener listener;
    protected NotificationTarget callback;
    private Context context;
    private boolean notificationsEnabled = true;

    public BaseHttpProcessor(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        // The intent must carry a NotificationTarget under this extra, because the next line calls
        // a method on it.
        this.callback = (NotificationTarget) intent.getSerializableExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK");
        // Read once here; every show and update method below tests this copy, not the target
        // itself.
        this.notificationsEnabled = callback.isEnabled();
    }

    public abstract int getStartRes();

    protected Context getContext() {
        return context;
    }

    public abstract void prepare() throws BusinessException;

    public abstract S fetchPage() throws BusinessException, CommunicationException, ServerBizException;

    public abstract C convert(S responseData) throws BusinessException;

    public abstract int getProcessedCount();

    public abstract void store(C data) throws BusinessException;

    public abstract String getKey();

    public abstract List<String> getRequiredStatuses();

    public Intent getResultIntent() {
        return null;
    }

    @SuppressLint("StringFormatMatches")
    public String getSuccessMessage() {
        final String typeRes = getContext().getString(getTitleRes());
        if (getProcessedCount() > 0) {
            return context.getString(R.string.result, getProcessedCount(), typeRes);
        }
        return context.getString(R.string.nothing_found, typeRes);
    }

    /**
     * Value written under getKey() after a successful run; a subclass can return false here to
     * keep dependents blocked even without an exception.
     */
    public boolean isSuccessStatus() {
        return true;
    }

    /**
     * The default of false gives a single pass: execute's loop calls fetchPage once unless a
     * subclass returns true.
     */
    public boolean hasMorePages() {
        return false;
    }

    @StringRes
    public abstract int getTitleRes();

    protected void showError(String message, boolean report) {
        if (notificationsEnabled) {
            // Prefixes the message with the error-during-load text that names this job's title.
            message = getContext().getString(R.string.errorDuringTypeLoad, getContext().getString(getTitleRes())) + message;
            if (report) {
                NotificationRegistry.addMessage(callback, message);
            }
            updateProgress(message);
        }
    }

    protected void showMessageRes(int resId, boolean report) {
        if (notificationsEnabled) {
            showMessage(context.getString(resId), report);
        }
    }

    protected void showMessage(String message, boolean report) {
        if (notificationsEnabled) {
            if (report) NotificationRegistry.addMessage(callback, message);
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
     * A dependency blocks only when its key is present in the cache with value false; keys never
     * written count as met, and a null or empty list means no dependencies.
     */
    public Boolean checkStatuses() {
        Boolean result = true;
        List<String> dependencies = getRequiredStatuses();
        if (dependencies == null || dependencies.size() == 0) return result;
        for (String dependency : dependencies) {
            if (ServiceDispatcher.booleanCache.containsKey(dependency) && !ServiceDispatcher.booleanCache.get(dependency)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public void setStatus(final Boolean status) {
        // checkStatuses of any processor that lists this key as a dependency reads the value
        // written here.
        ServiceDispatcher.booleanCache.put(getKey(), status);
    }

    @Override
    public void execute(ResultListener listener, boolean reportError) {
        this.listener = listener;
        // Written as false before anything else, so dependents see false while this run is in
        // progress and after it fails.
        setStatus(false);

        if (!checkStatuses()) {
            showError(getContext().getString(R.string.dependencyMissed), reportError);
            // Returns without calling the listener, so the caller gets neither a success nor a
            // failure callback here.
            return;
        }

        showProgress(getStartRes());
        try {
            S responseData;
            do {
                responseData = fetchPage();

                // A null page skips convert, prepare and store, but the loop still asks
                // hasMorePages.
                if (responseData != null) {
                    C data = convert(responseData);
                    prepare();
                    store(data);
                }
            } while (hasMorePages());
            // The listener hears of success before the success message is shown and before the
            // status is written.
            listener.onSuccess(1, getResultIntent());

            showMessage(getSuccessMessage(), reportError);
            setStatus(isSuccessStatus());
        } catch (CommunicationException e) {
            Log.e(getClass().getName(), getTag(), e);
            // This exception carries a string resource id, resolved here into the message text.
            showError(getContext().getString(e.getErrorCode()), reportError);
            listener.onFailureWithIntent(2, e, getResultIntent());
        } catch (ServerBizException e) {
            Log.e(getClass().getName(), getTag(), e);
            showError(e.getMessage(), reportError);
            listener.onFailureWithIntent(2, e, getResultIntent());
        } catch (BusinessException e) {
            Log.e(getClass().getName(), getTag(), e);
            showError(e.getMessage(getContext()), reportError);
            listener.onFailureWithIntent(2, e, getResultIntent());
        } catch (Exception e) {
            Log.e(getClass().getName(), getTag(), e);
            // Unexpected exceptions also go to the XML logger, while the user sees only the
            // generic internal error text.
            XmlLogger.getLogger().logError(getTag(), null, e);
            showError(getContext().getString(R.string.internal_error), reportError);
            listener.onFailureWithIntent(2, e, getResultIntent());
        }
    }

    public abstract String getTag();
}
