/*
 * Stores user messages and their attachments in two SQLite tables through the database of DaoBase.
 * Reads go from queryMessages to readMessages. readMessages resolves each row's user and status
 * with per-row lookups, and for full reads it also loads the body and calls findAttachments, which
 * goes through queryAttachments to readAttachments. create inserts a message and then its
 * attachments under the new row id. createAll skips messages whose server key and user pair
 * already exists, and update writes the body, the status and any attachment not yet stored.
 * Selections are built by concatenating numeric ids into SQL strings, with no selection arguments.
 */
package message.dao;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao4.SalesDatabaseDao;
import app.document.DocumentHeader;
import app.document.DocumentRecord;
import app.messaging.MessageColumns;
import app.messaging.MessageDao;
import app.model2.NamedEntry;
import app.user.UserDao;
import app.util.DateTimeUtils;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqliteMessageDao extends DaoBase implements MessageDao {
    /**
     * Both helper DAOs are built on the same accessor as this DAO.
     */
    UserDao userDao;
    SalesDatabaseDao lookupDao;

    public SqliteMessageDao(SqliteAccessor accessor) {
        super(accessor);
        userDao = new UserDao(accessor);
        lookupDao = new SalesDatabaseDao(accessor);
    }

    /**
     * Reads from the cursor's current position to the end. SRV_PK goes into parentId, NAME into
     * code and FILE_NAME into name. The MIME type id is resolved to a lookup entry, and the two
     * dates are read as epoch milliseconds.
     */
    private List<DocumentRecord> readAttachments(Cursor cursor) {
        List<DocumentRecord> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            DocumentRecord attachment = new DocumentRecord();
            attachment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            attachment.setParentId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            attachment.setCode(cursor.getString(cursor.getColumnIndex("NAME")));
            attachment.setName(cursor.getString(cursor.getColumnIndex("FILE_NAME")));
            Long mimeTypeId = cursor.getLong(cursor.getColumnIndex("FK_LKP_MIME_TYPE"));
            attachment.setStatus(lookupDao.findNamedEntry(mimeTypeId));
            attachment.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("CREATE_DATE"))));
            attachment.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
            result.add(attachment);
        }
        return result;
    }

    /**
     * The cursor is closed in finally, so it is released even if reading a row throws.
     */
    private List<DocumentRecord> queryAttachments(String selection) {
        Cursor cursor = null;
        try {
            cursor = this.database.query2("TBL_DM_USER_MESSAGE_ATTACHMENT",
                    MessageColumns.ATTACHMENT_PROJECTION,
                    selection,
                    null);
            return readAttachments(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Each row costs a user lookup and a status lookup. With includeAttachments, it also reads
     * BODY and runs one attachment query for each message. Without it, description and items stay
     * unset.
     */
    private List<DocumentHeader> readMessages(Cursor cursor, boolean includeAttachments) throws FinderException {
        List<DocumentHeader> result = new ArrayList<DocumentHeader>();
        while (cursor.moveToNext()) {
            DocumentHeader message = new DocumentHeader();
            message.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            message.setParentId(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
            message.setName(cursor.getString(cursor.getColumnIndex("TITLE")));
            Long userId = cursor.getLong(cursor.getColumnIndex("FK_USER"));
            message.setUser(userDao.findUserById(userId));
            Long statusId = cursor.getLong(cursor.getColumnIndex("FK_STATUS"));
            message.setStatus(lookupDao.findNamedEntry(statusId));
            message.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex("RECEIVE_DATE"))));
            message.setEndDate(new Date(cursor.getLong(cursor.getColumnIndex("CHANGE_DATE"))));
            message.setNote(cursor.getString(cursor.getColumnIndex("IMPORTANCE")));
            if (includeAttachments) {
                message.setDescription(cursor.getString(cursor.getColumnIndex("BODY")));
                message.setItems(findAttachments(message.getId()));
            }
            result.add(message);
        }
        return result;
    }

    /**
     * A caller may append ORDER BY text to the selection, as findByOwner does.
     */
    private List<DocumentHeader> queryMessages(String selection, boolean includeAttachments) throws FinderException {
        Cursor cursor = null;
        try {
            cursor =
                    this.database.query2("TBL_DM_USER_MESSAGE",
                            MessageColumns.MESSAGE_PROJECTION, selection, null);
            return readMessages(cursor, includeAttachments);
        } finally {
            if(cursor !=null)
                cursor.close();
        }
    }

    /**
     * Always reads the full message. When no row matches both id and owner, get(0) on the empty
     * list throws IndexOutOfBoundsException rather than returning null.
     */
    @Override
    public DocumentHeader findByIdAndOwner(long id, long ownerId)
            throws FinderException {
        String selection = "_id = " + id;
        selection += " AND FK_USER = " + ownerId;
        List<DocumentHeader> result = queryMessages(selection,true);
        return result.get(0);
    }

    @Override
    public Long findLastSeenSrvPk(long ownerId) {
        // Status codes "3" and "4" of USER_MESSAGE_STATUS mark the messages this query looks for;
        // countUnseenByOwner counts the complement.
        NamedEntry status1 = lookupDao.findNamedEntryByCodes("USER_MESSAGE_STATUS", "3");
        NamedEntry status2 = lookupDao.findNamedEntryByCodes("USER_MESSAGE_STATUS", "4");
        String selection = "FK_USER = " + ownerId;
        String statusFilter = " AND FK_STATUS in ( " + status1.getId() + " , " + status2.getId() + ")";
        selection += statusFilter;
        // ORDER BY and LIMIT are appended to the selection text, so only the newest matching row
        // by _id is read. For example, rows with _id 7 and 9 give the SRV_PK of row 9, and no
        // match returns null.
        selection += " ORDER BY _id DESC  LIMIT 1 ";
        Cursor cursor = null;
        try {
            cursor = this.database.queryDistinct(true, "TBL_DM_USER_MESSAGE",
                    new String[]{"SRV_PK"},
                    selection,
                    null,null,null,null,null);

            if (cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex("SRV_PK"));
            }
        } finally {
            if(cursor !=null)
                cursor.close();
        }

        return null;
    }

    /**
     * Rows whose FK_STATUS is NULL are not counted, because NOT IN is never true for NULL in SQL.
     */
    @Override
    public long countUnseenByOwner(long ownerId) {
        NamedEntry status1 = lookupDao.findNamedEntryByCodes("USER_MESSAGE_STATUS", "3");
        NamedEntry status2 = lookupDao.findNamedEntryByCodes("USER_MESSAGE_STATUS", "4");
        String selection = "FK_USER = " + ownerId;

        String p1 = " AND  FK_STATUS not in ( " + status1.getId() + " , " + status2.getId() + " )";
        selection += p1;
        return this.database.countEntries("TBL_DM_USER_MESSAGE", selection);
    }
    /**
     * Only BODY and FK_STATUS are written. Attachments with a status and no stored id are inserted
     * as new rows; stored attachments are not updated.
     */
    @Override
    public void update(DocumentHeader message) throws UpdateException {
        String selection = "_id = " + message.getId();
        ContentValues values = new ContentValues();
        values.put("BODY", message.getDescription());

        // The message must carry a status, since its id is read without a null check.
        values.put("FK_STATUS", message.getStatus().getId());
        try {
            this.database.updateEntry("TBL_DM_USER_MESSAGE", values, selection, null);
            if (message.getItems() != null
                    && !message.getItems().isEmpty()) {
                for (DocumentRecord attachment : message.getItems()) {
                    Long attachmentId = attachment.getId();
                    // An id of null or 0 marks an attachment as not stored. createAttachment
                    // writes the new id back, so a later update does not insert the same
                    // attachment again.
                    if (attachment.getStatus() != null
                            && (attachmentId == null || attachmentId == 0))
                    createAttachment(message.getId(), attachment);
                }
            }
        } catch (DataBaseException e) {
            throw new UpdateException(e, "پیام کاربر",message);
        }
    }

    /**
     * Matches on the server key and the user, not on the local id; createAll uses it to skip
     * messages already stored.
     */
    public boolean existsMessage(long messageSrvPk, long userId) {
        String selection = "SRV_PK = " + messageSrvPk;
        selection += " AND FK_USER = " + userId ;
        return this.database.countEntries("TBL_DM_USER_MESSAGE", selection) > 0;
    }

    /**
     * Rows are matched by server key and user. If no row matches, nothing is written and this code
     * raises no error. On failure, the server key is reported under the property name "_id".
     */
    @Override
    public void updateStatus(long messageSrvPk, long userId, NamedEntry status) throws UpdateException {
        String selection = "SRV_PK = " + messageSrvPk;
        selection += " AND FK_USER = " + userId;
        ContentValues values = new ContentValues();
        values.put("FK_STATUS", status.getId());
        try {
            this.database.updateEntry("TBL_DM_USER_MESSAGE", values, selection, null);
        } catch (DataBaseException err) {
            String[] propertyNames = {"_id"};
            Object[] propertyValues = {messageSrvPk};
            throw new UpdateException(err, "پیام کاربر", propertyNames, propertyValues);
        }
    }

    /**
     * Attachments are linked by the local message id, not by the server key.
     */
    public List<DocumentRecord> findAttachments(long messageId) {
        String selection ="FK_USER_MESSAGE = " + messageId;
        return queryAttachments(selection);
    }

    /**
     * The attachment's parentId is stored as its SRV_PK, and its status must be set to supply the
     * MIME type id. CREATE_DATE and CHANGE_DATE are not written here. The new row id is written
     * back into the attachment.
     */
    public long createAttachment(Long messageId,DocumentRecord attachment) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("SRV_PK", attachment.getParentId());
        values.put("FK_USER_MESSAGE", messageId);
        values.put("NAME", attachment.getCode());
        values.put("FILE_NAME", attachment.getName());
        values.put("FK_LKP_MIME_TYPE", attachment.getStatus().getId());
        try {
            long id = this.database.insertEntry("TBL_DM_USER_MESSAGE_ATTACHMENT", null, values);
            attachment.setId(id);
            return id;
        } catch (DataBaseException err) {
            throw new CreateException(err, "ضمیمه پیام کاربر", attachment);
        }
    }

    /**
     * The user is resolved by server key before the duplicate check, because existsMessage needs
     * the local user id. Duplicates within one list are skipped as well: two messages with SRV_PK
     * 5 for the same user insert only the first, since it is stored before the second is checked.
     */
    @Override
    public void createAll(List<DocumentHeader> messages) throws CreateException {
        for (DocumentHeader message : messages) {
            if (message.getUser().getId() == null) {
                try {
                    message.setUser(userDao.findUserBySrvPk(message.getUser().getSrvPk()));
                } catch (FinderException err) {
                    String[] propertyNames = {"SRV_PK"};
                    Object[] propertyValues = {message.getUser().getSrvPk()};
                    throw new CreateException(err, "کاربر", propertyNames, propertyValues);
                }
            }
            long userId = message.getUser().getId();
            long parentId = message.getParentId();
            if (!existsMessage(parentId, userId)) {
                create(message);
            }
        }
    }

    /**
     * RECEIVE_DATE falls back to the current time when the message has no start date, and
     * CHANGE_DATE is not written. Attachments are inserted one by one under the new message id
     * after the message row itself.
     */
    @Override
    public long create(DocumentHeader message) throws CreateException {
        ContentValues values = new ContentValues();
        if(message.getUser().getId() == null) {
            try {
                message.setUser(userDao.findUserBySrvPk(message.getUser().getSrvPk()));
            } catch (FinderException err) {
                String[] propertyNames = {"SRV_PK"};
                Object[] propertyValues = {message.getUser().getSrvPk()};
                throw new CreateException(err, "کاربر", propertyNames, propertyValues);
            }
        }

        values.put("SRV_PK", message.getParentId());
        values.put("FK_USER", message.getUser().getId());
        values.put("TITLE", message.getName());
        values.put("BODY", message.getDescription());
        values.put("FK_STATUS", message.getStatus().getId());
        values.put("RECEIVE_DATE", message.getStartDate() !=null ? message.getStartDate().getTime() : DateTimeUtils.getCurrentTimeMillis()  );
        values.put("IMPORTANCE", message.getNote());
        try {
            long id = this.database.insertEntry("TBL_DM_USER_MESSAGE", null, values);
            message.setId(id);
            if (message.getItems() != null
                    && !message.getItems().isEmpty()) {
                for (DocumentRecord fileSegment : message.getItems()) {
                    createAttachment(id, fileSegment);
                }
            }
            return id;
        } catch (DataBaseException err) {
            throw new CreateException(err, "پیام کاربر", message);
        }
    }
    /**
     * Newest messages by RECEIVE_DATE come first; full decides whether the body and attachments
     * are loaded.
     */
    @Override
    public List<DocumentHeader> findByOwner(long userId,boolean full) throws FinderException {
        String selection = "FK_USER = " + userId ;
        return queryMessages(selection + " order by RECEIVE_DATE desc " , full);
    }
}
