/*
 * Stores rows of TBL_DM_STORE, each joined to its plant in TBL_DM_PLANTS and mapped to a
 * FormSection that carries a Document4 for the plant. Deletion is soft: clearItems sets IS_DELETED
 * to 1 for the stores of a sales office, and updateItems rewrites and undeletes the stores in the
 * incoming list, then inserts any server keys the table lacks. The read methods build SQL text by
 * concatenation and share mapStore. Keys are put into the SQL text directly, while text values
 * pass through escapeSql.
 */
package app.store.dao;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao5.ItemDao;
import app.model2.Document4;
import app.model2.FormSection;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class StoreDao extends DaoBase implements ItemDao {

    public StoreDao(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
    }

    /**
     * The cursor must carry the aliased columns selected by queryStores and findItemsById. The
     * store CODE goes into the description, and the plant is attached through setQuestion with its
     * code as title and its name as subtitle.
     */
    private FormSection mapStore(Cursor cursor) {
        FormSection store = new FormSection();
        store.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        store.setServerPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
        store.setTitle(cursor.getString(cursor.getColumnIndex("storeName")));
        store.setDescription(cursor.getString(cursor.getColumnIndex("CODE")));

        Document4 plant = new Document4();
        plant.setFirstId(cursor.getLong(cursor.getColumnIndex("PLANT_ID")));
        plant.setParentId(cursor.getLong(cursor.getColumnIndex("PLANT_SRV_PK")));
        plant.setTitle(cursor.getString(cursor.getColumnIndex("PLANT_CODE")));
        plant.setSubtitle(cursor.getString(cursor.getColumnIndex("PLANT_NAME")));
        store.setQuestion(plant);
        return store;
    }

    /**
     * Soft-deleted rows are included because the query has no IS_DELETED filter. A null plantId is
     * formatted as the text null, and since nothing compares equal to NULL in SQL, no rows are
     * returned.
     */
    private List<Long> loadStoreIds(Long plantId) {
        String query = String.format(" select SRV_PK from TBL_DM_STORE where FK_PLANTS = %s", plantId);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            List<Long> ids = new ArrayList<Long>();
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            }
            return ids;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    // Doubles single quotes and wraps the value as a quoted SQL literal.
    private static String escapeSql(String value) {
        // Null becomes the SQL keyword NULL, without quotes.
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    @Override
    public List<FormSection> findAll() {
        return queryStores(null, false);
    }

    @Override
    public FormSection findItem(Long primaryKey) throws FinderException {
        // This looks up by server key and includes deleted rows; if several rows share the key,
        // the first one by name is returned.
        List<FormSection> formSections = queryStores(" store.SRV_PK = " + primaryKey, true);

        if (formSections.isEmpty()) {
            throw new FinderException(null, "انبار", new String[]{"SRV_PK"},
                    new Object[]{primaryKey});
        }
        return formSections.get(0);
    }

    @Override
    public void createItems(Long plantId, List<FormSection> list) throws CreateException {
        insertStores(plantId, list);
    }

    /**
     * Example: (null, false) gives " where  store.IS_DELETED = 0  order by store.NAME"; (null,
     * true) gives a blank condition, so there is no where; ("store._id = 5", false) gives " where
     * store._id = 5 AND store.IS_DELETED = 0  order by store.NAME".
     */
    public List<FormSection> queryStores(String extraCondition, boolean includeDeleted) {
        List<FormSection> formSections = new ArrayList<FormSection>();
        Cursor cursor = null;

        // A null condition means no extra filter; the IS_DELETED filter is still applied or
        // appended unless includeDeleted is true.
        if (extraCondition == null) {
            extraCondition = includeDeleted ? " " : " store.IS_DELETED = 0 ";
        } else if (!includeDeleted) {
            extraCondition += " AND store.IS_DELETED = 0 ";
        }
        // Only a condition that is not blank gets the where keyword, so the includeDeleted case
        // with no filter still yields valid SQL.
        if (!extraCondition.trim().isEmpty()) {
            extraCondition = " where " + extraCondition;
        }
        extraCondition += " order by store.NAME";
        try {
            String findQuery = " select store._id, store.SRV_PK, store.NAME AS storeName, store.CODE, store.FK_PLANTS," +
                    " plants._id AS PLANT_ID, plants.SRV_PK AS PLANT_SRV_PK, plants.NAME AS PLANT_NAME, plants.CODE AS PLANT_CODE" +
                    " from TBL_DM_STORE store join TBL_DM_PLANTS plants on (  store.FK_PLANTS = plants._id) " + extraCondition;
            cursor = database.rawQuery(findQuery, null);
            while (cursor.moveToNext()) {
                formSections.add(mapStore(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return formSections;
    }

    public void insertStores(Long plantId, List<FormSection> formSections) throws CreateException {
        List<ContentValues> eSalesOffices = new ArrayList<ContentValues>();

        // Every row is tied to the given plantId, whatever plant the FormSection itself carries.
        for (FormSection store : formSections) {
            ContentValues cv = new ContentValues();
            cv.put("SRV_PK", store.getServerPk());
            cv.put("NAME", store.getTitle());
            cv.put("CODE", store.getDescription());
            cv.put("FK_PLANTS", plantId);
            eSalesOffices.add(cv);
        }
        try {
            // All rows go in one bulkInsert call, and a DataBaseException from it is rethrown as a
            // CreateException.
            database.bulkInsert("TBL_DM_STORE", eSalesOffices);
        } catch (DataBaseException e) {
            throw new CreateException(e, "انبار", null);
        }
    }

    /**
     * Only the row that matches both the plant and the server key is undeleted.
     */
    public void restoreStore(Long planId, Long storeKey) throws UpdateException {
        String query = String.format(" update TBL_DM_STORE set IS_DELETED = 0 "
                + " where FK_PLANTS = %s and SRV_PK = %s", planId, storeKey);
        try {
            database.execSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "انبار", new String[]{
                    "FK_PLANTS", "SRV_PK"
            }, new Object[]{
                    planId, storeKey
            });
        }
    }

    @Override
    public void updateItems(Long planId, List<FormSection> list) throws UpdateException {
        // The order of steps matters. updateStores matches rows by SRV_PK alone and moves them to
        // planId, so loadStoreIds, called after it, already sees them. Only keys found nowhere in
        // the table get inserted. Example: the list holds keys 10 and 11, and 10 exists under
        // another plant; 10 is updated and moved, and only 11 is inserted.
        updateStores(planId, list);

        for (FormSection store : list) {
            restoreStore(planId, store.getServerPk());
        }

        // Stores whose server key is not yet in the table are inserted.
        List<Long> storeIds = loadStoreIds(planId);
        List<FormSection> newItems = new ArrayList<FormSection>();
        for (FormSection store : list) {
            boolean found = false;
            for (Long headerCode : storeIds) {
                // This is a linear scan over the plant's keys for each incoming store.
                if (store.getServerPk().equals(headerCode)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                newItems.add(store);
        }

        if (!newItems.isEmpty())
            try {
                createItems(planId, newItems);
            } catch (CreateException e) {
                // An insert failure is reported to callers as an UpdateException.
                throw new UpdateException(e, "انبار", null);
            }
    }

    /**
     * Each store becomes its own UPDATE that also clears IS_DELETED. The text fields are quoted
     * through escapeSql, and all the statements run in one execSqlBatch call.
     */
    public void updateStores(Long planId, List<FormSection> formSections) throws UpdateException {
        List<String> updateQueries = new ArrayList<String>();

        for (FormSection store : formSections) {
            String query = String.format(" update TBL_DM_STORE set"
                    + " NAME = %s, CODE = %s, FK_PLANTS = %s, IS_DELETED = 0"
                    + " where SRV_PK = %s", escapeSql(store.getTitle()), escapeSql(store.getDescription()), planId,
                    store.getServerPk());

            updateQueries.add(query);
        }

        try {
            database.execSqlBatch(updateQueries);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "انبار", null);
        }
    }

    @Override
    public List<FormSection> findItemsById(Long primaryKey) {
        List<FormSection> formSections = new ArrayList<FormSection>();
        Cursor cursor = null;

        // A null plant key returns an empty list without touching the database.
        if (primaryKey != null) {
            try {
                // This selects the same columns as queryStores, so mapStore works on it, but it is
                // limited to the plant's stores that are not deleted.
                String findQuery = " select store._id, store.SRV_PK, store.NAME AS storeName, store.CODE, store.FK_PLANTS," +
                        " plants._id AS PLANT_ID, plants.SRV_PK AS PLANT_SRV_PK, plants.NAME AS PLANT_NAME, plants.CODE AS PLANT_CODE" +
                        " from TBL_DM_STORE store join TBL_DM_PLANTS plants on (  store.FK_PLANTS = plants._id) " +
                        " where FK_PLANTS=" + primaryKey + " and store.IS_DELETED = 0 order by store.NAME";
                cursor = database.rawQuery(findQuery, null);

                while (cursor.moveToNext()) {
                    formSections.add(mapStore(cursor));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return formSections;
    }

    @Override
    public void clearItems(Long salesOfficePlantKey) throws UpdateException {
        // This soft-deletes every store whose FK_PLANTS matches an _id in
        // TBL_DM_SALES_OFFICE_PLANTS_INF for the given FK_SLOF value. updateItems later undeletes
        // the stores that come back from the server.
        String query = String.format(" UPDATE TBL_DM_STORE set IS_DELETED = 1 "
                + " WHERE FK_PLANTS IN "
                + " (SELECT _id FROM TBL_DM_SALES_OFFICE_PLANTS_INF WHERE FK_SLOF = %s)",
                salesOfficePlantKey);
        try {
            database.execSql(query);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "انبار", new String[]{"_id"}, new Object[]{
                    salesOfficePlantKey
            });
        }
    }

    @Override
    public FormSection findItemById(Long localKey) throws FinderException {
        // This looks up by local _id and includes deleted rows, so a store removed by clearItems
        // can still be found.
        List<FormSection> formSections = queryStores(" store._id = " + localKey, true);

        if (formSections.isEmpty()) {
            throw new FinderException(null, "انبار", new String[]{"_id"},
                    new Object[]{localKey});
        }

        return formSections.get(0);
    }
}
