/*
 * Guards and drives the delivery of a tour document together with its vehicle repository lines.
 * ensureCanDeliver throws a BusinessException on the first failed rule. startDelivery either
 * offers the repository screen or passes to dispatchDelivery. dispatchDelivery pairs a permission
 * level, taken from a setting and ReadinessChecks, with a repository status, taken from the tour's
 * order lines. Depending on that pair it sends the lines with sequence 1 or 2, shows a dialog, or
 * advances the tour status when there are no lines. The tour's order lines are loaded once and
 * cached for later sends.
 */
package app.ui.repository;

import app.model2.Party;
import app.model2.ServiceOrder;

import app.util.SessionManager;

import app.ui.helpers.UiHelper;
import app.ui.helpers.AppUtils;

import app.state.ReadinessChecks;

import app.sales.ServiceLocator;
import app.sales.order.OrderLine;

import app.service.DocumentService2;
import app.service.MeasurementUnitService;
import app.service.InventoryService2;
import app.service.ReceiptRepository;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.tour.TourFragment;
import com.sg.norsalor.ui.vehiclerepository.VehicleRepositoryDeliveryActivity;

import java.util.List;

public class RepositoryDeliveryFlow {

    private Activity activity;
    private Party document;
    private DocumentService2 session = ServiceLocator.getDocumentService();
    private ReceiptRepository distributionService = ServiceLocator.getReceiptRepository();
    private MeasurementUnitService repoService = ServiceLocator.getMeasurementUnitService();
    private InventoryService2 stockService = ServiceLocator.getInventoryService2();
    /**
     * Filled lazily by loadRepositories for the current tour and reused by later sends; stays null
     * until first needed.
     */
    private List<OrderLine> cachedRepositories;

    public RepositoryDeliveryFlow(Activity activity, Party document) {
        this.activity = activity;
        this.document = document;
    }

    /**
     * One-button warning; its continue button sends the cached lines with sequence 1 through
     * onDeliverHealthy, whichever status led here.
     */
    private void showRepositoryPrompt() {
        UiHelper.showDialog(activity, R.string.warning_dialog_title,
                R.string.warn_repo_not_zero, R.string.continue_work,
                this::onDeliverHealthy);
    }

    /**
     * Throws on the first failing rule, in this order: a line whose place has no parent and has
     * customer type sort key 2, 3 or 4; a course that differs from the user's sales office; status
     * code 2; multiple assignments; an open agreement.
     */
    private void validateDeliveryLines(List<ServiceOrder> list) throws BusinessException {

        for (ServiceOrder value : list) {
            // The sort key is read before the parent check, so every place needs a customer type
            // even when it has a parent.
            String type = value.getPlace().getCustomerType().getSortKey();

            if (value.getPlace().getParent() == null) {
                if (type.equals("2") || type.equals("3") || type.equals("4"))
                    throw new BusinessException(R.string.exception_profitcenter_null);
            }
        }

        // Comparing the longValue of both ids compares the numbers rather than Long object
        // identity, so equal ids outside the small cached range still match.
        if (document.getCourse().getId().longValue() != SessionManager.getInstance().getCurrentUserSalesOffice().getId().longValue())
            throw new BusinessException(R.string.deliver_other_salesoffice_exception);

        if (document.getStatus().getCode().equalsIgnoreCase("2"))
            throw new BusinessException(R.string.send_sent_receipt_exception);

        if (distributionService.hasMultipleAssignments(document.getId()))
            throw new BusinessException(R.string.closed_distribution_exception);
        if (stockService.hasOpenAgreement(document.getId()))
            throw new BusinessException(R.string.active_bill_is_assigned);
    }

    /**
     * Allows cancelling only for a document in the user's sales office whose status code is
     * neither 0 nor 2; any other code passes.
     */
    private void validateCancelRequest() throws BusinessException {

        if (document.getCourse().getId().longValue() != SessionManager.getInstance().getCurrentUserSalesOffice().getId().longValue())
            throw new BusinessException(R.string.cancel_sending_another_salesoffice_exception);

        if (document.getStatus().getCode().equalsIgnoreCase("0"))
            throw new BusinessException(R.string.cancel_sending_invoice_with_status_prepare_exception);

        if (document.getStatus().getCode().equalsIgnoreCase("2"))
            throw new BusinessException(R.string.cancel_sending_invoice_with_status_sent_exception);
    }

    /**
     * The first call queries the order lines for the current tour id; while that result is
     * non-null, later calls return the same list, so lines loaded before a dialog are the ones
     * sent from it.
     */
    private List<OrderLine> loadRepositories() {
        if (cachedRepositories == null)
            cachedRepositories = ServiceLocator.getMeasurementUnitService().findOrderLines(session.getCurrentTourId());
        return cachedRepositories;
    }

    /**
     * Needs the KeepVehicleRepository setting to be true; a null value, or a BusinessException
     * while reading it, counts as false. Then both readiness checks give full permission, one
     * check gives the matching single permission, and none gives NO_PERMISSION.
     */
    private RepoPermission resolvePermission() {
        boolean enabled = false;
        try {
            enabled = Boolean.TRUE.equals(ServiceLocator.getSettingService().getSettingBoolean("KeepVehicleRepository"));
        } catch (BusinessException ignored) {
        }

        if (!enabled) {
            return RepoPermission.NO_PERMISSION;
        }

        if (ReadinessChecks.canDeliverRepository() && ReadinessChecks.canDeliverUnhealthyRepository()) {
            return RepoPermission.HAS_FULL_PERMISSION;
        } else if (ReadinessChecks.canDeliverRepository()) {
            return RepoPermission.CAN_DELIVER_REPO;
        } else if (ReadinessChecks.canDeliverUnhealthyRepository()) {
            return RepoPermission.CAN_DELIVER_UNHEALTHY_REPO;
        } else {
            return RepoPermission.NO_PERMISSION;
        }
    }

    /**
     * A positive final value marks healthy stock and a positive net return value marks unhealthy
     * stock. Example: one line with final value 5 and net return 0 plus one line with 0 and 3
     * gives HAS_BOTH_REPO; lines that are all 0 give UNKNOWN_REPO_STATUS; an empty list gives
     * NO_ENTITY.
     */
    private RepoStatus resolveRepoStatus() {
        List<OrderLine> list = repoService.listOrderLinesByPrice(session.getCurrentTourId(), false);

        if (list.isEmpty()) {
            return RepoStatus.NO_ENTITY;
        } else {
            boolean hasHealthy = false, hasUnhealthy = false;
            for (OrderLine value : list) {
                if (value.getFinalValue() > 0)
                    hasHealthy = true;
                if (value.getNetReturnValue() > 0)
                    hasUnhealthy = true;
            }

            if (hasHealthy && hasUnhealthy) {
                return RepoStatus.HAS_BOTH_REPO;
            } else if (hasHealthy) {
                return RepoStatus.HAS_HEALTHY_REPO;
            } else if (hasUnhealthy) {
                return RepoStatus.HAS_UN_HEALTHY_REPO;
            } else {
                return RepoStatus.UNKNOWN_REPO_STATUS;
            }

        }
    }

    /**
     * True only when feature one is enabled, the user may deliver repositories and the cached
     * lines are non-empty; it also fills the cache as a side effect.
     */
    private boolean hasRepositories() {
        if (AppUtils.isFeatureOneEnabled() && ReadinessChecks.canDeliverRepository()) {
            cachedRepositories = loadRepositories();
            return cachedRepositories != null && cachedRepositories.size() > 0;
        }
        return false;
    }

    /**
     * The dialog callbacks keep the DialogInterface-and-int signature so they can be passed to
     * UiHelper as method references.
     */
    private void onDeliverHealthy(DialogInterface dialogInterface, int i) {
        repoService.sendOrderLines(activity, loadRepositories(), 1, document.getId());
    }

    private void onOpenRepositoryHealthy(TourFragment fragment,
                                         DialogInterface dialogInterface, int i) {
        openRepositoryActivity(fragment);
    }

    private void onDeliverUnhealthy(DialogInterface dialogInterface, int i) {
        repoService.sendOrderLines(activity, loadRepositories(), 2, document.getId());
    }

    private void onOpenRepositoryUnhealthy(TourFragment fragment,
                                           DialogInterface dialogInterface, int i) {
        openRepositoryActivity(fragment);
    }

    /**
     * Does nothing, so the cancel button only closes the dialog.
     */
    private static void onDismissPrompt(DialogInterface dialogInterface, int i) {
    }

    /**
     * Started from the fragment with request code 1, so the result is returned to the fragment
     * rather than to the activity.
     */
    private void openRepositoryActivity(TourFragment fragment) {
        Intent intent = new Intent(activity, VehicleRepositoryDeliveryActivity.class);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Acts on the pair of permission and status. When lines exist, NO_PERMISSION shows the warning
     * prompt and a single permission sends with its own sequence, 1 for repository and 2 for
     * unhealthy. Full permission shows the choice dialog except when only unhealthy lines exist.
     * An unknown status always shows the prompt, and no lines advance the tour status.
     */
    private void dispatchDelivery(TourFragment fragment) {
        RepoPermission permission = resolvePermission();
        RepoStatus status = resolveRepoStatus();

        switch (status) {
            case UNKNOWN_REPO_STATUS:
                showRepositoryPrompt();
                break;
            case HAS_BOTH_REPO:
                switch (permission) {
                    case NO_PERMISSION:
                        showRepositoryPrompt();
                        break;
                    case CAN_DELIVER_REPO:
                        repoService.sendOrderLines(activity, loadRepositories(), 1, document.getId());
                        break;
                    case CAN_DELIVER_UNHEALTHY_REPO:
                        repoService.sendOrderLines(activity, loadRepositories(), 2, document.getId());
                        break;
                    case HAS_FULL_PERMISSION:
                        showFullPermissionChoice(fragment);
                        break;
                    default:
                        // Reached only by a RepoPermission constant without a case, which makes
                        // delivery throw.
                        throw new UnsupportedOperationException();
                }
                break;
            case NO_ENTITY:
                // No order lines at all means nothing to send, so the tour status moves on
                // directly and the fragment redraws it.
                updateStatus();
                fragment.applyNewStatus();
                break;
            case HAS_HEALTHY_REPO:
                switch (permission) {
                    case NO_PERMISSION:
                        showRepositoryPrompt();
                        break;
                    case CAN_DELIVER_REPO:
                        repoService.sendOrderLines(activity, loadRepositories(), 1, document.getId());
                        break;
                    case CAN_DELIVER_UNHEALTHY_REPO:
                        repoService.sendOrderLines(activity, loadRepositories(), 2, document.getId());
                        break;
                    case HAS_FULL_PERMISSION:
                        showFullPermissionChoice(fragment);
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                break;
            case HAS_UN_HEALTHY_REPO:
                switch (permission) {
                    case NO_PERMISSION:
                        showRepositoryPrompt();
                        break;
                    case CAN_DELIVER_REPO:
                        repoService.sendOrderLines(activity, loadRepositories(), 1, document.getId());
                        break;
                    case CAN_DELIVER_UNHEALTHY_REPO:
                        repoService.sendOrderLines(activity, loadRepositories(), 2, document.getId());
                        break;
                    // With full permission and only unhealthy repositories, this sends with
                    // sequence 2 rather than offering the choice dialog.
                    case HAS_FULL_PERMISSION:
                        repoService.sendOrderLines(activity, loadRepositories(), 2, document.getId());
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Offers either opening the repository screen for a result or sending the lines with sequence
     * 2.
     */
    private void showFullPermissionChoice(TourFragment fragment) {
        UiHelper.showOptionalDialog(
                activity, R.string.warning_dialog_title,
                R.string.making_choice_about_repository,
                R.string.open_repository,
                (dialogInterface, i) -> onOpenRepositoryHealthy(fragment, dialogInterface, i),
                R.string.send_unhealthy_repository,
                this::onDeliverUnhealthy);
    }

    /**
     * Continue opens the repository screen; cancel only closes the dialog.
     */
    private void showPermissionChoice(TourFragment fragment) {
        UiHelper.showOptionalDialog(
                activity, R.string.warning_dialog_title,
                R.string.making_choice_about_repository,
                R.string.continue_work,
                (dialogInterface, i) -> onOpenRepositoryUnhealthy(fragment, dialogInterface, i),
                R.string.cancel,
                RepositoryDeliveryFlow::onDismissPrompt);
    }

    /**
     * A pending client distribution is checked before a pending account distribution, and each
     * builds its message from the place name of the pending service order. After both, the
     * document status is looked up and the line and document rules run.
     */
    public void ensureCanDeliver(List<ServiceOrder> list) throws BusinessException {
        Long id;
        id = ServiceLocator.getClientDistributionState().getPendingId();
        if (id != null) {
            String client = session.getServiceOrder(id, false, false).getPlace().getName();
            String errorMessage = String.format(
                    activity.getString(R.string.invalid_distribution_client_exception),
                    client);
            throw new BusinessException(errorMessage, null);
        }
        id = ServiceLocator.getAccountDistributionState().getPendingId();
        if (id != null) {
            String customer = session.getServiceOrder(id, false, false).getPlace().getName();
            String errorMessage = String.format(
                    activity.getString(R.string.invalid_distribution_account_exception),
                    customer);
            throw new BusinessException(errorMessage, null);
        }
        session.findStatus(document.getId());
        validateDeliveryLines(list);
    }

    /**
     * When repository lines exist and the user may deliver them, the choice dialog comes first;
     * otherwise dispatchDelivery decides. A BusinessException anywhere in this path skips
     * delivery, advances the tour status and refreshes the fragment.
     */
    public void startDelivery(TourFragment fragment) {
        try {
            distributionService.hasActiveAssignments(document.getId());
            if (!hasRepositories()) {
                dispatchDelivery(fragment);
            } else if (ReadinessChecks.canDeliverRepository()) {
                showPermissionChoice(fragment);
            } else {
                dispatchDelivery(fragment);
            }
        } catch (BusinessException e) {
            // If this status update fails, updateStatus throws IllegalStateException, which this
            // method does not catch.
            updateStatus();
            fragment.applyNewStatus();
        }
    }

    /**
     * When a cancel rule fails, shows its reason in a dialog and returns false.
     */
    public boolean canCancelDelivery() {
        try {
            validateCancelRequest();
            return true;
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.cancel_sending_receipt, e);
            return false;
        }
    }

    /** The current tour takes the started status, as the fragment's applyNewStatus shows it. */
    private void updateStatus() {
        // Wrapped in IllegalStateException so that callers without a throws clause, such as
        // dispatchDelivery, can call it.
        try {
            session.updateActiveTourStatus(session.getNextStatus());
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Derived by resolveRepoStatus from the values of the tour's order lines.
     */
    protected enum RepoStatus {HAS_HEALTHY_REPO, HAS_UN_HEALTHY_REPO, HAS_BOTH_REPO, NO_ENTITY, UNKNOWN_REPO_STATUS}

    /**
     * Derived by resolvePermission from the setting and the two readiness checks.
     */
    protected enum RepoPermission {CAN_DELIVER_REPO, CAN_DELIVER_UNHEALTHY_REPO, HAS_FULL_PERMISSION, NO_PERMISSION}
}
