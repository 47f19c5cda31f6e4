/*
 * Declares data access for Attribute and ContactProfile records: finding them by group and lookup
 * keys or by NamedEntry criteria, creating lists of them and returning the generated ids, updating
 * them, deleting by lookup, and linking lists of ids to a customer or product target. Failures
 * surface as the checked finder, create and update exceptions.
 */
package app.registry.model;

import app.model2.Attribute;
import app.model2.ContactProfile;
import app.model2.NamedEntry;
import app.model2.Category3;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public interface AccountDao {

    Attribute findTagBySrvPk(Long groupKey, Long lookupKey) throws FinderException;

    ContactProfile findCategory(Long groupKey, boolean detached) throws FinderException;

    List<Attribute> findTagsByCategory(Long lookupKey1);

    /**
     * Annotated NonNull, so callers may use the result without a null check, which the category
     * variant does not promise.
     */
    @NonNull
    List<Attribute> findTagsByProduct(Long lookupKey1);

    List<ContactProfile> findCategories(NamedEntry criteria) throws FinderException;

    List<Category3> findCategoryWithTags(NamedEntry lookup);

    List<Long> createCategories(List<ContactProfile> pageResult) throws CreateException;

    void linkTagsToCustomer(@NonNull List<Long> insertedIds, Long instructionFkOrder) throws CreateException;

    void linkTagsToProduct(List<Long> ids, Long targetId) throws CreateException;

    void updateCategories(List<ContactProfile> updated) throws UpdateException;

    void deleteCategoryTypes(NamedEntry lookup, NamedEntry rec) throws UpdateException;

    List<Long> createTags(List<Attribute> rl, Long grp) throws CreateException;

    void updateTags(List<Attribute> attributes, Long profileId) throws UpdateException;
}
