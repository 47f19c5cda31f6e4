/*
 * Collects the filter choices for a customer list: a search text, an ordering status and a from/to
 * date range. They are serialized under the keys search, order_status, from_date and to_date. The
 * no-argument constructor starts with every filter empty.
 */
package com.sg.norsalor.coa.model.visitorcustomer;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VisitorCustomersFilterData {
    @SerializedName("search")
    private String searchQuery;
    @SerializedName("order_status")
    private OrderingStatus orderingStatus;
    @SerializedName("from_date")
    private Date fromDate;
    @SerializedName("to_date")
    private Date toDate;

    /**
     * Delegates with four nulls, so isClean() is true for a fresh instance.
     */
    public VisitorCustomersFilterData() {
        this(null, null, null, null);
    }

    public Date getFromDate() {
        return fromDate;
    }

    public OrderingStatus getOrderingStatus() {
        return orderingStatus;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public Date getToDate() {
        return toDate;
    }

    /**
     * The search text is left out of this check. A filter holding only a query, such as "ab" with
     * no status or dates, still counts as clean, while setting just fromDate makes it not clean.
     */
    public boolean isClean() {
        return orderingStatus == null && fromDate == null && toDate == null;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public void setOrderingStatus(OrderingStatus orderingStatus) {
        this.orderingStatus = orderingStatus;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public VisitorCustomersFilterData(String searchQuery, OrderingStatus orderingStatus,
                                      Date fromDate, Date toDate) {
        this.searchQuery = searchQuery;
        this.orderingStatus = orderingStatus;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }
}
