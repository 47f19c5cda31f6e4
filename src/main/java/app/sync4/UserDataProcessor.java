/*
 * Downloads employee records from the server and stores them locally. fetchPage stamps the current
 * server time as toDate and requests employees from the stored sync date up to it. convert
 * flattens each user into its location periods, and store saves those periods, the brokers derived
 * from them and each user's settings. prepare clears the stored users, and CorporationProcessor is
 * listed as the only required status.
 */
package app.sync4;

import com.sg.norsalor.R;
import app.model2.SettingData;
import app.model2.UserLocationPeriod;

import app.http.BaseHttpProcessor;
import app.network.ApiRequest;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.BrokerRepository;
import app.service.SettingsService;
import app.service.UserService;
import app.session.ServerSession;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.processor.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDataProcessor extends
        BaseHttpProcessor<List<UserLocationPeriod>, User[]> {

    /**
     * Supplies both the server clock and request execution; the time read here becomes the upper
     * bound of the request window and the stamp passed to storage.
     */
    private ServerSession clock = app.session.ServiceLocator.getInstance();
    private UserService userRepository = ServiceLocator.getUserService();
    private BrokerRepository brokerRepository = ServiceLocator.getBrokerRepository();
    private SettingsService settingsRepository = ServiceLocator.getSettingsService();
    /**
     * Null until fetchPage sets it; buildEmployeeRequest and store both read it.
     */
    private Long toDate;
    private int employeeCount;
    /**
     * Taken from the IS_FROM_TOUR intent extra, false when absent; when true, store skips the
     * brokers and passes false to saveUserLocationPeriods.
     */
    private boolean fromTour;

    public UserDataProcessor(Context context, Intent inputIntent) {
        super(context, inputIntent);
        this.fromTour = inputIntent.getBooleanExtra("IS_FROM_TOUR", false);
    }

    /**
     * Sends the window from the stored employees sync date to toDate, plus this device's Android
     * ID, as request headers, and types the reply as User[].
     */
    private ApiRequest<User[]> buildEmployeeRequest() {
        Long fromDate = userRepository.getEmployeesSyncDate();

        String deviceSerial = AppUtils.getAndroidId(getContext());

        ApiRequest<User[]> request = new ApiRequest<User[]>();

        Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
        headers.put(RequestKey.FromDate, fromDate.toString());
        headers.put(RequestKey.ToDate, toDate.toString());
        headers.put(RequestKey.DeviceSerial, deviceSerial);

        request.setHeaders(headers);

        request.setParams(ApiRequest.ApiOperation.Employees);

        request.setType(User[].class);
        return request;
    }

    @Override
    public User[] fetchPage() throws CommunicationException, ServerBizException {
        // toDate must be set before the request is built, because buildEmployeeRequest calls
        // toString on it.
        toDate = clock.getCurrentTimeMillis();
        ApiRequest<User[]> request = buildEmployeeRequest();
        User[] users = clock.execute(request);
        // Kept for getProcessedCount; a reply with no users reports 0.
        employeeCount = users.length;
        return users;
    }

    @Override
    public int getTitleRes() {
        return R.string.employee_sales_office_receiver_title;
    }

    @Override
    public String getTag() {
        return "Receiving Employee & Sale Office Data.";
    }

    @Override
    public String getKey() {
        return "UserProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {

        List<String> requiredStatuses = new ArrayList<String>();

        requiredStatuses.add("CorporationProcessor");

        return requiredStatuses;
    }

    @Override
    public int getStartRes() {
        return R.string.start_receiving_employee_sales_office_data;
    }

    @Override
    public int getProcessedCount() {
        return employeeCount;
    }

    @Override
    public String getSuccessMessage() {
        return getContext().getString(R.string.employee_sales_office_received);
    }

    @Override
    public void prepare() throws BusinessException {
        userRepository.clearUsers();
    }

    /**
     * Each user may expand to several location periods; all are appended in user order.
     */
    @Override
    public List<UserLocationPeriod> convert(User[] responses) {
        List<UserLocationPeriod> userLocationPeriods = new ArrayList<UserLocationPeriod>();
        for (User user : responses) {
            List<UserLocationPeriod> data = user.toData();
            userLocationPeriods.addAll(data);
        }
        return userLocationPeriods;
    }

    @Override
    public void store(List<UserLocationPeriod> results) throws BusinessException {
        // The third argument is true unless the sync came from a tour.
        userRepository.saveUserLocationPeriods(results, toDate, !fromTour);
        if (!fromTour) {
            // Builds one broker record per location period, copying the identity fields and role
            // flags of its user.
            List<MainBrokerData> brokers = new ArrayList<>();
            for (UserLocationPeriod result : results) {
                UserData userData = result.getUser();
                MainBrokerData brokerData = new MainBrokerData();
                brokerData.setSrvPk(userData.getSrvPk());
                brokerData.setName(userData.getName());
                brokerData.setCode(userData.getCode());
                brokerData.setIsVisitor(userData.getIsVisitor());
                brokerData.setIsCollector(userData.getIsCollector());
                brokerData.setIsHotSeller(userData.getIsHotSeller());
                brokerData.setIsDistributionAgent(userData.getIsDistributionAgent());
                brokers.add(brokerData);
            }
            brokerRepository.saveBrokers(brokers);
        }

        // Settings are written for every result whatever fromTour is, each stored with
        // userData.getId() as its owner.
        for (UserLocationPeriod result : results) {
            UserData userData = result.getUser();
            List<SettingData> settingsData = userData.getSettingsData();
            for (SettingData settingData : settingsData) {
                settingsRepository.setSettingWithOwner(settingData.getKey(), settingData.getValue(), userData.getId());
            }
        }
    }

}
