/*
 * Synchronizes users, their sale offices and the tours that join them into local storage, and
 * serves user lookups as well as password, setting and clear operations. All DAOs share the
 * session of one TransactionManager. Because of this, saveUserLocationPeriods can upsert offices,
 * users, tours and access-permission data, flag stale rows and record the employee sync level
 * under a single reset and commit. Upserts follow one pattern: look the row up by its server key,
 * update it if found, and insert it on a FinderException. The two user lookups end with init in a
 * finally block.
 */
package app.sales;

import static app.network.ApiRequest.ApiOperation.Employees;

import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.database.DocumentDao;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.model2.Account2;
import app.model2.LinkedNode;
import app.model2.UserLocationPeriod;
import app.model3.Document2;
import app.model3.DocumentHeader;
import app.model3.DocumentInfo;
import app.service.StockService;
import app.service.UserService;
import app.stock.dao.StockDao;
import app.stock.impl.PermissionDao;
import app.usersync.UserSlofDao;
import app.sync5.SyncDao;
import app.util.SessionManager;
import transaction.TransactionManager;
import user.UserDao;


import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.DAOException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;
import com.sg.norsalor.data.UserData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSyncService implements UserService {

	private static final String REGISTER_ORDER_WITHOUT_TOUR_SETTING = "RegisterOrderWithoutTour";

	private TransactionManager transactionManager;
	private UserDao userDao;
	private DocumentDao warehouseDao;
	private UserSlofDao employeeDao;
	private DataDao configDao;
	private StockDao permissionDao;
	StockService sessionService;

	protected UserSyncService() {
		transactionManager = new TransactionManager();
		userDao = new app.user.UserDao(transactionManager.getSession());
		warehouseDao = new CyvoTroDaoImpl(transactionManager.getSession());
		employeeDao = new SyncDao(transactionManager.getSession());
		configDao = new SalesDatabaseDao(transactionManager.getSession());
		permissionDao = new PermissionDao(transactionManager.getSession());
		sessionService = ServiceLocator.getStockService();
	}

	/**
	 * Deletes all employee entries and stores a single one for the given level.
	 */
	private void saveEmployeesSyncDate(Long syncDate) throws CreateException,
			RemoveException {
		// Every existing entry is removed first, so at most one employee entry remains, which
		// getEmployeesSyncDate relies on.
		final List<LinkedNode> employees = employeeDao.findAll(Employees);
		for (LinkedNode employee : employees) {
			employeeDao.delete(employee.getId());
		}
		// No reset or commit here: it runs inside the transaction opened by
		// saveUserLocationPeriods, so the deletes and the create are committed together with the
		// rest of the sync.
		final LinkedNode employee = new LinkedNode();
		employee.setPayload(Employees);
		employee.setLevel(syncDate);
		employeeDao.create(employee);
	}

	private void syncAccessPermissions(UserData user) throws CreateException,
			UpdateException {
		// For each permission item the header is upserted by code first, because its id becomes
		// the parent of the balance row written next.
		for (Document2 item : user.getAccessPermissionData()) {

			try {
				final DocumentHeader header = permissionDao
						.findStockItemByCode(item.getHeaderCode());
				item.getHeader().setId(header.getId());
				permissionDao.updateStockItem(item.getHeader());
			} catch (FinderException e) {
				// No header with that code exists yet, so it is created and the new id is copied
				// onto the item for the balance step.
				final Long logicalItemId = permissionDao.createStockItem(item
						.getHeader());
				item.getHeader().setId(logicalItemId);
			}

			Account2 warehouse = null;
			try {
				final Long drataNoId = item.getInfo().getOwnerId();
				// If findItemByKey throws, warehouse stays null and the catch block then skips
				// the balance of this item.
				warehouse = warehouseDao.findItemByKey(drataNoId);
				// The balance is looked up by header id, user id and warehouse id; when it is
				// found, its id is copied onto the item and the row is updated.
				final DocumentInfo proceedItem = permissionDao
						.findStockBalance(item.getHeader().getId(), user.getId(),
								warehouse.getId());
				item.getInfo().setId(proceedItem.getId());
				item.getInfo().setParentId(item.getHeader().getId());
				permissionDao.updateStockBalance(item.getInfo(), user.getId(),
						warehouse.getId());
			} catch (FinderException e) {
				if (warehouse == null) {
					continue;
				}
				// The warehouse was found but no balance exists yet, so a new balance row is
				// created under the header and its id is stored on the item.
				item.getInfo().setParentId(item.getHeader().getId());
				Long returnOrderItemId = permissionDao.createStockBalance(item
						.getInfo(), user.getId(), warehouse.getId());
				item.getInfo().setId(returnOrderItemId);
			}
		}
	}


	@Override
	public boolean isOrderWithoutTourAllowed() throws BusinessException {
		// Reads the setting for the user currently held by SessionManager.
		return ServiceLocator.getSettingService().checkSettingValue(
				REGISTER_ORDER_WITHOUT_TOUR_SETTING,
				SessionManager.getInstance().getCurrentUser().getId());
	}

	@Override
	public void updatePassword(Long userId, String password) throws BusinessException {
		try {
			transactionManager.reset();
			userDao.updatePassword(userId, password);
			transactionManager.commit();
		} catch (UpdateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public void updateUser(UserData user) throws BusinessException {
		try {
			transactionManager.reset();
			// Passes true as the flag that saveUserLocationPeriods passes as writePasswords. On an
			// UpdateException this method goes straight to init without calling commitQuietly,
			// unlike the other writes here.
			userDao.updateUser(user, true);
			transactionManager.commit();
		} catch (UpdateException e) {
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public void clearUsers() throws BusinessException {
		try {
			transactionManager.reset();
			userDao.clearUsers();
			transactionManager.commit();
		} catch (UpdateException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}


	/**
	 * Stores the given tours with their users and sale offices, marks the stored
	 * ones that are no longer present and replaces the employee entry.
	 */
	@Override
	public void saveUserLocationPeriods(List<UserLocationPeriod> users, Long
			syncDate,
							 boolean writePasswords) throws BusinessException {
		try {
			transactionManager.reset();

			// These maps, keyed by server keys, record what the incoming set contains; a later
			// tour with the same user or office key replaces the earlier entry.
			final Map<Long, UserData> usersData = new HashMap<Long, UserData>();
			final Map<Long, Account2> saleOfficesData = new HashMap<Long, Account2>();
			final Map<CompositeKey, UserLocationPeriod> tourData = new HashMap<CompositeKey, UserLocationPeriod>();

			// One category, read once before the loop, is set on every incoming office.
			final app.model2.Document2 defaultLocationCategory = configDao.findCurrentDocument();
			for (UserLocationPeriod tour : users) {
				final Account2 tourCyvoTro = tour.getLocation();
				final UserData tourUser = tour.getUser();
				usersData.put(tourUser.getSrvPk(), tourUser);
				saleOfficesData.put(tourCyvoTro.getReference(), tourCyvoTro);
				tourData.put(new CompositeKey(tourUser.getSrvPk(),
						tourCyvoTro.getReference()), tour);

				tourCyvoTro.setCategory(defaultLocationCategory);

				// Office upsert by reference: the stored id is copied onto the incoming office
				// before updateItem.
				try {
					Account2 warehouse = warehouseDao
							.findItemByKey(tourCyvoTro.getReference());
					tourCyvoTro.setId(warehouse.getId());
					warehouseDao.updateItem(tourCyvoTro);
				} catch (FinderException e) {
					warehouseDao.insertItem(tourCyvoTro);
				}

				// User upsert by srvPk; on insert the new id is set on tourUser, so the tour
				// lookup below and syncAccessPermissions use the local id.
				try {
					final UserData systemUser = userDao.findUserBySrvPk(tourUser
							.getSrvPk());
					tourUser.setId(systemUser.getId());
					userDao.updateUser(tourUser, writePasswords);
				} catch (FinderException e) {
					tourUser.setId(userDao.insertUser(tourUser));
				}

				try {
					// The tour is looked up by the local user id and office id set just above, so
					// this step depends on the two upserts running first.
					final UserLocationPeriod dbTour = warehouseDao.findByKeyPair(
							tourUser.getId(), tourCyvoTro.getId());
					tour.setRecordId(dbTour.getId());
					warehouseDao.updateHeader(tour);
				} catch (FinderException e) {
					warehouseDao.insertHeader(tour);
				}
			}

			// sync data
			for (UserLocationPeriod tour : users) {
				// Runs only after every tour's user has a local id, because balances are written
				// with user.getId(); a user in several tours is synced once per tour.
				syncAccessPermissions(tour.getUser());
			}

			// Stored rows that are missing from the incoming set are flagged rather than deleted.
			// Users get deleted=true, while offices and tours get active=false.
			for (UserData dbUser : userDao.getAllUsers()) {
				if (!usersData.containsKey(dbUser.getSrvPk())) {
					dbUser.setDeleted(true);
					userDao.updateUser(dbUser, writePasswords);
				}
			}

			for (Account2 dbsaleOffice : warehouseDao.findAllItems()) {
				if (!saleOfficesData.containsKey(dbsaleOffice.getReference())) {
					dbsaleOffice.setActive(false);
					warehouseDao.updateItem(dbsaleOffice);
				}
			}

			// Example: if the only incoming tour is for (srvPk 7, office 40), a stored tour for
			// (7, 41) is missing from tourData and is set inactive, while user 7 stays undeleted.
			for (UserLocationPeriod dbTour : warehouseDao.findAllHeaders()) {
				final UserData dbUser = dbTour.getUser();
				final Account2 dbUserCyvoTro = dbTour.getLocation();
				if (!tourData.containsKey(new CompositeKey(dbUser.getSrvPk(),
						dbUserCyvoTro.getReference()))) {
					dbTour.setActive(false);
					warehouseDao.updateHeader(dbTour);
				}
			}

			// Replaces the employee entry with syncDate in the same transaction, after all other
			// writes.
			saveEmployeesSyncDate(syncDate);

			transactionManager.commit();
		} catch (DAOException e) {
			transactionManager.commitQuietly();
			throw new BusinessException(e);
		} finally {
			transactionManager.init();
		}
	}


	/**
	 * Returns the level of the single employee entry, or 0 if there is not exactly one.
	 */
	@Override
	public Long getEmployeesSyncDate() {
		final List<LinkedNode> employees = employeeDao.findAll(Employees);
		transactionManager.init();
		if (employees.size() == 1) {
			return employees.get(0).getLevel();
		}
		return 0L;
	}

	@Override
	public UserData findUserBySrvPk(Long userId) {
		try {
			return userDao.findUserBySrvPk(userId);
		} catch (FinderException e) {
			return null;
		} finally {
			transactionManager.init();
		}
	}

	@Override
	public UserData findUserById(Long id) {
		try {
			// A FinderException yields null rather than an error, as in findUserBySrvPk.
			return userDao.findUserByIdIncludingDeleted(id);
		} catch (FinderException e) {
			return null;
		} finally {
			transactionManager.init();
		}
	}

	/**
	 * Key of tourData: a user srvPk paired with an office reference, compared field by field with
	 * null-safe equals.
	 */
	private class CompositeKey {
		Long srvPk;
		Long key;

		public CompositeKey(Long srvPk, Long key) {
			this.srvPk = srvPk;
			this.key = key;
		}

		private UserSyncService getOuterType() {
			return UserSyncService.this;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CompositeKey other = (CompositeKey) obj;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			if (srvPk == null) {
				if (other.srvPk != null)
					return false;
			} else if (!srvPk.equals(other.srvPk))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The enclosing service's hash is mixed in, yet equal keys still hash alike, because
			// every key is built by the same service instance within saveUserLocationPeriods.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((srvPk == null) ? 0 : srvPk.hashCode());
			return result;
		}

	}
}
