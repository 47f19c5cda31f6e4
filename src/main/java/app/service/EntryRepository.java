/*
 * Declares a single save operation for order documents and extends BaseService.
 */
package app.service;

import app.model2.OrderDocument;

import com.sg.norsalor.business.exception.BusinessException;

public interface EntryRepository extends BaseService {
    void saveEntry(OrderDocument toSave) throws BusinessException;
}
