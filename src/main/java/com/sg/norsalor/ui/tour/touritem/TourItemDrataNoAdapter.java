/*
 * Adapts the session's stored survey documents, held as Reminder items, for a tour item, with a
 * TourSurveyPresenter as the binder. Items are loaded from pricingService at construction and
 * again on each reload. Removing and sending work on the in-memory list, and sending issues
 * requests through RestServiceController before reloading.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;
import app.model2.Reminder;
import app.model2.ServiceOrder;
import app.documents.ui.DocumentItemAdapter;
import app.documents.ui.TourSurveyPresenter;

import android.app.Activity;
import android.content.Intent;

import com.sg.norsalor.cl.http.rest.RestServiceController;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class TourItemDrataNoAdapter extends DocumentItemAdapter {

	/**
	 * The presenter is given this adapter, and items are loaded last, after activity and header
	 * are set.
	 */
	public TourItemDrataNoAdapter(Activity activity, ServiceOrder customer, Assignment2 tourItem) {
		super(customer);
		this.activity = activity;
		this.header = tourItem;
		this.itemBinder = new TourSurveyPresenter(activity, customer, tourItem, this);
		items = loadOrders();

	}

	private List<Reminder> loadOrders() {
		// Stays an empty list when loading fails, so callers can still iterate items.
		List<Reminder> orders = new ArrayList<Reminder>();
		try {
			orders = pricingService.listDocuments(session
					.getId());
		} catch (BusinessException ignored) {
		}
		return orders;
	}

	@Override
	public void reloadPrices() {
		// Reloads the list, then refetches each document by id to copy its status and detail; a
		// failed lookup leaves that item as loaded.
		items = loadOrders();
		for (Reminder item : items) {
			try {
				Reminder updatedItem = pricingService
						.findDocumentById(item.getId());
				item.setStatus(updatedItem.getStatus());
				item.setDetail(updatedItem.getDetail());
			} catch (BusinessException ignored) {
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first item whose id matches; the break stops iteration right after the list
	 * is modified, which the for-each loop would not allow.
	 */
	public void removeOrder(Long orderId) {
		for (Reminder item : items) {
			if (orderId.longValue() == item.getId().longValue()) {
				items.remove(item);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void sendPendingOrders() {
		// Sends each unsent item whose status code is "4", skipping over per-item failures, then
		// reloads the list from storage.
		for (Reminder item : items) {
			if (!item.isSent()
					&& item.getStatus()
					.getCode()
					.equalsIgnoreCase(
							String.valueOf(4))) {
				try {
					sendReminder(item.getId());
				} catch (BusinessException ignored) {
				}
			}
		}
		items = loadOrders();
		notifyDataSetChanged();
	}

	/**
	 * Sends one survey instance to the server, as TourSurveyPresenter.submitSurvey does, without
	 * its confirm dialog.
	 */
	private void sendReminder(Long instanceId) throws BusinessException {
		Intent data = new Intent();
		data.putExtra("csInstanceId", instanceId);
		data.putExtra("SURVEY_IS_FROM_TOUR_PROCESSOR", false);
		data.putExtra("SUPPRESS_WARNINGS", true);
		data.putExtra("SHOW_PROGRESS_DIALOG", true);
		RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCE_DATA", data, null);
	}

}
