package app.processor;

import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.model2.Tag3;
import app.network.ApiRequest;
import app.session.ServerSessionProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the server for an administration token of the user's RAHKARAN_USERNAME; the token comes back on the
 * result intent as ADMINISTRATION_TOKEN (AdminTokenFragment opens the administration page with it).
 */
public class AdministrationTokenProcessor extends ConnectedProcessor<Tag3, String> {

    private Tag3 token;

    public AdministrationTokenProcessor(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public String fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<String> request = new ApiRequest<>();
        request.setParams(ApiRequest.ApiOperation.AdministrationToken);
        request.setType(String.class);
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        headers.put(ApiRequest.RequestKey.rahkaranUsername, intent.getStringExtra("RAHKARAN_USERNAME"));
        request.setHeaders(headers);
        return ServerSessionProvider.getInstance().execute(request);
    }

    @Override
    public Tag3 convert(String responseData) {
        Tag3 tag = new Tag3();
        tag.setName(responseData);
        return tag;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void store(Tag3 data) {
        token = data;
    }

    @Override
    public Intent getResultIntent() {
        Intent result = new Intent();
        result.putExtra("ADMINISTRATION_TOKEN", token);
        return result;
    }

    @Override
    public int getProcessedCount() {
        return token == null ? 0 : 1;
    }

    @Override
    public String getKey() {
        return "AdministrationTokenProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getTitleRes() {
        return R.string.administration_token;
    }

    @Override
    public int getStartRes() {
        return R.string.start_receiving_administration_token;
    }

    @Override
    public String getTag() {
        return "Receiving administration token.";
    }
}
