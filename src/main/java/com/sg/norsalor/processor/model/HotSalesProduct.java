/*
 * Distribution product whose data object is a PlainRecord typed by a DISTRIBUTION_PRODUCT_TYPE
 * entry.
 */
package com.sg.norsalor.processor.model;

import app.model2.NamedEntry;
import app.model2.PlainRecord;

public class HotSalesProduct extends DistributionProduct {

	@Override
	public app.model2.DistributionProduct newDistributionProductDataObj() {
		app.model2.DistributionProduct dataObj = new PlainRecord();
		NamedEntry status = new NamedEntry();
		status.setCode("DISTRIBUTION_PRODUCT_TYPE");
		// 2+"" yields the string "2".
		status.setSortKey(2+"");
		dataObj.setType(status);
		return dataObj;
	}


}
