/*
 * Declares storage operations for delivery records, each carried as an Agreement. Records are
 * keyed by a local Long id that create returns and that findById, remove and updateVehicle take.
 * Failures surface as the checked create, finder, remove and update exceptions.
 */
package app.delivery;

import app.model2.Agreement;

import app.invoice.filter.InvoiceFilter;

import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;

public interface VehicleRepositoryDeliveryDao {

    Long create(Agreement agreement) throws CreateException;

    boolean exists(Agreement agreement);

    Agreement findById(Long localId) throws FinderException;

    /**
     * Matches on tour and vehicle together and returns one record, while findByTour returns a
     * list.
     */
    Agreement findByTourAndVehicle(Long tourId, Long vehicleId) throws FinderException;

    List<Agreement> findByTour(Long id) throws FinderException;

    void remove(Long localId) throws RemoveException;

    void updateVehicle(Long localId, String numberOfVehicle, String selectedSystemVehicle) throws UpdateException;

    /**
     * Takes a filter plus explicit start and end dates.
     */
    List<Agreement> findByPlantAndDateRange(InvoiceFilter filter, Date startDate, Date endDate) throws FinderException;
}
