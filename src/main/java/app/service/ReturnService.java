/*
 * Publication records on BaseService are saved in bulk, deleted per sales office and read back;
 * each read takes a withNested flag, and every method declares BusinessException.
 */
package app.service;

import app.model2.NamedEntry;
import app.model2.Publication;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Server-side report definitions queried by sales office, object types or id.
 */
public interface ReturnService extends BaseService {

    List<Publication> listOfficeReportsByObjectTypes(Long salesOfficeId, List<NamedEntry> objectTypes, boolean withNested) throws BusinessException;

    /**
     * The only read by id; withNested keeps its last position, as in the list reads.
     */
    Publication findReport(Long reportId, boolean withNested) throws BusinessException;

void saveReports(List<Publication> reports) throws BusinessException;

    List<Publication> listOfficeReports(Long salesOfficeId, boolean withNested) throws BusinessException;

void deleteOfficeReports(Long salesOfficeId) throws BusinessException;
}
