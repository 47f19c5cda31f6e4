/*
 * Reads and writes user message headers through one MessageDao bound to the session of its own
 * TransactionManager. Lookups call the DAO directly, while each write runs reset, the DAO work and
 * commit, calls commitQuietly before wrapping a failure in a BusinessException, and calls init in
 * a finally block.
 */
package app.sales;

import app.document.DocumentHeader;
import app.messaging.MessageDao;
import app.model2.NamedEntry;
import app.service.ProductPriceService;
import message.dao.SqliteMessageDao;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public class UserMessageService implements ProductPriceService {

	private TransactionManager transactionManager;
	private MessageDao messageDao;

	/**
	 * Package-private, so only code in app.sales can create instances.
	 */
	UserMessageService() {
		transactionManager = new TransactionManager();
		messageDao = new SqliteMessageDao(transactionManager.getSession());
	}

	@Override
	public Long findLastSeenHeaderSrvPk(long userId) throws BusinessException {
		try {
			return messageDao.findLastSeenSrvPk(userId);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public void markDocumentHeaderSeen(long messageSrvPk, long userId) throws BusinessException {
		try {
			transactionManager.reset();
			// The seen status is looked up by type and code inside the same transaction, before
			// updateStatus applies it to the message and user pair.
			NamedEntry status = ServiceLocator
					.getStockService().findAddress("USER_MESSAGE_STATUS", "3");
			messageDao.updateStatus(messageSrvPk, userId, status);
			transactionManager.commit();
		} catch (UpdateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public void saveDocumentHeaders(List<DocumentHeader> msgData) throws BusinessException {
		try {
			transactionManager.reset();

			// Headers are created one at a time, so a CreateException on one stops the loop and
			// skips commit; saveNewDocumentHeaders instead hands the whole list to createAll.
			for (DocumentHeader msg : msgData) {
				messageDao.create(msg);
			}

			transactionManager.commit();
		} catch (CreateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public long countUnseenHeaders(long userId) {
		try {
			return messageDao.countUnseenByOwner(userId);
		} catch (FinderException e) {
			// A lookup failure counts as zero unseen headers instead of raising an error.
			return 0;
		}
	}


	@Override
	public void saveDocumentHeader(DocumentHeader msgData) throws BusinessException {
		try {
			transactionManager.reset();
			messageDao.update(msgData);
			transactionManager.commit();
		} catch (UpdateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public DocumentHeader findDocumentHeader(long id, long userId) throws BusinessException {
		try {
			return messageDao.findByIdAndOwner(id, userId);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public void saveNewDocumentHeaders(List<DocumentHeader> msgData) throws BusinessException {
		try {
			transactionManager.reset();

			messageDao.createAll(msgData);

			transactionManager.commit();
		} catch (CreateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public List<DocumentHeader> listDocumentHeaders(long userId, boolean fetchAttachments) throws BusinessException {
		try {
			return messageDao.findByOwner(userId, fetchAttachments);
		} catch (FinderException e) {
			throw new BusinessException(e);
		}
	}
}
