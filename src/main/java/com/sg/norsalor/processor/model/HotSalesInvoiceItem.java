/*
 * Invoice item that adds policy results and a recommended flag to the base product item
 * conversion. The flag is carried in the expanded field of ExpandableNode. The policy results are
 * carried in the item's result documents, and each is converted as an HSIPolicyResult.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.ExpandableNode;
import app.model2.DrataNoItem;

import java.util.ArrayList;
import java.util.List;

public class HotSalesInvoiceItem extends ProductDrataNoItem {

	private List<HSIPolicyResult> policyResults;
	private boolean isRecommended;

	public List<HSIPolicyResult> getPolicyResults() {
		return policyResults;
	}

	public boolean isRecommended() {
		return isRecommended;
	}

	@Override
	public DrataNoItem newDrataNoItemDataObj() {
		return new ExpandableNode();
	}

	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new HSIPolicyResult();
	}

	public void setPolicyResults(List<HSIPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	public void setRecommended(boolean isRecommended) {
		this.isRecommended = isRecommended;
	}

	@Override
	public void fromData(DrataNoItem dataObj) {
		super.fromData(dataObj);
		// Replaced on each call; a null result-document list leaves it empty, not null.
		policyResults = new ArrayList<>();
		List<AbstractDocument> dataObjs = dataObj.getResultDocuments();
		if (dataObjs != null) {
			for (AbstractDocument doc : dataObjs) {
				DrataNoPolicyResult policyResult = newDrataNoPolicyResultObj();
				policyResult.fromData(doc);
				policyResults.add((HSIPolicyResult) policyResult);
			}
		}
		// The incoming item must be an ExpandableNode, as newDrataNoItemDataObj creates on the
		// way out.
		ExpandableNode dataObjExp = (ExpandableNode) dataObj;
		this.setRecommended(dataObjExp.isExpanded());
	}

	@Override
	public DrataNoItem toData() {
		DrataNoItem dataObj = super.toData();
		List<AbstractDocument> attachements = new ArrayList<>();
		// A null policyResults list writes an empty result-document list.
		if (policyResults != null) {
			for (DrataNoPolicyResult res : policyResults) {
				attachements.add(res.toData());
			}
		}
		dataObj.setResultDocuments(attachements);
		// The cast fails unless the object from the base toData is an ExpandableNode, the type
		// that newDrataNoItemDataObj returns here.
		ExpandableNode prototypeItem = (ExpandableNode) dataObj;
		prototypeItem.setExpanded(isRecommended);
		return dataObj;
	}
}
