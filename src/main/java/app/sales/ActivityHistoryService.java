/*
 * Stores and reads item groups for carts, containers and id ranges through a LanriMexDao, as the
 * ArticleRepository side of AbstractDocumentService. The constructor fills the inherited fields,
 * with every DAO on one TransactionManager session, and takes the product lookup from its caller.
 * Writes run between reset and commit, end a failed insert with commitQuietly and always call
 * init; reads call the DAO directly and rethrow finder failures with only their resource id. The
 * two client checks required by the interface always throw UnsupportedOperationException.
 */
package app.sales;

import app.container.LanriMexDao;
import app.dao4.SalesDatabaseDao;
import app.model2.Cart;
import app.model2.Customer2;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.service.ArticleRepository;
import app.service.NamedItem;
import app.tour3.TourActivityDao;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;

import java.util.List;

import transaction.TransactionManager;

public class ActivityHistoryService extends AbstractDocumentService implements
		ArticleRepository {

	/**
	 * The fields are inherited from AbstractDocumentService; productService is stored as
	 * lookupService as given.
	 */
	protected ActivityHistoryService(NamedItem productService) {
		transactionManager = new TransactionManager();
		documentDao = new LanriMexDao(transactionManager.getSession());
		userService = new SalesDatabaseDao(transactionManager.getSession());
		permissionDao = new TourActivityDao(transactionManager.getSession());
		lookupService = productService;
	}

	@Override
	public void saveArticles(List<Cart> activities) throws BusinessException {
		Long activityId;

		try {
			transactionManager.reset();
			// Every cart is inserted in one transaction, keyed by its own id; an empty list
			// commits with nothing inserted.
			for (final Cart activity : activities) {
				activityId = activity.getId();
				documentDao.insertItems(activityId, activity.getLines());
			}
			transactionManager.commit();
		} catch (CreateException e) {
			// The failed transaction is ended with commitQuietly rather than commit, and then the
			// error is wrapped.
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally{
			transactionManager.init();
		}
	}

	@Override
	public List<OrderGroupData> listArticles(Long activityId)
			throws BusinessException {
		try {
			return documentDao.findByForeignKey(activityId);
		} catch (FinderException e) {
			// Only the resource id is passed on, so the FinderException is not attached as a
			// cause.
			throw new BusinessException(e.getResourceId());
		}
	}

	@Override
	public boolean checkClientCode(String pcpc, boolean isHotSale) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<OrderItemGroup> listPrices(long itid) throws BusinessException {
		try {
			return documentDao.findDocumentItems(itid);
		} catch (FinderException e) {
			throw new BusinessException(e.getResourceId());
		}
	}

	@Override
	public boolean isClientBlocked(Long clientId, boolean isReport) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void attachArticles(Customer2 container,
			List<OrderGroupData> items)
			throws BusinessException {
		final Long containerId;

		try {
			transactionManager.reset();
			containerId = container.getId();
			// Inserts the items under the container's id in a transaction of its own, with the
			// same failure handling as saveArticles.
			documentDao.insertItems(containerId, items);
			transactionManager.commit();
		} catch (CreateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public List<OrderGroupData> findArticles(Long firstId, Long lastId)
			throws BusinessException {
		try {
			return documentDao.findBetween(firstId, lastId);
		} catch (FinderException e) {
			throw new BusinessException(e.getResourceId());
		}
	}
}
