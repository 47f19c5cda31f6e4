/*
 * Decides whether the current user may register an order, and which warning explains the limit. It
 * uses the current tour from DocumentService2 and two per-user settings, RegisterOrderWithoutTour
 * and MaxUnPlannedOrderCount. getRegistrationMode and canAddProduct both store the
 * MaxUnPlannedOrderCount value in a field. showRegistrationMessage reads that field right after
 * calling getRegistrationMode. Each check looks up the session user and the tour again.
 */
package app.order4;

import app.model2.Customer2;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.SettingsService;
import app.service.UserService;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import android.content.Context;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public class OrderRegistrationChecker {
    private static UserService limitService = ServiceLocator.getUserService();

    /**
     * مقدار مجاز تعداد سفارش ثبت نشده
     */
    private Long maxUnplannedCount;

    private DocumentService2 drataNoService;
    private SettingsService settingsService;

    public OrderRegistrationChecker() {
        settingsService = ServiceLocator.getSettingsService();
        drataNoService = ServiceLocator.getDocumentService2();
    }

    /**
     * محاسبه ظرفیت تور
     */
    private Long getTourLimit() {
        Long tourId = drataNoService.getCurrentTourId();
        return drataNoService.calculateTourLimit(tourId);
    }

    /**
     * بازگشت روش سفارش گیری که شامل انواع زیر است :
     * RegisterOrderOnlyForTourCustomers
     * RegisterOrderWithoutTour
     * MaxUnPlannedOrderCount
     */
    public String getRegistrationMode() throws BusinessException {
        // With no current tour and RegisterOrderWithoutTour off, the mode is
        // RegisterOrderWithoutTour. Otherwise a count of 0 gives
        // RegisterOrderOnlyForTourCustomers, and any other count, negative included, gives
        // MaxUnPlannedOrderCount.
        Long userId = SessionManager.getInstance().getCurrentUser().getId();
        Long tourId = drataNoService.getCurrentTourId();

        Boolean isWithoutTourAllowed = settingsService.checkSettingValue("RegisterOrderWithoutTour", userId);

        //آیا سفارش بدون تور مجاز هست یا خیر
        if (tourId == null && !isWithoutTourAllowed) {
            return "RegisterOrderWithoutTour";
        }
        maxUnplannedCount = settingsService.findSettingId("MaxUnPlannedOrderCount", userId);
        if (maxUnplannedCount == 0L) {
            return "RegisterOrderOnlyForTourCustomers";
        } else {
            return "MaxUnPlannedOrderCount";
        }
    }

    /**
     * آیا سفارش بدون تور مجاز هست یا خیر
     *
     * @return True ثبت سفارش بدون تور
     * false ثبت سفارش بدون تور فقط برای مشتریان تور
     */
    public boolean isWithoutTourAllowed() throws BusinessException {
        // Same test as the first branch of getRegistrationMode: false only when there is no tour
        // and the setting forbids ordering without one, so with a tour the result is always true.
        Long userId = SessionManager.getInstance().getCurrentUser().getId();
        Long tourId = drataNoService.getCurrentTourId();

        Boolean isWithoutTourAllowed = settingsService.checkSettingValue("RegisterOrderWithoutTour", userId);

        //آیا سفارش بدون تور مجاز هست یا خیر
        if (tourId == null && !isWithoutTourAllowed) {
            return false;
        }
        return true;
    }

    /**
     * @param place مشتری جاری
     */
    public boolean canAddProduct(Customer2 place, boolean isTourCustomer) throws BusinessException {
        Long userId = SessionManager.getInstance().getCurrentUser().getId();
        Long tourId = drataNoService.getCurrentTourId();

        Boolean isWithoutTourAllowed = settingsService.checkSettingValue("RegisterOrderWithoutTour", userId);

        // Without a tour, or for a customer outside it, the RegisterOrderWithoutTour setting alone
        // decides.
        if (tourId == null || !isTourCustomer) {
            return isWithoutTourAllowed;
        } else {
            maxUnplannedCount = settingsService.findSettingId("MaxUnPlannedOrderCount", userId);
            // A negative count allows adding with no further checks.
            if (maxUnplannedCount < 0) {
                return true;
            }
            // Past this point, adding is possible only while the tour state code is "0"; any other
            // state gives false.
            if (drataNoService.getTourState().getCode().equals("0")) {
                // With no customer there is nothing to match against the tour orders, so adding is
                // allowed.
                if (place == null) {
                    return true;
                }

                List<ServiceOrder> tourOrders = drataNoService.listServiceOrders(tourId, false, false);

                if (tourOrders == null) {
                    return false;
                }

                // A customer with an order in this tour passes if it also has products in the tour
                // and is not excluded; the first such order ends the search.
                for (ServiceOrder serviceOrder : tourOrders) {
                    if ((serviceOrder.getPlace().getId().longValue() == place.getId().longValue()) && (drataNoService.hasProductInTour(place.getId(), tourId))
                            && !drataNoService.isProductExcluded(place.getId(), tourId)) {
                        return true;
                    }
                }
                // Otherwise the count must be non-zero and above the tour limit; for example,
                // count 5 with limit 3 gives true, and with limit 5 gives false.
                return maxUnplannedCount == 0 ? false : maxUnplannedCount > getTourLimit();
            } else {
                return false;
            }
        }
    }

    /**
     * نمایش پیام بر اساس روش سفارشگیری
     */
    public void showRegistrationMessage(Context context) {
        try {
            String registrationMode = getRegistrationMode();
            if (registrationMode.equals("RegisterOrderOnlyForTourCustomers")) {
                UiHelper.showErrorDialog(context, R.string.warning_title, R.string.register_order_limit_message);
            } else if (registrationMode.equals("RegisterOrderWithoutTour")) {
                UiHelper.showErrorDialog(context, R.string.warning_title, R.string.register_order_without_tour_limit_message);
            } else if (registrationMode.equals("MaxUnPlannedOrderCount")) {
                // In this branch getRegistrationMode has just set the field, so the message shows
                // that count.
                String message = String.format(context.getString(R.string.register_order_max_limit_message), maxUnplannedCount + "");
                UiHelper.showSimpleMessageDialog(context, R.string.warning_title, message);
            }
        } catch (BusinessException e) {
            // Any BusinessException from getRegistrationMode shows one generic warning instead of
            // a mode message.
            UiHelper.showErrorDialog(context, R.string.warning_title, R.string.warning_exctracting_data_and_see_setting);
        }
    }
}
