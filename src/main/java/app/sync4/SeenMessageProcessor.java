/*
 * Tells the server that a message was seen, then marks the local copy seen for the user. It uses
 * the CoaAwareProcessor steps with no input or request body: loadInput and toRequest return null,
 * and sendRequest sends a SeenMessage call carrying the message id header. validateResult records
 * the local change and reports success. The title and processor name are null.
 */
package app.sync4;

import app.http.CoaAwareProcessor;
import app.network.ApiRequest;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeenMessageProcessor extends CoaAwareProcessor<Void, Void, Void> {

    private ServerSession api = ServiceLocator.getInstance();

    private final long messageId;
    private final long userId;

    public SeenMessageProcessor(Context context, Intent intent) {
        super(context, intent);
        // Missing extras default to -1, which is then sent and stored unchanged.
        messageId = intent.getLongExtra("USER_MESSAGE_ID", -1);
        userId = intent.getLongExtra("USER_ID", -1);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getProcessorName() {
        return null;
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartMessageRes() {
        return R.string.app_seen_message_start;
    }

    @Override
    public int getSuccessMessageRes() {
        return R.string.app_seen_message_success;
    }

    @Override
    public Void toRequest(Void input) {
        return null;
    }

    @Override
    public Void loadInput() {
        return null;
    }

    @Override
    public boolean validateResult(Void result) throws BusinessException {
        // The result is Void, so there is nothing to check; this step fails only if the local
        // update throws BusinessException.
        app.sales.ServiceLocator.getProductPriceService().markDocumentHeaderSeen(messageId, userId);
        return true;
    }

    @Override
    public Void sendRequest(Void input) {
        ApiRequest<String> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.SeenMessage);
        Map<ApiRequest.RequestKey, String> params = new HashMap<>();
        params.put(ApiRequest.RequestKey.MessageId, String.valueOf(messageId));
        request.setHeaders(params);
        // The response is read as a String and discarded.
        api.executeAs(request, String.class);
        return null;
    }
}
