/*
 * Turns an Order4 into a new ReturnInvoiceData. Header fields are copied, and a fresh random GUID
 * is generated. Each order line is converted by buildItem, which returns null for lines it drops.
 * buildReturnInvoice keeps only non-null items whose product is not favorite-flagged, and
 * itemPosition gives kept items consecutive row numbers. itemPosition is an instance field that
 * only grows, so a second call on the same builder continues numbering where the previous call
 * stopped.
 */
package com.sg.norsalor.ui.salesdoceditor.ri;

import app.model2.ContactLink;
import app.model2.Item;
import app.model2.Order4;
import app.model2.PelriVoData;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import model.SalesDocItem;

import app.calc.AutoCompletePair;

import app.sales.ServiceLocator;

import app.service.SalesService;
import app.service.SettingsService;
import app.service.StockService;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReturnInvoiceBuilder {
	private int itemPosition = 1;
	private StockService utilityService = ServiceLocator.getStockService();
	private SalesService drataNoService = ServiceLocator.getSalesService();
	private SettingsService settingsService = ServiceLocator.getSettingsService();

	/**
	 * Returns null when isProductActive reports true, when the item is an adjustment and
	 * "AdjustmentCalculationEnabled" is on, or when anything throws; otherwise it returns the
	 * filled item.
	 */
	private ReturnInvoiceItemData buildItem(final Item item, final Order4 order) {
		try {
			ReturnInvoiceItemData items = new ReturnInvoiceItemData();
			items.setProductUnit(drataNoService.findSaleItemForProduct(item.getGroupId(), item.getVersion()));
			final Long selectedCatalogItem = item.getGroupId(); // the product's server key, as DrataNoBuilder passes it
			if (!drataNoService.isProductActive(selectedCatalogItem)) {
				items.setDescription("");
				items.setComment("");
				items.getProductUnit().setProduct(
						drataNoService.findProductOrNull(selectedCatalogItem, true));
				items.getProductUnit().setProduct(
						drataNoService.findProductOrNull(selectedCatalogItem, true));
				// Position is advanced only for items that are kept, so skipped appointments
				// leave no gaps.
				items.setRowNumber(itemPosition); // the line's row (PRIORITY), as DrataNoBuilder numbers its lines
				items.setQuantity(item.getPrice()); // the line's quantity (Item.getPrice, as OrderBuilder reads it); the Double overload sets the line's own quantity
				ContactLink stock = null;
				try {
					// If the contact-link lookup throws IllegalStateException, the item is kept
					// with a null contact link.
					stock = utilityService.getContactLink(item.getLimit());
				} catch (final IllegalStateException ignored) { // getContactLink wraps its FinderException in it
				}
				items.setContactLink(stock);
				items.setItemType(item.getStatus());
				items.setUnit(buildPricing(item, order));
				items.setLinkedItems(new ArrayList<>());
				items.setTrackingFactorCollection(item.getSchedule());
				// For adjustment items, a true setting drops the item. A null setting would fail
				// on unboxing and reach the outer catch, which also returns null.
				if (items.isAdjustment()) {
					final Boolean valueByPosition = settingsService
							.getSettingBoolean("AdjustmentCalculationEnabled");
					if (valueByPosition) {
						return null;
					}
				}

				// Runs after the adjustment check, so that check sees the adjusted state before
				// the defaults from ReturnInvoiceItemHelper are applied.
				ReturnInvoiceItemHelper.applyDefaultItemType(items);
				return items;
			}
			return null;
		} catch (Exception e) {
			return null;
		}

	}

	private AutoCompletePair buildPricing(final Item item,
										  final Order4 order) {
		final AutoCompletePair pricing = new AutoCompletePair();
		pricing.setItem(item);
		pricing.setDocument(order);
		return pricing;
	}

	public ReturnInvoiceData buildReturnInvoice(Order4 order) {
		ReturnInvoiceData data = new ReturnInvoiceData();
		data.setCustomer(order.getCategory());
		data.setWarehouse(order.getWarehouse());
		data.setGuid(UUID.randomUUID().toString());
		// Counts every order line, including lines that the loop below later drops.
		data.setItemCount((long) order.getItems().size());
		data.setPayment(order.getPayment());
		// The shipment is copied unless withoutShipment is exactly TRUE, so a null flag still
		// copies it.
		if (!Boolean.TRUE.equals(order.getWithoutShipment())) {
			data.setShipment(order.getShipment());
		}
		data.setDescription(order.getDescription());
		data.setUser(order.getUser());
		List<Item> collection = order.getItems();
		List<ReturnInvoiceItemData> itemCollection = new ArrayList<>();
		for (Item appointment : collection) {
			ReturnInvoiceItemData item = buildItem(appointment, order);
			// Items are kept only if built and their product is not suspended.
			if (item != null && !Boolean.TRUE.equals(item.getProduct()
					.getFavorite())) { // not suspended (PRODUCT_SUSPENDED)
				itemCollection.add(item);
				itemPosition++;
			}
		}
		data.setItems(itemCollection);
		data.setPelriVo((PelriVoData) order.getPelriVo());
		return data;
	}
}
