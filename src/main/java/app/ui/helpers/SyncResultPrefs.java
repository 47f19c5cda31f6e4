/*
 * Stores two arrays of sync results, one for customers and one for products, as Gson JSON under
 * separate keys of a private SharedPreferences file, with save, load and clear methods for each. A
 * load returns null when nothing is stored, so callers must treat null as no saved results.
 * removeSyncedAttachments takes such an array and moves to a new sale the pending attachments from
 * the sales service that are absent from it.
 */
package app.ui.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.AttachmentPair;
import com.sg.norsalor.processor.model.SyncResponseResult;

import java.util.Iterator;
import java.util.List;

import app.sales.ServiceLocator;
import app.service.SalesService;

public class SyncResultPrefs {

	private static String prefsTag = "CHECKER_RESULT_SHARED_PREFS_TAG";

	public static void saveCustomerIds(Context context, SyncResponseResult[] results) {
		SharedPreferences prefs = context.getSharedPreferences(prefsTag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(results);
		editor.putString("CUSTOMER_IDS", json);
		// commit writes synchronously, so the JSON is stored when the method returns.
		editor.commit();
	}

	public static void saveProductIds(Context context, SyncResponseResult[] results) {
		SharedPreferences prefs = context.getSharedPreferences(prefsTag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(results);
		editor.putString("PRODUCT_IDS", json);
		editor.commit();
	}

	public static SyncResponseResult[] loadCustomerIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsTag, Context.MODE_PRIVATE);
		Gson gson = new Gson();

		// A missing key yields the empty default, which makes the method return null rather than
		// an empty array.
		String json = prefs.getString("CUSTOMER_IDS", "");
		SyncResponseResult[] results = null;

		if (json == null || json.isEmpty())
			return results;
		else
			results = gson.fromJson(json, SyncResponseResult[].class);

		return results;
	}

	public static SyncResponseResult[] loadProductIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsTag, Context.MODE_PRIVATE);
		Gson gson = new Gson();

		String json = prefs.getString("PRODUCT_IDS", "");
		SyncResponseResult[] results = null;
		if (json == null || json.isEmpty())
			return results;
		else
			results = gson.fromJson(json, SyncResponseResult[].class);
		return results;
	}

	public static void clearCustomerIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsTag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes only this key, leaving the product results untouched.
		editor.remove("CUSTOMER_IDS").commit();
	}

	public static void clearProductIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsTag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("PRODUCT_IDS").commit();
	}

	/**
	 * For Modify attachment Ids, not success Sync
	 */
	public static void removeSyncedAttachments(SyncResponseResult[] datas, Long newId) {
		SalesService salesService = ServiceLocator.getSalesService();
		// The returned list is pruned in place through its iterator, so it must support removal.
		List<AttachmentPair> pairs = salesService.listPendingAttachments();
		// Each pending attachment whose id equals the id of any result is dropped. Example:
		// pending ids 10, 11 and 12 with results for 11 leave 10 and 12 to transfer.
		for (Iterator<AttachmentPair> iterator = pairs.iterator(); iterator.hasNext();) {
			AttachmentPair temp = iterator.next();
			for (SyncResponseResult data : datas) {
				if (temp.getId().compareTo(Long.valueOf(data.getId())) == 0) {
					iterator.remove();
					break;
				}
			}
		}
		// Every pending attachment whose id matched no result is moved to newId; a failed transfer
		// is logged and skipped so the rest still run.
		for (AttachmentPair pair : pairs)
			try {
				salesService.transferSale(pair.getId(), newId);
			} catch (BusinessException e) {
				Log.w(prefsTag, "Attachment " + pair.getId() + " could not be moved to sale " + newId, e);
			}
	}

}
