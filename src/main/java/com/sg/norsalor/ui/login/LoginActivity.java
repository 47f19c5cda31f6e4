package com.sg.norsalor.ui.login;

import app.notification.BundleNotification;
import app.model2.CountRecord;
import app.model2.Document2;
import app.location2.LocationHelper;
import app.sync4.CorporationProcessor;
import app.sync4.UserDataProcessor;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.common.log.BootBroadcastReceiver;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.processor.model.User;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dispatch.HttpClient;
import app.model2.UserLocationPeriod;
import app.network.ApiRequest;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.session.AuthClient;
import app.session.ServerSession;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.ServerSettings;
import app.util.SessionManager;
import app.state.ReadinessChecks;
import user.session.UserSessionPrefs;

/**
 * The login: user name, password and the server address setting (SERVER_HOST). The server sends the
 * user with its sales offices (ApiOperation.User) or refuses it; AuthClient then logs in to the server
 * (system.svc/newLogin), the user is stored and becomes the session's user (UserSessionPrefs), and the
 * main menu opens. CrashHandler opens this screen with IS_START_AFTER_CRASH after a crash.
 */
public class LoginActivity extends BaseActivity {

    private EditText userNameView;
    private EditText passwordView;
    private EditText serverAddressView;
    private TextView messageView;

    @Override
    public int getTitleRes() {
        return R.string.login_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login, false);
        userNameView = findViewById(R.id.login_user_name);
        passwordView = findViewById(R.id.login_password);
        serverAddressView = findViewById(R.id.login_server_address);
        messageView = findViewById(R.id.login_message);
        serverAddressView.setText(ServerSettings.getServerHost());
        if (getIntent().getBooleanExtra("IS_START_AFTER_CRASH", false))
            showMessage(getString(R.string.login_started_after_crash));
        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    private void login() {
        messageView.setVisibility(View.GONE);
        final String userName = userNameView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        final String serverAddress = serverAddressView.getText().toString().trim();
        if (userName.isEmpty()) {
            userNameView.setError(getString(R.string.login_user_name_required));
            return;
        }
        try {
            ServerSettings.setServerHost(serverAddress);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.login_title, e);
            return;
        }
        showProgressDialog(R.string.login_in_progress);
        new Thread(() -> {
            UserData user = null;
            String refusal;
            try {
                List<UserLocationPeriod> periods = fetchUser(serverAddress, userName, password);
                String salesOfficeId = periods.isEmpty() ? null
                        : String.valueOf(periods.get(0).getLocation().getReference());
                if (salesOfficeId == null) {
                    refusal = getString(R.string.login_refused);
                } else if (new AuthClient(new HttpClient()).login(userName, salesOfficeId, password)) {
                    // The users are stored under the corporation (UserDataProcessor requires
                    // CorporationProcessor first), so it is received before them.
                    Intent input = new Intent().putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK",
                            new BundleNotification(R.string.app_load_data_flow_corporation, 0, 1, false));
                    CorporationProcessor corporation = new CorporationProcessor(this, input);
                    Document2 company = corporation.convert(corporation.fetchPage());
                    corporation.prepare();
                    corporation.store(company);
                    // The employees with their brokers and settings (RECEIVE_EMPLOYEES' second step).
                    UserDataProcessor employees = new UserDataProcessor(this, input);
                    employees.store(employees.convert(employees.fetchPage()));
                    user = periods.get(0).getUser();
                    refusal = null;
                } else {
                    refusal = getString(R.string.login_refused);
                }
            } catch (ServerBizException | BusinessException | IllegalArgumentException e) {
                // IllegalArgumentException: an address the HTTP client can't read (no http:// or https://)
                refusal = e.getMessage();
            } catch (CommunicationException e) {
                refusal = getString(e.getErrorCode());
            }
            final UserData loggedIn = user;
            final String result = refusal;
            runOnUiThread(() -> onLoginResult(loggedIn, result));
        }).start();
    }

    /** The user with its sales offices, as the server at the given address sends it. */
    private List<UserLocationPeriod> fetchUser(String serverAddress, String userName, String password)
            throws CommunicationException, ServerBizException {
        ServerSession api = app.session.ServiceLocator.getInstance();
        api.setSessionId(serverAddress);
        Map<RequestKey, String> headers = new HashMap<>();
        headers.put(RequestKey.Username, userName);
        headers.put(RequestKey.Password, password);
        headers.put(RequestKey.DeviceSerial, AppUtils.getAndroidId(this));
        ApiRequest<User> request = new ApiRequest<>();
        request.setHeaders(headers);
        request.setParams(ApiRequest.ApiOperation.User);
        request.setType(User.class);
        return api.execute(request).toData();
    }

    private void onLoginResult(UserData user, String refusal) {
        hideProgressDialog();
        if (user == null) {
            showMessage(refusal);
            return;
        }
        UserSessionPrefs.saveLastLoggedInUserId(this, user.getSrvPk());
        // The session and the permission flags are read again for this user.
        SessionManager.getInstance().clear();
        ReadinessChecks.resetState();
        if (LocationHelper.hasLocationTrackingDuration())
            startTracking();
        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }

    /**
     * The company tracks its users (LocationTrackingDuration): the session's tracking row (its user, no tour), which
     * the boot receiver's gate and the tracked points read, then the boot receiver sets the tracking alarms, as after a restart.
     */
    private void startTracking() {
        CountRecord session = new CountRecord();
        session.setParentId(SessionManager.getInstance().getCurrentUserId());
        session.setTotal(DateTimeUtils.getCurrentTimeMillis());
        session.setLimit(DateTimeUtils.getCurrentTimeMillis());
        session.setEnabled(true);
        try {
            ServiceLocator.getPaymentRepository().saveTrackingSetting(session);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.login_title, e);
            return;
        }
        new BootBroadcastReceiver().onReceive(getApplicationContext(), getIntent());
    }
}
