/*
 * Reads and writes container-to-product links in TBL_DM_CONTAINER_PRODUCT, implementing
 * ReturnInvoiceDao over the database inherited from DaoBase. create inserts or replaces a link.
 * Each finder runs a raw query with the id concatenated into the SQL, reads only the first row,
 * closes the cursor and returns null when nothing matches. findInvoice then loads the container
 * through ContainerDaoImpl.
 */
package app.lormelix;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.container.ContainerDaoImpl;
import app.invoice.dao2.ReturnInvoiceDao;
import app.model2.AutoCompleteItemData;
import app.model2.LormeLixEntity;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;

public class LormeLixDao extends DaoBase implements ReturnInvoiceDao {

    public LormeLixDao(SqliteAccessor sqlAccessor) {
        super(sqlAccessor);
    }

    @Override
    public void create(@NonNull LormeLixEntity model) throws CreateException {
        ContentValues values = new ContentValues();
        values.put("FK_CONTAINER", model.getContainerId());
        values.put("FK_PRODUCT", model.getProductId());

        try {
            database.insertOrReplaceRow("TBL_DM_CONTAINER_PRODUCT", null, values);
        } catch (DataBaseException e) {
            throw new CreateException(null, "ظروف محصولی", model);
        }
    }

    @Nullable
    @Override
    public Long findStatusId(long invoiceId) {
        // Returns FK_PRODUCT of the first link for the given container id, whatever the method
        // name says, or null when the container has no link.
        Long statusId = null;
        Cursor cursor = database.rawQuery2("SELECT FK_PRODUCT FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_CONTAINER = " + invoiceId, null);
        if (cursor.moveToFirst())
            statusId = cursor.getLong(0);
        // Closed before returning so that each query releases its cursor.
        cursor.close();
        return statusId;
    }

    @Nullable
    @Override
    public Long findTiacId( long productId) {
        Long tiacId = null;
        Cursor cursor = database.rawQuery2("SELECT FK_CONTAINER FROM TBL_DM_CONTAINER_PRODUCT WHERE FK_PRODUCT = " + productId, null);
        // The column is read by name, and only the first row is used when a product has several
        // containers.
        if (cursor.moveToNext())
            tiacId = cursor.getLong(cursor.getColumnIndex("FK_CONTAINER"));
        cursor.close();
        return tiacId;
    }

    @Nullable
    @Override
    public Long findSrvPkId( long productId) {
        Long id = null;
        // Joins to TBL_DM_CONTAINER to return the container's SRV_PK rather than its local _id.
        Cursor cursor = database.rawQuery2("SELECT TBL_DM_CONTAINER.SRV_PK FROM TBL_DM_CONTAINER_PRODUCT INNER JOIN TBL_DM_CONTAINER ON TBL_DM_CONTAINER._id = TBL_DM_CONTAINER_PRODUCT.FK_CONTAINER WHERE FK_PRODUCT = " + productId, null);
        if (cursor.moveToNext())
            id = cursor.getLong(cursor.getColumnIndex("SRV_PK"));
        cursor.close();
        return id;
    }

    @Override
    public AutoCompleteItemData findInvoice(long productId){
        Long invoiceId = null;
        // The container _id found here, or null when no link exists, is passed to
        // ContainerDaoImpl.findBySrvPk; a FinderException gives a null result.
        Cursor cursor = database.rawQuery2("SELECT TBL_DM_CONTAINER._id FROM TBL_DM_CONTAINER_PRODUCT INNER JOIN TBL_DM_CONTAINER ON TBL_DM_CONTAINER._id = TBL_DM_CONTAINER_PRODUCT.FK_CONTAINER WHERE FK_PRODUCT = " + productId, null);
        if (cursor.moveToNext())
            invoiceId = cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.close();
        try {
            return new ContainerDaoImpl(database).findBySrvPk(invoiceId);
        } catch (FinderException e) {
            return null;
        }
    }

}
