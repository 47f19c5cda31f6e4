package app.service;

import app.ledger.ExtendedRecord;

import com.sg.norsalor.business.exception.BusinessException;

/**
 * Only adds the print header build to the sale and route contracts.
 */
public interface SupplierService extends SaleService, RouteReportService {

    ExtendedRecord buildPrintHeader(Long documentId) throws BusinessException;
}
