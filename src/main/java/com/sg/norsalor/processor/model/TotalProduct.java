/*
 * Supplies the data object for the DistributionProduct base class: an ExtendedRecord whose type
 * entry has the code DISTRIBUTION_PRODUCT_TYPE and the sort key "1".
 */
package com.sg.norsalor.processor.model;

import app.model2.ExtendedRecord;
import app.model2.NamedEntry;

public class TotalProduct extends DistributionProduct {
    @Override
    public app.model2.DistributionProduct newDistributionProductDataObj() {
        app.model2.DistributionProduct dataObj = new ExtendedRecord();
        NamedEntry primary = new NamedEntry();
        primary.setCode("DISTRIBUTION_PRODUCT_TYPE");
        primary.setSortKey("1");
        dataObj.setType(primary);
        return dataObj;
    }
}
