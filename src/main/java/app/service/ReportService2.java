package app.service;

import app.model2.Attribute;
import app.model2.NamedEntry;
import app.model2.Category3;
import app.model2.ContactProfile;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Categories, contact profiles and attributes tied to addresses.
 */
public interface ReportService2 extends BaseService {

    List<Category3> listCategories(NamedEntry address);

    ContactProfile getContactProfile(Long id, boolean isProduction) throws BusinessException;

    void saveReportEntries(NamedEntry account, List<ContactProfile> supplier) throws BusinessException;

    /**
     * Always returns a list, empty when there are no attributes.
     */
    @NonNull
    List<Attribute> listAttributes(Long codeActivityId) throws BusinessException;

    /**
     * The argument order is source, then target. Swapping them would overwrite the source.
     */
    void moveReportEntry(NamedEntry source, NamedEntry target) throws BusinessException;

}
