/*
 * Categories and product tags: listing categories by type, saving them, reading a contact profile,
 * and deleting categories and tags together.
 */
package app.service;

import app.model2.Attribute;
import app.model2.NamedEntry;
import app.model2.Category3;
import app.model2.ContactProfile;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface ReportService2 extends BaseService {

    /**
     * Reads back Category3 items, while saveCategories takes ContactProfile items, so the read and
     * write element types differ.
     */
    List<Category3> listCategories(NamedEntry type);

    ContactProfile getContactProfile(Long id, boolean isProduction) throws BusinessException;

    void saveCategories(NamedEntry type, List<ContactProfile> categories) throws BusinessException;

    @NonNull
    List<Attribute> listProductTags(Long productId) throws BusinessException;

    /**
     * The first type is the categories', the second the tags'; both are marked deleted.
     */
    void deleteCategoriesAndTags(NamedEntry categoryType, NamedEntry tagType) throws BusinessException;

}
