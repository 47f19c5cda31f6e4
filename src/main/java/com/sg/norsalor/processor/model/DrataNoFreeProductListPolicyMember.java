/*
 * Converts a product and its unit ratios to and from a SelectableItem2, turning each ratio into a
 * Link through DrataNoFreeProductGroupPolicyMemberUnitRatio. The product id travels in the
 * Product2 amount field in both directions, so fromData and toData must be changed together.
 */
package com.sg.norsalor.processor.model;

import app.model2.Link;
import app.model2.Product2;
import app.model2.SelectableItem2;

import java.util.ArrayList;
import java.util.List;

public class DrataNoFreeProductListPolicyMember implements ModelConvertor<SelectableItem2> {

	private Long productId; 
	private List<DrataNoFreeProductGroupPolicyMemberUnitRatio> units; 

	public Long getProductId() {
		return productId;
	}

	/**
	 * @return the units
	 */
	public List<DrataNoFreeProductGroupPolicyMemberUnitRatio> getUnits() {
		return units;
	}

	/**
	 * @param productId the productId to set
	 */
	public void setProductId(Long productId) {
		this.productId = productId;
	}

	/**
	 * @param units the units to set
	 */
	public void setUnits(List<DrataNoFreeProductGroupPolicyMemberUnitRatio> units) {
		this.units = units;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(SelectableItem2 data) {
		// Throws NullPointerException when the item has no product, since nothing checks it first.
		setProductId(data.getProduct().getAmount());

		List<DrataNoFreeProductGroupPolicyMemberUnitRatio> units = new ArrayList<DrataNoFreeProductGroupPolicyMemberUnitRatio>();
		// A null or empty link list leaves units as an empty list rather than null, so getUnits
		// never returns null after fromData.
		if (data.getLinks() != null && !data.getLinks().isEmpty()) {
			for (Link link : data.getLinks()) {
				DrataNoFreeProductGroupPolicyMemberUnitRatio unitObj = new DrataNoFreeProductGroupPolicyMemberUnitRatio();
				unitObj.fromData(link);
				units.add(unitObj);
			}
		}

		setUnits(units);
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public SelectableItem2 toData() {
		SelectableItem2 res = new SelectableItem2();
		
		Product2 p = new Product2();
		p.setAmount(productId);
		res.setProduct(p);
		
		List<Link> links = new ArrayList<Link>();
		// Units is null only if setUnits(null) was called or fromData never ran; either way the
		// result gets an empty link list instead of failing.
		if (units != null) {
			for (DrataNoFreeProductGroupPolicyMemberUnitRatio link : units) {
				links.add(link.toData());
			}
		}
		res.setLinks(links);
		return res;
	}
}
