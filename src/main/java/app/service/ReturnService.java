package app.service;

import app.model2.NamedEntry;
import app.model2.Publication;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Return items queried by user, zone entries or status.
 */
public interface ReturnService extends BaseService {

    List<Publication> listOfficeReportsByObjectTypes(Long salesOfficeId, List<NamedEntry> objectTypes, boolean withNested) throws BusinessException;

    Publication findReport(Long reportId, boolean withNested) throws BusinessException;

void saveReports(List<Publication> reports) throws BusinessException;

    List<Publication> listOfficeReports(Long salesOfficeId, boolean withNested) throws BusinessException;

void deleteOfficeReports(Long salesOfficeId) throws BusinessException;
}
