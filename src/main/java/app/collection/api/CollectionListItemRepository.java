package app.collection.api;

import app.model2.InvoiceSummary2;

import com.sg.norsalor.dao.exception.CreateException;

import java.util.List;

public interface CollectionListItemRepository {

    long insert(InvoiceSummary2 collection) throws CreateException;

    InvoiceSummary2 findById(long id);

    List<InvoiceSummary2> findBetween(Long customerId, Long orderId);

    int countBetween(Long customerId, Long orderId);

    InvoiceSummary2 findByServerPk(long id);
}
