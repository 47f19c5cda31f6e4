package app.stock.impl;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.model3.Document2;
import app.model3.DocumentHeader;
import app.model3.DocumentInfo;
import app.stock.dao.StockColumns;
import app.stock.dao.StockDao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Access permissions: the definitions (TBL_DM_ACCESS_PERMISSION, code in NAME, title in
 * DESCRIPTION) and the value of each for a user in a sales office (TBL_DM_USER_ACCESS_PERMISSION,
 * VALUE 1 when permitted).
 */
public class PermissionDao extends DaoBase implements StockDao {

    public PermissionDao(SqliteAccessor accessor) {
        super(accessor);
    }

    @Override
    public DocumentInfo findStockBalance(Long productId, Long customerId, Long lotId) throws FinderException {
        try (Cursor cursor = database.query2("TBL_DM_USER_ACCESS_PERMISSION", StockColumns.VALUE_PROJECTION,
                "FK_ACCESS_PERMISSION = ? and FK_USER = ? and FK_SLOF = ?",
                new String[]{String.valueOf(productId), String.valueOf(customerId), String.valueOf(lotId)})) {
            if (!cursor.moveToFirst()) {
                throw new FinderException(null, "دسترسی", new String[]{"FK_ACCESS_PERMISSION", "FK_USER", "FK_SLOF"},
                        new Object[]{productId, customerId, lotId});
            }
            DocumentInfo info = new DocumentInfo();
            info.setId(cursor.getLong(cursor.getColumnIndex(StockColumns._ID)));
            info.setFlag(cursor.getInt(cursor.getColumnIndex("VALUE")) == 1);
            info.setParentId(productId);
            info.setOwnerId(lotId);
            return info;
        }
    }

    @Override
    public List<Document2> findStockMovements(Long productId, Long lotId) throws FinderException {
        List<Document2> result = new ArrayList<>();
        String sql = "select permission._id, permission.NAME, permission.DESCRIPTION, userPermission._id as VALUE_ID, userPermission.VALUE"
                + " from TBL_DM_USER_ACCESS_PERMISSION userPermission"
                + " join TBL_DM_ACCESS_PERMISSION permission on (permission._id = userPermission.FK_ACCESS_PERMISSION)"
                + " where userPermission.FK_USER = ? and userPermission.FK_SLOF = ?";
        try (Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(productId), String.valueOf(lotId)})) {
            while (cursor.moveToNext()) {
                DocumentHeader header = readHeader(cursor);
                DocumentInfo info = new DocumentInfo();
                info.setId(cursor.getLong(cursor.getColumnIndex("VALUE_ID")));
                info.setFlag(cursor.getInt(cursor.getColumnIndex("VALUE")) == 1);
                info.setParentId(header.getId());
                info.setOwnerId(lotId);
                Document2 permission = new Document2();
                permission.setHeader(header);
                permission.setInfo(info);
                result.add(permission);
            }
        }
        return result;
    }

    @Override
    public DocumentHeader findStockItemByCode(String code) throws FinderException {
        try (Cursor cursor = database.query2("TBL_DM_ACCESS_PERMISSION", StockColumns.NAME_DESCRIPTION_PROJECTION,
                "NAME = ?", new String[]{code})) {
            if (!cursor.moveToFirst()) {
                throw new FinderException(null, "دسترسی", new String[]{"NAME"}, new Object[]{code});
            }
            return readHeader(cursor);
        }
    }

    private DocumentHeader readHeader(Cursor cursor) {
        DocumentHeader header = new DocumentHeader();
        header.setId(cursor.getLong(cursor.getColumnIndex(StockColumns._ID)));
        header.setCode(cursor.getString(cursor.getColumnIndex("NAME")));
        header.setName(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
        return header;
    }

    private ContentValues toValues(DocumentInfo item, Long productId, Long customerId) {
        ContentValues cv = new ContentValues();
        cv.put("FK_ACCESS_PERMISSION", item.getParentId());
        cv.put("FK_USER", productId);
        cv.put("FK_SLOF", customerId);
        cv.put("VALUE", item.isFlag() ? 1 : 0);
        return cv;
    }

    @Override
    public Long createStockBalance(DocumentInfo item, Long productId, Long customerId) throws CreateException {
        try {
            return database.insertRow("TBL_DM_USER_ACCESS_PERMISSION", null, toValues(item, productId, customerId));
        } catch (DataBaseException e) {
            throw new CreateException(e, "دسترسی", item);
        }
    }

    @Override
    public void updateStockBalance(DocumentInfo item, Long productId, Long customerId) throws UpdateException {
        try {
            database.update("TBL_DM_USER_ACCESS_PERMISSION", toValues(item, productId, customerId), "_id = ?",
                    new String[]{String.valueOf(item.getId())});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "دسترسی", item);
        }
    }

    private ContentValues toValues(DocumentHeader item) {
        ContentValues cv = new ContentValues();
        cv.put("NAME", item.getCode());
        cv.put("DESCRIPTION", item.getName());
        return cv;
    }

    @Override
    public Long createStockItem(DocumentHeader item) throws CreateException {
        try {
            return database.insertRow("TBL_DM_ACCESS_PERMISSION", null, toValues(item));
        } catch (DataBaseException e) {
            throw new CreateException(e, "دسترسی", item);
        }
    }

    @Override
    public void updateStockItem(DocumentHeader item) throws UpdateException {
        try {
            database.update("TBL_DM_ACCESS_PERMISSION", toValues(item), "_id = ?",
                    new String[]{String.valueOf(item.getId())});
        } catch (DataBaseException e) {
            throw new UpdateException(e, "دسترسی", item);
        }
    }
}
