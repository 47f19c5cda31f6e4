/*
 * Saves an OrderDocument through a DistributionProductDao built on its own TransactionManager's
 * session.
 */
package app.sales;

import app.dao.update.ItemUpdater;
import app.distributionassignment.DistributionProductDao;
import app.model2.OrderDocument;
import app.service.EntryRepository;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.UpdateException;

import transaction.TransactionManager;

public class UpdateDelegatingService implements EntryRepository {

	private TransactionManager transactionManager;

	private ItemUpdater dao;

	public UpdateDelegatingService() {
		transactionManager = new TransactionManager();
		dao = new DistributionProductDao(transactionManager.getSession());
	}

	@Override
	public void saveEntry(OrderDocument doc) throws BusinessException {
		try {
			// No reset or commit is called here; an UpdateException becomes BusinessException
			// carrying its resource id and the exception itself as cause.
			dao.updateDocument(doc);
		} catch (UpdateException e) {
			throw new BusinessException(e.getResourceId(), e);
		}
	}

}
