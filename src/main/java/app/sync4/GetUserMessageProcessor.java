/*
 * Fetches one user message by its server key, saves its attachments as files and stores the
 * message locally with a fixed status. The server key, local id and user id come from the
 * launching Intent. fetchPage sends the key as the MessageId header, and convert maps the response
 * to a DocumentHeader. store resolves each attachment's MIME type, writes the content of the typed
 * attachments to files, and then saves the header under the local id.
 */
package app.sync4;

import app.document.DocumentHeader;
import app.document.DocumentRecord;
import app.http.ConnectedProcessor;
import app.model2.NamedEntry;
import app.network.ApiRequest;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.ui.helpers.AppUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.UserMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GetUserMessageProcessor extends ConnectedProcessor<DocumentHeader, UserMessage> {

    private ServerSession api = ServiceLocator.getInstance();

    private final Long userMessageSrvPk;
    private final long userMessageId;
    private final long userId;

    public GetUserMessageProcessor(Context context, Intent intent) {
        super(context, intent);
        // Missing extras default to -1, which would then be sent unchanged as the MessageId
        // header.
        userMessageSrvPk = intent.getLongExtra("USE_MESSAGE_SRV_PK", -1);
        userMessageId = intent.getLongExtra("USER_MESSAGE_ID", -1);
        userId = intent.getLongExtra("USER_ID", -1);
    }

    @Override
    public Intent getResultIntent() {
        return new Intent();
    }

    @Override
    public int getTitleRes() {
        return R.string.app_load_get_user_message_flow;
    }

    @Override
    public String getTag() {
        return "Receiving user message Data.";
    }

    @Override
    public String getKey() {
        return "GetUserMessageProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        // Returns null rather than an empty list, so no required statuses are declared.
        return null;
    }

    @Override
    public int getStartRes() {
        return R.string.app_get_user_message_start;
    }

    @Override
    public int getProcessedCount() {
        // Reports a count of 0 whatever the result.
        return 0;
    }

    @Override
    public void prepare() {

    }

    @Override
    public DocumentHeader convert(UserMessage data) {
        return data.toData();
    }

    @Override
    public void store(DocumentHeader data) throws BusinessException {
        StockService dataManager = app.sales.ServiceLocator.getStockService();
        // Looks up the USER_MESSAGE_STATUS entry with code "2". It is applied to the header after
        // the attachments are handled.
        NamedEntry statusNamedEntry = dataManager.findAddress("USER_MESSAGE_STATUS", "2");

        if(data.getItems() != null && !data.getItems().isEmpty()) {
            for (DocumentRecord documentRecord : data.getItems()) {
                // Each record's status supplies a sort key used to look up its STANDARD_MIME_TYPE
                // entry, and the result of that lookup replaces the status.
                NamedEntry type = dataManager.findAddress("STANDARD_MIME_TYPE", documentRecord.getStatus().getSortKey());
                documentRecord.setStatus(type);

                // Only records whose MIME type was found get a random UUID name and have their
                // content written to a file named by the record code.
                if (documentRecord.getStatus() != null) {
                    documentRecord.setName(UUID.randomUUID().toString());
                    AppUtils.saveAttachmentFile(documentRecord.getContent(), documentRecord.getCode());
                }
            }
        }

        // The local id from the Intent replaces the converted header's id, so the save is keyed to
        // the id passed in.
        data.setId(userMessageId);
        data.setStatus(statusNamedEntry);
        app.sales.ServiceLocator.getProductPriceService().saveDocumentHeader(data);
    }

    @Override
    public UserMessage fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<UserMessage> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.GetUserMessage);

        Map<ApiRequest.RequestKey, String> params = new HashMap<>();
        params.put(ApiRequest.RequestKey.MessageId, userMessageSrvPk.toString());

        request.setHeaders(params);

        request.setType(UserMessage.class);

        return api.execute(request);
    }

}
