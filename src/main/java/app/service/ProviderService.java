/*
 * Lookups by Long id for a provider's contacts, its ledger summary and its item group. It extends
 * VSession rather than BaseService.
 */
package app.service;

import app.ledger.InvoiceLine;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface ProviderService extends VSession {

    List<OrderGroupData> listProviderContacts(Long id) throws BusinessException;

    InvoiceLine findProviderSummary(Long id) throws BusinessException;

    OrderItemGroup findProvider(Long id) throws BusinessException;

}
