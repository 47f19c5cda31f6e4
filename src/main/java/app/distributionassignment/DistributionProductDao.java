package app.distributionassignment;

import app.base.SqliteAccessor;
import app.dao.update.ItemUpdater;
import app.dratano.DistributionAssignmentDaoImpl;
import app.model2.OrderDocument;
import app.tour3.TourActivityDao;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.UpdateException;

/**
 * Stores a distribution assignment received from the server on the current open tour: the row
 * with the same server key is updated, otherwise the assignment is inserted with its products,
 * containers and extra infos.
 */
public class DistributionProductDao extends DistributionAssignmentDaoImpl implements ItemUpdater {

    private final TourActivityDao tourDao;

    public DistributionProductDao(SqliteAccessor database) {
        super(database);
        tourDao = new TourActivityDao(database);
    }

    @Override
    public void updateDocument(OrderDocument document) throws UpdateException {
        Long tourId = tourDao.findNextTourId();
        Long id = findIdBySrvPk(document.getSecondId());
        if (id != null) {
            document.setId(id);
            updateAssignment(tourId, document);
            return;
        }
        try {
            insertAssignment(tourId, document);
        } catch (CreateException e) {
            throw new UpdateException(e, "\u062d\u0648\u0627\u0644\u0647 \u067e\u062e\u0634", document);
        }
    }
}
