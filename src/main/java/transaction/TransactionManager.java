/*
 * Wraps one SqliteAccessor, created with the manager, in a simple transaction cycle. reset begins
 * a transaction. commit marks it successful, ends it and turns a DataBaseException into a
 * BusinessException with the same resource id. commitQuietly only ends it.
 */
package transaction;

import android.util.Log;

import app.base.SqliteAccessor;
import app.logging.XmlLogger;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;

public class TransactionManager {

	
	SqliteAccessor session = null;

	public TransactionManager() {
		session = new SqliteAccessor();
	}

	public SqliteAccessor getSession() {
		return session;
	}

	public void init() {

	}
	
	
	public void commit() throws BusinessException {
		try {
		session.markTransactionSuccessful();
		session.endTransaction2();
	} catch (DataBaseException e) {
		throw new BusinessException(e.getResourceId(), e);
	}
	}
	
	/**
	 * Ends the transaction without marking it successful, and only logs failures, so callers never
	 * see an exception here.
	 */
	public void commitQuietly() {
		try {
			session.endTransaction2();
		} catch (Exception e) {
			Log.e("TransactionManager", e.getMessage(), e);
			XmlLogger.getLogger().logError("An unhandled exception occured : ", null, e);
		}
	}

	public void reset() {
		session.beginTransaction2();
	}

}
