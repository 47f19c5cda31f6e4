/*
 * Reads and writes sales-policy rows in TBL_DM_SALES_POLICY as OrderCondition objects for the
 * EnforcementDao contract. Every finder goes through queryPolicies with a where-clause string, and
 * each row's two lookup foreign keys are resolved into named entries through a SalesDatabaseDao on
 * the same accessor. updateAll and insertAll map the same fields in the other direction, with
 * updates matched on SRV_PK rather than _id. flush only sets IS_DELETED on every row, and no query
 * here filters on that column. Database failures are rewrapped as UpdateException or
 * CreateException with the same entity label.
 */
package app.dao.salespolicy;

import app.base.DaoBase;
import app.base.SqliteAccessor;
import app.dao4.SalesDatabaseDao;
import app.data.contract.EnforcementDao;
import app.data.contract.EnforcementColumns;
import app.model2.OrderCondition;

import android.content.ContentValues;
import android.database.Cursor;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SalesPolicyDao extends DaoBase implements EnforcementDao {
    SalesDatabaseDao lookupDao;

    public SalesPolicyDao(SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        this.lookupDao = new SalesDatabaseDao(sqliteAccessor);
    }

    /**
     * A null clause selects all rows. Each row costs two more lookup calls, one per foreign key,
     * and integer flags read as true only when the stored value is exactly 1.
     */
    private List<OrderCondition> queryPolicies(String clause) {
        Cursor cursor = null;
        try {
            cursor = database.query("TBL_DM_SALES_POLICY", EnforcementColumns.COLUMNS,
                    clause, null);
            List<OrderCondition> ret = new ArrayList<>();
            while (cursor.moveToNext()) {
                OrderCondition orderCondition = new OrderCondition();
                // FK_LKP_ENFORCEMENT becomes the primary entry and FK_LKP_EFFECTTYPE the
                // secondary; the write methods read their ids back from the same two slots.
                orderCondition.setPrimary(lookupDao.findNamedEntry(cursor
                        .getLong(cursor.getColumnIndex("FK_LKP_ENFORCEMENT"))));
                orderCondition.setSecondary(lookupDao.findNamedEntry(cursor
                        .getLong(cursor.getColumnIndex("FK_LKP_EFFECTTYPE"))));
                orderCondition.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                orderCondition.setEnabled(cursor.getInt(cursor
                        .getColumnIndex("IS_DEFINITIVE")) == 1);
                // SRV_PK maps to linkedId, the key used by updateAll, findIdsByIds and getById,
                // while _id is matched only by findById.
                orderCondition.setLinkedId(cursor.getLong(cursor
                        .getColumnIndex("SRV_PK")));
                // TITLE, TYPE and TYPE_TITLE land in code, description and note, and the write
                // methods map them back in the same pairs.
                orderCondition.setCode(cursor.getString(cursor
                        .getColumnIndex("TITLE")));
                orderCondition.setDescription(cursor
                        .getString(cursor.getColumnIndex("TYPE")));
                orderCondition.setNote(cursor.getString(cursor
                        .getColumnIndex("TYPE_TITLE")));
                orderCondition
                        .setChecked(cursor.getInt(cursor
                                .getColumnIndex("IS_NEED_TO_CONFIRM_FREE_PRODUCT")) == 1);
                ret.add(orderCondition);
            }
            return ret;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void updateAll(List<OrderCondition> orderConditions)
            throws UpdateException {
        ContentValues values;
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        String whereClause;
        // One update per condition, each touching every row with that SRV_PK; the loop stops at
        // the first DataBaseException, after the earlier conditions were already sent.
        for (OrderCondition orderCondition : orderConditions) {
            values = new ContentValues();
            whereClause = "SRV_PK = " + orderCondition.getLinkedId();
            values.put("IS_DEFINITIVE",
                    orderCondition.getEnabled() ? 1 : 0);
            // Put as a Boolean here while IS_DEFINITIVE is written as 1 or 0; queryPolicies reads
            // both back as true only when the column holds 1.
            values.put("IS_NEED_TO_CONFIRM_FREE_PRODUCT",
                    orderCondition.isChecked());
            values.put("SRV_PK", orderCondition.getLinkedId());
            values.put("TITLE", orderCondition.getCode());
            values.put("TYPE", orderCondition.getDescription());
            values.put("TYPE_TITLE", orderCondition.getNote());
            // getPrimary() and getSecondary() must be non-null, or a NullPointerException is
            // thrown before any SQL runs for this condition.
            values.put("FK_LKP_ENFORCEMENT", orderCondition
                    .getPrimary().getId());
            values.put("FK_LKP_EFFECTTYPE", orderCondition
                    .getSecondary().getId());
            try {
                database.update("TBL_DM_SALES_POLICY", values,
                        whereClause, null);
            } catch (DataBaseException e) {
                throw new UpdateException(e, "سیاست فروش", null);
            }
        }

    }

    @Override
    public void flush() throws UpdateException {
        ContentValues values = new ContentValues();
        // With a null where clause the update covers the whole table, so every policy is marked
        // deleted rather than removed.
        values.put("IS_DELETED", 1);
        try {
            database
                    .update("TBL_DM_SALES_POLICY", values, null,
                            null);
        } catch (DataBaseException e) {
            throw new UpdateException(e, "سیاست فروش", null);
        }
    }

    @Override
    public List<Long> insertAll(List<OrderCondition> orderConditions)
            throws CreateException {
        ContentValues values;
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        // Rows are collected first and written in a single bulkInsert call, whose returned ids are
        // passed back directly.
        for (OrderCondition orderCondition : orderConditions) {
            values = new ContentValues();
            values.put("IS_DEFINITIVE",
                    orderCondition.getEnabled() ? 1 : 0);
            values.put("IS_NEED_TO_CONFIRM_FREE_PRODUCT",
                    orderCondition.isChecked());
            values.put("SRV_PK", orderCondition.getLinkedId());
            values.put("TITLE", orderCondition.getCode());
            values.put("TYPE", orderCondition.getDescription());
            values.put("TYPE_TITLE", orderCondition.getNote());
            values.put("FK_LKP_ENFORCEMENT", orderCondition
                    .getPrimary().getId());
            values.put("FK_LKP_EFFECTTYPE", orderCondition
                    .getSecondary().getId());
            contentValuesList.add(values);
        }
        try {
            return database.bulkInsert("TBL_DM_SALES_POLICY",
                    contentValuesList);
        } catch (DataBaseException e) {
            throw new CreateException(e, "سیاست فروش", null);
        }
    }

    @Override
    public ArrayList<Long> findIdsByIds(Long[] pks) {
        ArrayList<Long> result = new ArrayList<Long>();
        // Arrays.toString renders {5, 7} as "[5, 7]", which becomes "SRV_PK in (5, 7)". The result
        // holds the SRV_PK values that were found, not _id values, so a key with no row is simply
        // absent.
        String inClause = "SRV_PK in "
                + Arrays.toString(pks).replace("[", "(").replace("]", ")");
        List<OrderCondition> policies = queryPolicies(inClause);
        for (OrderCondition orderCondition : policies) {
            result.add(orderCondition.getLinkedId());
        }
        return result;
    }

    @Override
    public OrderCondition findById(Long id)
            throws FinderException {
        List<OrderCondition> conditionList = queryPolicies("_id = "
                + id);
        // Only the first matching row is returned; an empty result throws FinderException naming
        // the _id column and the searched value.
        if (conditionList.isEmpty())
            throw new FinderException(null, "سیاست فروش",
                    new String[]{"_id"}, new Object[]{id});
        return conditionList.get(0);
    }

    @Override
    public List<OrderCondition> findAll() {
        return queryPolicies(null);
    }

    @Override
    public OrderCondition getById(Long parentId)
            throws FinderException {
        List<OrderCondition> conditionList = queryPolicies("SRV_PK = "
                + parentId);
        // Same contract as findById, but matched on SRV_PK, the value held in linkedId.
        if (conditionList.isEmpty())
            throw new FinderException(null, "سیاست فروش",
                    new String[]{"SRV_PK"},
                    new Object[]{parentId});
        return conditionList.get(0);
    }
}
