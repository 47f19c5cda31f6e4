/*
 * Serves the PriceListService2 listing by passing both ids unchanged to findBetween on a
 * CollectionListItemDao built on its own TransactionManager's session.
 */
package app.sales;

import app.collection.CollectionListItemDao;
import app.model2.InvoiceSummary2;
import app.service.PriceListService2;
import transaction.TransactionManager;

import java.util.List;

public class CatalogFacade implements PriceListService2 {
	private TransactionManager sessionManager = new TransactionManager();
	private CollectionListItemDao catalogDao = new CollectionListItemDao(sessionManager.getSession());

	protected CatalogFacade() {
	}

	@Override
	public List<InvoiceSummary2> listCollectionListItems(Long customerId, Long tourId) {
		return catalogDao.findBetween(customerId, tourId);

	}
}
