/*
 * Downloads the server's settings and writes them as key/value strings to the local settings
 * service, as one ConnectedProcessor step. fetchPage sends one Settings request with no extra
 * headers through the shared server session and records how many items came back. convert maps
 * each Setting to SettingData, and store writes them to the service. The IS_FROM_LOGIN and
 * IS_FROM_TOUR intent extras limit what store writes. prepare does nothing, and no statuses are
 * required.
 */
package app.sync2;

import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.model2.SettingData;
import app.network.ApiRequest;
import app.service.SettingsService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingSyncTask extends ConnectedProcessor<List<SettingData>, Setting[]> {

    private SettingsService settingStore;
    private ServerSession httpClient;
    /**
     * Counts every setting received, not just the ones stored, so with the login or tour filter it
     * can be larger than the number actually written.
     */
    private int settingCount;
    private boolean isFromLogin;
    private boolean isFromTour;

    public SettingSyncTask(Context context, Intent intent) {
        super(context, intent);
        settingStore = ServiceLocator.getSettingsService();
        httpClient = ServerSessionProvider.getInstance();
        // Both extras default to false, so a plain start stores every setting.
        isFromLogin = intent.getBooleanExtra("IS_FROM_LOGIN", false);
        isFromTour = intent.getBooleanExtra("IS_FROM_TOUR", false);

    }

    private ApiRequest<Setting[]> buildRequest() {
        ApiRequest<Setting[]> request = new ApiRequest<Setting[]>();
        request.setParams(ApiRequest.ApiOperation.Settings);
        request.setType(Setting[].class);
        return request;
    }

    @Override
    public void store(List<SettingData> settingDataList) throws BusinessException {
        for (SettingData setting : settingDataList) {
            // When started from login or a tour, only the login expiration and daily-sync settings are stored
            if (isFromLogin || isFromTour) {
                // Keys are compared exactly and are case-sensitive; calling equals on a null key
                // would throw NullPointerException.
                if (setting.getKey().equals("LoginExpirationEnabled") || setting.getKey().equals("LoginExpirationDuration")||
                        setting.getKey().equals("ForceBaseInformationDaily") || setting.getKey().equals("ForceCustomersInformationDaily"))
                    settingStore.setSettingString(setting.getKey(), setting.getValue());
            } else {
                settingStore.setSettingString(setting.getKey(), setting.getValue());
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.receive_setting_success_title;
    }

    @Override
    public String getTag() {
        StringBuilder builder = new StringBuilder();
        builder.append("Receiving setting data.");
        return (builder.toString());
    }

    @Override
    public String getKey() {
        return ("SettingProcessor");
    }

    @Override
    public List<String> getRequiredStatuses() {
        // An empty list means this step requires no status to be present.
        return new ArrayList<String>();
    }

    @Override
    public int getStartRes() {
        return R.string.receive_setting;
    }

    @Override
    public int getProcessedCount() {
        return settingCount;
    }

    @Override
    public void prepare() {

    }

    @Override
    public List<SettingData> convert(Setting[] response) {
        List<SettingData> dataList = new ArrayList<>();
        for (Setting setting : response) {
            dataList.add(setting.toData());
        }
        return dataList;
    }

    @Override
    public String getSuccessMessage() {
        return getContext().getString(R.string.receive_setting_success_message);
    }

    /**
     * The whole setting set comes back in one response, with no paging or date window.
     */
    @Override
    public Setting[] fetchPage() throws CommunicationException, ServerBizException {
        ApiRequest<Setting[]> request = buildRequest();
        Setting[] response = httpClient.execute(request);
        settingCount = response.length;
        return response;
    }
}
