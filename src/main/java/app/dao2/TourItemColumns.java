/*
 * Lists the columns read for a tour item row: its id, parent key, and enter and exit times.
 */
package app.dao2;

import android.provider.BaseColumns;

public interface TourItemColumns extends BaseColumns {
	String[] projection = { _ID, "FK_TOUR_ITEM", "ENTER_TIME", "EXIT_TIME"};

}
