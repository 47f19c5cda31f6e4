/*
 * Converts a free-product policy outcome to and from an EntryGroup. The group's order lines map
 * one-to-one onto DrataNoFreeProductResultItem objects, and its entries map onto
 * DrataNoFreeProductListPolicyMember objects for the replaceable products. Each direction hands
 * element conversion to those classes and keeps list order. A null list on either side is skipped
 * rather than replaced with an empty one, so a missing list stays missing after a round trip.
 */
package com.sg.norsalor.processor.model;

import app.model2.EntryGroup;
import app.model2.OrderLine;
import app.model2.SelectableItem2;

import java.util.ArrayList;
import java.util.List;

public class DrataNoFreeProductPolicyResult implements ModelConvertor<EntryGroup> {

	private List<DrataNoFreeProductResultItem> items;
	private List<DrataNoFreeProductListPolicyMember> replacableProducts;

	/**
	 * @return the items
	 */
	public List<DrataNoFreeProductResultItem> getItems() {
		return items;
	}

	/**
	 * @return the replacableProducts
	 */
	public List<DrataNoFreeProductListPolicyMember> getReplaceableProducts() {
		return replacableProducts;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<DrataNoFreeProductResultItem> items) {
		this.items = items;
	}

	/**
	 * @param replacableProducts the replacableProducts to set
	 */
	public void setReplaceableProducts(List<DrataNoFreeProductListPolicyMember> replacableProducts) {
		this.replacableProducts = replacableProducts;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(EntryGroup data) {
		// When the group has no lines, items keeps its previous value, so reusing an instance can
		// carry over items from an earlier call.
		if (data.getLines() != null) {
			List<DrataNoFreeProductResultItem> items = new ArrayList<DrataNoFreeProductResultItem>();
			for (OrderLine line : data.getLines()) {
				DrataNoFreeProductResultItem item = new DrataNoFreeProductResultItem();
				item.fromData(line);
				items.add(item);
			}

			setItems(items);
		}

		// A null entry list likewise leaves replacableProducts as it was.
		if (data.getEntries() != null) {
			List<DrataNoFreeProductListPolicyMember> replacableProducts = new ArrayList<DrataNoFreeProductListPolicyMember>();
			for (SelectableItem2 replacableProduct : data.getEntries()) {
				DrataNoFreeProductListPolicyMember replacableProductObj = new DrataNoFreeProductListPolicyMember();
				replacableProductObj.fromData(replacableProduct);
				replacableProducts.add(replacableProductObj);
			}

			setReplaceableProducts(replacableProducts);
		}
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public EntryGroup toData() {
		EntryGroup group = new EntryGroup();
		
		// Null items leave the group's lines unset, while an empty items list yields an empty
		// lines list.
		if (items != null) {
			List<OrderLine> lines = new ArrayList<OrderLine>();
			for (DrataNoFreeProductResultItem item : items) {
				lines.add(item.toData());
			}
			
			group.setLines(lines);
		}
		
		if (replacableProducts != null) {
			List<SelectableItem2> entries = new ArrayList<SelectableItem2>();
			for (DrataNoFreeProductListPolicyMember replacableProduct : replacableProducts) {
				entries.add(replacableProduct.toData());
			}
			
			group.setEntries(entries);
		}

		return group;
	}
}
