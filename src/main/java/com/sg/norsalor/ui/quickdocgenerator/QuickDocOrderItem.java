/*
 * Holds one order row for the quick document screen: the product target, the order line data, the
 * PelriVo request line data and a planned flag that starts false. Its Identifiable ids come from
 * the target, and both are null when no target is set.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Identifiable;
import app.model2.OrderItemData;
import app.model2.PelriVoRequestItemData;

public class QuickDocOrderItem implements Identifiable{
	
	private QuickDocTarget target;
	private OrderItemData order;
	private PelriVoRequestItemData hotSales;
	
	private boolean planned = false;
	
	public QuickDocTarget getTarget() {
		return target;
	}
	public OrderItemData getOrder() {
		return order;
	}
	public PelriVoRequestItemData getHotSales() {
		return hotSales;
	}
	
	/**
	 * Returns the target's first id, or null when no target is set.
	 */
	@Override
	public Long getFirstId() {
		if(null != target)
			return target.getFirstId();
		return null;
	}
	/**
	 * Also delegates to the target, but QuickDocTarget always returns null for the second id.
	 */
	@Override
	public Long getSecondId() {
		if(null != target)
			return target.getSecondId();
		return null;
	}
	public boolean isPlanned() {
		return planned;
	}
	public void setTarget(QuickDocTarget target) {
		this.target = target;
	}
	public void setPlanned(boolean planned) {
		this.planned = planned;
	}
	public void setOrder(OrderItemData order) {
		this.order = order;
	}
	public void setHotSales(PelriVoRequestItemData hotSales) {
		this.hotSales = hotSales;
	}
	
	
	
	
}
