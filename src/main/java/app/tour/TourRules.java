package app.tour;

import app.location2.LocationHelper;
import app.model2.NamedEntry;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

/**
 * Rules of the user's current tour. Its status is a TOUR_STATUS_TYPE lookup whose sort key is,
 * as the tour screen and the document gates read it, "2" received (not started), "0" started,
 * "1", "3" and "4" (completed) closed for work.
 */
public class TourRules {

    private static boolean locationForced;

    /**
     * Reads the settings the rules follow: location is forced while location tracking is on.
     */
    public static void setup(Context context) {
        locationForced = LocationHelper.hasLocationTrackingDuration();
    }

    public static boolean isLocationForced() {
        return locationForced;
    }

    /**
     * True when the user has a current tour.
     */
    public static boolean isTourEnabled() {
        return ServiceLocator.getDocumentService().getActiveTour() != null;
    }

    /**
     * True when the current tour is completed.
     */
    public static boolean isTourDone() {
        NamedEntry status = ServiceLocator.getDocumentService().getActiveTour();
        return status != null && "4".equals(status.getSortKey());
    }

    /**
     * The first document of a received tour not started yet starts it.
     */
    public static void startTourIfNeeded(Activity activity) {
        NamedEntry status = ServiceLocator.getDocumentService().getActiveTour();
        if (status == null || !"2".equals(status.getSortKey())) {
            return;
        }
        try {
            ServiceLocator.getDocumentService().updateActiveTourStatus(
                    ServiceLocator.getDocumentService().getNextStatus());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.error, e);
        }
    }

    /**
     * A survey instance of a tour item may be changed until the tour is completed; one made
     * outside a tour always may.
     */
    public static boolean canEdit(Reminder instance, ServiceOrder tourItem) {
        return tourItem == null || !isTourDone();
    }

    public static boolean canDelete(Reminder instance, ServiceOrder tourItem) {
        return canEdit(instance, tourItem);
    }
}
