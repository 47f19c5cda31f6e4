/*
 * Loads data in pages of up to 2000 rows through its own execute loop instead of the base one.
 * After a login check and the shared dependency check, prepare runs once. Each page is then
 * converted and stored, its row count is added to the processed total and the offset moves on by
 * 2000. After the last page onFinished runs, success is reported and the job's key is set true.
 * Errors are mapped as in BaseHttpProcessor.
 */
package app.http;

import app.logging.XmlLogger;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;

import java.util.List;

public abstract class PagedHttpProcessor<C, S> extends BaseHttpProcessor<C, S> {

    /**
     * Rows received across the pages of this instance; getProcessedCount returns it for the
     * success message.
     */
    private int pageCount;
    /**
     * Starts at 0 and grows by 2000 per stored page; fetchPage implementations can read it through
     * getPageOffset to ask for the next slice.
     */
    private long pageOffset = 0;

    public PagedHttpProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    public abstract void onFinished() throws BusinessException;

    @Override
    public void execute(ResultListener initiator, boolean reportError) {
        this.listener = initiator;
        this.callback = callback;
        if (!SessionManager.getInstance().isLoggedIn()) {
            // Unlike ConnectedProcessor, a logged-out session returns here with no listener
            // callback.
            return;
        }
        setStatus(false);

        if (!checkStatuses()) {
            showError(getContext().getString(R.string.dependencyMissed), reportError);
            return;
        }

        showProgress(getStartRes());
        try {
            prepare();
            S responseData;
            // Pages hold 2000 rows; a shorter page is the last one.
            do {
                responseData = fetchPage();
                if (responseData == null) {
                    break;
                }
                store(convert(responseData));
                // fetchPage's result must be a List; any other type fails this cast and is
                // reported as an internal error.
                pageCount += ((List) responseData).size();
                setPageOffset(getPageOffset() + 2000);
            } while (responseData != null && ((List) responseData).size() == 2000);
            onFinished();
            initiator.onSuccess(1, getResultIntent());

            showMessage(getSuccessMessage(), reportError);
            setStatus(true);
        } catch (CommunicationException e) {
            Log.e(getClass().getName(), getTag(), e);
            showError(getContext().getString(e.getErrorCode()), reportError);
            initiator.onFailureWithIntent(2, e, getResultIntent());
        } catch (ServerBizException e) {
            Log.e(getClass().getName(), getTag(), e);
            showError(e.getMessage(), reportError);
            initiator.onFailureWithIntent(2, e, getResultIntent());
        } catch (BusinessException e) {
            Log.e(getClass().getName(), getTag(), e);
            showError(e.getMessage(getContext()), reportError);
            initiator.onFailureWithIntent(2, e, getResultIntent());
        } catch (Exception e) {
            XmlLogger.getLogger().logError(getTag(), null, e);
            Log.e(getClass().getName(), getTag(), e);
            showError(getContext().getString(R.string.internal_error), reportError);
            initiator.onFailureWithIntent(2, e, getResultIntent());
        }
    }

    @Override
    public int getProcessedCount() {
        return pageCount;
    }


    public long getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(final long pageOffset) {
        this.pageOffset = pageOffset;
    }
}
