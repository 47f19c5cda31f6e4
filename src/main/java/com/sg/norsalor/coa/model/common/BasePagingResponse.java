package com.sg.norsalor.coa.model.common;

import java.util.List;

/**
 * One page of a COA list read through Gson: the page's results and the address of the next page
 * (null on the last page).
 */
public class BasePagingResponse<T> {
    private String next;
    private List<T> results;

    public String getNext() {
        return next;
    }

    public List<T> getResults() {
        return results;
    }
}
