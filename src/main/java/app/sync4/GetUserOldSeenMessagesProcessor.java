/*
 * Fetches a page of older, already seen messages from the server for a given user, starting from
 * the server key passed in the Intent. fetchPage asks for up to 10 records from that key, and
 * convert maps each one to a DocumentHeader. store attaches the headers to the user looked up by
 * id, gives them the USER_MESSAGE_STATUS entry with code "4" and saves them as new headers. The
 * result Intent returns the starting key to the caller.
 */
package app.sync4;

import app.document.DocumentHeader;
import app.http.ConnectedProcessor;
import app.model2.NamedEntry;
import app.network.ApiRequest;
import app.service.ProductPriceService;
import app.service.StockService;
import app.service.UserService;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.processor.model.UserMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUserOldSeenMessagesProcessor extends ConnectedProcessor<List<DocumentHeader>, List<UserMessage>> {

    private ServerSession api = ServiceLocator.getInstance();
    private StockService dataManager = app.sales.ServiceLocator.getStockService();
    private ProductPriceService messageStore = app.sales.ServiceLocator.getProductPriceService();
    private UserService userStore = app.sales.ServiceLocator.getUserService();

    /**
     * Both values are boxed from long extras; missing extras give -1, which is used as it stands.
     */
    private final Long userId;
    private final Long lastSeenMessageSrvPk;

    public GetUserOldSeenMessagesProcessor(Context context, Intent intent) {
        super(context, intent);
        userId = intent.getLongExtra("USER_ID", -1);
        lastSeenMessageSrvPk = intent.getLongExtra("LAST_SEEN_MESSAGE_SRV_PK", -1);
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        // This is the starting key from the Intent, not a key taken from the received page.
        intent.putExtra("LAST_SEEN_MESSAGE_SRV_PK", lastSeenMessageSrvPk);
        return intent;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_message_activity_get_message_seen;
    }

    @Override
    public String getTag() {
        return "Receiving user old seen messages.";
    }

    @Override
    public String getKey() {
        return "GetUserOldSeenMessagesProcessor";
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
        List<DocumentHeader> messages = new ArrayList<>();
        for (UserMessage userMessage : data) {
            messages.add(userMessage.toData());
        }

        return messages;
    }

    @Override
    public void store(List<DocumentHeader> data) throws BusinessException {

        // The user is looked up once and shared by every header in the page.
        UserData user = userStore.findUserById(userId);
        NamedEntry statusNamedEntry = dataManager.findAddress("USER_MESSAGE_STATUS", "4");
        for (DocumentHeader documentHeader : data) {
            documentHeader.setUser(user);
            documentHeader.setStatus(statusNamedEntry);
        }

        messageStore.saveNewDocumentHeaders(data);
    }

    @Override
    public List<UserMessage> fetchPage() throws CommunicationException, ServerBizException {

        ApiRequest<UserMessage[]> request = new ApiRequest<>();

        request.setParams(ApiRequest.ApiOperation.GetUserOldSeenMessages);

        Map<ApiRequest.RequestKey, String> params = new HashMap<>();
        params.put(ApiRequest.RequestKey.FromIndex, lastSeenMessageSrvPk.toString());
        // The page size is fixed at 10 records per request, and FromIndex carries the server key
        // the page starts from.
        params.put(ApiRequest.RequestKey.RecordCount, "10");

        request.setHeaders(params);
        request.setType(UserMessage[].class);

        // A null array from the server makes Arrays.asList throw NullPointerException.
        return Arrays.asList(api.execute(request));
    }
}
