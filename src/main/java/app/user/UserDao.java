/*
 * Reads and writes user rows in the TBL_GN_USER SQLite table through the database field inherited
 * from DaoBase. Each finder builds a where clause and hands it to loadUser, which maps the first
 * matching row and throws FinderException when no row matches. The finder then wraps that failure
 * with the column and value it searched on. Deletion is soft: clearUsers sets IS_DELETED to 1 on
 * every row, findUserById skips such rows, and updateUser sets the flag back to 0.
 */
package app.user;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.util.DateTimeUtils;
import user.UserColumns;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends DaoBase implements user.UserDao {
    public UserDao(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
    }

    /**
     * Runs the query with no selection arguments, so whereClause must already contain its values.
     * Only the first row is mapped; the break ends the loop and any further matches are ignored.
     */
    private UserData loadUser(String whereClause) throws FinderException {
        Cursor cursor = null;
        UserData userData = null;
        try {
            cursor = database.query2("TBL_GN_USER", UserColumns.USER_COLUMNS, whereClause, null);
            while (cursor.moveToNext()) {
                userData = new UserData();
                userData.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                userData.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                userData.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                userData.setRahkaranUsername(cursor.getString(cursor.getColumnIndex("RAHKARAN_USERNAME")));
                userData.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                userData.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
                // IS_DELETED is read as an integer, so only a stored 1 reads back as true and a
                // stored 0 reads back as false.
                userData.setDeleted(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) == 1);
                userData.setIsDistributionAgent(cursor.getInt(cursor.getColumnIndex("IS_DISTRIBUTION_AGENT")) == 1);
                userData.setIsHotSeller(cursor.getInt(cursor.getColumnIndex("IS_HOT_SELLER")) == 1);
                userData.setIsCollector(cursor.getInt(cursor.getColumnIndex("IS_COLLECTOR")) == 1);
                userData.setIsVisitor(cursor.getInt(cursor.getColumnIndex("IS_VISITOR")) == 1);
                userData.setAlternativeVisitor(cursor.getInt(cursor.getColumnIndex("IS_ALTERNATIVE_VISITOR")) == 1);
                userData.setPrinterType(cursor.getInt(cursor.getColumnIndex("PRINTER_TYPE")));
                userData.setPaymentDevice(cursor.getInt(cursor.getColumnIndex("PAYMENT_DEVICE")));
                break;
            }
            // userData is still null here only when the cursor had no rows. This exception has no
            // cause, and each public finder wraps it.
            if (userData == null) {
                throw new FinderException(null, "کاربر");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userData;
    }

    @Override
    public void updatePassword(Long userId, String password) throws UpdateException {
        // userId is concatenated into the clause. A null id gives "_id = null", which in SQL
        // matches no row, so nothing is updated.
        String where = "_id = " + userId;
        ContentValues values = new ContentValues();
        values.put("PASSWORD", password);
        try {
            database.updateRows("TBL_GN_USER", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "کاربر", new String[]{"_id"}, new Object[]{userId});
        }
    }

    @Override
    public List<UserData> getAllUsers() {
        Cursor cursor = null;
        List<UserData> userDataList;
        try {
            cursor = database.query2("TBL_GN_USER", UserColumns.USER_COLUMNS, null, null);
            userDataList = new ArrayList<>();
            while (cursor.moveToNext()) {
                UserData userData = new UserData();
                userData.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                userData.setRahkaranUsername(cursor.getString(cursor.getColumnIndex("RAHKARAN_USERNAME")));
                userData.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
                userData.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
                userData.setSrvPk(cursor.getLong(cursor.getColumnIndex("SRV_PK")));
                userData.setDeleted(cursor.getInt(cursor.getColumnIndex("IS_DELETED")) == 1);
                userData.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                userData.setIsDistributionAgent(cursor.getInt(cursor.getColumnIndex("IS_DISTRIBUTION_AGENT")) == 1);
                userData.setIsHotSeller(cursor.getInt(cursor.getColumnIndex("IS_HOT_SELLER")) == 1);
                userData.setIsCollector(cursor.getInt(cursor.getColumnIndex("IS_COLLECTOR")) == 1);
                userData.setIsVisitor(cursor.getInt(cursor.getColumnIndex("IS_VISITOR")) == 1);
                userData.setAlternativeVisitor(cursor.getInt(cursor.getColumnIndex("IS_ALTERNATIVE_VISITOR")) == 1);
                userData.setPrinterType(cursor.getInt(cursor.getColumnIndex("PRINTER_TYPE")));
                userData.setPaymentDevice(cursor.getInt(cursor.getColumnIndex("PAYMENT_DEVICE")));
                userDataList.add(userData);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userDataList;
    }

    @Override
    public void updateUser(UserData userData, boolean writePassword) throws UpdateException {
        String where = "_id = " + userData.getId();
        ContentValues values = new ContentValues();
        values.put("NAME", userData.getName());
        values.put("RAHKARAN_USERNAME", userData.getRahkaranUsername());
        // The password column is written only when writePassword is true. When it is false, the
        // stored password stays as it is.
        if (writePassword)
            values.put("PASSWORD", userData.getPassword());
        values.put("CODE", userData.getCode());
        values.put("IS_DISTRIBUTION_AGENT", userData.getIsDistributionAgent());
        values.put("IS_HOT_SELLER", userData.getIsHotSeller());
        values.put("IS_COLLECTOR", userData.getIsCollector());
        values.put("IS_VISITOR", userData.getIsVisitor());
        values.put("IS_ALTERNATIVE_VISITOR", userData.isAlternativeVisitor());
        // A null printer type or payment device is stored as 0; otherwise its id is stored, and
        // loadUser reads that back as an int.
        if (userData.getPrinterType() != null) values.put("PRINTER_TYPE", userData.getPrinterType().getId());
        else values.put("PRINTER_TYPE", 0);
        if(userData.getPaymentDevice() != null) values.put("PAYMENT_DEVICE", userData.getPaymentDevice().getId());
        else values.put("PAYMENT_DEVICE", 0);
        values.put("SRV_PK", userData.getSrvPk());
        // Always writes IS_DELETED as 0, so updating a user that clearUsers soft-deleted makes it
        // visible to findUserById again.
        values.put("IS_DELETED", 0);

        try {
            database.updateRows("TBL_GN_USER", values, where, null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "کاربر", userData);
        }
    }

    @Override
    public long insertUser(UserData userData) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("NAME", userData.getName());
        values.put("RAHKARAN_USERNAME", userData.getRahkaranUsername());
        values.put("PASSWORD", userData.getPassword());
        values.put("CODE", userData.getCode());
        values.put("IS_DISTRIBUTION_AGENT", userData.getIsDistributionAgent());
        values.put("IS_HOT_SELLER", userData.getIsHotSeller());
        values.put("IS_COLLECTOR", userData.getIsCollector());
        values.put("IS_VISITOR", userData.getIsVisitor());
        values.put("IS_ALTERNATIVE_VISITOR", userData.isAlternativeVisitor());
        if (userData.getPrinterType() != null) values.put("PRINTER_TYPE", userData.getPrinterType().getId());
        else values.put("PRINTER_TYPE", 0);
        if(userData.getPaymentDevice() != null) values.put("PAYMENT_DEVICE", userData.getPaymentDevice().getId());
        else values.put("PAYMENT_DEVICE", 0);
        values.put("SRV_PK", userData.getSrvPk());
        values.put("CREATE_DATE", DateTimeUtils.getCurrentTimeMillis());

        try {
            long userId = database.insertRow("TBL_GN_USER", null, values);
            userData.setId(userId);
            return userId;
        } catch (DataBaseException e) {
            throw new CreateException(e, "کاربر", userData);
        }
    }

    @Override
    public void clearUsers() throws UpdateException {
        ContentValues values = new ContentValues();
        values.put("IS_DELETED", 1);
        try {
            database.updateRows("TBL_GN_USER", values, null, null);
            database.updateRows("TBL_DM_USER_SALE_OFFICE_INF", values, null, null);
        } catch (DataBaseException e) {
            // A failure in either update is reported with no user data attached.
            throw new UpdateException(e, "کاربر", null);
        }
    }

    @Override
    public UserData findUserById(Long userId) throws FinderException {
        // The id is quoted as text, and the clause also requires IS_DELETED = '0', so rows marked
        // by clearUsers are not found.
        String whereClause = "_id = '" + userId + "' and " +
                "IS_DELETED = '0'";
        try {
            return loadUser(whereClause);
        } catch (FinderException e) {
            throw new FinderException(e, "کاربر", new String[]{"_id"}, new Object[]{userId});
        }
    }

    @Override
    public UserData findUserBySrvPk(Long srvPK) throws FinderException {
        // There is no IS_DELETED condition, so soft-deleted users are found too. If several rows
        // share the SRV_PK, the first row the cursor returns is used.
        String whereClause = "SRV_PK = '" + srvPK + "'";
        try {
            return loadUser(whereClause);
        } catch (FinderException e) {
            throw new FinderException(e, "کاربر", new String[]{"SRV_PK"}, new Object[]{srvPK});
        }
    }

    @Override
    public UserData findUserByIdIncludingDeleted(Long id) throws FinderException {
        // Matches on _id and also returns deleted rows.
        String whereClause = "_id = '" + id + "'";
        try {
            return loadUser(whereClause);
        } catch (FinderException e) {
            throw new FinderException(e, "کاربر", new String[]{"_id"}, new Object[]{id});
        }
    }
}
