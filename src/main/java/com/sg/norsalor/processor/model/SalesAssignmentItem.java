/*
 * A sales assignment line that extends ProductDrataNoItem with a line id and its own policy
 * results. It uses SortableDocument as the data object and SalesAssignmentPolicyResult for each
 * result. Both fromData and toData run the superclass conversion first, then read or write the id
 * and results.
 */
package com.sg.norsalor.processor.model;

import app.model2.AbstractDocument;
import app.model2.SortableDocument;

import java.util.ArrayList;
import java.util.List;

public class SalesAssignmentItem extends ProductDrataNoItem {

	private Long id; 
	private List<SalesAssignmentPolicyResult> policyResults; 

	public Long getId() {
		return id;
	}

	/**
	 * @return the policyResults
	 */
	public List<SalesAssignmentPolicyResult> getPolicyResults() {
		return policyResults;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ProductDrataNoItem#newDrataNoItemDataObj()
	 */
	@Override
	public app.model2.DrataNoItem newDrataNoItemDataObj() {
		// fromData and toData both cast to SortableDocument, so this factory must keep returning
		// that type.
		return new SortableDocument();
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ProductDrataNoItem#newDrataNoPolicyResultObj()
	 */
	@Override
	public DrataNoPolicyResult newDrataNoPolicyResultObj() {
		return new SalesAssignmentPolicyResult();
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param policyResults the policyResults to set
	 */
	public void setPolicyResults(List<SalesAssignmentPolicyResult> policyResults) {
		this.policyResults = policyResults;
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#fromData(java.lang.Object)
	 */
	@Override
	public void fromData(app.model2.DrataNoItem dataObj) {
		super.fromData(dataObj);

		// Throws ClassCastException for any other DrataNoItem subtype.
		Long orderDocumentItemId = ((SortableDocument) dataObj).getId();
		setId(orderDocumentItemId);

		// A fresh list on each call means repeated fromData calls do not pile up results, and a
		// null result list in the data gives an empty list.
		setPolicyResults(new ArrayList<SalesAssignmentPolicyResult>());
		List<AbstractDocument> policyResults = dataObj.getPolicyResults();
		if (policyResults != null) {
			for (AbstractDocument policyResult : policyResults) {
				DrataNoPolicyResult policyResultObj = newDrataNoPolicyResultObj();
				policyResultObj.fromData(policyResult);
				getPolicyResults().add(
					(SalesAssignmentPolicyResult) policyResultObj);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sg.norsalor.processor.model.ModelConvertor#toData()
	 */
	@Override
	public app.model2.DrataNoItem toData() {
		app.model2.DrataNoItem item = super.toData();
		((SortableDocument) item).setId(getId());
		item.setSrvPk(getId()); // the server's key of the line, kept as SRV_PK

		List<AbstractDocument> policyResults = new ArrayList<AbstractDocument>();
		// Null policy results are written as an empty list, so the data item never gets null.
		if (getPolicyResults() != null) {
			for (DrataNoPolicyResult policyResultObj : getPolicyResults()) {
				policyResults.add(policyResultObj.toData());
			}
		}
		item.setPolicyResults(policyResults);

		return item;
	}
}
