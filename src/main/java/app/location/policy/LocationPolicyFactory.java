/*
 * Picks a location policy from a NamedEntry's sort key. Keys "1" to "5" and "7" map to the order,
 * hot sales, distribution, collection, return and survey policies, and each call builds a new one.
 * Any other key gives null.
 */
package app.location.policy;

import app.model2.NamedEntry;

import android.content.Context;

import com.sg.norsalor.common.gps.LocationFetcher;

public class LocationPolicyFactory {

	public static LocationFetcher create(Context context, NamedEntry namedEntry) {
		String keySort = namedEntry.getSortKey();

		// The sort key must not be null: equalsIgnoreCase is called on it, so a null key throws
		// here.
		if (keySort.equalsIgnoreCase("1")) {
			return new OrderLocationPolicy(context);
		}
		else if (keySort.equalsIgnoreCase("2")) {
			return new HotSalesLocationPolicy(context);
		} else if (keySort.equalsIgnoreCase("3")) {
			return new DistributionLocationPolicy(context);
		} else if (keySort.equalsIgnoreCase("4")) {
			return new CollectionLocationPolicy(context);
		} else if (keySort.equalsIgnoreCase("5")) {
			return new ReturnLocationPolicy(context);
		} else if (keySort.equalsIgnoreCase("7")) {
			return new SurveyLocationPolicy(context);
		}

		// Key "6" and every unlisted key end here, so callers must handle a null policy.
		return null;

	}
}
