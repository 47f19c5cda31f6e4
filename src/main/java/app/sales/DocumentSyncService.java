/*
 * Keeps the local distribution-shift lines in step with server data through a
 * DistributionShiftDao. saveLines matches incoming lines to stored rows by server key in one
 * lookup, inserts the new ones and updates the known ones, all between reset and commit, with init
 * in finally. markAllLinesDeleted runs the DAO's flush in its own transaction, and listAllLines
 * reads without one. All DAOs are built on one TransactionManager's session.
 */
package app.sales;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import distribution.shift.dao.DistributionShiftDao;
import app.model2.DistributionShiftData;
import app.service.LineRepository;
import app.stock.dao.StockDao;
import app.stock.impl.PermissionDao;
import app.sync5.SyncDao;
import app.usersync.UserSlofDao;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import persistence.RecordDao;
import transaction.TransactionManager;

public class DocumentSyncService implements LineRepository {

	private TransactionManager transactionManager;

	private RecordDao pendingDao;

	private UserSlofDao productDao;
	private DataDao priceListDao;
	private StockDao stockDao;

	public DocumentSyncService() {
		transactionManager = new TransactionManager();
		pendingDao = new DistributionShiftDao(
				transactionManager.getSession());
		productDao = new SyncDao(transactionManager.getSession());
		priceListDao =new SalesDatabaseDao(transactionManager.getSession());
		stockDao = new PermissionDao(transactionManager.getSession());
	}

	@Override
	public void markAllLinesDeleted() throws BusinessException {
		try {
			transactionManager.reset();
			pendingDao.flush();
			transactionManager.commit();
		} catch (UpdateException e) {
			// A failed flush still commits quietly. Unlike saveLines, this method never calls
			// init afterwards.
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		}
	}

	@Override
	public void saveLines(List<DistributionShiftData> lines)
			throws BusinessException {
		try {
			transactionManager.reset();
			List<DistributionShiftData> lineToAdd = new ArrayList<DistributionShiftData>();
			List<DistributionShiftData> lineToUpdate = new ArrayList<DistributionShiftData>();
			List<Long> srvPks = new ArrayList<Long>();
			Long clientPk;
			// One lookup for all keys: srvPks collects every line's server key, and findSrvPkByIds
			// maps the keys already stored to their local ids.
			for (DistributionShiftData dschite : lines) {
				srvPks.add(dschite.getSrvPk());
			}
			Map<Long, Long> map = pendingDao
					.findSrvPkByIds(srvPks);

			// Example: lines with server keys 10 and 11 and a map {10=3} give the first line id 3
			// and send it to updateAll, while the second goes to insertAll. Two lines with the
			// same server key land in the same list.
			for (DistributionShiftData dschite : lines) {
				clientPk = map.get(dschite.getSrvPk());
				if (clientPk != null) {
					// Sets the line's row id in place to the stored row's, so the caller's objects
					// are changed.
					dschite.setId(clientPk);
					lineToUpdate.add(dschite);
				} else {
					lineToAdd.add(dschite);
				}
			}
			// Inserts run before updates, and either list may be empty.
			pendingDao.insertAll(lineToAdd);
			pendingDao.updateAll(lineToUpdate);
			transactionManager.commit();
		} catch (FinderException e) {
			// Each failure type ends the transaction with commitQuietly and is rethrown as
			// BusinessException; init in finally runs either way.
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} catch (CreateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} catch (UpdateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public List<DistributionShiftData> listAllLines() {
		return pendingDao.findAll();
	}

}
