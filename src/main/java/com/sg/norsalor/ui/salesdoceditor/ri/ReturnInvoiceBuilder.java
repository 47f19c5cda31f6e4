package com.sg.norsalor.ui.salesdoceditor.ri;

import app.model2.ContactLink;
import app.model2.Item;
import app.model2.Order4;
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

/**
 * Turns an order's appointments into a return invoice; one builder numbers item positions from 1
 * across its lifetime.
 */
public class ReturnInvoiceBuilder {
	private int itemPosition = 1;
	private StockService utilityService = ServiceLocator.getStockService();
	private SalesService drataNoService = ServiceLocator.getSalesService();
	private SettingsService settingsService = ServiceLocator.getSettingsService();

	/**
	 * Returns null when the product is active, when adjustment is needed and
	 * AdjustmentCalculationEnabled is on, or on any exception.
	 */
	private SalesDocItem buildItem(final Item item, final Order4 order) {
		try {
			ReturnInvoiceItemData items = new ReturnInvoiceItemData();
			items.setProduct(drataNoService.findProduct(item.getGroupId(), item.getVersion()));
			final Long selectedCatalogItem = items.getProduct()
					.getCatalogItem().getItemId();
			if (!drataNoService.isProductActive(selectedCatalogItem)) {
				items.setDescription("");
				items.setComment("");
				items.getProduct().setSaleItem(
						drataNoService.findSaleItemOrNull(selectedCatalogItem, true));
				items.getProduct().setSaleItem(
						drataNoService.findSaleItemOrNull(selectedCatalogItem, true));
				// Position is taken only for items that get this far, so skipped appointments
				// leave no gaps.
				items.setPosition(itemPosition++);
				items.setPrice(item.getPrice());
				ContactLink stock = null;
				try {
					// A missing contact link is allowed; the item keeps a null link.
					stock = utilityService.findContactLink(item.getLimit());
				} catch (final BusinessException ignored) {
				}
				items.setContactLink(stock);
				items.setItemType(item.getStatus());
				items.setUnit(buildPricing(item, order));
				items.setLinkedItems(new ArrayList<>());
				items.setSubItems(item.getSchedule());
				if (items.needsAdjustment()) {
					final Boolean valueByPosition = settingsService
							.getSettingBoolean("AdjustmentCalculationEnabled");
					if (valueByPosition) {
						return null;
					}
				}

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
		data.setCustomer(order.getCustomer());
		data.setWarehouse(order.getWarehouse());
		data.setUuid(UUID.randomUUID().toString());
		// Item count is the appointment count, before skipped items are dropped, so it can exceed
		// the built items.
		data.setItemCount((long) order.getAppointments().size());
		data.setPayment(order.getPayment());
		// Shipment is copied only when the order has one.
		if (!order.isWithoutShipment()) {
			data.setShipment(order.getShipment());
		}
		data.setDescription(order.getDescription());
		data.setUser(order.getUser());
		List<Item> collection = order.getAppointments();
		List<SalesDocItem> itemCollection = new ArrayList<>();
		for (Item appointment : collection) {
			SalesDocItem item = buildItem(appointment, order);
			// Items are kept only if built and their product status is active.
			if (item != null && item.getProduct().getStatus()
					.isActive())
				itemCollection.add(item);
		}
		data.setItems(itemCollection);
		data.setPelriVo(order.getPelriVo());
		return data;
	}
}
