/*
 * Stores plant rows in TBL_DM_PLANTS and their links to sales offices in
 * TBL_DM_SALES_OFFICE_PLANTS_INF. Each row maps to a Document4 whose parent id holds the server
 * key SRV_PK, first id the local _id, title the code and subtitle the name. Create inserts plants
 * and then links. Update rewrites plants by server key, clears the deleted flag on existing links
 * and inserts the links the office lacks. Deactivate soft-deletes all of an office's links.
 * Database errors are rethrown as create or update exceptions carrying a fixed message string and
 * the keys involved.
 */
package app.plant;

import app.base.DaoBase;
import app.base.SqliteAccessor;

import app.model2.Document4;

import app.util.SessionManager;

import app.provider.TellaTecDao;
import app.provider.OrderItemColumns;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

public class PlantDao extends DaoBase implements TellaTecDao {

    public PlantDao(SqliteAccessor database) {
        super(database);
    }

    @Override
    public void createItems(Long salesOfficeId, List<Document4> items) throws CreateException {
        // Plants must be inserted first, because each link looks up its plant row by server key.
        insertPlants(items);
        insertSalesOfficePlants(salesOfficeId, items);
    }

    @Override
    public void updateItems(Long salesOfficeId, List<Document4> items) throws UpdateException {
        try {
            // Rows are matched by SRV_PK, so an item with no existing plant row changes nothing at
            // this step.
            updatePlants(items);
        } catch (UpdateException e) {
            throw new UpdateException(e, "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc", null);
        }
        // Revives any existing link between this office and each plant; a plant with no link at
        // all is left for the insert below.
        for (Document4 item : items) {
            try {
                undeleteSalesOfficePlant(salesOfficeId, item.getParentId());
            } catch (UpdateException e) {
                throw new UpdateException(e, "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc",
                        new String[]{"FK_SLOF"},
                        new Object[]{salesOfficeId});
            }
        }
        // Collects the server keys of every plant linked to the office, deleted or not, so the
        // links just revived are not inserted a second time.
        List<Long> plantIds = findPlantIdsForOffice(salesOfficeId);
        List<Document4> newItems = new ArrayList<>();
        // Does a linear search for each item. For example, with linked keys [10, 20] and items
        // keyed 20 and 30, only the item with key 30 becomes new.
        for (Document4 item : items) {
            boolean find = false;
            for (Long plantId : plantIds) {
                if (item.getParentId().equals(plantId)) {
                    find = true;
                    break;
                }
            }
            if (!find)
                newItems.add(item);
        }
        // An insert failure here is reported as an update error naming the office.
        if (!newItems.isEmpty()) {
            try {
                insertSalesOfficePlants(salesOfficeId, newItems);
            } catch (CreateException e) {
                throw new UpdateException(e,
                        "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u062d\u0648\u0632\u0647 \u0641\u0631\u0648\u0634",
                        new String[]{"FK_SLOF"},
                        new Object[]{salesOfficeId});
            }
        }
    }

    @Override
    public List<Document4> findAll() {
        // The office id comes from the session, not from a parameter, and only links not flagged
        // as deleted are kept.
        String query = " select plant._id,SRV_PK,NAME,CODE" +
                " from TBL_DM_PLANTS plant" +
                " join TBL_DM_SALES_OFFICE_PLANTS_INF plantSlof" +
                " on (" +
                "  plant._id = plantSlof.FK_PLANTS" +
                ") " +
                " where FK_SLOF=" + SessionManager.getInstance().getCurrentSalesOfficeId() +
                " and plantSlof.IS_DELETED=0";
        List<Document4> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery2(query, null);
            while (cursor.moveToNext()) {
                results.add(readPlant(cursor));
            }

        } finally {
            // The cursor is closed even when reading fails partway.
            if (cursor != null)
                cursor.close();
        }
        return results;
    }

    @Override
    public Document4 findDocument(Long id) throws FinderException {
        // Looks up the plant by local _id and returns the first match; if no row matches, it
        // throws a FinderException naming _id and the id.
        List<Document4> results = queryPlants(" _id = " + id);
        if (results.isEmpty())
            throw new FinderException(null, "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc", new String[]{"_id"}, new Object[]{id});
        return results.get(0);
    }

    @Override
    public Document4 findAssignment(Long id) throws FinderException {
        // Looks up the plant by server key SRV_PK in the same way; insertSalesOfficePlants uses
        // this to turn a server key into the stored plant row.
        List<Document4> results = queryPlants(" SRV_PK = " + id);
        if (results.isEmpty())
            throw new FinderException(null, "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc", new String[]{"SRV_PK"}, new Object[]{id});
        return results.get(0);
    }

    @Override
    public List<Document4> findAllSorted() {
        // Passes no filter to queryPlants.
        return queryPlants(null);
    }

    /**
     * Every query that feeds this method must select _id, SRV_PK, NAME and CODE, because each of
     * these columns is read by name.
     */
    private Document4 readPlant(Cursor cursor) {
        Document4 item = new Document4();
        item.setSubtitle(cursor.getString(cursor.getColumnIndex("NAME")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("CODE")));
        item.setParentId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
        item.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
        return item;
    }

    private List<Long> findPlantIdsForOffice(Long salOfficeId) {
        // Unlike findAll, this ignores IS_DELETED and returns server keys rather than local ids,
        // so the result can be compared directly with item parent ids.
        String query = String.format("select plant.SRV_PK from TBL_DM_SALES_OFFICE_PLANTS_INF salesOfficePlant " +
                "join TBL_DM_PLANTS plant on plant._id = salesOfficePlant.FK_PLANTS" +
                " where salesOfficePlant.FK_SLOF = %s ", salOfficeId);
        Cursor cursor = null;
        List<Long> plantIds;
        try {
            cursor = database.rawQuery2(query, null);
            plantIds = new ArrayList<>();
            while (cursor.moveToNext()) {
                plantIds.add(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return plantIds;
    }
    public List<Document4> queryPlants(String where) {
        List<Document4> plants = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The where string goes in as-is with no arguments, so callers build the full
            // condition themselves, as findDocument does.
            cursor = database.query2("TBL_DM_PLANTS", OrderItemColumns.PROJECTION, where, null);

            while (cursor.moveToNext()) {
                plants.add(readPlant(cursor));
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return plants;
    }

    public void insertPlants(List<Document4> items) throws CreateException {
        List<ContentValues> contents = new ArrayList<>();
        // Builds one row per item and inserts all of them in a single insertRows call; neither _id
        // nor IS_DELETED is supplied here.
        for (Document4 item : items) {
            ContentValues content = new ContentValues();
            content.put("NAME", item.getSubtitle());
            content.put("SRV_PK", item.getParentId());
            content.put("CODE", item.getTitle());
            contents.add(content);
        }
        try {
            database.insertRows("TBL_DM_PLANTS", contents);
        } catch (DataBaseException e) {
            throw new CreateException(e, "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc", null);
        }
    }

    public void insertSalesOfficePlants(Long salOfficeId, List<Document4> items)
            throws CreateException {
        List<ContentValues> contents = new ArrayList<>();
        try {
            for (Document4 d : items) {
                ContentValues salesOfficePlants = new ContentValues();
                // Resolves each item's server key to its stored plant row, so the plant must
                // already exist before its link is inserted.
                salesOfficePlants.put(
                        "FK_PLANTS",
                        findAssignment(d.getParentId()).getId());
                salesOfficePlants.put("FK_SLOF", salOfficeId);
                contents.add(salesOfficePlants);
            }
            database.insertRows("TBL_DM_SALES_OFFICE_PLANTS_INF", contents);
        } catch (DataBaseException e) {
            throw new CreateException(e,
                    "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u062d\u0648\u0632\u0647 \u0641\u0631\u0648\u0634",
                    null);
        }
    }

    public void undeleteSalesOfficePlant(Long salOfficeId, Long plantId) throws UpdateException {
        try {
            // Clears the deleted flag on the link that matches this office and the plant with the
            // given server key; if no such link exists, nothing changes.
            database.execute(String.format(
                    " update TBL_DM_SALES_OFFICE_PLANTS_INF" +
                            " set IS_DELETED = 0 " +
                            " where FK_SLOF = %s and FK_PLANTS = (select _id from TBL_DM_PLANTS where SRV_PK = %s )",
                    salOfficeId, plantId));
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u062d\u0648\u0632\u0647 \u0641\u0631\u0648\u0634",
                    new String[]{"FK_SLOF", "SRV_PK"},
                    new Object[]{salOfficeId, plantId});
        }
    }

    public void updatePlants(List<Document4> items) throws UpdateException {
        List<String> queries = new ArrayList<>();
        for (Document4 item : items) {
            // Each item produces one update statement, and executeAll runs them together. Setting
            // IS_DELETED back to 0 revives the plant as well as renaming it.
            queries.add(String.format(
                    " update TBL_DM_PLANTS" +
                            " set NAME = %s ," +
                            "CODE = %s ," +
                            "IS_DELETED = 0" +
                            " where SRV_PK = %s ",
                    escapeSql(item.getSubtitle()), escapeSql(item.getTitle()), item.getParentId()));
        }
        try {
            database.executeAll(queries);
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u062d\u0648\u0632\u0647 \u0641\u0631\u0648\u0634",
                    null);
        }
    }

    // Doubles single quotes and wraps the value in a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes 'O''Neil'. Null becomes the SQL NULL keyword.
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    @Override
    public void deactivate(Long salOfficeId) throws UpdateException {
        try {
            // A soft delete: the rows stay and only their flag is set, so a later updateItems can
            // revive these links through undeleteSalesOfficePlant.
            database.execute(String.format(
                    " update TBL_DM_SALES_OFFICE_PLANTS_INF" +
                            " set IS_DELETED = 1 " +
                            " where FK_SLOF = %s ",
                    salOfficeId));
        } catch (DataBaseException e) {
            throw new UpdateException(e,
                    "\u0645\u0631\u06a9\u0632 \u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u062d\u0648\u0632\u0647 \u0641\u0631\u0648\u0634",
                    new String[]{"FK_SLOF"},
                    new Object[]{salOfficeId});
        }
    }
}
