/*
 * Turns each requested server operation into an ordered list of integer step codes and runs those
 * steps as a series of service starts on one shared Intent. Each public start method builds its
 * list, sometimes adding codes based on AppUtils, UserRoles or PelriVoSettings flags. Most of them
 * then pass the list, with a title, an icon and two flags, to startWithConfig, which wraps the
 * step count in a BundleNotification. dispatchSteps puts the notification and, for each start, the
 * service-type extra on the intent and calls startService. It can bracket the steps with a type 8
 * start before them and a type 9 start after, and it marks which start is the final one. A single
 * instance, created lazily under a lock, holds the application context used for every start.
 */
package app.dispatch;

import app.notification.BundleNotification;

import app.util.UserRoles;

import app.ui.helpers.AppUtils;

import app.ui.helpers.PelriVoSettings;

import app.sync.ReceiveActionType;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

@SuppressLint("UseSparseArrays")
public class ServiceDispatcher {


    /**
     * Process-wide map shared by all callers through this public static field. resetCache replaces
     * it with a new empty map rather than clearing it, so code still holding the old reference
     * keeps seeing the old entries.
     */
    public static Map<String, Boolean> booleanCache = new HashMap<>();
    /**
     * Created on the first getInstance call and then kept for the life of the process; access is
     * guarded by lock.
     */
    private static ServiceDispatcher instance = null;
    private static Object lock = new Object();
    /**
     * Always the application context of whatever Context reached the constructor, so the singleton
     * does not hold a reference to the calling component itself.
     */
    private Context appContext;

    private ServiceDispatcher(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument. The null check and the creation both run inside the synchronized block, so two
     * threads racing on the first call cannot build two instances.
     */
    public static ServiceDispatcher getInstance(Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new ServiceDispatcher(context);
        }
        return instance;
    }

    public static void resetCache() {
        booleanCache = new HashMap<>();
    }


    /**
     * Builds the code list for the full basic-information receive; the BasicInfo case of
     * startGroupReceiveInfo reuses it. Order matters because dispatchSteps starts the steps in
     * list order. Thirty codes are always present and the flag-dependent ones add up to seven
     * more, so the list holds 30 to 37 entries, and the notification's step count follows that
     * size.
     */
    @NonNull
    private List<Integer> basicInfoCodes() {
        List<Integer> codes = new ArrayList<>();
        codes.add(20);
        codes.add(43);
        codes.add(100);
        codes.add(15);
        codes.add(31);
        codes.add(64);
        codes.add(33);
        codes.add(6);
        codes.add(27);
        codes.add(1);
        // Code 104 is added only when w() is true and isTrackingDisabled() is false. Either condition
        // alone is not enough.
        if (AppUtils.w() && !AppUtils.isTrackingDisabled())
            codes.add(104);
        codes.add(98);
        codes.add(82);
        codes.add(38);
        codes.add(3);
        codes.add(5);
        codes.add(44);
        codes.add(13);
        codes.add(16);
        codes.add(17);
        codes.add(80);
        codes.add(37);
        codes.add(67);
        codes.add(65);
        codes.add(75);
        codes.add(2);
        codes.add(21);
        codes.add(81);
        // 83 sits between 81 and 101 only when AppUtils.t() is true. The same flag also adds steps
        // in startTourSend, startCustomerAccountInfoReceive and startCustomersAccountDataReceive.
        if (AppUtils.t())
            codes.add(83);
        codes.add(101);
        // The role and flag checks are evaluated on every call with nothing cached, so two calls
        // can return lists of different length.
        if (UserRoles.hasErpUsername()) {
            codes.add(96);
        }
        if (UserRoles.isAlternativeVisitor2()) {
            codes.add(105);
        }
        // Adds three codes in the order 118, 119, 117, not in numeric order.
        if (AppUtils.u()) {
            codes.add(118);
            codes.add(119);
            codes.add(117);
        }
        // 120 and 125 are always the last two steps; 125 is also the single step of
        // startForcedProductPlanReceive.
        codes.add(120);
        codes.add(125);
        return codes;
    }

    /**
     * The same seven codes, in the same order, form the ProductImages case of
     * startGroupReceiveInfo. The two lists are separate, so editing one leaves the other
     * unchanged.
     */
    public void startProductAttachmentsQuery(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(31);
        list.add(6);
        list.add(15);
        list.add(1);
        list.add(98);
        list.add(82);
        list.add(79);
        startWithConfig(intent, list, 2131888452, 2131231273,
                true, true);
    }

    /**
     * Same codes and order as the ProductInventories case of startGroupReceiveInfo.
     */
    public void startProductsInventoryReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(31);
        list.add(33);
        list.add(6);
        list.add(1);
        list.add(82);
        list.add(27);
        list.add(34);
        startWithConfig(intent, list, 2131888455, 2131231274, true, true);
    }

    /**
     * Matches the Customers case in startGroupReceiveInfo. startCustomerAttachmentsQuery uses this
     * list plus 78, like the CustomerImages case.
     */
    public void startCustomersReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(64);
        list.add(2);
        list.add(21);
        startWithConfig(intent, list, 2131888390, 2131231270, true,
                true);
    }

    public void startCustomerAttachmentsQuery(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(64);
        list.add(2);
        list.add(21);
        list.add(78);
        startWithConfig(intent, list, 2131888383, 2131231268, true, true);
    }

    /**
     * Title -1 is passed straight to BundleNotification. enableDebtAndLocation is false here,
     * while startTourReceive, which begins with the same 20 and 7, passes true.
     */
    public void startEmployeeAuthentication(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(20);
        list.add(7);
        startWithConfig(intent, list, -1, 2131689472, true, false);
    }

    public void startTourReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(20);
        list.add(7);
        list.add(64);
        list.add(107);
        list.add(2);
        list.add(21);
        list.add(4);
        startWithConfig(intent, list, 2131888468, 2131689472, true, true);
    }

    /**
     * startForFirst is false, so no type 8 or 9 start happens and IS_FINAL_STEP is put on the
     * start for 7, the last step.
     */
    public void startEmployeesReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(24);
        list.add(7);
        startWithConfig(intent, list, 2131888428, 2131689472, false, true);
    }

    /**
     * Single-step calculation. With startForFirst true, dispatchSteps makes three starts in all:
     * type 8, then 51, then type 9 carrying IS_FINAL_STEP.
     */
    public void startColdDefinitiveInvoiceCalculation(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(51);
        startWithConfig(intent, list, 2131886251, 2131689472, true, false);
    }

    public void startColdNonDefinitiveInvoiceCalculation(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(41);
        startWithConfig(intent, list, 2131886251, 2131689472, true, false);
    }

    public void startPricedReturnPermitRequestSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(56);
        startWithConfig(intent, list, 2131888819, 2131689472, true, false);
    }

    public void startPricedReturnInvoiceSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(47);
        startWithConfig(intent, list, 2131888819, 2131689472, true, false);
    }

    public void startPricedColdNonDefinitiveInvoiceSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(42);
        startWithConfig(intent, list, 2131888819, 2131689472, true, false);
    }

    public void startHotSalesInvoiceCalculation(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(22);
        startWithConfig(intent, list, 2131886251, 2131689472, true, false);
    }

    public void startReturnInvoiceCalculation(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(46);
        startWithConfig(intent, list, 2131886251, 2131689472, true, false);
    }

    public void startColdNonDefinitiveInvoiceDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(45);
        startWithConfig(intent, list, 2131886695, 2131689472, true, false);
    }

    public void startReturnPermitRequestDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(57);
        startWithConfig(intent, list, 2131886695, 2131689472, true, false);
    }

    public void startOrderCalculation(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(14);
        startWithConfig(intent, list, 2131886251, 2131689472, true, false);
    }

    public void startReportReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(66);
        startWithConfig(intent, list, 2131888652, 2131689472, true, false);
    }

    public void startSingleProductInventoryReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(12);
        startWithConfig(intent, list, 2131888410, 2131689472, true, true);
    }

    public void startProductQuotasReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(109);
        startWithConfig(intent, list, 2131888411, 2131689472, true, true);
    }

    /**
     * With AppUtils.t() true the steps are 10, 89, 70, 11 and the notification counts 4; otherwise
     * they are 10, 70, 11 and it counts 3.
     */
    public void startTourSend(Intent intent){
        List<Integer> list = new ArrayList<>();
        list.add(10);
        if(AppUtils.t())
            list.add(89);
        list.add(70);
        list.add(11);
        startWithConfig(intent,list, 2131888864, 2131231306, true, true);
    }

    /**
     * Same single step as startSingleOrderSend; only the title passed to the notification differs.
     */
    public void startMultipleOrdersSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(10);
        startWithConfig(intent, list, 2131888834, 2131231304, true, true);
    }

    public void startSingleOrderSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(10);
        startWithConfig(intent, list, 2131888828, 2131231304, true, true);
    }

    public void startContainerDeliveryDocSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(89);
        startWithConfig(intent, list, 2131888815, 2131689472, true, false);
    }

    public void startReportsReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(65);
        startWithConfig(intent, list, 2131888465, 2131231277, true, true);
    }

    /**
     * Builds 35 and 36, then optionally 122 and 88 in that order, so the step count runs from 2 to
     * 4.
     */
    public void startCustomerAccountInfoReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(35);
        list.add(36);
        if (PelriVoSettings.isCustomerProductAssociationAllowed())
            list.add(122);
        if (AppUtils.t())
            list.add(88);
        startWithConfig(intent, list, 2131888367, 2131231267, true, true);
    }

    /**
     * Uses the same title and icon as startCustomerAccountInfoReceive, puts 50 before 49, and adds
     * 91 only when AppUtils.t() is true.
     */
    public void startCustomersAccountDataReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(50);
        list.add(49);
        if (AppUtils.t())
            list.add(91);
        startWithConfig(intent, list, 2131888367, 2131231267, true, true);
    }

    public void startCustomerExtraInfoReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(38);
        list.add(37);
        list.add(39);
        list.add(72);
        startWithConfig(intent, list, 2131888381, 2131231269, true, true);
    }

    public void startLatestApkReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(29);
        list.add(30);
        startWithConfig(intent, list, 2131887090, 2131689472, true, false);
    }

    public void startHotSalesInvoiceDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(26);
        startWithConfig(intent, list,
                2131886695, 2131689472, true, false);
    }

    public void startLocationTrackingSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(54);
        startWithConfig(intent, list, 2131888869, 2131689472, true, false);
    }

    public void startCustomersAddressesLocationsSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(32);
        startWithConfig(intent, list, 2131888869, 2131231303, true, true);
    }

    public void startUnexecutedReasonDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(59);
        startWithConfig(intent, list,
                2131886735, 2131689472, true, false);
    }

    public void startColdDefinitiveInvoiceDeliveryCancel(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(53);
        startWithConfig(intent, list, 2131888819, 2131689472, true, false);
    }

    /**
     * Title and icon are both 0 here and go unchanged to BundleNotification; startClearDataLogSend
     * does the same.
     */
    public void startRecommendationsReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(108);
        startWithConfig(intent, list, 0,
                0, true, false);
    }

    public void startPolicyInterpretationReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(116);
        startWithConfig(intent, list, 2131888409, 2131689472,
                true, true);
    }

    public void startForcedProductPlanReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(125);
        startWithConfig(intent, list, 2131888401, 2131689472, true, true);
    }

    public void startUnexecutedReasonSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(58);
        startWithConfig(intent, list, 2131888867, 2131689472, true, false);
    }

    public void startReceiptSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(60);
        startWithConfig(intent, list, 2131888842, 2131689472, true, false);
    }

    /**
     * Builds no new BundleNotification. It reads the one the caller already put under the callback
     * key and hands it to dispatchSteps, which writes it back under the same key. The step count
     * is therefore not taken from this one-element list.
     */
    public void startProductImagesReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(28);
        dispatchSteps(intent, list, true, (BundleNotification) intent
                .getSerializableExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK"));
    }

    /**
     * Same reuse of the caller's notification as startProductImagesReceive, with step 71.
     */
    public void startCustomerImagesReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(71);
        dispatchSteps(intent, list, true, (BundleNotification) intent
                .getSerializableExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK"));
    }

    public void startPricedOrderSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(19);
        startWithConfig(intent, list, 2131888828, 2131689472, true, false);
    }

    public void startReturnPermitRequestCalculation(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(55);
        startWithConfig(intent, list, 2131886251, 2131689472, true, false);
    }


    public void startSettlementRespiteRequestDelete(Intent intent) {
        // The list comes from SingleStepList.of(124) rather than a new ArrayList. startWithConfig
        // and dispatchSteps only call size() and get() on it, so a list that cannot be modified
        // works.
        List<Integer> list = SingleStepList.of(124);
        startWithConfig(intent, list, 2131886723, 2131689472, true, false);
    }

    public void startSettlementRespiteRequestSend(Intent intent) {
        startWithConfig(intent, StepLists.of(123), 2131888850, 2131689472, true, false);
    }

    public void startInvoiceToBankPartnerCompanySend(Intent intent) {
        // Collections.singletonList returns an immutable list, which is enough because the steps
        // are only read.
        startWithConfig(intent, Collections.singletonList(121),
                2131888822, 2131689472, true, false);
    }

    public void startModifiedInvoiceCalculation(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(112);
        startWithConfig(intent, list, 2131887087, 2131689472, true, false);
    }

    public void startModifiedInvoiceReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(111);
        startWithConfig(intent, list, 2131887087, 2131689472, true, false);
    }

    public void startMissPoliciesReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(114);
        startWithConfig(intent, list, 2131887087, 2131689472, true, false);
    }

    public void startReturnInvoiceCancel(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(110);
        startWithConfig(intent, list, 2131886278, 2131689472, true, false);
    }

    public void startColdNonDefinitiveInvoiceCancel(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(87);
        startWithConfig(intent, list, 2131886278, 2131689472, true, false);
    }

    public void startHotSaleInvoiceCancel(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(86);
        startWithConfig(intent, list, 2131886278, 2131689472, true, false);
    }

    public void startModifiedInvoicePlacement(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(113);
        startWithConfig(intent, list, 2131887087, 2131689472, true, false);
    }

    public void startReturnInvoiceByReturnPermitReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(115);
        startWithConfig(intent, list, 2131887087, 2131689472, true, false);
    }

    public void startTourStatusCheck(Intent intent) {
        startWithConfig(intent, Collections.singletonList(127),
                2131886336, 2131689472, true, false);
    }

    public void startUserNewMessagesReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(92);
        startWithConfig(intent, list, 2131887093, 2131689472, true, false);
    }

    public void startUserMessageReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(93);
        startWithConfig(intent, list, 2131887093,
                2131231272, true, false);
    }

    public void startUserOldSeenMessagesReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(95);
        startWithConfig(intent, list, 2131887093, 2131689472, true, false);
    }

    public void startMessageAsSeenSet(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(94);
        startWithConfig(intent, list, 2131888902, 2131689472, true, false);
    }

    public void startReceiptDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(61);
        startWithConfig(intent, list, 2131886709, 2131689472, true, false);
    }

    public void startVehicleRepositoryDeliverySend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(62);
        startWithConfig(intent, list, 2131888874, 2131231308, true, true);
    }

    public void startVehicleRepositoryDeliveryCancel(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(63);
        startWithConfig(intent, list, 2131886293, 2131231102, true, true);

    }

    public void startClearDataLogSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(106);
        startWithConfig(intent, list, 0,
                0, true, false);
    }

    /**
     * Both startForFirst and enableDebtAndLocation are false, so step 102 is started once,
     * carrying IS_FINAL_STEP, with no type 8 or 9 start around it.
     */
    public void startPasswordChange(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(102);
        startWithConfig(intent, list, 2131886328, 2131689472, false, false);
    }

    /**
     * Same shape as startPasswordChange: one unbracketed start for 103 that carries IS_FINAL_STEP.
     */
    public void startServerCurrentTimeReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(103);
        startWithConfig(intent, list, 2131886200, 2131689472, false, false);
    }

    public void startCustomerSurveyInstanceSubmit(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(69);
        startWithConfig(intent, list, 2131888806, 2131231305,
                true, true);
    }

    public void startCustomerSurveyInstancesSubmit(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(70);
        startWithConfig(intent, list, 2131888808, 2131231305,
                true, true);
    }

    public void startPricedColdDefinitiveInvoiceSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(52);
        // Title -1, as in startEmployeeAuthentication and startPaymentSend.
        startWithConfig(intent, list, -1,
                2131689472, true, false);
    }

    public void startPaymentSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(73);
        startWithConfig(intent, list, -1,
                2131689472, true, false);
    }

    public void startReturnInvoiceDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(48);
        startWithConfig(intent, list, 2131886695,
                2131689472, true, false);
    }

    public void startPricedHotSalesInvoiceSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(23);
        startWithConfig(intent, list, 2131888819, 2131689472, true, false);
    }

    public void startPaymentDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(74);
        startWithConfig(intent, list, 2131886705, 2131689472, true, false);
    }

    public void startAdministrationTokenReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(97);
        startWithConfig(intent, list, 2131888393, 2131689472, true, false);
    }

    public void startDistributionAssignmentReceive(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(76);
        startWithConfig(intent, list, 2131888425, 2131689472, true, false);
    }

    public void startOrderCancel(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(126);
        startWithConfig(intent, list, 2131886286, 2131689472, true, false);
    }

    public void startDistributionAssignmentConfirmationCancel(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(77);
        startWithConfig(intent, list, 2131888796, 2131689472, true, false);
    }

    public void startCustomerSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(40);
        startWithConfig(intent, list, 2131888803, 2131689472, true, false);
    }

    public void startContainerDeliveryDocumentDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(84);
        startWithConfig(intent, list, 2131886669, 2131689472, true, false);
    }

    public void startContainerReturnDocumentDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(85);
        startWithConfig(intent, list, 2131886672, 2131689472, true, false);
    }

    public void startCustomerSurveyInstanceDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(68);
        startWithConfig(intent, list, 2131886682, 2131689472, true, false);
    }

    public void startContainerReturnDocSend(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(90);
        startWithConfig(intent, list, 2131888846, 2131689472, true, false);
    }

    public void startDistributionAssignmentDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(99);
        startWithConfig(intent, list, 2131886686, 2131689472, true, false);
    }


    public void startBasicInfo(Intent intent) {
        // Builds the list afresh on every call, so the flag checks in basicInfoCodes reflect the
        // state at this moment.
        startWithConfig(intent, basicInfoCodes(), 2131888372,
                2131231264, true, true);
    }

    public void startGroupReceiveInfo(Intent intent) {
        List<Integer> codes = new ArrayList<>();
        // The cast to List<ReceiveActionType> is unchecked.
        List<ReceiveActionType> items =
                (List<ReceiveActionType>) intent.getSerializableExtra("GROUP_RECEIVE_INFO_ITEMS");


        // With no items extra the method returns at once, and no service is started.
        if (items == null) {
            return;
        }

        // Sorts the list in place by the enum's declaration order, so the resulting step order
        // does not depend on the order in which the items were chosen.
        Collections.sort(items);
        // Each item appends its own fixed codes, and overlapping items repeat codes. For example,
        // Customers and CustomerImages give 64, 2, 21, 64, 2, 21, 78.
        for (ReceiveActionType item : items) {
            switch (item) {
                case Customers:
                    codes.add(64);
                    codes.add(2);
                    codes.add(21);
                    break;
                case CustomerImages:
                    codes.add(64);
                    codes.add(2);
                    codes.add(21);
                    codes.add(78);
                    break;
                case ProductImages:
                    codes.add(31);
                    codes.add(6);
                    codes.add(15);
                    codes.add(1);
                    codes.add(98);
                    codes.add(82);
                    codes.add(79);
                    break;
                case ProductInventories:
                    codes.add(31);
                    codes.add(33);
                    codes.add(6);
                    codes.add(1);
                    codes.add(82);
                    codes.add(27);
                    codes.add(34);
                    break;
                case ProductQuotas:
                    codes.add(109);
                    break;
                case BasicInfo:
                    codes.addAll(basicInfoCodes());
                    break;
                case PolicyInterpretations:
                    codes.add(116);
                    break;
                // Other item types add nothing. If every item falls here the list is empty, and
                // because startForFirst is true, dispatchSteps still makes the type 8 and 9 starts
                // around zero steps unless the call comes through COA.
                default:
                    break;
            }
        }
        // CollectionsKt.distinct keeps the first occurrence of each code, in order, so the example
        // above becomes 64, 2, 21, 78. A code shared by several items therefore runs once, and the
        // notification counts the steps left after duplicates are removed.
        startWithConfig(intent, CollectionsKt.distinct(codes), 2131887112,
                2131689472, true, true);
    }

    public void startOrderDelete(Intent intent) {
        List<Integer> list = new ArrayList<>();
        list.add(25);
        startWithConfig(intent, list, 2131886699, 2131689472, true, false);
    }

    public void startWithConfig(Intent intent, List<Integer> steps, int title,
                                int iconId, boolean startForFirst, boolean enableDebtAndLocation) {
        // Wraps the steps in a new BundleNotification whose count is steps.size(), so the list
        // must be final before this call. title, iconId and enableDebtAndLocation pass through
        // unchanged.
        BundleNotification notif = new BundleNotification(title, iconId, steps.size(),
                enableDebtAndLocation);
        dispatchSteps(intent, steps, startForFirst, notif);

    }

    /**
     * The same Intent object is changed and passed to startService for every start, so each start
     * carries whatever extras were set just before it. Once IS_FINAL_STEP is set, this method
     * never clears it.
     */
    public void dispatchSteps(Intent intent,
                              List<Integer> steps, boolean startForFirst,
                              BundleNotification notif) {

        // CALL_THROUGH_COA defaults to false when absent. When true, it suppresses the type 8 and
        // 9 starts even if startForFirst is true, and it moves IS_FINAL_STEP onto the last step.
        boolean inCOA = intent.getBooleanExtra("CALL_THROUGH_COA", false);
        // The notification rides on the intent under the callback key for every start, including
        // the type 8 and 9 ones.
        intent.putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK", notif);

        // Example: steps 10, 70, 11 with startForFirst true and no COA give five starts, with
        // service types 8, 10, 70, 11, 9. Only the type 9 start has IS_FINAL_STEP.
        if (startForFirst && !inCOA) {
            intent.putExtra("com.sg.norsalor.cl.http.SERVICE_TYPE_EXTRA", 8);
            appContext.startService(intent);
        }

        int count = steps.size();
        // An empty list starts nothing in this loop; without the bracketing starts, that means no
        // service start at all.
        for (int i = 0; i < count; i++) {
            // Without the bracketing starts, the last real step carries IS_FINAL_STEP. For
            // example, steps 24 and 7 with startForFirst false mark the start for 7.
            if ((!startForFirst || inCOA) && (i == count - 1))
                intent.putExtra("IS_FINAL_STEP", true);
            intent.putExtra("com.sg.norsalor.cl.http.SERVICE_TYPE_EXTRA", steps.get(i));
            appContext.startService(intent);
        }
        if (startForFirst && !inCOA) {
            // Set only after the loop, so none of the step starts carries IS_FINAL_STEP in this
            // case.
            intent.putExtra("IS_FINAL_STEP", true);
            intent.putExtra("com.sg.norsalor.cl.http.SERVICE_TYPE_EXTRA",
                    9);
            appContext.startService(intent);
        }
    }
}
