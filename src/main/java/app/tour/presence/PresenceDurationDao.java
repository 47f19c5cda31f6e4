/*
 * Stores and reads rows of TBL_DM_PRESENCE_DURATION, which tie a tour item to an enter time, an
 * exit time, an enter location, an exit location and two flags for whether each happened inside
 * the customer location area. Section objects are turned into ContentValues by toContentValues and
 * rebuilt by fromCursor. Both go through locationDao, because locations live in their own rows and
 * are referenced by FK_ENTER_LOCATION and FK_EXIT_LOCATION. The lookups filter on whether
 * ENTER_TIME and EXIT_TIME are null. Two of them also ask tourItemValidator whether each open
 * row's tour is done.
 */
package app.tour.presence;

import app.base.SqliteAccessor;
import app.dao2.TourItemDetailColumns;
import app.location3.LocationDao;
import app.model2.Section;
import app.tour.columns.TourDao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;

public class PresenceDurationDao extends app.base.DaoBase implements
        app.dao2.TourItemDao {
    /**
     * Holds enter and exit locations: toContentValues deletes and recreates rows through it, and
     * fromCursor loads them back by id.
     */
    LocationDao locationDao;
    /**
     * Used only for the isTourDone checks in findExitLocationId and getNextId.
     */
    TourDao tourItemValidator;

    public PresenceDurationDao(
            SqliteAccessor
            accessor) {
        super(accessor);
        locationDao = new app.location4.LocationDao(accessor);
        tourItemValidator = new app.tour3.TourActivityDao(accessor);
    }

    /**
     * Null dates or locations leave their columns out of the values, so an update keeps what is
     * stored there. Location rows are written here as a side effect, before the presence row
     * itself is inserted or updated.
     */
    private ContentValues toContentValues(Section tourItem)
            throws CreateException {
        ContentValues values = new ContentValues();
        values.put("FK_TOUR_ITEM", tourItem.getSecondIdValue());
        if(tourItem.getCreatedDate() != null)
            values.put("ENTER_TIME", tourItem.getCreatedDate().getTime());
        if (tourItem.getOwner() != null) {
            // an already stored location is deleted and stored again
            if(tourItem.getOwner().getId() != null){
                try {
                    this.locationDao.delete(tourItem.getOwner().getId());
                } catch (RemoveException e) {
                    // A failed delete is only printed, and create still runs, so the old location
                    // row can remain next to the new one.
                    e.printStackTrace();
                }
            }
            // The id returned by create becomes the foreign key; the owner's previous id is not
            // reused.
            long fkEnterLocation = locationDao.create(tourItem.getOwner());
            values.put("FK_ENTER_LOCATION", fkEnterLocation);
        }
        values.put("ENTER_IN_CUSTOMER_LOCATION_AREA", tourItem.isEnabled());
        if(tourItem.getUpdatedDate() != null)
            values.put("EXIT_TIME", tourItem.getUpdatedDate().getTime());
        // Same delete-then-create step as for the owner, for the exit location.
        if (tourItem.getParent() != null) {
            if(tourItem.getParent().getId() != null){
                try {
                    this.locationDao.delete(tourItem.getParent().getId());
                } catch (RemoveException e) {
                    e.printStackTrace();
                }
            }
            long fkExitLocation = locationDao.create(tourItem.getParent());
            values.put("FK_EXIT_LOCATION", fkExitLocation);
        }
        values.put("EXIT_IN_CUSTOMER_LOCATION_AREA", tourItem.isVisible());
        return values;
    }

    /**
     * Expects the cursor to be on a row whose projection includes every column read here. Each
     * non-null location key costs one extra locationDao.find.
     */
    private Section fromCursor(Cursor c)
            throws FinderException {
        Section tourItem = new Section();
        tourItem.setFirstId(c.getLong(c.getColumnIndex("_id")));
        tourItem.setSecondId(c.getLong(c.getColumnIndex("FK_TOUR_ITEM")));

        int index = c.getColumnIndex("ENTER_TIME");
        if (!c.isNull(index))
            tourItem.setCreatedDate(new Date(c.getLong(index)));

        index = c.getColumnIndex("FK_ENTER_LOCATION");
        if (!c.isNull(index))
            tourItem.setOwner(locationDao.find(c.getLong(index)));

        // The flag is stored as an integer; any value above zero reads as true, so 0 gives false.
        tourItem.setEnabled(c.getInt(c.getColumnIndex("ENTER_IN_CUSTOMER_LOCATION_AREA")) > 0);

        index = c.getColumnIndex("EXIT_TIME");
        if (!c.isNull(index))
            tourItem.setUpdatedDate(new Date(c.getLong(index)));

        index = c.getColumnIndex("FK_EXIT_LOCATION");
        if (!c.isNull(index))
            tourItem.setParent(locationDao.find(c.getLong(index)));

        tourItem.setVisible(c.getInt(c.getColumnIndex("EXIT_IN_CUSTOMER_LOCATION_AREA")) > 0);

        return tourItem;
    }

    /**
     * Returns a FK_TOUR_ITEM value, not a location row id. It picks the first row, other than
     * fkTourItem's, that has entered but not exited and whose tour isTourDone reports done, or
     * null when no row qualifies.
     */
    @Override
    public Long findExitLocationId(Long fkTourItem) {
        Long exitLocationId = null;
        Cursor c = null;
        try {
            // first entered but not yet exited tour item, other than the given one
            c = database.query2("TBL_DM_PRESENCE_DURATION",
                    new String[] {"FK_TOUR_ITEM"}, " ENTER_TIME IS NOT NULL AND EXIT_TIME IS NULL "
                            + " AND FK_TOUR_ITEM != " + fkTourItem, null);
            // Rows are checked in the order the query returns them, and the loop stops at the
            // first done tour.
            while (c.moveToNext()) {
                Long id = c.getLong(c.getColumnIndex("FK_TOUR_ITEM"));
                if (tourItemValidator.isTourDone(id)){
                    exitLocationId = id;
                    break;
                }
            }
        } finally {
            // The cursor is closed even when isTourDone throws.
            if (c != null)
                c.close();
        }
        return exitLocationId;
    }

    /**
     * Rows are matched by the row's own _id from getId(), not by FK_TOUR_ITEM. Because
     * toContentValues runs first, the location rows are already replaced even if the update then
     * fails.
     */
    @Override
    public void updateTourItem(Section tourItem)
            throws UpdateException {
        try {
            ContentValues values = toContentValues(tourItem);
            String where = "_id = " + tourItem.getId();
            database.updateRows("TBL_DM_PRESENCE_DURATION", values,
                    where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "زمان حضور",
                    new String[] {"_id"},
                    new Object[] {tourItem.getId()});
        }
    }

    /**
     * Inserts a new row; the generated _id is not written back into tourItem.
     */
    @Override
    public void createTourItem(Section tourItem)
            throws CreateException {
        ContentValues values = toContentValues(tourItem);
        try {
            database.insertRow("TBL_DM_PRESENCE_DURATION", null,
                    values);
        } catch (DataBaseException e) {
            throw new CreateException(e, "زمان حضور", null);
        }
    }

    /**
     * Removes nothing. It counts the rows for fkTourItem that have an ENTER_TIME and returns true
     * when there is at least one.
     */
    @Override
    public boolean deleteTourItem(Long fkTourItem) {
        String where = "FK_TOUR_ITEM = " + fkTourItem + " AND ENTER_TIME IS NOT NULL ";
        return database.countEntries("TBL_DM_PRESENCE_DURATION", where) > 0l;
    }

    /**
     * Same search as findExitLocationId without excluding any tour item: the first entered, not
     * exited row whose tour is done, or null.
     */
    @Override
    public Long getNextId() {
        Long customerLocationTourItemId = null;
        Cursor c = null;
        try{
            c = database.query2("TBL_DM_PRESENCE_DURATION",
                    new String[] {"FK_TOUR_ITEM"}, " ENTER_TIME IS NOT NULL AND EXIT_TIME IS NULL ", null);
            while (c.moveToNext()) {
                Long id = c.getLong(c.getColumnIndex("FK_TOUR_ITEM"));
                if (tourItemValidator.isTourDone(id)){
                    customerLocationTourItemId = id;
                    break;
                }
            }
        } finally {
            if (c != null)
                c.close();
        }

        return customerLocationTourItemId;
    }

    /**
     * True when at least one row for fkTourItem has an EXIT_TIME, that is, the item has been both
     * recorded and exited.
     */
    @Override
    public boolean existsTourItem(Long fkTourItem) {
        String where = "FK_TOUR_ITEM = " + fkTourItem + " AND EXIT_TIME IS NOT NULL ";
        return database.countEntries("TBL_DM_PRESENCE_DURATION", where) > 0l;
    }

    /**
     * When several rows share fkTourItem, only the first one the query returns is used; no row
     * raises FinderException.
     */
    @Override
    public Section findTourItem(Long fkTourItem)
            throws FinderException {
        String where = " FK_TOUR_ITEM = " + fkTourItem;
        Cursor c = null;
        try {
            c = database.query2("TBL_DM_PRESENCE_DURATION",
                    TourItemDetailColumns.detailProjection, where, null);
            if (!c.moveToFirst()) {
                throw new FinderException(null, "زمان حضور",
                        new String[] {"FK_TOUR_ITEM"},
                        new Object[] {fkTourItem});
            }
            // fromCursor runs before the finally block closes the cursor, so the Section,
            // locations included, is fully built while the cursor is open.
            return fromCursor(c);
        } finally {
            if (c != null)
                c.close();
        }
    }
}
