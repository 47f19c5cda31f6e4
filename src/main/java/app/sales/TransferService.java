/*
 * Stores category lists and their tags through a TagDao on this service's own transaction session.
 * saveCategories matches incoming entries against the stored categories of the given type by
 * getSecondValue. It creates the unmatched entries and hands the matched ones to persistLines,
 * which updates them and then splits each one's tags into creates and updates by server key. The
 * whole save runs between reset and commit, with a quiet commit on failure and init on every exit.
 * Reads go straight to the DAO, and among them only getContactProfile wraps a FinderException.
 */
package app.sales;

import app.registry.model.AccountDao;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.model2.Attribute;
import app.model2.Category3;
import app.model2.ContactProfile;
import app.model2.NamedEntry;
import app.service.ReportService2;
import app.tag.TagDao;
import transaction.TransactionManager;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class TransferService implements ReportService2 {

    protected TransferService() {
    }

    private TransactionManager transaction = new TransactionManager();

    /**
     * Both DAOs take their session from the TransactionManager on the line above, which field
     * order guarantees already exists.
     */
    private AccountDao itemDao = new TagDao(transaction.getSession());
    private DataDao lineDao = new SalesDatabaseDao(transaction.getSession());

    private void persistLines(List<ContactProfile> lines) throws CreateException, UpdateException {
        // Categories are updated first, then each category's stored tags are read by line.getId(),
        // so each line needs its id set.
        itemDao.updateCategories(lines);

        for (ContactProfile line : lines) {
            List<Attribute> tags = itemDao.findTagsByCategory(line.getId());

            List<Attribute> tagsForCreate = new ArrayList<Attribute>();
            List<Attribute> tagsForUpdate = new ArrayList<Attribute>();

            // Tags already stored under the same server key are updated, the rest are created.
            for (Attribute tag : line.getNotes()) {
                boolean found = false;
                for (Attribute tagFromDB : tags) {
                    // Each incoming tag needs a non-null server key, or equals throws
                    // NullPointerException. The first stored tag with the same key wins, and
                    // stored tags missing from the incoming list are left as they are. Example:
                    // with stored keys 10 and 11 and incoming 11 and 12, tag 11 takes the stored
                    // id and is updated, 12 is created and 10 is untouched.
                    if (tag.getSrvPk().equals(tagFromDB.getSrvPk())) {
                        tag.setId(tagFromDB.getId());
                        tagsForUpdate.add(tag);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    tagsForCreate.add(tag);
                }
            }

            // Both the create and the update call run for every line, even when one of the lists
            // is empty.
            itemDao.createTags(tagsForCreate, line.getId());
            itemDao.updateTags(tagsForUpdate, line.getId());
        }
    }

    @Override
    public List<Category3> listCategories(NamedEntry type) {
        return itemDao.findCategoryWithTags(type);
    }

    @Override
    @NonNull
    public List<Attribute> listProductTags(Long productId) throws BusinessException {
        return itemDao.findTagsByProduct(productId);
    }

    @Override
    public ContactProfile getContactProfile(Long lineId, boolean loadItems)
            throws BusinessException {
        try {
            return itemDao.findCategory(lineId, loadItems);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void deleteCategoriesAndTags(NamedEntry categoryType, NamedEntry tagType) throws BusinessException {
        try {
            // Unlike saveCategories there is no finally with init, so the transaction is not
            // re-initialised after this call.
            transaction.reset();
            // Only UpdateException is caught; it triggers a quiet commit before being rethrown
            // wrapped.
            itemDao.deleteCategoryTypes(categoryType, tagType);
            transaction.commit();
        } catch (UpdateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public void saveCategories(NamedEntry entityId, List<ContactProfile> entries)
            throws BusinessException {
        try {
            transaction.reset();
            // Stored categories of this type are read after reset, so the lookup and the writes
            // fall between the same reset and commit.
            List<ContactProfile> entriesFromDB = itemDao.findCategories(entityId);

            List<ContactProfile> entriesForCreate = new ArrayList<ContactProfile>();
            List<ContactProfile> entriesForUpdate = new ArrayList<ContactProfile>();

            // Entries matching a stored one take over its id and are updated, the rest are created.
            for (ContactProfile line : entries) {

                boolean found = false;
                for (ContactProfile lineFromDB : entriesFromDB) {
                    // getSecondValue must be non-null on each incoming entry, and the first stored
                    // match wins. Example: an entry matching the stored category with id 5 gets
                    // setFirstId(5) and goes to the update list.
                    if (line.getSecondValue().equals(lineFromDB.getSecondValue())) {
                        found = true;
                        line.setFirstId(lineFromDB.getId());
                        entriesForUpdate.add(line);
                        break;
                    }
                }
                if (!found) {
                    entriesForCreate.add(line);
                }
            }


            // New entries are created before matched ones are updated; a failure in either step
            // skips the commit below.
            itemDao.createCategories(entriesForCreate);
            persistLines(entriesForUpdate);

            transaction.commit();

        } catch (CreateException e) {
            // Each caught DAO exception commits quietly and is rethrown wrapped, and the finally
            // then re-inits the transaction.
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (UpdateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (FinderException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }

    }

}
