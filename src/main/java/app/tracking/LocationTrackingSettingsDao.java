/*
 * Reads and writes rows of the location tracking settings log table through the inherited database
 * accessor. Each row maps to a CountRecord: parent id is the user, quantity is the tour, total is
 * LAST_SESSION, enabled is IS_ONLINE and limit is START_TIME. User-and-tour lookups match only
 * rows with IS_DELETED '0', and a null tour matches a NULL or empty FK_TOUR. insertSession calls
 * that lookup first and updates a matching row instead of adding a second one. Database failures
 * are rethrown as the package's Finder, Update or Create exceptions.
 */
package app.tracking;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.model2.CountRecord;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import session.SessionColumns;
import session.SessionDao;

public class LocationTrackingSettingsDao extends DaoBase implements SessionDao {

	public LocationTrackingSettingsDao(SqliteAccessor sqLiteHelper) {
		super(sqLiteHelper);
	}
               
	/**
	 * Runs the given WHERE clause and maps only the first matching row. It returns null when
	 * nothing matches, so callers see absence as null, not as an exception. The cursor is closed
	 * in finally even if mapping throws.
	 */
	private CountRecord querySetting(String selection) throws FinderException {
		Cursor cursor = null;
		CountRecord session = null;
		try {
			cursor = database.query("TBL_DM_LOCATION_TRACKING_SETTINGS_LOG", SessionColumns.SESSION_COLUMNS,
                    selection, null);
            if(cursor.moveToNext()){
				session = new CountRecord();
				session.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
				session.setParentId(cursor.getLong(cursor.getColumnIndex("FK_USER")));
				session.setQuantity(cursor.getLong(cursor.getColumnIndex("FK_TOUR")));
				// Boolean.valueOf gives true only for the text "true" in any letter case; any
				// other stored value, null included, gives false.
				session.setActive(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("IS_DELETED"))));
				session.setTotal(cursor.getLong(cursor.getColumnIndex("LAST_SESSION")));
				// IS_ONLINE is stored as an integer, and only 1 counts as enabled.
				session.setEnabled(cursor.getInt(cursor.getColumnIndex("IS_ONLINE"))==1);
				session.setLimit(cursor.getLong(cursor.getColumnIndex("START_TIME")));
			}            
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return session;
	}
         
	/**
	 * Sorts all rows by LAST_SESSION descending with limit "1", so at most the newest row is read,
	 * whatever its IS_DELETED value. Unlike querySetting, it checks isNull so that a missing tour
	 * stays null, and it throws FinderException when the table is empty.
	 */
	private CountRecord queryLatestSetting() throws FinderException {
		Cursor cursor = null;
		CountRecord session = null;
		try {
			cursor = database.queryDistinct(true, "TBL_DM_LOCATION_TRACKING_SETTINGS_LOG", SessionColumns.SESSION_COLUMNS,
					null, null, null, null, "LAST_SESSION DESC", "1");
	         if (cursor != null && cursor.moveToFirst()) {
	             session = new CountRecord();
	             session.setFirstId(cursor.getLong(cursor.getColumnIndex("_id")));
	             session.setParentId(cursor.getLong(cursor.getColumnIndex("FK_USER")));
	             session.setQuantity(cursor.isNull(cursor.getColumnIndex("FK_TOUR")) ? null : Long.valueOf(cursor.getLong(cursor.getColumnIndex("FK_TOUR"))));
	             session.setActive(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("IS_DELETED"))));
	             session.setTotal(cursor.getLong(cursor.getColumnIndex("LAST_SESSION")));
	             session.setEnabled(cursor.getInt(cursor.getColumnIndex("IS_ONLINE"))==1);
	             session.setLimit(cursor.getLong(cursor.getColumnIndex("START_TIME")));
	         }
	         if (session == null)
	        		 throw new FinderException(null, "لاگ کاربران برای ردیابی کاربر");
         } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return session;
	}
	
	@Override
	public CountRecord getActiveSession() throws FinderException {
		return queryLatestSetting();
	}
         
	@Override
	public CountRecord findSessionByUserAndTour(Long userId, Long tourId) throws FinderException {
        String selection = null ;
        // For example, userId 5 and a null tourId give "FK_USER = 5 AND (FK_TOUR IS NULL OR
        // FK_TOUR = '') AND IS_DELETED = '0'".
        if(tourId == null)
        selection = "FK_USER = " + userId + " AND (FK_TOUR IS NULL OR FK_TOUR = '') AND IS_DELETED = '0'";
        else
        selection = "FK_USER = " + userId + " AND FK_TOUR = " + tourId + " AND IS_DELETED = '0'";
        try {
			return querySetting(selection);
		} catch (FinderException e) {
			throw new FinderException(e, "لاگ کاربران برای ردیابی کاربر",
					new String[] { "FK_USER",
							"FK_TOUR" },
					new Object[] { userId, tourId });
		}
	}
	
	/**
	 * Updates every row for the user/tour pair, with no IS_DELETED check. Last session, online
	 * flag and start time are written only when non-null, so missing values keep what is stored.
	 * IS_DELETED is always reset to 0.
	 */
	public void  updateSetting(CountRecord session) throws  UpdateException {
        String selection = null ;
        if(session.getQuantity() == null)
        selection = "FK_USER = " + session.getParentId() + " AND (FK_TOUR IS NULL OR FK_TOUR = '')" ;
        else
         selection = "FK_USER = " + session.getParentId() + " AND FK_TOUR = " + session.getQuantity();
        ContentValues values = new ContentValues();
        values.put("FK_USER", session.getParentId());
        // A null quantity is put as a null value, which leaves the tour column NULL.
        values.put("FK_TOUR", session.getQuantity());
        if(session.getTotal() != null)
        values.put("LAST_SESSION", session.getTotal());
        if(session.getEnabled() != null)
        values.put("IS_ONLINE", session.getEnabled());
        if(session.getLimit() != null)
        values.put("START_TIME", session.getLimit());
        values.put("IS_DELETED", 0);
        try {
			database.update("TBL_DM_LOCATION_TRACKING_SETTINGS_LOG", values, selection, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "لاگ کاربران برای ردیابی کاربر",
					session);
		}
    }
    
    @Override
    public void  closeAllSessions() throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_ONLINE", 0);
        try {
			// A null where clause applies the update to every row of the table.
			database.update("TBL_DM_LOCATION_TRACKING_SETTINGS_LOG", values, null, null);
		} catch (DataBaseException e) {
			throw new UpdateException(e, "لاگ کاربران برای ردیابی کاربر",null);
		}
    }
    
    @Override
    public void insertSession(CountRecord session) throws CreateException {
    	try{
    		// an existing row for the same user and tour is updated instead of inserting a new one
    		CountRecord oldSession = findSessionByUserAndTour(session.getParentId(), session.getQuantity());
    		// A null here means no row for this pair with IS_DELETED '0', since querySetting
    		// reports a missing row as null.
    		if(oldSession != null)
    		{
    			try {
					updateSetting(session);
					return;
				} catch (UpdateException e) {
					throw new CreateException(e, "لاگ کاربران برای ردیابی کاربر",
							session);
				}
    		}
    	
    		// A new row gets the same optional-field handling as updateSetting and starts with
    		// IS_DELETED 0, so later lookups find it.
    		final ContentValues values = new ContentValues();
    		values.put("FK_USER", session.getParentId());
    		values.put("FK_TOUR", session.getQuantity());
    		if(session.getTotal() != null)
    		values.put("LAST_SESSION", session.getTotal());
    		if(session.getEnabled() != null)
    		values.put("IS_ONLINE", session.getEnabled());
			if(session.getLimit() != null)
    		values.put("START_TIME", session.getLimit());
    		values.put("IS_DELETED", 0);			
    		database.insert("TBL_DM_LOCATION_TRACKING_SETTINGS_LOG", null, values);
    	} catch (FinderException e) {
			throw new CreateException(e, "لاگ کاربران برای ردیابی کاربر", session);
		} catch (DataBaseException e) {
			throw new CreateException(e, "لاگ کاربران برای ردیابی کاربر",
					session);
		}
    }

	@Override
	public boolean hasSession(long parentId, Long quantity) throws FinderException {
		try {
			CountRecord session = findSessionByUserAndTour(parentId,quantity);
			// Returns false when there is no matching row, and otherwise that row's online flag.
			return session!=null?session.getEnabled():false;
		} catch (FinderException e) {
			throw new FinderException(e, "لاگ کاربران برای ردیابی کاربر",
					new String[]{ "FK_USER",
							"FK_TOUR" },
					new Object[]{parentId,quantity});
		}
	}
}
