/*
 * Stores tag categories (TBL_DM_CATEGORY), the tags in each category (TBL_DM_TAG) and the links
 * from tags to products and customers, and reads them back as model objects. Each finder runs one
 * SQL statement, maps each row through readCategory, readCategories or readTag, and closes the
 * cursor in a finally block. Those row readers turn a non-null FK_LKP_TYPE into a NamedEntry
 * through lookupDao, which costs one more lookup per row. Deletes of categories and tags only set
 * IS_DELETED to 1, while updates write IS_DELETED back to 0. Link tables are replaced wholesale:
 * the old links for a product or customer are removed, then the new set is inserted.
 */
package app.tag;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.registry.model.AccountDao;
import app.registry.model.DaoColumns;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.model2.Attribute;
import app.model2.Category3;
import app.model2.ContactProfile;
import app.model2.NamedEntry;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class TagDao extends DaoBase implements AccountDao {
    /**
     * Resolves FK_LKP_TYPE ids into NamedEntry objects for the row readers; it is built on the
     * same accessor as this DAO.
     */
    private DataDao lookupDao;

    public TagDao(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        lookupDao = new SalesDatabaseDao(sqliteAccessor);
    }

    /**
     * Maps one TBL_DM_CATEGORY row: NAME goes to name, CODE to description, PRIORITY to count, and
     * IS_DEFAULT to active only when it equals 1, so 0 or any other value reads as false. The
     * caller must already have moved the cursor onto a row.
     */
    private ContactProfile readCategory(Cursor cursor) throws FinderException {
        ContactProfile category = new ContactProfile();
        category.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
        category.setSecondId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
        int typeIndex = cursor.getColumnIndex("FK_LKP_TYPE");
        // If FK_LKP_TYPE is null, the status is left unset and no lookup runs.
        if (!cursor.isNull(typeIndex)) {
            category.setStatus(lookupDao.findNamedEntry(cursor.getLong(typeIndex)));
        }
        category.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        category.setDescription(cursor.getString(cursor.getColumnIndex("CODE")));
        category.setCount(cursor.getInt(cursor.getColumnIndex("PRIORITY")));
        category.setActive(cursor.getInt(cursor.getColumnIndex("IS_DEFAULT")) == 1);
        return category;
    }

    /**
     * Drains the cursor from its current position and builds one Category3 per row; IS_DEFAULT is
     * not read here.
     */
    private List<Category3> readCategories(Cursor cursor, boolean addChildren) throws FinderException {
        List<Category3> categories = new ArrayList<>();
        while (cursor.moveToNext()) {
            Category3 category = new Category3();
            category.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            category.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            int typeIndex = cursor.getColumnIndex("FK_LKP_TYPE");
            if (!cursor.isNull(typeIndex)) {
                category.setContact(lookupDao.findNamedEntry(cursor.getLong(typeIndex)));
            }
            category.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            category.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
            category.setPriority(cursor.getInt(cursor.getColumnIndex("PRIORITY")));
            // Every category read this way starts disabled and with no parent, whatever the row
            // holds.
            category.setEnabled(false);
            category.setParent(null);
            // Runs one extra tag query per category, so ten categories cost ten more queries.
            if (addChildren) {
                category.setAttributes(findTagsByCategoryId(category.getId()));
            }
            categories.add(category);
        }

        return categories;
    }

    /**
     * Maps one TBL_DM_TAG row: NAME goes to description and PRIORITY to limit. The cursor must
     * expose _id, SRV_PK, FK_LKP_TYPE, NAME, CODE, FK_CATEGORY and PRIORITY.
     */
    private Attribute readTag(Cursor cursor) {
        Attribute tag = new Attribute();
        tag.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        tag.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
        int typeIndex = cursor.getColumnIndex("FK_LKP_TYPE");
        if (!cursor.isNull(typeIndex)) {
            tag.setContact(lookupDao.findNamedEntry(cursor.getLong(typeIndex)));
        }
        tag.setDescription(cursor.getString(cursor.getColumnIndex("NAME")));
        tag.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
        // The category is a stub that carries only its id from FK_CATEGORY, with no name or tags
        // loaded.
        ContactProfile category = new ContactProfile();
        category.setFirstId(cursor.getLong(cursor.getColumnIndex("FK_CATEGORY")));
        tag.setCategory(category);
        tag.setLimit(cursor.getInt(cursor.getColumnIndex("PRIORITY")));
        return tag;
    }

    @Override
    public List<Attribute> findTagsByCategory(Long categoryId) {
        String sql = " select _id,SRV_PK,FK_LKP_TYPE,NAME,CODE,FK_CATEGORY,PRIORITY" +
                " from TBL_DM_TAG tag " +
                "where tag.FK_CATEGORY = " + categoryId + " order by tag.PRIORITY";
        List<Attribute> tags = new ArrayList<Attribute>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            while (cursor.moveToNext()) {
                tags.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tags;
    }

    @Override
    @NonNull
    public List<Attribute> findTagsByProduct(Long productId) {
        String sql = " select tag._id,SRV_PK,FK_LKP_TYPE,NAME,CODE,FK_CATEGORY,PRIORITY from TBL_DM_TAG tag " +
                "join TBL_DM_PRODUCT_TAG_INF prdTag on ( tag._id = prdTag.FK_TAG) " +
                " where tag.IS_DELETED = 0 and prdTag.FK_PRODUCT = " + productId;
        List<Attribute> tags = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            while (cursor.moveToNext()) {
                tags.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tags;
    }

    @Override
    public List<Long> createTags(List<Attribute> tags, Long categoryId) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Attribute tag : tags) {
            ContentValues v = new ContentValues();

            v.put("SRV_PK", tag.getSrvPk());
            // A tag with no contact is stored with a null FK_LKP_TYPE.
            v.put("FK_LKP_TYPE", tag.getContact() != null ? tag.getContact().getId() : null);
            v.put("NAME", tag.getDescription());
            v.put("CODE", tag.getCode());
            v.put("FK_CATEGORY", categoryId);
            v.put("PRIORITY", tag.getLimit());
            values.add(v);
        }
        try {
            return database.insertRows("TBL_DM_TAG", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "برچسب گروه بندی", null);
        }
    }

    @Override
    public void linkTagsToProduct(List<Long> tagIds, Long productId) throws CreateException {
        List<ContentValues> values = new ArrayList<ContentValues>();
        for (Long id : tagIds) {
            ContentValues v = new ContentValues();
            v.put("FK_PRODUCT", productId);
            v.put("FK_TAG", id);

            values.add(v);
        }
        try {
            // The delete must run before the insert; without it, the old links would stay
            // alongside the new ones.
            unlinkProductTags(productId);
            database.insertRows("TBL_DM_PRODUCT_TAG_INF", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "برچسب گروه بندی محصول", null);
        }
    }

    /**
     * Overwrites the row whose _id matches the tag's id, moving it into categoryId.
     */
    private void updateTag(Attribute tag, Long categoryId) throws UpdateException {
        String where = "_id = " + tag.getId();
        ContentValues v = new ContentValues();
        v.put("SRV_PK", tag.getSrvPk());
        v.put("FK_LKP_TYPE", tag.getContact() != null ? tag.getContact().getId() : null);
        v.put("NAME", tag.getDescription());
        v.put("CODE", tag.getCode());
        v.put("FK_CATEGORY", categoryId);
        v.put("PRIORITY", tag.getLimit());
        // Writing 0 here brings back a tag that deleteTagsByType marked deleted.
        v.put("IS_DELETED", 0);
        try {
            database.updateRows("TBL_DM_TAG", v, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "برچسب گروه بندی", tag);
        }
    }

    @Override
    public void updateTags(List<Attribute> tags, Long categoryId) throws UpdateException {
        for (Attribute tag : tags) {
            updateTag(tag, categoryId);
        }
    }

    @Override
    public void updateCategories(List<ContactProfile> categories)
            throws UpdateException {
        // Each category is written by updateCategory, in list order.
        for (ContactProfile category : categories) {
            updateCategory(category);
        }
    }

    @Override
    public List<ContactProfile> findCategories(NamedEntry type) throws FinderException {
        String sql = " select _id,SRV_PK,FK_LKP_TYPE,NAME,CODE,PRIORITY,IS_DEFAULT from TBL_DM_CATEGORY category " +
                " where category.FK_LKP_TYPE = " + type.getId();
        sql = sql + " order by category.PRIORITY";
        List<ContactProfile> categories = new ArrayList<ContactProfile>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            while (cursor.moveToNext()) {
                categories.add(readCategory(cursor));
            }
        } catch (FinderException e) {
            // The FinderException is rethrown unchanged; the catch exists so the finally block
            // still closes the cursor first.
            throw e;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return categories;
    }

    @Override
    public void linkTagsToCustomer(@NonNull List<Long> tagIds, Long customerId) throws CreateException {
        List<ContentValues> values = new ArrayList<>();
        for (Long id : tagIds) {
            ContentValues v = new ContentValues();
            v.put("FK_CUSTOMER", customerId);
            v.put("FK_TAG", id);

            values.add(v);
        }
        try {
            unlinkCustomerTags(customerId);
            database.insertRows("TBL_DM_CUSTOMER_TAG_INF", values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "برچسب گروه بندی مشتری", null);
        }
    }

    @Override
    public List<Category3> findCategoryWithTags(NamedEntry type) {
        String sql = " select _id,SRV_PK,FK_LKP_TYPE,NAME,CODE,PRIORITY,IS_DEFAULT from TBL_DM_CATEGORY category " +
                " where category.FK_LKP_TYPE = " + type.getId();
        sql = sql + " order by category.PRIORITY";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(sql, null);
            return readCategories(cursor, true);
        } catch (FinderException e) {
            // A failed type lookup yields an empty list instead of an exception.
            return new ArrayList<Category3>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public Attribute findTagBySrvPk(Long srvPk, Long categoryId) throws FinderException {
        String sql = " select tag._id, " +
                "tag.SRV_PK, tag.FK_LKP_TYPE, " +
                "tag.NAME, tag.CODE, " +
                "tag.FK_CATEGORY, tag.PRIORITY " +
                "from TBL_DM_TAG tag " +
                "join TBL_DM_CATEGORY category on tag.FK_CATEGORY = category._id " +
                "where tag.SRV_PK = %s and category.SRV_PK = %s and tag.IS_DELETED = 0";
        sql = String.format(sql, srvPk, categoryId);
        Cursor cursor = null;
        Attribute tag = null;
        try {
            cursor = database.rawQuery2(sql, null);
            // If several rows match, the last one read is returned.
            while (cursor.moveToNext()) {
                tag = readTag(cursor);
            }
            // Not finding a row is reported as a FinderException, never as a null return.
            if (tag == null)
                throw new FinderException(null, "برچسب گروه بندی",
                        new String[]{"SRV_PK", "SRV_PK"}, new Object[]{srvPk, categoryId});
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tag;
    }

    /**
     * Physically deletes every tag link of the customer, with no IS_DELETED flag involved.
     */
    public void unlinkCustomerTags(Long customerId) throws RemoveException {
        try {
            String where = "FK_CUSTOMER = " + customerId;
            database.deleteRows("TBL_DM_CUSTOMER_TAG_INF", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "برچسب گروه بندی مشتری",
                    new String[]{"FK_CUSTOMER"}, new Object[]{customerId});
        }
    }

    /**
     * Physically deletes every tag link of the product.
     */
    public void unlinkProductTags(Long productId) throws RemoveException {
        try {
            String where = "FK_PRODUCT = " + productId;
            database.deleteRows("TBL_DM_PRODUCT_TAG_INF", where, null);
        } catch (DataBaseException e) {
            throw new RemoveException(e, "برچسب گروه بندی محصول",
                    new String[]{"FK_PRODUCT"}, new Object[]{productId});
        }
    }

    @Override
    public List<Long> createCategories(List<ContactProfile> categories) throws CreateException {
        List<Long> ids = new ArrayList<Long>();
        for (ContactProfile category : categories) {
            ids.add(createCategory(category));
        }
        return ids;
    }

    @Override
    public void deleteCategoryTypes(NamedEntry type, NamedEntry secondType) throws UpdateException {
        deleteCategoriesByType(type);
        deleteTagsByType(secondType);
    }

    /**
     * Unlike findTagsByCategory, this skips deleted tags. The ORDER BY clause rides inside the
     * where string, so it only works if query2 places that string at the end of the statement.
     */
    public List<Attribute> findTagsByCategoryId(Long categoryId) {
        String where = "IS_DELETED = 0 and FK_CATEGORY = " + categoryId + " order by PRIORITY";
        List<Attribute> tags = new ArrayList<Attribute>();
        Cursor cursor = null;
        try {
            cursor = database.query2("TBL_DM_TAG",
                    DaoColumns.LOOKUP_COLUMNS_WITH_CATEGORY, where, null);
            while (cursor.moveToNext()) {
                tags.add(readTag(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tags;
    }

    /**
     * Inserts the category row, then its tags from getNotes under the new id. If the tag insert
     * fails, the category row has already been written.
     */
    public Long createCategory(ContactProfile category) throws CreateException {
        ContentValues v = new ContentValues();
        v.put("SRV_PK", category.getSecondValue());
        v.put("FK_LKP_TYPE", category.getStatus() != null ? category.getStatus().getId() : null);
        v.put("NAME", category.getName());
        v.put("CODE", category.getDescription());
        v.put("PRIORITY", category.getCount());
        v.put("IS_DELETED", 0);
        // The boolean is stored as 1 or 0, matching the == 1 test in readCategory.
        v.put("IS_DEFAULT", category.isActive() ? 1 : 0);
        Long id;
        try {
            id = database.insertRow("TBL_DM_CATEGORY", null, v);
        } catch (DataBaseException e) {
            throw new CreateException(e, "گروه بندی", category);
        }
        try {
            createTags(category.getNotes(), id);
        } catch (CreateException e) {
            throw new CreateException(e, "برچسب گروه بندی", null);
        }
        return id;
    }

    public void deleteCategoriesByType(NamedEntry type) throws UpdateException {
        ContentValues v = new ContentValues();
        // A null type produces "FK_LKP_TYPE = null", which no row satisfies in SQL, so nothing is
        // marked.
        String where = "FK_LKP_TYPE = " + (type != null ? type.getId() : null);
        // Marks the rows as deleted instead of removing them, so updateCategory can later revive
        // them.
        v.put("IS_DELETED", 1);
        try {
            database.updateRows("TBL_DM_CATEGORY", v, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "گروه بندی", new String[]{"FK_LKP_TYPE"},
                    new Object[]{type.getId()});
        }
    }

    /**
     * Marks the tags of the type as deleted, following the same pattern as deleteCategoriesByType.
     */
    public void deleteTagsByType(NamedEntry type) throws UpdateException {
        ContentValues v = new ContentValues();
        String where = "FK_LKP_TYPE = " + (type != null ? type.getId() : null);
        v.put("IS_DELETED", 1);
        try {
            database.updateRows("TBL_DM_TAG", v, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "برچسب گروه بندی", new String[]{"FK_LKP_TYPE"},
                    new Object[]{type.getId()});
        }
    }

    /**
     * Overwrites every column of the row whose _id matches, and clears IS_DELETED.
     */
    public void updateCategory(
            ContactProfile category) throws UpdateException {
        String where = "_id = " + category.getId();
        ContentValues v = new ContentValues();
        v.put("SRV_PK", category.getSecondValue());
        v.put("FK_LKP_TYPE", category.getStatus() != null ? category.getStatus().getId() : null);
        v.put("NAME", category.getName());
        v.put("CODE", category.getDescription());
        v.put("PRIORITY", category.getCount());
        v.put("IS_DELETED", 0);
        v.put("IS_DEFAULT", category.isActive() ? 1 : 0);
        try {
            database.updateRows("TBL_DM_CATEGORY", v, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "گروه بندی", category);
        }
    }


    @Override
    public ContactProfile findCategory(Long id, boolean includeSubtypes)
            throws FinderException {
        String where = "_id = " + id;
        Cursor cursor = null;
        ContactProfile category = null;
        try {
            cursor = database.query2("TBL_DM_CATEGORY", DaoColumns.LOOKUP_COLUMNS_WITH_DEFAULT, where, null);
            while (cursor.moveToNext()) {
                category = readCategory(cursor);
            }
            // A missing id raises FinderException before any tag query runs.
            if (category == null)
                throw new FinderException(null, "گروه بندی", new String[]{"_id"}, new Object[]{id});
            if (includeSubtypes) {
                category.setNotes(findTagsByCategoryId(id));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return category;
    }

}
