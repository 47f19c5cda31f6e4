package app.sales;

import app.registry.dao.RegistryDaoImpl;
import app.service.SettingsService;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.UpdateException;

import data.dao.RecordDao;
import transaction.TransactionManager;

/**
 * Settings kept in the registry tables: each setting is a named node with one shared value and
 * a value for each user. Values are stored as text; the Long and Boolean forms are read back from
 * it, and a missing value reads as null (a user's flag that was never set reads false).
 */
public class SettingsServiceImpl implements SettingsService {

    private TransactionManager transactionManager = new TransactionManager();
    private RecordDao registryDao;

    protected SettingsServiceImpl() {
        registryDao = new RegistryDaoImpl(transactionManager.getSession());
    }

    /**
     * Stores the shared value of the setting: a new value row when none is stored yet, otherwise
     * the registry's update of the setting's value.
     */
    private void storeShared(String name, String value) throws CreateException, UpdateException {
        if (registryDao.findValue(name) == null) {
            registryDao.addEntry(name, value);
        } else {
            registryDao.updateName(name, value);
        }
    }

    /**
     * Stores the value of the setting for one user: a new row when the user has none yet,
     * otherwise that user's row is updated.
     */
    private void storeForUser(String name, String value, Long userId) throws CreateException, UpdateException {
        if (registryDao.findValueById(name, userId) == null) {
            registryDao.addEntryWithId(name, value, userId);
        } else {
            registryDao.updateValueById(name, value, userId);
        }
    }

    private static Long toLong(String value) {
        return value == null ? null : Long.valueOf(value);
    }

    private static Boolean toBoolean(String value) {
        return value == null ? null : Boolean.valueOf(value);
    }

    private static String toText(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public void setSettingValue(String id, Long displayName) throws BusinessException {
        try {
            transactionManager.reset();
            storeShared(id, toText(displayName));
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void setSettingPair(String id, Long displayName, Long value) {
        try {
            storeForUser(id, toText(displayName), value);
        } catch (CreateException | UpdateException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Boolean getSettingBoolean(String saleItemId) throws BusinessException {
        return Boolean.valueOf(registryDao.findValue(saleItemId));
    }

    @Override
    public Long getSettingLong(String id) {
        return toLong(registryDao.findValue(id));
    }

    /**
     * Stores the user's flag and returns the flag now stored.
     */
    @Override
    public Boolean updateSettingFlag(String toolTip, Long saleId, Boolean displayName) {
        try {
            storeForUser(toolTip, toText(displayName), saleId);
        } catch (CreateException | UpdateException e) {
            throw new IllegalStateException(e);
        }
        return toBoolean(registryDao.findValueById(toolTip, saleId));
    }

    @Override
    public void setSettingFlag(String id, Boolean displayName) throws BusinessException {
        try {
            transactionManager.reset();
            storeShared(id, toText(displayName));
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public String getSettingString(String orderId) {
        return registryDao.findValue(orderId);
    }

    @Nullable
    @Override
    public String findSettingText(String name, Long value) {
        return registryDao.findValueById(name, value);
    }

    @Nullable
    @Override
    public Long findSettingId(String value, Long toolTip) {
        return toLong(registryDao.findValueById(value, toolTip));
    }

    /**
     * Gives the setting this value for every user: a new shared value row when none is stored yet
     * (a seeded node such as SERVER_HOST has no value row until it is first set).
     */
    @Override
    public void setSettingString(String id, String value) throws BusinessException {
        try {
            transactionManager.reset();
            storeShared(id, value);
            transactionManager.commit();
        } catch (CreateException | UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Boolean getSettingOrDefault(String name, Boolean defaultValue) {
        Boolean value = toBoolean(registryDao.findValue(name));
        return value == null ? defaultValue : value;
    }

    @Override
    public void setSettingWithOwner(String id, String displayName, Long value) {
        try {
            storeForUser(id, displayName, value);
        } catch (CreateException | UpdateException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Boolean checkSettingValue(String value, Long orderId) {
        return Boolean.valueOf(registryDao.findValueById(value, orderId));
    }

    @Override
    public void setSettingWithFlag(String id, Boolean displayName, Long value) {
        try {
            storeForUser(id, toText(displayName), value);
        } catch (CreateException | UpdateException e) {
            throw new IllegalStateException(e);
        }
    }
}
