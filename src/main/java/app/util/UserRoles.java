package app.util;

import com.sg.norsalor.data.UserData;

/**
 * The roles of the logged-in user: visitor (order taker), hot seller (van sales), distribution
 * agent and collector.
 */
public class UserRoles {

    private static UserData user() {
        return SessionManager.getInstance().getCurrentUser();
    }

    public static boolean isVisitor() {
        return user() != null && user().getIsVisitor();
    }

    public static boolean isHotSeller() {
        return user() != null && user().getIsHotSeller();
    }

    public static boolean isDistributionAgent() {
        return user() != null && user().getIsDistributionAgent();
    }

    public static boolean isCollector() {
        return user() != null && user().getIsCollector();
    }

    public static boolean isAlternativeVisitor2() {
        return user() != null && user().isAlternativeVisitor();
    }

    public static boolean isVisitorRole() {
        return isVisitor();
    }

    public static boolean isHotSellerRole() {
        return isHotSeller();
    }

    public static boolean isDistributionAgentRole() {
        return isDistributionAgent();
    }

    public static boolean hasErpUsername() {
        return user() != null && user().getRahkaranUsername() != null && !user().getRahkaranUsername().isEmpty();
    }

    /** Any of the four roles: may receive basic and customer data. */
    public static boolean hasAnyRole() {
        return hasFieldRole() || isCollector();
    }

    public static boolean hasAnyRoleAgain() {
        return hasAnyRole();
    }

    /** Roles that work along a tour (the collector's collection visits too). */
    public static boolean hasFieldRole() {
        return isVisitor() || isHotSeller() || isDistributionAgent() || isCollector();
    }

    public static boolean hasFieldRoleAgain() {
        return hasFieldRole();
    }
}
