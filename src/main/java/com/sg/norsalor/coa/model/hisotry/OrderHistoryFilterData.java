package com.sg.norsalor.coa.model.hisotry;

import java.util.Date;

/**
 * The order history screen's filter: the date range that its date filter view sets.
 */
public class OrderHistoryFilterData {
    private Date fromDate;
    private Date toDate;

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    /** No date set. */
    public boolean isClean() {
        return fromDate == null && toDate == null;
    }
}
