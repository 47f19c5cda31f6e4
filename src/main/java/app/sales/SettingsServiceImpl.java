package app.sales;

import androidx.annotation.Nullable;
import app.registry.dao.RegistryDaoImpl;
import app.service.*;
import app.service.BaseService;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import transaction.TransactionManager;

/**
 * Settings read and written through the registry DAO.
 */
public class SettingsServiceImpl implements SettingsService {

    private TransactionManager transactionManager = new TransactionManager();
    private RegistryDaoImpl registryDao;

    protected SettingsServiceImpl() {
        registryDao = new RegistryDaoImpl(transactionManager.getSession());
    }

    @Override
    public void setSettingValue(String id, Long displayName) throws BusinessException {
        try {
            transactionManager.reset();
            registryDao.removeEntry(id, displayName);
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void setSettingPair(String id, Long displayName, Long value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Boolean getSettingBoolean(String saleItemId) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Long getSettingLong(String id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Boolean updateSettingFlag(String toolTip, Long saleId, Boolean displayName) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void setSettingFlag(String id, Boolean displayName) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSettingString(String orderId) {
        return registryDao.findValue(orderId);
    }

    @Override
    @Nullable
    public String findSettingText(String name, Long value) {
        return registryDao.findValueById(name, value);
    }

    /**
     * Not supported by this service.
     */
    @Override
    @Nullable
    public Long findSettingId(String value, Long toolTip) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void renameSetting(String id, String toolTip) throws BusinessException {
        try {
            transactionManager.reset();
            registryDao.updateName(id, toolTip);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Boolean getSettingOrDefault(String name, Boolean defaultValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSettingWithOwner(String id, String displayName, Long value) {
        try {
            registryDao.updateValueById(id, displayName, value);
        } catch (UpdateException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public Boolean checkSettingValue(String value, Long orderId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void setSettingWithFlag(String id, Boolean displayName, Long value) {
        throw new UnsupportedOperationException();
    }
}
