package app.util;

import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.data.UserData;

import app.model2.Account2;
import app.model2.UserLocationPeriod;
import app.sales.ServiceLocator;
import user.session.UserSessionPrefs;

/**
 * The logged-in user, the sales office (CyvoTro) that the user works in and the chosen broker.
 * The user is the last one saved by login (UserSessionPrefs); the office is the user's active
 * location period.
 */
public class SessionManager {

    public static final SessionManager instance = new SessionManager();
    private UserData currentUser;
    private UserLocationPeriod currentUserSalesOffice;
    private MainBrokerData broker;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized UserData getCurrentUser() {
        if (currentUser == null)
            currentUser = UserSessionPrefs.getLoggedInUser(DistributionApplication.getInstance());
        return currentUser;
    }

    /** A login changes the user: the next reads look up the saved user and the office again. */
    public synchronized void clear() {
        currentUser = null;
        currentUserSalesOffice = null;
        broker = null;
    }

    public boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    public Long getCurrentUserId() {
        UserData user = getCurrentUser();
        return user != null ? user.getId() : null;
    }

    public Long getUserId() {
        return getCurrentUserId();
    }

    public synchronized UserLocationPeriod getCurrentUserSalesOffice() {
        if (currentUserSalesOffice == null && getCurrentUser() != null) {
            for (UserLocationPeriod period : ServiceLocator.getCatalogService().listUserSalesOffices())
                if (period.getUser() != null && currentUser.getId().equals(period.getUser().getId()))
                    currentUserSalesOffice = period;
        }
        return currentUserSalesOffice;
    }

    public synchronized void setUserSalesOffice(UserLocationPeriod userSalesOffice) {
        this.currentUserSalesOffice = userSalesOffice;
    }

    public Long getCurrentUserSalesOfficeId() {
        UserLocationPeriod period = getCurrentUserSalesOffice();
        return period != null ? period.getId() : null;
    }

    public Account2 getCurrentSalesOffice() {
        UserLocationPeriod period = getCurrentUserSalesOffice();
        return period != null ? period.getLocation() : null;
    }

    public Long getCurrentSalesOfficeId() {
        Account2 office = getCurrentSalesOffice();
        return office != null ? office.getId() : null;
    }

    public Long getSalesOfficeId() {
        return getCurrentSalesOfficeId();
    }

    public Long getCurrentAccountId() {
        return getCurrentSalesOfficeId();
    }

    public MainBrokerData getBroker() {
        return broker;
    }

    public void setBroker(MainBrokerData broker) {
        this.broker = broker;
    }

    /** The chosen broker's id; -1 when none is chosen (all brokers, as the stock queries read it). */
    public Long getBrokerId() {
        return broker != null ? broker.getId() : -1L;
    }
}
