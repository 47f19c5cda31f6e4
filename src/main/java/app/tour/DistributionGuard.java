package app.tour;

import app.model2.Customer2;
import app.model2.Invoice;
import app.model2.SalesDocument;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;

import com.sg.norsalor.R;
import com.sg.norsalor.data.MainBrokerData;

import java.util.List;

/**
 * Gates of the distribution work: the user must work for a main broker (the one whose server key
 * is the user's), and customers and documents must belong to that broker. The gates that show
 * nothing leave the message to their callers.
 */
public class DistributionGuard {

    /**
     * True when the user has a main broker; otherwise shows why and returns false.
     */
    public static boolean validateDistribution(Context context) {
        return updateWithMessage(context, R.string.distribution_broker_missing);
    }

    /**
     * Like validateDistribution, but shows the caller's message when the user has no main broker.
     */
    public static boolean updateWithMessage(Context context, int messageRes) {
        if (currentBroker() == null) {
            UiHelper.showErrorDialog(context, R.string.warning, messageRes);
            return false;
        }
        return true;
    }

    /**
     * A customer without brokers may be served by any broker; otherwise its brokers must include
     * the user's. Shows nothing.
     */
    public static boolean isBrokerAllowed(Activity activity, Customer2 customer) {
        List<Long> brokerIds = customer.getBrokerIds();
        if (brokerIds == null || brokerIds.isEmpty()) {
            return true;
        }
        MainBrokerData broker = currentBroker();
        return broker != null && brokerIds.contains(broker.getId());
    }

    /**
     * A document made under another broker is shown, not changed.
     */
    public static boolean canAccess(Activity activity, SalesDocument document) {
        return canAccess(activity, document.getBroker() != null ? document.getBroker().getId() : null);
    }

    public static boolean canAccess(Activity activity, Invoice invoice) {
        return canAccess(activity, invoice.getBrokerId());
    }

    private static boolean canAccess(Activity activity, Long brokerId) {
        MainBrokerData broker = currentBroker();
        if (brokerId != null && (broker == null || !brokerId.equals(broker.getId()))) {
            UiHelper.showErrorDialog(activity, R.string.brokers_invoice_not_permitted_type,
                    R.string.brokers_invoice_not_permitted);
            return false;
        }
        return true;
    }

    private static MainBrokerData currentBroker() {
        return ServiceLocator.getBrokerRepository().findCurrentBroker();
    }
}
