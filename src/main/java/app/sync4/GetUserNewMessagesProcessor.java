/*
 * Polls the server for the user's new messages, stores them and raises a notification that opens
 * the inbox. It overrides execute with its own fetch, convert and store sequence in place of the
 * base flow, and it returns silently when the server sends nothing. Stored messages are attached
 * to the current session user and given the USER_MESSAGE_STATUS entry with code "1". The
 * notification text is the message count plus a text resource when more than one message arrives,
 * and otherwise the single message's name. Every exception is only printed, so this method
 * delivers no result to the passed listener.
 */
package app.sync4;

import app.document.DocumentHeader;
import app.http.ConnectedProcessor;
import app.http.ResultListener;
import app.model2.NamedEntry;
import app.network.ApiRequest;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.UserMessage;
import com.sg.norsalor.ui.messaging.UserMessageInboxActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetUserNewMessagesProcessor extends ConnectedProcessor<List<DocumentHeader>, List<UserMessage>> {

    private ServerSession api = ServiceLocator.getInstance();

    public GetUserNewMessagesProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void execute(ResultListener callback, boolean showNotification) {
        this.listener = callback;
        this.callback = this.callback;
        try {
            List<UserMessage> data = fetchPage();
            // With no new messages, the run ends with nothing stored and no notification shown.
            if(data == null || data.isEmpty())
                return;

            List<DocumentHeader> processed = convert(data);

            store(processed);

            String message;

            // Three messages give "3" followed by the resource text, and one message gives that
            // message's name.
            if(processed.size() > 1) {
                message = processed.size() + getContext().getString(R.string.app_new_messages_text);
            } else {
                message = processed.get(0).getName();
            }

            // Tapping the notification opens the inbox screen.
            Intent intent = new Intent(getContext(), UserMessageInboxActivity.class);

            this.callback.showWithIntent(getContext(),
                    getContext().getString(R.string.app_new_messages_text), message, intent);

        } catch (CommunicationException e) {
            e.printStackTrace();
        } catch (ServerBizException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.app_load_get_user_message_flow;
    }

    @Override
    public String getTag() {
        return "Receiving User New Messages data.";
    }

    @Override
    public String getKey() {
        return "GetUserNewMessagesProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartRes() {
        return R.string.app_get_user_message_start;
    }

    @Override
    public int getProcessedCount() {
        return 0;
    }

    @Override
    public void prepare() {

    }

    @Override
    public List<DocumentHeader> convert(List<UserMessage> data) {
        List<DocumentHeader> documentHeaders = new ArrayList<>();

        for(UserMessage userMessage : data)
            documentHeaders.add(userMessage.toData());

        return documentHeaders;
    }

    @Override
    public void store(List<DocumentHeader> data) throws BusinessException {

        StockService dataManager = app.sales.ServiceLocator.getStockService();
        NamedEntry statusNamedEntry = dataManager.findAddress("USER_MESSAGE_STATUS", "1");
        for (DocumentHeader documentHeader : data) {
            // Each header is assigned to the user currently held by the session.
            documentHeader.setUser(app.util.UserSession.getInstance().getCurrentUser());
            documentHeader.setStatus(statusNamedEntry);
        }

        // All headers in the batch are saved in a single call.
        app.sales.ServiceLocator.getProductPriceService().saveDocumentHeaders(data);
    }

    @Override
    public List<UserMessage> fetchPage() throws CommunicationException, ServerBizException {

        ApiRequest<UserMessage[]> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.GetUserNewMessages);

        request.setType(UserMessage[].class);
        // A null array from the server makes Arrays.asList throw NullPointerException, which
        // execute catches and prints.
        return Arrays.asList(api.execute(request));
    }

}
