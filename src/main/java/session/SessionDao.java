/*
 * Declares data access for session records, which are passed and returned as CountRecord.
 * Implementations report lookup, insert and update failures through the checked FinderException,
 * CreateException and UpdateException.
 */
package session;

import app.model2.CountRecord;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

public interface SessionDao {

    CountRecord findSessionByUserAndTour(Long selectedUserId, Long selectedTourId) throws FinderException;

    CountRecord getActiveSession() throws FinderException ;

    void closeAllSessions() throws UpdateException;

    void insertSession(CountRecord countRecord) throws CreateException;

    boolean hasSession(long userId, Long toDCode) throws FinderException;
}
