/*
 * Replaces the container rows stored for one distribution assignment with rows built from a list
 * of selectable options. saveItems resolves the local assignment id from the server key and
 * deletes that assignment's existing rows. It then maps each option's getSortOrder value to a
 * local container id in one lookup and inserts one row per option that has a match. Failures
 * become RemoveException during the delete and CreateException during the inserts.
 */
package app.distribution.container;

import app.model2.SelectableOption;

import android.content.ContentValues;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.RemoveException;

import app.base.SqliteAccessor;
import app.base.DaoBase;
import app.container.ContainerDaoImpl;
import app.distribution.sync.AssignmentItemSaver;
import app.dratano.DistributionAssignmentDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class DistributionContainerDao extends DaoBase implements AssignmentItemSaver {
    /**
     * Turns the server key into the local assignment id that each new row points to through
     * FK_DIST_ASSIGNMENT.
     */
    private final DistributionAssignmentDaoImpl assignmentDao;
    private final ContainerDaoImpl containerLookup;

    public DistributionContainerDao( final SqliteAccessor sqliteAccessor) {
        super(sqliteAccessor);
        this.assignmentDao = new DistributionAssignmentDaoImpl(sqliteAccessor);
        this.containerLookup = new ContainerDaoImpl(sqliteAccessor);
    }

    /**
     * Deletes every container row of the assignment; the id is concatenated straight into the
     * condition.
     */
    private void deleteByAssignment(final Long assignmentId) throws RemoveException {
        try {
            final String where = "FK_DIST_ASSIGNMENT = " + assignmentId;
            database.deleteRows("TBL_DM_DISTRIBUTION_CONTAINER", where, null);
        } catch (final DataBaseException e) {
            throw new RemoveException(e, "\u0638\u0631\u0648\u0641 \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634",
                    new String[] { "FK_DIST_ASSIGNMENT" }, new Object[] { assignmentId });
        }
    }

    /**
     * Collects each item's getSortOrder value in list order; saveItems passes these values as keys
     * to the container lookup and reads its result with them again.
     */
    private List<Long> toIds(final List<SelectableOption> items) {
        final List<Long> ids = new ArrayList<>();
        for (final SelectableOption item : items)
            ids.add(item.getSortOrder());
        return ids;
    }

    /**
     * Writes one row: QUANTITY takes the item's getValue, and VEHICLE_REPOSITORY stores isEnabled
     * as 1 or 0.
     */
    private void insertContainer(final Long assignmentId, final SelectableOption item, @NonNull final Long containerId) throws DataBaseException {
        final ContentValues values = new ContentValues();
        values.put("FK_DIST_ASSIGNMENT", assignmentId);
        values.put("FK_CONTAINER", containerId);
        values.put("QUANTITY", item.getValue());
        values.put("VEHICLE_REPOSITORY", item.isEnabled() ? 1 : 0);
        database.insertRow("TBL_DM_DISTRIBUTION_CONTAINER", null, values);
    }

    @Override
    public void saveItems(@NonNull final Long serverPk, @NonNull final List<SelectableOption> items) throws CreateException, RemoveException {
        // Old rows are removed before the lookup and inserts, so afterwards the stored set holds
        // only the items given here; an item repeated in the list yields repeated rows.
        final Long id = assignmentDao.findIdBySrvPk(serverPk);
        deleteByAssignment(id);
        final List<Long> ids = toIds(items);
        final LongSparseArray<Long> containerIds = containerLookup.getIdMapByIds(ids);
        for (final SelectableOption item : items) {
            final Long containerId = containerIds.get(item.getSortOrder());
            // An item whose container is not stored locally has no row to point at and is skipped.
            if (containerId == null)
                continue;
            try {
                insertContainer(id, item, containerId);
            } catch (final DataBaseException e) {
                throw new CreateException(e, "\u0638\u0631\u0648\u0641 \u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", item);
            }
        }
    }
}
