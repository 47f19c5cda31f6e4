package app.collection.api;

import app.model2.Vehicle;

import com.sg.norsalor.dao.exception.CreateException;

import java.util.List;

public interface CollectionListItemRepository {

    long insert(Vehicle collection) throws CreateException;

    Vehicle findById(long id);

    List<Vehicle> findBetween(Long customerId, Long orderId);

    int countBetween(Long customerId, Long orderId);

    Vehicle findByServerPk(long id);
}
