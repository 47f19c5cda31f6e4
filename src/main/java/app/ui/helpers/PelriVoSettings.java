/*
 * Reads business settings through the SettingsService from ServiceLocator and turns them into
 * typed answers for UI code. Most boolean flags fall back to false when the lookup throws
 * BusinessException, but isZeroInventoryCountShown falls back to true. Some numeric getters pass a
 * missing value through as null. A few methods act on the result: the validators show a warning
 * dialog through DialogHelper and return false, startLoginExpirationService starts MonitorService,
 * and showOutdatedInformationAlert combines two date checks into one dialog. No state is kept, so
 * every call queries the settings service again.
 */
package app.ui.helpers;

import app.model2.MeasurementRecord;

import app.util.UserSession;
import app.util.DateTimeUtils;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.map.common.MapProvider;
import com.sg.norsalor.monitor.MonitorService;
import com.sg.norsalor.processor.model.PelriVoRequestItem;

import java.util.Objects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.service.SalesService;
import app.service.SettingsService;
import app.calendar.CalendarType;
import app.sync.FeatureMode;

import app.sales.ServiceLocator;

public class PelriVoSettings {

    public static boolean isSettlementRespiteAllowed() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.getSettingBoolean("AllowSettlementRespiteRequest");
        } catch (BusinessException e) {
            return false;
        }
    }

    /**
     * This global flag is read by both validators below. It is separate from the per-user
     * ReturnReasonIsMandatory check in isReturnReasonMandatoryForSave.
     */
    public static boolean isReturnReasonMandatory() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.getSettingBoolean("PelriVoReasonIsMandatory");
        } catch (BusinessException e) {
            return false;
        }
    }

    /**
     * When reasons are mandatory, count must be at least 1; a count of 0 or less shows a warning
     * and returns false. When they are not mandatory, any count passes, including 0.
     */
    public static boolean validateReturnCount(Context context, int count) {
        boolean valid = false;
        if (isReturnReasonMandatory()) {
            if (count > 0)
                valid = true;
            else {
                DialogHelper.showSimpleDialog(context, R.string.warning, R.string.return_reason_is_empty, R.string.ok, null);
            }
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Checks items in order and stops at the first one with no reason id, so at most one warning
     * is shown however many items lack a reason. An empty list passes.
     */
    public static boolean validateReturnItemReasons(Context context, List<PelriVoRequestItem> items) {
        boolean valid = true;
        if (isReturnReasonMandatory()) {
            for (PelriVoRequestItem item : items) {
                if (item.getReturnReasonId() == null) {
                    valid = false;
                    DialogHelper.showSimpleDialog(context, R.string.warning, R.string.return_reason_is_empty_for_item, R.string.ok, null);
                    break;
                }
            }
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Reads the duration only when expiration is enabled. It is passed to MonitorService as whole
     * hours in the EXPIRATION_HOURS_TIME extra, and the cast to int wraps values outside the int
     * range.
     */
    public static void startLoginExpirationService(Context context) {
        SettingsService service = ServiceLocator.getSettingsService();
        boolean enabled = false;
        try {
            enabled = service.getSettingBoolean("LoginExpirationEnabled");
        } catch (BusinessException e) {
            enabled = false;
        }
        if (enabled) {
            long timeHour = service.getSettingLong("LoginExpirationDuration");
            Intent intent = new Intent(context, MonitorService.class);
            intent.putExtra("EXPIRATION_HOURS_TIME", (int) timeHour);
            context.startService(intent);
        }
    }

    public static boolean isExpiredBatchInfoHidden() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.getSettingBoolean("DontSendExpiredBatchesInformationToMobile");
        } catch (BusinessException e) {
            return false;
        }
    }

    public static boolean isSayadRegistrationMandatory() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.getSettingBoolean("RegisteringSayadNumberForReceivedChecksIsMandatory");
        } catch (BusinessException e) {
            return false;
        }
    }

    /**
     * Unlike the other flags, this one is checked for the current user and defaults to true, so
     * zero counts stay visible when the lookup fails.
     */
    public static boolean isZeroInventoryCountShown() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.checkSettingValue("show_zero_inventory_count", UserSession.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
            return true;
        }
    }

    /**
     * Returns the raw setting, which is null when the setting is unset, so callers must handle
     * null.
     */
    public static Long getSettlementPeriodDays() {
        SettingsService service = ServiceLocator.getSettingsService();
        return service.getSettingLong("AllowedNumberOfSettlementPeriodDays");
    }

    /**
     * An unset value gives Shamsi. Any other text must match a CalendarType constant name exactly,
     * or valueOf throws IllegalArgumentException.
     */
    public static CalendarType getDatePickerType() {
        SettingsService service = ServiceLocator.getSettingsService();
        String calType = service.findSettingText("DatePickerType", UserSession.getInstance().getCurrentUserId());
        if (calType == null)
            return CalendarType.Shamsi;
        return CalendarType.valueOf(calType);
    }

    /**
     * Returns null in three cases: the unit id setting is unset, no unit has that id, or the
     * lookup throws BusinessException. The weight getter below follows the same steps with
     * HandheldWeightUnit.
     */
    @Nullable
    public static MeasurementRecord getHandheldVolumeUnit() {
        SettingsService service = ServiceLocator.getSettingsService();
        Long id = service.getSettingLong("HandheldVolumeUnit");
        if (id == null) {
            return null;
        }
        SalesService salesService = app.sales.ServiceLocator.getSalesService();
        try {
            return salesService.findMeasurementUnitOrNull(id);
        } catch (BusinessException e) {
            return null;
        }
    }

    @Nullable
    public static MeasurementRecord getHandheldWeightUnit() {
        SettingsService service = ServiceLocator.getSettingsService();
        Long id = service.getSettingLong("HandheldWeightUnit");
        if (id == null) {
            return null;
        }
        SalesService salesService = app.sales.ServiceLocator.getSalesService();
        try {
            return salesService.findMeasurementUnitOrNull(id);
        } catch (BusinessException e) {
            return null;
        }
    }

    /**
     * Only the stored id 1 selects GoogleMap; an unset value or any other id gives MapIR. The null
     * check must come first because the comparison unboxes the Long.
     */
    public static MapProvider getMapServerProvider() {
        SettingsService service = ServiceLocator.getSettingsService();
        Long mapProviderId = service.getSettingLong("HandheldMapServerProvider");
        if (mapProviderId != null && mapProviderId == 1) {
            return MapProvider.GoogleMap;
        }
        return MapProvider.MapIR;
    }


    public static long getLoginExpirationDuration() {
        return ServiceLocator.getSettingsService().getSettingLong("LoginExpirationDuration");
    }

    /**
     * FeatureMode.valueOf maps the stored number to a mode and returns null for unknown codes.
     * Unset or unknown values therefore fall back to Disable, and requireNonNull only restates the
     * NonNull contract after that check.
     */
    @NonNull
    public static FeatureMode getCollectionControl() {
        Long value = ServiceLocator.getSettingsService().getSettingLong("HandheldCollectionControlWithReturnInvoice");
        if ((value == null) || (FeatureMode.valueOf(value) == null)) {
            return FeatureMode.Disable;
        }
        return Objects.requireNonNull(FeatureMode.valueOf(value));
    }


    /**
     * Runs only when daily refresh is forced. It formats today's date as yyyy/MM/dd and compares
     * it with the stored last-download date as strings. The zero-padded fields make string order
     * follow calendar order, so any stored day earlier than today reports outdated, provided the
     * stored value uses the same pattern. A null stored date makes compareTo throw
     * NullPointerException, which is caught and treated as outdated.
     */
    private static boolean isBaseInformationOutdated(Context context) {
        if (isBaseInformationDailyForced()) {
            String baseSavedDate = AppUtils.getLastBaseDataDate(context);
            try {
                Date date = new Date(DateTimeUtils.getCurrentTimeMillis());
                // The formatter uses the device's default time zone, so the day changes at local
                // midnight.
                DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                String newDate = formatter.format(date);
                if (newDate.compareTo(baseSavedDate) > 0) {
                    System.out.println("newDate occurs after baseSavedDate");
                    return true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * Performs the same check as isBaseInformationOutdated, using the customer data date and its
     * own daily-forced flag.
     */
    private static boolean isCustomersInformationOutdated(Context context) {
        if (isCustomersInformationDailyForced()) {
            String customerSavedDate = AppUtils.getLastCustomerDataDate(context);
            try {
                Date date = new Date(DateTimeUtils.getCurrentTimeMillis());
                DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                String newDate = formatter.format(date);
                if (newDate.compareTo(customerSavedDate) > 0) {
                    System.out.println("newDate occurs after customerSavedDate");
                    return true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    public static boolean isCustomerProductAssociationAllowed() {
        SettingsService service = ServiceLocator.getSettingsService();

        Boolean state;
        try {
            state = service.getSettingBoolean("AllowCustomerProductAssociation");
        } catch (BusinessException e) {
            state = false;
        }
        return state;
    }

    /**
     * Both checks run before any dialog is shown, so one combined message can replace two separate
     * ones. Returns true whenever a dialog was shown.
     */
    public static boolean showOutdatedInformationAlert(Context context) {
        boolean baseInfoOutdated = isBaseInformationOutdated(context);
        boolean customersOutdated = isCustomersInformationOutdated(context);

        if (baseInfoOutdated && customersOutdated) {
            DialogHelper.showSimpleDialog(context, R.string.warning,
                    R.string.base_and_customer_information_outdated, R.string.ok,
                    null);
            return true;
        } else if (baseInfoOutdated) {
            DialogHelper.showSimpleDialog(context, R.string.warning,
                    R.string.base_information_outdated, R.string.ok,
                    null);
            return true;
        } else if (customersOutdated) {
            DialogHelper.showSimpleDialog(context, R.string.warning,
                    R.string.customer_information_outdated, R.string.ok,
                    null);
            return true;
        }
        return false;
    }

    private static boolean isBaseInformationDailyForced() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.getSettingBoolean("ForceBaseInformationDaily");
        } catch (BusinessException e) {
            return false;
        }
    }

    private static boolean isCustomersInformationDailyForced() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.getSettingBoolean("ForceCustomersInformationDaily");
        } catch (BusinessException e) {
            return false;
        }
    }


    public static boolean isDeliveryAddressObligatory() {
        SettingsService service = ServiceLocator.getSettingsService();

        Boolean state;
        try {
            state = service.getSettingBoolean("IsDeliveryAddressObligatory");
        } catch (BusinessException e) {
            state = false;
        }

        return state;
    }


    public static boolean isLoginExpirationEnabled() {
        SettingsService service = ServiceLocator.getSettingsService();

        Boolean state;
        try {
            state = service.getSettingBoolean("LoginExpirationEnabled");
        } catch (BusinessException e) {
            state = false;
        }

        return state;
    }


    /**
     * Reads ReturnReasonIsMandatory for the current user. This key is different from the global
     * PelriVoReasonIsMandatory flag used by the validators, so the two settings can disagree.
     */
    public static boolean isReturnReasonMandatoryForSave() {
        SettingsService service = ServiceLocator.getSettingsService();
        try {
            return service.checkSettingValue("ReturnReasonIsMandatory", UserSession.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
            return false;
        }
    }
}
