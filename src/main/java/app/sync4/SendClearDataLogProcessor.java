/*
 * Uploads the date ranges kept in DateRangeStore as user activity logs, then empties the store.
 * loadInput reads every range, and toRequest turns each one into a UserActivityLog with the same
 * start and end dates. sendRequest posts the logs as the body of a UserActivityLog call, and
 * validateResult clears the store file. The start and success message resources are both 0.
 */
package app.sync4;

import app.http.CoaAwareProcessor;
import app.logging.DateRangeStore;
import app.model2.DateRange;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.processor.model.UserActivityLog;

import java.util.ArrayList;
import java.util.List;

public class SendClearDataLogProcessor extends CoaAwareProcessor<List<DateRange>, UserActivityLog[], Void> {

    private ServerSession api = ServiceLocator.getInstance();

    public SendClearDataLogProcessor(Context context, Intent input) {
        super(context, input);
    }

    @Override
    public String getTitle() {
        return "Send Clear Data Log Processor";
    }

    @Override
    public String getProcessorName() {
        return "SendClearDataLogProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return 0;
    }

    @Override
    public int getSuccessMessageRes() {
        return 0;
    }

    @Override
    public UserActivityLog[] toRequest(List<DateRange> receivedRanges) {
        List<UserActivityLog> logs = new ArrayList<>();
        // An empty list gives an empty array, while a null list throws here.
        for (DateRange range : receivedRanges) {
            logs.add(new UserActivityLog(range.getStartDate(), range.getEndDate()));
        }

        // The array is sized to the list, so toArray fills it directly with the logs in list
        // order.
        return logs.toArray(new UserActivityLog[logs.size()]);
    }

    @Override
    public List<DateRange> loadInput() {
        DateRangeStore store = DateRangeStore.getInstance();
        return store.readDateRanges();
    }

    @Override
    public boolean validateResult(Void result) {
        DateRangeStore.getInstance().clearFile();
        // Returns true without any check, since the Void result carries nothing to inspect.
        return true;
    }

    @Override
    public Void sendRequest(UserActivityLog[] input) {
        // With no ranges, no request is sent, and the method returns null just as it does after a
        // send.
        if (input != null && input.length > 0) {
            ApiRequest<UserActivityLog[]> request = new ApiRequest<>();
            request.setBody(input);
            request.setParams(ApiRequest.ApiOperation.UserActivityLog);
            api.executeAs(request, Void.class);
        }
        return null;
    }

}
