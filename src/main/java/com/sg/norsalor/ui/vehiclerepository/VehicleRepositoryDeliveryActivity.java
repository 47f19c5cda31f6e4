/*
 * Runs the delivery screen for the current tour's vehicle repository. onCreate resolves the
 * services and loads the current Enrollment once. Each time the options menu is built, its items
 * are stored and updateMenuVisibility decides what to show from receipt counts by status code,
 * readiness checks, a setting, the latest agreement and the broker count. Start, finish and return
 * each ask for confirmation, then send the fragment's items with action code 1, 5 or 2. Results
 * come back as local broadcasts, received only between onResume and onPause: a success callback
 * marks the remaining receipts with status code "3" and closes the screen, while a failure marks
 * them "4" and shows a message.
 */
package com.sg.norsalor.ui.vehiclerepository;

import com.sg.norsalor.R;
import app.model2.Agreement;
import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.MeasurementUnitService;
import app.service.ReceiptRepository;
import app.service.SettingsService;
import app.service.StockService;
import app.dratano.list.ThemeManager;
import app.sales.ServiceLocator;
import app.ui.helpers.AppUtils;
import helpers.DialogHelper;
import app.state.ReadinessChecks;
import app.util.SessionManager;
import app.vehiclerepository.VehicleRepositoryKey;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class VehicleRepositoryDeliveryActivity extends BaseActivity {

  private InventoryService2 documentService;
  private StockService statusService;
  private SettingsService settingsService;
  private MeasurementUnitService assignmentService;
  private Enrollment assignment;
  protected DeliveryResultReceiver receiver;
  private DocumentService2 userService;
  private ReceiptRepository deliveryService;
  private MenuItem startItem;
  private MenuItem finishItem;
  private MenuItem returnItem;
  private MenuItem reassignItem;
  private MenuItem removeItem;
  private MenuItem reportItem;
  private MenuItem printItem;

  private BrokerRepository vehicleService;

  /**
   * The snackbar is shown and the menu refreshed before the result is set. The screen itself only
   * closes when it was started for a result; see finishWithResultCode.
   */
  private void finishWithSuccess() {
    DialogHelper.showSnackbarLong(this, getContentRootView(), getString(R.string.assignment_finished_success));
    invalidateOptionsMenu();
    finishWithResultCode(RESULT_OK);
  }

  /**
   * Applies the given status to every receipt still listed for the user's current agreement. With
   * no agreement nothing changes; a BusinessException stops the loop and is shown, so receipts
   * before the failure keep the new status.
   */
  private void updateDocumentStatus(NamedEntry status) {
    // The success flag is dropped here. Callers that must react to a failure call
    // applyDocumentStatus directly.
    applyDocumentStatus(status);
  }

  /**
   * Returns false after showing the error when listing or updating a receipt fails.
   */
  private boolean applyDocumentStatus(NamedEntry status) {
    try {
      // The current tour id serves both as the key for the latest agreement and as the first
      // listing argument.
      Long userId = userService.getCurrentTourId();
      Agreement assignment = documentService.getLatestAgreement(userId);
      if (assignment != null) {
        List<OrderDocument> remainingItems =
            deliveryService.listAssignmentsByTourAndDelivery(userId, assignment.getId(), false);
        for (OrderDocument item : remainingItems) {
          // Each receipt is updated under the latest agreement's id, looked up on every call, not
          // under the assignment field loaded in onCreate.
          deliveryService.updateAssignmentStatusAndDelivery(item.getId(), assignment.getId(), status, null);
        }
      }
      // Also returns true when there is no agreement and nothing was updated.
      return true;
    } catch (BusinessException e) {
      DialogHelper
          .showExceptionDialog(this, R.string.service_title, e);
      return false;
    }
  }

  /**
   * Gates the return action: every receipt of the loaded assignment with status code "2" needs a
   * remark with visible text. The first blank one shows an error and returns false. A lookup
   * failure also returns false, so the return dialog stays closed.
   */
  private boolean checkReasonsFilled() {
    try {
      NamedEntry status = statusService.findAddress(
          "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");
      List<OrderDocument> items =
          deliveryService.listAssignmentsByTourAndStatus(assignment.getId(), status, false);
      for (OrderDocument item : items) {
        // trim makes a remark of only spaces count as empty; for example "  " trims to length 0
        // and fails the check.
        if (item.getRemark() == null || item.getRemark().trim().length() == 0) {
          DialogHelper.showErrorDialog(this, R.string.cancel_reasons_not_filled_title,
              R.string.cancel_reasons_not_filled);
          return false;
        }
      }
      return true;
    } catch (BusinessException e) {
      DialogHelper
          .showExceptionDialog(this, R.string.cancel_reasons_not_filled_title, e);
      return false;
    }
  }

  private void showMessage(String message) {
    DialogHelper.showSimpleMessageDialog(this, R.string.vehicleRepository, message);
  }

  /**
   * Works only while the delivery fragment is attached. Without it nothing is sent and the menu is
   * not refreshed. Action codes come from the confirm handlers: 1 start, 2 return, 5 finish.
   */
  private void applyAssignmentAction(int action) {
    VehicleRepositoryDeliveryFragment oldFragment =
        (VehicleRepositoryDeliveryFragment) getSupportFragmentManager()
            .findFragmentById(R.id.vehicle_repository_delivery);
    if (oldFragment != null) {
      // action 5 finishes the assignment
      if (action == 5) {
        // prepareFinish runs before getItems is read, so anything it changes in the fragment is
        // part of what gets sent.
        oldFragment.prepareFinish();
      }
      assignmentService.sendOrderLines(this, oldFragment.getItems(), action,
          assignment.getId());
      // invalidateOptionsMenu makes onCreateOptionsMenu run again, so every visibility rule is
      // recomputed after the action.
      invalidateOptionsMenu();
    }
  }


  /**
   * True when the loaded assignment has at least one receipt with status code "2". A lookup
   * failure leaves the list empty, so the answer is false.
   */
  private boolean hasInProgressItems() {
    List<OrderDocument> items = new ArrayList<>();
    try {
      NamedEntry item = statusService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");
      items = deliveryService.listAssignmentsByTourAndStatus(assignment.getId(), item, false);
    } catch (BusinessException e) {
    }
    return !items.isEmpty();
  }

  /**
   * Returns false early when the latest agreement's address sort key is "3" or "2". Otherwise it
   * reports whether any receipt has status code "3". A failure in either lookup counts as no
   * match.
   */
  private boolean hasCompletedItems() {
    try {
      Agreement agreement = documentService.getLatestAgreement(userService.getCurrentTourId());
      if (agreement != null) {
        String sortKey = agreement.getAddress().getSortKey();
        // For example, sort key "2" gives false even when receipts with status "3" exist, which
        // sends updateMenuVisibility to the branch that keeps the actions available.
        if (sortKey.equals("3") || sortKey.equals("2")) {
          return false;
        }
      }
    } catch (BusinessException e) {
    }

    List<OrderDocument> items = new ArrayList<>();
    try {
      NamedEntry item = statusService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "3");
      items = deliveryService.listAssignmentsByTourAndStatus(assignment.getId(), item, false);
    } catch (BusinessException e) {
    }
    return !items.isEmpty();
  }

  /**
   * Counts receipts of the loaded assignment whatever their status. A failure yields false, which
   * skips the whole start, finish, return and reassign block in updateMenuVisibility.
   */
  private boolean hasItems() {
    List<OrderDocument> items = new ArrayList<>();
    try {
      items = deliveryService.listAssignmentsByTour(assignment.getId(), false);
    } catch (BusinessException e) {
    }
    return !items.isEmpty();
  }

  private void finishWithResultCode(int resultCode) {
    // When the screen was not started for a result, no result is set and the activity stays open.
    // The result intent carries no extras, only the code.
    if (getCallingActivity() != null) {
      Intent resultIntent = new Intent();
      setResult(resultCode, resultIntent);
      finish();
    }
  }

  /**
   * Returns null after showing the error dialog when the lookup fails. Methods that read
   * assignment.getId() require this to be non-null.
   */
  private Enrollment loadAssignment() {
    Enrollment currentAssignment = null;
    try {
      currentAssignment = userService.getCurrentTour(false, false);
    } catch (BusinessException e) {
      DialogHelper
          .showExceptionDialog(this, R.string.service_title,
              e);
    }
    return currentAssignment;
  }

  /**
   * With more than one broker for the tour id and a broker set in the session, start, return,
   * reassign and finish are hidden. With one broker or none, remove is hidden instead. This runs
   * last in updateMenuVisibility, so it overrides earlier choices.
   */
  private void updateMenuForMultipleVehicles() {
    Long userId = userService.getCurrentTourId();
    List<MainBrokerData> brokers = vehicleService.listBrokers(userId);
    if (brokers.size() > 1) {
      if (SessionManager.getInstance().getBroker() != null) {
        startItem.setVisible(false);
        startItem.setEnabled(false);
        returnItem.setVisible(false);
        returnItem.setEnabled(false);
        reassignItem.setVisible(false);
        reassignItem.setEnabled(false);
        finishItem.setVisible(false);
        finishItem.setEnabled(false);
      }
    } else {
      removeItem.setVisible(false);
      removeItem.setEnabled(false);
    }
  }

  /**
   * Acts only when the latest agreement's address sort key is "2": quantity 1 hides return and
   * quantity 2 hides start, while other quantities change nothing. It can only hide items, never
   * show them again.
   */
  private void updateMenuForStatus() {
    Agreement assignment = null;
    try {
      assignment = documentService.getLatestAgreement(userService.getCurrentTourId());
      if (assignment != null && assignment.getAddress().getSortKey().equals("2")) {
        final int assignmentStatusCode = assignment.getQuantity();
        if (assignmentStatusCode == 1) {
          returnItem.setVisible(false);
          returnItem.setEnabled(false);
        } else if (assignmentStatusCode == 2) {
          startItem.setVisible(false);
          startItem.setEnabled(false);
        }
      }
    } catch (BusinessException e) {
    }
  }

  /**
   * Error code 2 first marks the remaining receipts with status code "4". Any other code,
   * including the default -1 when the extra is missing, only shows the message.
   */
  private void handleResultIntent(Intent intent) {
    String errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
    int errorCode = intent.getIntExtra("SERVICE_RESULT_EXCEPTION_CODE", -1);
    NamedEntry status = statusService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "4");
    if (errorCode == 2) {
      updateDocumentStatus(status);
    }
    showMessage(errorMessage);
  }

  /**
   * The three confirm handlers ignore their dialog arguments. They map finish to action 5, start
   * to 1 and return to 2.
   */
  private void onFinishConfirmed(DialogInterface dialog, int which) {
    applyAssignmentAction(5);
  }

  private void onStartConfirmed(DialogInterface dialog, int which) {
    applyAssignmentAction(1);
  }

  private void onReturnConfirmed(DialogInterface dialog, int which) {
    applyAssignmentAction(2);
  }

  // <editor-fold defaultState="collapsed" desc="Initialization">
  private void initServices() {
    // The services must be resolved before loadAssignment runs, because it uses userService.
    this.userService = ServiceLocator.getDocumentService2();
    this.documentService = ServiceLocator.getInventoryService2();
    this.settingsService = ServiceLocator.getSettingsService();
    this.statusService = ServiceLocator.getStockService();
    this.deliveryService = ServiceLocator.getReceiptRepository();
    this.assignmentService = ServiceLocator.getMeasurementUnitService();
    this.settingsService = ServiceLocator.getSettingsService();
    this.vehicleService = ServiceLocator.getBrokerRepository();

    // The assignment is loaded only here. Later receipt checks use this snapshot, while the
    // agreement checks ask the service again each time.
    assignment = loadAssignment();
  }
  // </editor-fold>

  // <editor-fold defaultState="collapsed" desc="Menu Visibility">
  private void updateMenuVisibility() {
    // Stays false when the setting cannot be read, which hides return at the end of this method.
    boolean keepVehicleRepository = false;
    try {
      keepVehicleRepository =
          settingsService.getSettingBoolean("KeepVehicleRepository");
    } catch (BusinessException ex) {
    }
    // With no receipts, start, finish, return and reassign keep their inflated visibility, subject
    // to the overrides after this block.
    if (hasItems()) {
      if (hasInProgressItems()) {
        if (ReadinessChecks.canDeliverRepository()) {
          startItem.setVisible(true);
          startItem.setEnabled(true);
        } else {
          startItem.setVisible(false);
          startItem.setEnabled(false);
        }
        if (ReadinessChecks.canDeliverRepository()) {
          finishItem.setVisible(true);
          finishItem.setEnabled(true);
        } else {
          finishItem.setVisible(false);
          finishItem.setEnabled(false);
        }
        if (ReadinessChecks.canDeliverUnhealthyRepository()) {
          returnItem.setVisible(true);
          returnItem.setEnabled(true);
        } else {
          returnItem.setVisible(false);
          returnItem.setEnabled(false);
        }
        // Reassign is shown only when the feature flag and the redistribution check both allow it.
        // The same rule is repeated in the branch below.
        if (AppUtils.isFeatureOneEnabled()) {
          boolean reassignVisible = ReadinessChecks.canKeepProductForRedistribution();
          reassignItem.setVisible(reassignVisible);
          reassignItem.setEnabled(reassignVisible);
        } else {
          reassignItem.setVisible(false);
          reassignItem.setEnabled(false);
        }
      } else {
        // Once items are completed, six actions are hidden at once, including remove and report,
        // which no other branch here touches.
        if (hasCompletedItems()) {
          startItem.setVisible(false);
          startItem.setEnabled(false);
          returnItem.setVisible(false);
          returnItem.setEnabled(false);
          reassignItem.setVisible(false);
          reassignItem.setEnabled(false);
          removeItem.setVisible(false);
          removeItem.setEnabled(false);
          reportItem.setVisible(false);
          reportItem.setEnabled(false);
          finishItem.setVisible(false);
          finishItem.setEnabled(false);
        } else {
          if (ReadinessChecks.canDeliverRepository()) {
            startItem.setVisible(true);
            startItem.setEnabled(true);
          } else {
            startItem.setVisible(false);
            startItem.setEnabled(false);
          }
          if (ReadinessChecks.canDeliverUnhealthyRepository()) {
            returnItem.setVisible(true);
            returnItem.setEnabled(true);
          } else {
            returnItem.setVisible(false);
            returnItem.setEnabled(false);
          }
          if (ReadinessChecks.canDeliverRepository()) {
            finishItem.setVisible(true);
            finishItem.setEnabled(true);
          } else {
            finishItem.setVisible(false);
            finishItem.setEnabled(false);
          }
          if (AppUtils.isFeatureOneEnabled()) {
            boolean reassignVisible = ReadinessChecks.canKeepProductForRedistribution();
            reassignItem.setVisible(reassignVisible);
            reassignItem.setEnabled(reassignVisible);
          } else {
            reassignItem.setVisible(false);
            reassignItem.setEnabled(false);
          }
        }
      }
    }
    // This applies after both branches, so a missing or false setting hides return even where the
    // readiness check allowed it.
    if (!keepVehicleRepository) {
      returnItem.setVisible(false);
      returnItem.setEnabled(false);
    }
    // Only print visibility is set; its enabled state keeps its inflated value.
    if (ReadinessChecks.canPrintReport()) {
      printItem.setVisible(true);
    } else {
      printItem.setVisible(false);
    }
    // Status rules run before broker rules, and both run after the checks above, so they have the
    // final say.
    updateMenuForStatus();
    updateMenuForMultipleVehicles();
  }
  // </editor-fold>

  // <editor-fold defaultState="collapsed" desc="Dialog Creation">
  private void showFinishDialog() {
    showConfirmDialog(R.string.assignment_finish_dialog_title,
        R.string.assignment_finish_info_message,
        (dlg, which) -> onFinishConfirmed(dlg, which),
        null);
  }

  private void showStartDialog() {
    showConfirmDialog(R.string.assignment_start_dialog_title,
        R.string.assignment_start_confirm_message,
        (dlg, which) -> onStartConfirmed(dlg, which),
        null);
  }

  private void showReturnDialog() {
    showConfirmDialog(R.string.assignment_return_dialog_title,
        R.string.assignment_return_confirm_message,
        (dlg, which) -> onReturnConfirmed(dlg, which),
        null);
  }

  /**
   * Every caller passes a null negative listener, so "no" only dismisses the dialog.
   */
  private void showConfirmDialog(int titleId, int messageId,
      DialogInterface.OnClickListener positiveListener,
      DialogInterface.OnClickListener negativeListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View title = DialogHelper.createDialogTitleView(this, titleId);
    builder.setCustomTitle(title);
    builder.setMessage(messageId);
    builder.setPositiveButton(R.string.yes, positiveListener);
    builder.setNegativeButton(R.string.no, negativeListener);

    // Styling comes after show(), because the dialog's buttons exist only once it is shown.
    AlertDialog dialog = builder.show();
    DialogHelper.styleAlertDialogButtons(dialog, this);
  }
  // </editor-fold>

  // <editor-fold defaultState="collapsed" desc="BaseActivity Methods">
  @Override
  public int getTitleRes() {
    return R.string.vehicle_repository_delivery_title;
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachLocaleContext(newBase);
  }

  @Override
  public void onMenuAddedToToolbar() {
    super.onMenuAddedToToolbar();
    @SuppressWarnings("resource") Guide guide = new Guide(this, "vehicle repository delivery");
    // Each guide step is added only for a toolbar view that was found, so the guide covers
    // whichever items are currently present.
    View reassign = findCachedView(R.id.item_reassign);
    View returns = findCachedView(R.id.item_return);
    View start = findCachedView(R.id.item_start);
    View finish = findCachedView(R.id.item_finish);
    View report = findCachedView(R.id.item_vehicle_repository);
    View print = findCachedView(R.id.item_vehicle_repository_delivery_print);
    if (reassign != null) {
      GuideHelper.show(guide, reassign,
          R.string.vehicle_repository_change_vehicle_menu_item,
          new GuideConfig.Builder().setShape(0).build());
    }

    if (returns != null) {
      GuideHelper.show(guide, returns,
          R.string.vehicle_repository_remove_vehicle_menu_item,
          new GuideConfig.Builder().setShape(0).build());
    }

    if (start != null) {
      GuideHelper.show(guide, start,
          R.string.vehicle_repository_delivery_start_menu_item,
          new GuideConfig.Builder().setShape(0).build());
    }

    if (finish != null) {
      GuideHelper.show(guide, finish,
          R.string.vehicle_repository_delivery_return_menu_item,
          new GuideConfig.Builder().setShape(0).build());
    }

    if (report != null) {
      GuideHelper.show(guide, report,
          R.string.vehicle_repository_delivery_reports_menu_item,
          new GuideConfig.Builder().setShape(0).build());
    }

    if (print != null) {
      GuideHelper.show(guide, print,
          R.string.vehicle_repository_delivery_print,
          new GuideConfig.Builder().setShape(0).build());
    }

    // The steps added above are displayed when show is called here.
    guide.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(ThemeManager.currentTheme().getResource());
    initServices();
    setContentLayout(2131559111, true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The item fields are reassigned each time the menu is recreated, for example after
    // invalidateOptionsMenu. All seven must be set before updateMenuVisibility, which uses them
    // without null checks.
    getMenuInflater().inflate(R.menu.mnu_vehicle_repository_delivery, menu);
    startItem = menu.findItem(R.id.item_start);
    finishItem = menu.findItem(R.id.item_finish);
    returnItem = menu.findItem(R.id.item_return);
    reassignItem = menu.findItem(R.id.item_reassign);
    removeItem = menu.findItem(R.id.item_remove);
    reportItem = menu.findItem(R.id.item_vehicle_repository);
    printItem = menu.findItem(R.id.item_vehicle_repository_delivery_print);
    updateMenuVisibility();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.item_start:
        showStartDialog();
        return true;
      case R.id.item_finish:
        showFinishDialog();
        return true;
      case R.id.item_return:
        // Return asks for confirmation only when every receipt with status code "2" has a remark.
        if (checkReasonsFilled()) {
          showReturnDialog();
        }
        return true;
      case R.id.action_lock_screen_orientation:
        toggleOrientationLock();
        return true;
    }
    // Items without a case here, such as remove, report, reassign and print, go to the base class.
    return super.onOptionsItemSelected(item);
  }
  // </editor-fold>

  @Override
  protected void onPause() {
    super.onPause();
    // Unregistering here pairs with the registration in onResume, so results are received only
    // while the screen is in the foreground.
    if (receiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The receiver is created once and reused across pause and resume cycles.
    if (receiver == null) {
      receiver = new DeliveryResultReceiver();
    }
    // Three actions are registered, but handleResult acts only on REQUEST_RESULT.
    IntentFilter filter = new IntentFilter();
    filter.addAction("REQUEST_RESULT");
    filter.addAction("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
    filter.addAction("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC");
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
  }

  // <editor-fold defaultState="collapsed" desc="Broadcast Receiver">
  protected class DeliveryResultReceiver extends BroadcastReceiver {

    private void handleResult(final Context context, final Intent intent) {
      // A missing EXTRA_RESULT_CODE defaults to 2, so a result without a code takes the failure
      // path through handleResultIntent.
      int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
      if (intent.getAction().equals("REQUEST_RESULT")) {
        String actionType = intent.getStringExtra("ACTION_TYPE");
        // Only the vehicle repository delivery action type is handled, matched without regard to
        // case. Other action types are ignored.
        if (actionType != null && actionType
            .equalsIgnoreCase("ACTION_TYPE_SEND_VEHICLE_REPOSITORY_DELIVERY")) {
          if (resultCode == 1) {
            handleCallbackIntent(intent);
          } else if (resultCode == 2) {
            handleResultIntent(intent);
          }
        }
      }
    }

    /**
     * Unwraps the nested callback intent and its key, and does nothing if either is missing.
     * Sequence 1 marks receipts "4" and shows the key's code. Sequence 0 or 2 marks them "3". Any
     * other sequence is ignored.
     */
    private void handleCallbackIntent(final Intent intent) {
      Intent callbackIntent =
          (Intent) intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
      if (callbackIntent != null) {
        VehicleRepositoryKey key = (VehicleRepositoryKey) callbackIntent
            .getSerializableExtra("VEHICLE_REPOSITORY_DELIVERY");
        if (key != null) {
          NamedEntry status;
          switch (key.getSequence()) {
            case 1:
              status = statusService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "4");
              updateDocumentStatus(status);
              showMessage(key.getCode());
              break;
            case 0:
            case 2:
              status = statusService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "3");
              // The success flag is checked, so a failed update shows its error and keeps the
              // screen open instead of reporting success.
              if (applyDocumentStatus(status)) {
                finishWithSuccess();
              }
              break;
          }
        }
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      handleResult(context, intent);
    }
  }

  // </editor-fold>
}
