/*
 * Settings store on BaseService addressed by String ids, holding Long, paired Long, Boolean and
 * String values, some also taking a second Long; every set method declares BusinessException, and
 * two lookups are @Nullable.
 */
package app.service;

import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

public interface SettingsService extends BaseService {

void setSettingValue(String id, Long displayName) throws BusinessException;

    void setSettingPair(String id, Long displayName, Long value) throws BusinessException;

    Boolean getSettingBoolean(String saleItemId) throws BusinessException;

    Long getSettingLong(String id);

    Boolean updateSettingFlag(String toolTip, Long saleId, Boolean displayName);

void setSettingFlag(String id, Boolean displayName) throws BusinessException;

    String getSettingString(String orderId);

    /**
     * findSettingText and findSettingId may return null, so their results need a check before use.
     */
    @Nullable
    String findSettingText(String name, Long value);

    @Nullable
    Long findSettingId(String value, Long toolTip);

    void setSettingString(String id, String value) throws BusinessException;

    /**
     * Takes a fallback and, unlike getSettingBoolean, declares no BusinessException.
     */
    Boolean getSettingOrDefault(String name, Boolean defaultValue);

    void setSettingWithOwner(String id, String displayName, Long value) throws BusinessException;

    Boolean checkSettingValue(String value, Long orderId) throws BusinessException;

    void setSettingWithFlag(String id, Boolean displayName, Long value) throws BusinessException;
}
