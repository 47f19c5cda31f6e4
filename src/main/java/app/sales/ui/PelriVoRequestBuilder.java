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
			item.setSaleItem(salesService.findSaleItemForProduct(appt.getGroupId(), appt.getVersion()));
			Long tempProductId = item.getDetail().getProduct().getId();
			boolean isProductActive = salesService.isProductActive(tempProductId);
			// Only inactive products produce an item; an active product falls through and returns
			// null.
			if (!isProductActive) {
				item.setCode("");
				item.setDescription("");
				item.getDetail().setProduct(salesService.findSaleItemOrNull(tempProductId, true));
				// The sequence advances even if the item is later dropped as an adjustment, which
				// can leave gaps.
				item.setSequence(sequence++); 
				item.setPrice(appt.getPrice());
				ContactLink limitPolicy;
				try {
					limitPolicy = stockService.findPolicy(appt.getLimit());
				} catch (BusinessException e) {
					// A missing limit policy is stored as null rather than rejecting the item.
					limitPolicy = null;
				}
				item.setPolicy(limitPolicy);
				item.setStatus(appt.getStatus());
				item.setUnit(buildItemContext(appt, doc));
				if(item.isAdjustment()){
					Boolean enabled = settingsService.getSettingBoolean("AdjustmentCalculationEnabled");
					// If the setting is missing, unboxing the null throws, and the catch drops the
					// item.
					if(enabled){
						return null;
					}
				}
				item.setSchedule(appt.getSchedule());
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

		returnRequest.setRule(sale.getRule());
		returnRequest.setCategory(sale.getCategory());
		// Each request gets a new random id, so building twice from one sale yields two distinct
		// requests.
		returnRequest.setId(UUID.randomUUID().toString());
		returnRequest.setPreviousPhase(sale.getPreviousPhase());
		// The second agent is copied only from an inactive sale.
		if(!sale.isActive()){
			returnRequest.setSecondAgent(sale.getAgent());
		}
		returnRequest.setAgent(sale.getAgent2());
		returnRequest.setUser(sale.getBuyer());
		List<Item> appointments = sale.getItems();
        List<DrataNoItem> items = new ArrayList<>();
		for (Item appointment : appointments) {
            PelriVoRequestItemData item = createItem(appointment, sale);
			// Items that are null or whose detail is not available are left out, so the count
			// reflects only kept items.
			if (item != null && item.getDetail().getDetailInfo().isAvailable()) {
                items.add(item);
            }
		}

        returnRequest.setItems(items);
		returnRequest.setWorkflow(sale.getWorkflow());
		returnRequest.setCount(Long.valueOf(items.size()));
		return returnRequest;
	}
}
