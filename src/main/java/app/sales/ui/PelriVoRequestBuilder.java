package app.sales.ui;

import app.model2.Item;
import app.model2.Order4;
import app.model2.ContactLink;
import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;

import app.calc.AutoCompletePair;

import app.service.SalesService;
import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PelriVoRequestBuilder {

	/**
	 * Item sequence numbers start at 1 and grow across every buildRequest call on this builder, so
	 * one builder used for two sales keeps counting.
	 */
	private int sequence = 1;
	private StockService stockService = ServiceLocator.getStockService();
	private SalesService salesService = ServiceLocator.getSalesService();
	private SettingsService settingsService = ServiceLocator.getSettingsService();

	private PelriVoRequestItemData createItem(Item appt, Order4 doc) {
		try {
			PelriVoRequestItemData item = new PelriVoRequestItemData();
			// Any exception in this block, including a missing sale item or detail, drops the
			// appointment by returning null.
			item.setProductUnit(salesService.findSaleItemForProduct(appt.getGroupId(), appt.getVersion()));
			Long tempProductId = appt.getGroupId(); // the product's server key, as DrataNoBuilder passes it
			boolean isProductActive = salesService.isProductActive(tempProductId);
			// Only inactive products produce an item; an active product falls through and returns
			// null.
			if (!isProductActive) {
				item.setComment("");
				item.setDescription("");
				item.getProductUnit().setProduct(salesService.findProductOrNull(tempProductId, true));
				// The sequence advances even if the item is later dropped as an adjustment, which
				// can leave gaps.
				item.setRowNumber(sequence++); // the line's row (PRIORITY)
				item.setQuantity(appt.getPrice()); // the line's quantity (Item.getPrice, as OrderBuilder reads it)
				ContactLink limitPolicy;
				try {
					limitPolicy = stockService.getContactLink(appt.getLimit());
				} catch (IllegalStateException e) { // getContactLink wraps its FinderException in it
					// A missing limit policy is stored as null rather than rejecting the item.
					limitPolicy = null;
				}
				item.setSalesArea(limitPolicy);
				item.setItemType(appt.getStatus());
				item.setUnit(buildItemContext(appt, doc));
				if(item.isAdjustment()){
					Boolean enabled = settingsService.getSettingBoolean("AdjustmentCalculationEnabled");
					// If the setting is missing, unboxing the null throws, and the catch drops the
					// item.
					if(enabled){
						return null;
					}
				}
				item.setTrackingFactorCollection(appt.getSchedule());
                return item;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private AutoCompletePair buildItemContext(Item appt, Order4 doc) {
		AutoCompletePair context = new AutoCompletePair();
		context.setItem(appt);
		context.setDocument(doc);
		return context;
	}

	public SalesDocument buildRequest(Order4 sale) {
		PelriVoRequestData returnRequest = new PelriVoRequestData();

		returnRequest.setCurrency(sale.getRule()); // the invoice's currency (CURRENCY_ID) is Order4's rule
		returnRequest.setCustomerData(sale.getCategory());
		// Each request gets a new random id, so building twice from one sale yields two distinct
		// requests.
		returnRequest.setGuid(UUID.randomUUID().toString());
		returnRequest.setPayerType(sale.getPreviousPhase()); // FK_LKP_PAYER_TYPE, as SalesInvoiceDao reads it
		// The account (the second agent) is copied only from an inactive sale.
		if(!sale.isActive()){
			returnRequest.setAccount(sale.getAgent());
		}
		returnRequest.setAgent(sale.getAgent2());
		returnRequest.setUser(sale.getBuyer());
		List<Item> appointments = sale.getItems();
        List<PelriVoRequestItemData> items = new ArrayList<>();
		for (Item appointment : appointments) {
            PelriVoRequestItemData item = createItem(appointment, sale);
			// Items that are null or whose product is suspended are left out, so the count
			// reflects only kept items.
			if (item != null && !Boolean.TRUE.equals(item.getProduct().getFavorite())) { // not suspended (PRODUCT_SUSPENDED)
                items.add(item);
            }
		}

        returnRequest.setItems(items);
		returnRequest.setSalesType(sale.getWorkflow()); // FK_SLTP, as SalesInvoiceDao reads it
		returnRequest.setCount(Long.valueOf(items.size()));
		return returnRequest;
	}
}
