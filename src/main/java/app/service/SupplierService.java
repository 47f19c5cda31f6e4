package app.service;

import app.ledger.ExtendedRecord;

import com.sg.norsalor.business.exception.BusinessException;

/**
 * Only adds the supplier customer lookup to the sale and route contracts.
 */
public interface SupplierService extends SaleService, RouteReportService {

    ExtendedRecord loadSupplierCustomer(Long supplierId) throws BusinessException;
}
