/*
 * Column names of the session table, beginning with the _id key.
 */
package session;

import app.dao3.TableColumns;

public interface SessionColumns extends TableColumns {
    String[] SESSION_COLUMNS = new String[]{"_id", "FK_USER", "FK_TOUR", "LAST_SESSION", "IS_ONLINE", "START_TIME", "IS_DELETED"};

}
