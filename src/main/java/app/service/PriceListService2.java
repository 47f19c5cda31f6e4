/*
 * A single query for a customer's collection list items within a tour; this interface extends
 * nothing.
 */
package app.service;

import app.model2.InvoiceSummary2;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface PriceListService2 {

    List<InvoiceSummary2> listCollectionListItems(Long customerId, Long tourId) throws BusinessException;

}
