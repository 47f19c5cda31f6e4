/*
 * Widens the tour item projection with enter and exit location keys and the two columns named for
 * being inside the customer's location area.
 */
package app.dao2;

import android.provider.BaseColumns;

public interface TourItemDetailColumns extends BaseColumns {
	String[] detailProjection = { _ID, "FK_TOUR_ITEM", "ENTER_TIME", "EXIT_TIME", "FK_ENTER_LOCATION", "FK_EXIT_LOCATION", "ENTER_IN_CUSTOMER_LOCATION_AREA", "EXIT_IN_CUSTOMER_LOCATION_AREA" };

}
