/*
 * Runs the main screen. It shows the user's header details, then builds the toolbar options menu
 * and a floating-button popup menu, hiding items according to the user's roles and ReadinessChecks
 * flags, and both menus share one onOptionsItemSelected switch. Menu actions either open other
 * screens or send RestServiceController requests. Data-receive actions first send GET_LATEST_APK
 * with a NEXT_ACTION; MainMenuReceiver, registered in onResume and unregistered in onPause, takes
 * the result broadcast and then either offers an APK install or runs the stored step using the
 * shared fields nextAction and selectedBrokerId. A toolbar badge fades in and out as the app bar
 * collapses.
 */
package com.sg.norsalor.ui.mainmenu;

import app.model.GroupReceiveDialog;
import app.order4.OrderRegistrationChecker;
import app.dratano.list.ThemeManager;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.service.StockService;
import app.state.ReadinessChecks;
import app.sync.ReceiveActionType;
import app.tour.DistributionGuard;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.SyncResultPrefs;
import app.ui.helpers.UiHelper;
import app.map.geo.MapirSetup;
import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import app.util.UserRoles;
import showcase.GuideConfig;
import showcase.GuideHelper;
import ui.dialog.BrokerPickerDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.processor.model.SyncResponseResult;
import com.sg.norsalor.refactor.ui.player.VideoListActivity;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.messaging.UserMessageInboxActivity;
import com.sg.norsalor.ui.quickdocgenerator.QuickDocGeneratorHelper;
import com.sg.norsalor.ui.setting.UserSettingsActivity;
import com.sg.norsalor.ui.tour.TourActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

/**
 * Main menu, the main screen of the program.
 */
public class MainMenuActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Kept so onConfigurationChanged can re-expand the bar; this activity is added as its offset
     * listener in onCreate.
     */
    private AppBarLayout appBarLayout;

    /** The latest version exists. */
	private boolean latestVersionExists;

	/** The main menu receiver. */
	private MainMenuReceiver menuReceiver;

    /** The rest service. */
    private RestServiceController restService;

	/** The broker service. */
	private final BrokerRepository brokerService;

	/** The exception shown. */
	private boolean exceptionShown;

	/** The options menu. */
	private Menu optionsMenu;

	/** The counter service. */
	private AttachmentService counterService;

	/** The security gate. */
	private OrderRegistrationChecker securityGate;

	/** The permission checker. */
	private StockService permissionChecker;

	/** The broker session. */
	private DocumentService2 brokerSession;

	/** The guide shown over the main menu. */
	private Guide quickMenu;

	/** Whether the toolbar badge is currently shown. */
	private boolean badgeVisible = false;

	boolean stateFlag = false;

    /**
     * Percentage is the collapsed fraction of the app bar. At 0.2 or more the badge (child 3 of
     * the toolbar's child 2) fades in over 400 ms; below that it fades out. For example, with a
     * scroll range of 200, an offset of -50 gives 0.25 and shows the badge, while -30 gives 0.15
     * and hides it.
     */
    private void updateBadgeForOffset(float percentage) {
        if (percentage >= 0.2f) {
            if (!badgeVisible && toolbar.getChildAt(2) != null) {
                UiHelper.fadeView(((ViewGroup) toolbar.getChildAt(2)).getChildAt(3), 400L, View.VISIBLE);
                badgeVisible = true;
            }
        } else {
            if (badgeVisible && toolbar.getChildAt(2) != null) {
                UiHelper.fadeView(((ViewGroup) toolbar.getChildAt(2)).getChildAt(3), 400L, View.GONE);
                badgeVisible = false;
            }
        }
    }

    /**
     * Hides the badge at once, without a fade, and clears badgeVisible so that the next collapse
     * past the threshold fades it in again. The child-count check ensures child 3 exists before it
     * is touched.
     */
    private void hideBadge() {
        if (toolbar.getChildAt(2) != null &&
                ((ViewGroup) toolbar.getChildAt(2)).getChildCount() > 3) {
            ((ViewGroup) toolbar.getChildAt(2)).getChildAt(3).setVisibility(View.GONE);
            badgeVisible = false;
        }
    }

    /**
     * The toolbar lays out again as the menu is added. Nothing happens until an ActionMenuView is
     * the last child. After that, each layout pass hides the badge, and once the badge is seen as
     * GONE the listener removes itself.
     */
    private void watchToolbarLayout() {
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (toolbar.getChildAt(toolbar.getChildCount() - 1) instanceof ActionMenuView) {
                            if (isBadgeHidden()) {
                                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                hideBadge();
                            }
                        }
                    }
                });
    }
	/**
	 * Uses the same check that onCreateOptionsMenu applies to the inventory item, so the two
	 * places agree on that item's visibility.
	 */
	private boolean isTeamModeEnabled() {
		return ReadinessChecks.canViewInventoryRemaining();
	}

	/**
	 * The step that runs after a final GET_LATEST_APK result. The receiver reads it from the
	 * callback intent and sets it back to null after acting on it; null means no step is pending.
	 */
	@Nullable
	private String nextAction = null;

	/**
	 * Either the broker picked in a BrokerPickerDialog or the current user's id when no picker was
	 * needed. The receiver reads it later to continue a customer or group receive.
	 */
	@Nullable
	private Long selectedBrokerId = null;

	/**
	 * Instantiates a new main menu activity.
	 */
	public MainMenuActivity() {
		// The services come from ServiceLocator at construction time, before onCreate, so the
		// field initialisers do not depend on any views.
		super();
		latestVersionExists = false;
		brokerService = ServiceLocator.getBrokerRepository();
		exceptionShown = false;
		optionsMenu = null;
		counterService = ServiceLocator.getAttachmentService();
		securityGate = new OrderRegistrationChecker();
		permissionChecker = ServiceLocator.getStockService();
		brokerSession = ServiceLocator.getDocumentService();
	}

	/**
	 * Trims each entry so that spaces around commas in the stored setting do not break parsing. In
	 * receiveGroupDataFor, mapNotNull drops any entry for which fromActionType returns null.
	 */
	private static ReceiveActionType parseActionType(String value) {
		return ReceiveActionType.fromActionType(value.trim());
	}

	/**
	 * Picker callback for the customers receive. A null selection sends nothing. A chosen broker
	 * is stored and the version check runs first as a non-final request; the receiver then
	 * continues with RECEIVE_CUSTOMERS_DATA.
	 */
	private void onBrokerSelectedForCustomers(@Nullable MainBrokerData selected) {
		if (selected != null) {
			selectedBrokerId = selected.getId();
			requestLatestApk("RECEIVE_CUSTOMERS_DATA", false);
		}
	}

	/**
	 * Attached to the inbox item's custom action view. That view takes clicks away from the menu
	 * item, so this routes the tap back through the menu and reaches the same handling as
	 * selecting the item.
	 */
	private static void performMenuItem(Menu menu, MenuItem item, View view) {
		menu.performIdentifierAction(item.getItemId(), 0);
	}

	/**
	 * Long-press handler for the inbox action view. It sets the tooltip text and returns true to
	 * consume the long press.
	 */
	private boolean showActionTooltip(View view) {
		TooltipCompat.setTooltipText(view, getString(2131887416));
		return true;
	}

	/**
	 * Only the positive button closes the screen; any other button just dismisses the dialog.
	 */
	private void onExitDialogClick(DialogInterface dialog, int itemId) {
		if (DialogInterface.BUTTON_POSITIVE == itemId)
			finish();
	}

    /**
     * Attachment requests skip the version check and go straight to requestCustomerAttachments
     * with the chosen broker's id.
     */
    private void onBrokerSelectedForAttachments(@Nullable MainBrokerData selected) {
        if (selected != null) {
            requestCustomerAttachments(selected.getId());
        }
    }

    /**
     * Stores the chosen broker before calling receiveGroupItems, because the receiver later reads
     * selectedBrokerId when it continues the group receive.
     */
    private void onBrokerSelectedForGroup(final List<ReceiveActionType> selectedItems, @Nullable MainBrokerData selected) {
        if (selected != null) {
            selectedBrokerId = selected.getId();
            receiveGroupItems(selectedItems);
        }
    }

	/**
	 * Fragment result from GroupReceiveDialog. It ignores other keys and empty or missing
	 * selections. Customer-related items need a broker: if the main broker has more than one
	 * broker listed, a picker is shown and the flow continues in its callback; otherwise the
	 * current user's id is used.
	 */
	private void onGroupReceiveSelected(String requestKey, Bundle bundle) {
		if (!requestKey.equalsIgnoreCase("GROUP_RECEIVE_SELECTION_REQUEST_KEY")) return;

		List<ReceiveActionType> selectedItems =
				(List<ReceiveActionType>) bundle.getSerializable("GROUP_RECEIVE_INFO_ITEMS");

		if (selectedItems == null || selectedItems.isEmpty()) return;

		// Permission to receive data is checked only when BasicInfo is not among the selections;
		// any selection that includes BasicInfo bypasses this check.
		if (!selectedItems.contains(ReceiveActionType.BasicInfo) && !permissionChecker.isDataReceiveAllowed()) {
			UiHelper.showErrorDialog(this, 2131887111, 2131888479);
			return;
		}

		final boolean needCustomer = selectedItems.contains(ReceiveActionType.Customers)
				|| selectedItems.contains(ReceiveActionType.CustomerImages);

		if (needCustomer) {
			// A null main broker id, a null list or a single broker all fall through to the
			// current user's id below.
			final Long rootBrokerId = brokerSession.getMainBrokerId();
			if (rootBrokerId != null) {
				final List<MainBrokerData> brokers = brokerService.listBrokers(rootBrokerId);
				if (brokers != null && brokers.size() > 1) {
					new BrokerPickerDialog(this, brokers, brokerService.findCurrentBroker(),
							selected -> onBrokerSelectedForGroup(selectedItems, selected)).show();
					return;
				}
			}
			selectedBrokerId = SessionManager.getInstance().getCurrentUserId();
		}

		// Reached directly when neither Customers nor CustomerImages is selected, in which case
		// selectedBrokerId keeps its earlier value.
		receiveGroupItems(selectedItems);
	}

	/**
	 * Open user settings.
	 */
	public void openUserSettings() {
		// Finishing here takes this activity out of the task, so leaving settings does not return
		// to this instance.
		Intent intent = new Intent(this, UserSettingsActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Request basic data.
	 */
	private void requestBasicData() {
		// Called only from the receiver, after a final version check with no newer version and a
		// pending-record count of zero.
		Intent intent = new Intent();
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
		// Mode 1 when customers are limited to the tour, otherwise mode 2 for basic data; customer requests use 0
		// instead.
		if (ReadinessChecks.canViewCustomersLimitedToTour()) {
			intent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(1));
		} else {
			intent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(2));
		}
		restService.sendRequest(this,
				"RECEIVE_BASIC_DATA", intent, null);
	}

	/**
	 * Called from the receiver with selectedBrokerId. The mode is 1 when customers are limited to
	 * the tour and 0 otherwise, unlike the 2 used for basic data. The broker goes out as
	 * MAIN_BROKER_ID.
	 */
	private void requestCustomersData(@NonNull Long brokerId) {
		if (!permissionChecker.isDataReceiveAllowed()) {
			UiHelper.showErrorDialog(this,
					2131888388,
					2131888482);
			return;
		}
		final Intent intent = new Intent();
		if (ReadinessChecks.canViewCustomersLimitedToTour()) {
			intent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(1));
		} else {
			intent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(0));
		}
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
		intent.putExtra("MAIN_BROKER_ID", brokerId);
		restService.sendRequest(this,
				"RECEIVE_CUSTOMERS_DATA", intent, null);
	}

	/**
	 * Sent only when ServiceLocator's stock service allows data receive; otherwise an error dialog
	 * with this request's own title and message is shown.
	 */
	private void requestPolicyInterpretation() {
		if (!permissionChecker.isDataReceiveAllowed()) {
			UiHelper.showErrorDialog(this,
					2131888446,
					2131888480);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
		restService.sendRequest(this,
				"RECEIVE_POLICY_INTERPRETATION", intent, null);
	}

	/**
	 * Uses the same permission gate as the other receive requests. A failure result for this
	 * action is shown through showServiceError in the receiver.
	 */
	private void requestProductsInventory() {
		if (!permissionChecker.isDataReceiveAllowed()) {
			UiHelper.showErrorDialog(this,
					2131888453,
					2131888484);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
		restService.sendRequest(this,
				"RECEIVE_PRODUCTS_INVENTORY",
				intent, null);
	}

	/**
	 * Same permission gate and confirm/recall extras as the other receive requests, with its own
	 * error text.
	 */
	private void requestProductQuotas() {
		if (!permissionChecker.isDataReceiveAllowed()) {
			UiHelper.showErrorDialog(this,
					2131888458,
					2131888485);
			return;
		}
		final Intent intent = new Intent();
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
		restService.sendRequest(this,
				"RECEIVE_PRODUCT_QUOTAS", intent, null);
	}

    /**
     * A new PopupMenu is inflated on every click, and the same visibility rules as the toolbar
     * menu are applied to it. Its item clicks go to onOptionsItemSelected, so both menus run the
     * same actions. The FAB guide step is registered once, before the toolbar steps added in
     * setupHelpTooltips.
     */
    private void setupFab() {
        final FloatingActionButton fab = findViewById(2131363140);

        // Show popup menu on click
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainMenuActivity.this, v, Gravity.RIGHT);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onOptionsItemSelected(item);
                    }
                });
                popup.getMenuInflater().inflate(2131623978, popup.getMenu());
                applyMenuItemVisibility(popup.getMenu());
                QuickDocGeneratorHelper.updateMenuVisibility(popup.getMenu().findItem(2131363071));
                popup.show();
            }
        });

        // Configure tooltip popup menu sequence
        GuideHelper.showSequence(getQuickMenu(), fab, 2131887170,
                new GuideConfig.Builder()
                .setShape(0)
                .build());
    }


	/**
	 * The day name uses the device's default locale. The date line goes through
	 * DateTimeUtils.formatDate, so the two fields may follow different calendar or format rules.
	 */
	private void bindHeaderInfo() {
		TextView tvName = findViewById(2131364548);
		tvName.setText(SessionManager.getInstance().getCurrentUser().getName());

		TextView tvSalesOffice = findViewById(2131363970);
		tvSalesOffice.setText(SessionManager.getInstance().getCurrentSalesOffice()
				.getTitle());

		TextView day = findViewById(2131362233);
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
		day.setText(dayFormat.format(DateTimeUtils.now()));

		TextView date = findViewById(2131362232);
		Date currentDate = new Date(DateTimeUtils.getCurrentTimeMillis());
		date.setText(DateTimeUtils.formatDate(currentDate));
	}

	/**
	 * Show service error.
	 * 
	 * @param intent
	 *            the intent
	 */
	private void showServiceError(Intent intent) {
		// An empty or missing exception message shows nothing and leaves exceptionShown false, so
		// a later broadcast for the same action can still show its error.
		if (!exceptionShown) {
			String exceptionMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
			if (exceptionMessage != null && !exceptionMessage.equalsIgnoreCase("")) {
				String detailedMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
				UiHelper.showDetailedDialog(this, 2131887089, exceptionMessage, detailedMessage);
				exceptionShown = true;
			}
		}
	}

    /**
     * The listener is tied to the dialog's lifecycle, and onDestroy also clears it by key.
     * Selections arrive in onGroupReceiveSelected.
     */
    private void showGroupReceiveDialog() {
        DialogFragment dialog = GroupReceiveDialog.create();
        getSupportFragmentManager().setFragmentResultListener("GROUP_RECEIVE_SELECTION_REQUEST_KEY", dialog,
                this::onGroupReceiveSelected);
        dialog.show(getSupportFragmentManager(), "GROUP_RECEIVE_INFO_SELECTION_DIALOG");
    }

	/**
	 * Adds guide steps in order for settings, messages and reception, after the FAB step added in
	 * onCreate. Any view that is not found is skipped. The sequence then starts; this runs from
	 * onMenuAddedToToolbar, once the menu views exist.
	 */
	private void setupHelpTooltips() {
		View receptionFloat = findCachedView(2131363617);
		View msgFloat = findCachedView(2131362773);
		View settingsView = findCachedView(2131362795);

        if (settingsView != null) GuideHelper.showSequence(
				getQuickMenu(), settingsView, 2131887173,
				new GuideConfig.Builder()
				.setShape(0)
				.build());

		if (msgFloat != null) GuideHelper.showSequence(
                getQuickMenu(), msgFloat, 2131887171, new GuideConfig.Builder()
                        .setShape(0)
                        .build());

        if (receptionFloat != null) GuideHelper.showSequence(getQuickMenu(), receptionFloat, 2131887172, new GuideConfig.Builder()
                .setShape(0)
                .build());

		quickMenu.start();
	}

	/**
	 * Lazily creates the guide under a fixed key, so repeated calls add their steps to one
	 * sequence.
	 */
	private Guide getQuickMenu() {
		if (quickMenu == null) {
			quickMenu = new Guide(this, "main_menu_activity_menu");
		}
		return quickMenu;
	}

	@Override
	public int getTitleRes() {
		return 2131889030;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(ThemeManager.currentTheme().getResource());
        restService = RestServiceController.getInstance();
        setContentLayout(2131558478, false);
        // The body of the main menu is the reports menu.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(com.sg.norsalor.R.id.main_menu_reports, new app.ui.menu.MenuFragment()).commit();

        bindHeaderInfo();

        // Setup FAB
        setupFab();

        // AppBarLayout listener
        appBarLayout = (AppBarLayout) findViewById(2131361930);
        appBarLayout.addOnOffsetChangedListener(this);

		// Rebuilds the options menu so that its visibility rules and the unread counter reflect
		// the current session.
		invalidateOptionsMenu();

        // A global broadcast, not a local one. Local receivers registered with
        // LocalBroadcastManager do not receive it.
        Intent intent = new Intent("LOCATION_TRACKING_INTENT_FILTER_ACTION");
        sendBroadcast(intent);

        MapirSetup.init(this);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-expands the bar without animation. The offset listener then reports offset 0, which
        // hides the badge.
        appBarLayout.setExpanded(true, false);
    }

    @Override
    public void onMenuAddedToToolbar() {
        super.onMenuAddedToToolbar();
        hideBadge();
        setupHelpTooltips();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item tested first stays visible only for visitors, hot sellers, distribution agents,
		// or collectors who have installments enabled or have both account-details access and
		// unplanned receipt registration.
		getMenuInflater().inflate(2131623944, menu);

		boolean isCollector = (UserRoles.isCollector() && (ReadinessChecks.isInstallmentEnabled()
				|| (ReadinessChecks.isAccountDetailsAllowed(null) && ReadinessChecks.canRegisterUnplannedReceipt())));
		if (!(UserRoles.isVisitor() || UserRoles.isHotSeller()
				|| UserRoles.isDistributionAgent() || isCollector)) {
			menu.findItem(2131362781).setVisible(false);
		}

		applyMenuItemVisibility(menu);

		if (!ReadinessChecks.canViewInventoryRemaining()) {
			menu.findItem(2131362786).setVisible(false);
		}

		QuickDocGeneratorHelper.updateMenuVisibility(menu.findItem(2131363071));

		// Setup the inbox of menu.
        MenuItem inboxItem = menu.findItem(2131362773);
        TextView unreadCounter = inboxItem.getActionView().findViewById(2131364411);

        try {
            // Keeps the catch below valid Java.
            if (false) {
                throw (BusinessException) null;
            }
            // An unseen count of 0 hides the counter; any other count is shown as a number. A
            // BusinessException also hides the counter.
            long unReadCount = ServiceLocator.getMessageService().countUnseenHeaders(
                    SessionManager.getInstance().getCurrentUser().getId());
            if (unReadCount == 0) {
                unreadCounter.setVisibility(View.GONE);
            } else {
                unreadCounter.setText(String.valueOf(unReadCount));
            }
        } catch (BusinessException e) {
            unreadCounter.setVisibility(View.GONE);
        }

		// Bound again every time the menu is rebuilt. onResume and the new-message broadcast both
		// rebuild the menu, which refreshes the count.
		inboxItem.getActionView().setOnClickListener(view -> performMenuItem(menu, inboxItem, view));
		inboxItem.getActionView().setOnLongClickListener(this::showActionTooltip);

        // The menu is stored before updateOptionsMenuItems runs, because that method does nothing
        // while optionsMenu is null.
        optionsMenu = menu;
        updateOptionsMenuItems();
        watchToolbarLayout();
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the listener set in showGroupReceiveDialog, so no result reaches a destroyed
		// activity.
		getSupportFragmentManager().clearFragmentResultListener("GROUP_RECEIVE_SELECTION_REQUEST_KEY");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by an exit confirmation; only its positive button finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UiHelper.showDialog(this, 2131886950,
					2131886949, 2131886432,
					(dialog, itemId) -> onExitDialogClick(dialog, itemId));
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// verticalOffset is 0 when expanded and negative when collapsing. For example, an offset
		// of -60 with a range of 120 gives 0.5. A range of 0 makes the division yield NaN or
		// Infinity; NaN fails the 0.2 test and hides the badge.
		int maxHeight = appBarLayout.getTotalScrollRange();
		float percentage = (float) Math.abs(verticalOffset) / (float) maxHeight;
		updateBadgeForOffset(percentage);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cleared here so the result of this new action can show its own error dialog.
		exceptionShown = false;
		switch (item.getItemId()) {

            case 2131362795:
                openUserSettings();
                return true;

            case 2131363067:
				// The list-opening cases run only when
				// PelriVoSettings.showOutdatedInformationAlert returns false. Some cases also need
				// the DistributionGuard checks in canUseAttachments or canUseQuickDoc. Each case
				// returns true whether or not anything opened.
				if (!PelriVoSettings.showOutdatedInformationAlert(this) && canUseAttachments()) {
					UiHelper.openCustomerListType19(this);
				}
				return true;

            case 2131363375:
                startActivity(new Intent(this, VideoListActivity.class));
                return true;

            case 2131362772:
                showGroupReceiveDialog();
                return true;

            case 2131362773:
                startActivity(new Intent(this, UserMessageInboxActivity.class));
                return true;

            case 2131362774:
				if (!PelriVoSettings.showOutdatedInformationAlert(this)) {
					UiHelper.openAutoGroupReceiptManualList(this);
				}
				return true;

            case 2131362775:
				if (!PelriVoSettings.showOutdatedInformationAlert(this)) {
					UiHelper.openTeamCustomerList(this);
				}
				return true;

            case 2131362776:
				if (!PelriVoSettings.showOutdatedInformationAlert(this) && canUseQuickDoc()) {
					UiHelper.openCustomerList(this, 3);
				}
				return true;

            case 2131362777:
                if (!PelriVoSettings.showOutdatedInformationAlert(this)) {
                    openSecuredScreen();
                }
                return true;

            case 2131362778:
				if (!PelriVoSettings.showOutdatedInformationAlert(this)) {
					startActivity(new Intent(this, com.sg.norsalor.ui.payment.PaymentItemListActivity.class));
				}
				return true;

            case 2131362779:
				if (!PelriVoSettings.showOutdatedInformationAlert(this) && canUseQuickDoc()) {
					UiHelper.openCustomerList(this, 6);
				}
				return true;

            case 2131362780:
				if (!PelriVoSettings.showOutdatedInformationAlert(this)) {
					UiHelper.openCustomerList(this, 9);
				}
				return true;

            case 2131362782:
				if (!PelriVoSettings.showOutdatedInformationAlert(this)) {
					UiHelper.openInstallmentList(this);
				}
				return true;

            case 2131362783:
                // Basic data is not requested directly. The version check runs first as a
                // non-final request, and the receiver continues with requestBasicData when no
                // newer version exists and nothing is pending.
                requestLatestApk("RECEIVE_BASIC_DATA", false);
                return true;

            case 2131362784:
                // Goes through the broker picker when more than one broker exists; otherwise it
                // uses the current user's id.
                requestCustomerAttachmentsWithPicker();
                return true;

            case 2131362785:
                requestCustomersDataWithPicker();
                return true;

            case com.sg.norsalor.R.id.menu_tour:
                // The held tour opens; without one, it is received (the next tap opens it).
                if (brokerSession.getCurrentTourId() != null) {
                    startActivity(new Intent(this, TourActivity.class));
                } else {
                    Intent tourIntent = new Intent();
                    tourIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
                    tourIntent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
                    restService.sendRequest(this, "RECEIVE_TOUR", tourIntent, null);
                }
                return true;

            case 2131362786:
                requestProductsInventory();
                return true;

            case 2131362787:
                requestPolicyInterpretation();
                return true;

            case 2131362788:
                requestProductAttachments();
                return true;

            case 2131362789:
                requestProductQuotas();
                return true;

            case 2131363070:
				if (!PelriVoSettings.showOutdatedInformationAlert(this) && canUseAttachments()) {
					UiHelper.openCustomerListType20(this);
				}
				return true;

            case 2131363071:
                if (!PelriVoSettings.showOutdatedInformationAlert(this))
                {
                    // Type "1" also requires isQuickDocAllowed and canUseQuickDoc. Type "2" opens
                    // the list without either check. A null value or any other value does nothing.
                    String quickDocType = ServiceLocator.getSettingService()
                            .findSettingText("DEFAULT_QUICK_DOC_ACTION_TYPE", SessionManager.getInstance().getCurrentUserId());

                    if (quickDocType != null && quickDocType.equals("1")) {
                        if (!isQuickDocAllowed()) {
                            return true;
                        }
                        if (canUseQuickDoc()) {
                            UiHelper.openCustomerListType18(this);
                        }
                    } else if (quickDocType != null && quickDocType.equals("2")) {
                        UiHelper.openCustomerListType18(this);
                    }
                }
                return true;

            default:
                // Items not handled here, including the toolbar home item, go to BaseActivity.
                return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Result broadcasts sent while paused are not
		// handled by this screen.
		if (menuReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(menuReceiver);
        }
	}

    /**
     * The same child-count guard as hideBadge. watchToolbarLayout uses this to decide when it can
     * stop listening.
     */
    private boolean isBadgeHidden() {
        return toolbar.getChildAt(2) != null &&
                ((ViewGroup) toolbar.getChildAt(2)).getChildCount() > 3 &&
                ((ViewGroup) toolbar.getChildAt(2)).getChildAt(3).getVisibility() == View.GONE;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new filter is built on each resume. Only request results and new-message notices are
		// handled.
		if (menuReceiver == null) {
			menuReceiver = new MainMenuReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("REQUEST_RESULT");
		intentFilter.addAction("com.sg.norsalor.NEW_USER_MESSAGE_RECEIVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(menuReceiver, intentFilter);

		// Rebuilding the menu refreshes the unread counter and the role-based items after
		// returning from other screens.
		invalidateOptionsMenu();
        refreshToolbarViews();
    }

    private boolean canUseQuickDoc() {
        return DistributionGuard.validateDistribution(this);
    }

    private boolean canUseAttachments() {
        return DistributionGuard.updateWithMessage(this, 2131887969);
    }

    /**
     * BasicInfo or Customers first require the version check, sent as a final request so its
     * recall error dialog is shown. The receiver then calls receiveGroupDataFor. Other selections
     * skip the check.
     */
    private void receiveGroupItems(List<ReceiveActionType> selectedItems) {
        if (selectedItems.contains(ReceiveActionType.BasicInfo)
                || selectedItems.contains(ReceiveActionType.Customers)) {

            requestLatestApk("ACTION_TYPE_GROUP_RECEIVE_DATA", true);
        } else {
            receiveGroupDataFor(selectedBrokerId);
        }
    }

	/**
	 * Rules that must run again after basic data arrives (onBasicDataReceived calls this). The
	 * inventory item is shown only in team mode for visitors or hot sellers. The quota item needs
	 * feature three, the quota permission and the visitor role. The policy item follows a boolean
	 * setting that defaults to false.
	 */
	private void updateOptionsMenuItems() {
		if (optionsMenu != null) {
			if (isTeamModeEnabled()
					&& (UserRoles.isVisitor() || UserRoles.isHotSeller())) {
				MenuItem menuItem = optionsMenu
						.findItem(2131362786);
				if (menuItem != null) {
					menuItem.setVisible(true);
				}
			} else {
				MenuItem menuItem = optionsMenu
						.findItem(2131362786);
				if (menuItem != null) {
					menuItem.setVisible(false);
				}
			}

			boolean isProductQuotaEnabled = ReadinessChecks.canViewProductsQuota();
			MenuItem requestproductSafeNaghlMenuItem = optionsMenu
					.findItem(2131362789);
			if (app.ui.helpers.AppUtils.isFeatureThreeEnabled() && (isProductQuotaEnabled)
					&& UserRoles.isVisitor()) {
				if (requestproductSafeNaghlMenuItem != null) {
					requestproductSafeNaghlMenuItem.setVisible(true);
				}
			} else {
				if (requestproductSafeNaghlMenuItem != null) {
					requestproductSafeNaghlMenuItem.setVisible(false);
				}
			}

			MenuItem requestPolicyItem = optionsMenu
					.findItem(2131362787);
			boolean needPolicyInterpretation = ServiceLocator.getSettingService().getSettingOrDefault(
					"SelectedSalesPoliciesShouldBeSentToMobileAsText",
					Boolean.FALSE);
			if (needPolicyInterpretation) {
				requestPolicyItem.setVisible(true);
			} else {
				requestPolicyItem.setVisible(false);
			}
		}
	}

	/**
	 * Apply menu item visibility.
	 * 
	 * @param menu
	 *            the menu
	 */
	private void applyMenuItemVisibility(Menu menu) {
		// Shared by the toolbar menu and the FAB popup. Every item id looked up here must exist in
		// any menu passed in, because the findItem results are used without null checks. Apart
		// from the payment item, this method only hides items.
		if (!UserRoles.isVisitor()) {
			menu.findItem(2131362777).setVisible(false);
		}
		if (!UserRoles.isHotSeller()) {
			menu.findItem(2131362776).setVisible(false);
		}
        boolean canRegisterReturnProduct = ReadinessChecks.canRegisterGoodReturnProduct()
				|| ReadinessChecks.canRegisterWasteReturnProduct();
		boolean isRoleExistance = UserRoles.isDistributionAgent()
				|| UserRoles.isDistributionAgentRole();
		boolean canRegisterReturnInvoice = ReadinessChecks.canRegisterReturnInvoiceWithoutBase()
				|| ReadinessChecks.isReturnWithBaseEnabled();
		// The item stays visible only when all three hold: a return-product permission, a
		// distribution-agent role, and a return-invoice permission.
		if (!canRegisterReturnProduct || !isRoleExistance || !canRegisterReturnInvoice) {
			menu.findItem(2131362779).setVisible(false);
		}
        if (!ReadinessChecks.isPelriVoEnabled()
				&& !ReadinessChecks.canRegisterPelriVoRequestWithoutBase()) {
			menu.findItem(2131362780).setVisible(false);
		}
		// For a collector with receipts allowed, payment is shown even when installments are off.
		// With receipts disallowed, payment follows the installment flag. Non-collectors never see
		// it.
		boolean showPayment = true;
		if (UserRoles.isCollector()) {
			boolean hasInstallment = true;
			if (!ReadinessChecks.isInstallmentEnabled()) {
				menu.findItem(2131362782).setVisible(false);
				hasInstallment = false;
			}
			if (!ReadinessChecks.isAccountDetailsAllowed(null)
					|| !ReadinessChecks.canRegisterUnplannedReceipt()) {
				menu.findItem(2131362774)
						.setVisible(false);
				showPayment = hasInstallment;
			}
		} else {
			showPayment = false;
		}
		menu.findItem(2131362778).setVisible(showPayment);
		if (!UserRoles.isHotSeller() && !UserRoles.isDistributionAgent()) {
			menu.findItem(2131363144).setVisible(
					false);
		}

		// With no main broker id there is no team to list, so the team customer item is hidden.
		if (brokerSession.getMainBrokerId() == null) {
            menu.findItem(2131362775).setVisible(false);
        }

		// Needs feature one, a hot-seller or distribution-agent role, and permission to register
		// consignment documents.
		boolean hasTeamProductAmanatPermission = app.ui.helpers.AppUtils.isFeatureOneEnabled()
				&& (UserRoles.isHotSeller() || UserRoles
						.isDistributionAgent()) && ReadinessChecks.canRegisterConsignmentDocument();
		if (!hasTeamProductAmanatPermission) {
			menu.findItem(2131363143).setVisible(false);
		}
	}

	/**
	 * Used only by the quick document action with type "1".
	 */
	private boolean isQuickDocAllowed() {
		try {
			// The current tour's status gates the quick document, as it gates the tour's documents.
			final Long tourId = brokerSession
					.getCurrentTourId();
			// Any BusinessException while looking up the current tour (none) counts as not allowed.
			return UiHelper.checkOrderAllowed(this, brokerSession.findStatus(tourId).getSortKey());
		} catch (BusinessException e) {
			return false;
		}
	}

	/**
	 * The tasks come from the SELECTED_GROUP_RECEIVE_DATA setting for the current user, not from
	 * the dialog selection; a missing setting sends nothing. Customers or BasicInfo are blocked
	 * while any pending records exist. Customer-related tasks take precedence for the mode (1 or
	 * 0, plus the broker id). BasicInfo alone uses 1 or 2. Otherwise no mode extra is sent.
	 */
	private void receiveGroupDataFor(Long brokerId) {
		final String selectedTasks = ServiceLocator.getSettingService().findSettingText("SELECTED_GROUP_RECEIVE_DATA",
				SessionManager.getInstance().getCurrentUserId());
		if (selectedTasks == null) {
			return;
		}
		List<ReceiveActionType> tasksToExecute = CollectionsKt.mapNotNull(Arrays
						.asList(selectedTasks.split(",")),
				MainMenuActivity::parseActionType);
		if ((tasksToExecute.contains(ReceiveActionType.Customers) || tasksToExecute
				.contains(ReceiveActionType.BasicInfo))
				&& getPendingRecordCount() > 0L) {
			UiHelper.showErrorDialog(this, 2131887111,
					2131888022);
			return;
		}
		boolean canViewCustomersLimitedToTour = ReadinessChecks.canViewCustomersLimitedToTour();
		Intent bpiIntent = new Intent();
		if (tasksToExecute.contains(ReceiveActionType.Customers)
				|| tasksToExecute
						.contains(ReceiveActionType.CustomerImages)) {
			if (canViewCustomersLimitedToTour) {
				bpiIntent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(1));
			} else {
				bpiIntent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(0));
			}
			bpiIntent.putExtra("MAIN_BROKER_ID", brokerId);
		} else if (tasksToExecute
				.contains(ReceiveActionType.BasicInfo)) {
			if (canViewCustomersLimitedToTour) {
				bpiIntent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(1));
			} else {
				bpiIntent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(2));
			}
		}
		bpiIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
		bpiIntent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
		// The parsed list travels with the request. The receiver reads it back on the final step
		// to decide which receive dates to save.
		bpiIntent.putExtra("GROUP_RECEIVE_INFO_ITEMS",
				(Serializable) tasksToExecute);
		RestServiceController.getInstance().sendRequest(this,
				"ACTION_TYPE_GROUP_RECEIVE_DATA", bpiIntent, null);
	}

	/**
	 * Adds the pending counts for three record types in the user's sales office. Any non-zero
	 * total, for example 1 + 0 + 2 = 3, blocks the basic, customer and group receives.
	 */
	private long getPendingRecordCount() {
		final Long currentUserSalesOfficeId = SessionManager
				.getInstance().getCurrentUserSalesOfficeId();
		return counterService.countPendingRecords(currentUserSalesOfficeId,
					"2")
				+ counterService.countPendingRecords(
						currentUserSalesOfficeId, "4")
				+ counterService.countPendingRecords(
						currentUserSalesOfficeId, "3");
	}

	/**
	 * The current version name goes to the server so it can report whether a newer APK exists.
	 * nextAction comes back in the callback intent, where the receiver reads it. isFinalRequest
	 * controls whether a recall error dialog is shown.
	 */
	private void requestLatestApk(String nextAction, boolean isFinalRequest) {
		Intent intent = new Intent();
		intent.putExtra("CURRENT_VERSION", AppUtils
				.getVersionName(this));
		intent.putExtra("NEXT_ACTION", nextAction);
		intent.putExtra("SHOW_RECALL_ERROR_DIALOG", isFinalRequest);
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		RestServiceController.getInstance().sendRequest(this, "GET_LATEST_APK", intent, null);
	}

	/**
	 * With more than one broker under the main broker, the request waits for the picker callback.
	 * Otherwise the current user's id is stored, and the version check follows in either case.
	 */
	private void requestCustomersDataWithPicker() {
        final Long brokerId = brokerSession.getMainBrokerId();
        if (brokerId != null) {
            final List<MainBrokerData> brokers = brokerService.listBrokers(brokerId);
            final MainBrokerData selected = brokerService.findCurrentBroker();
            if (brokers.size() > 1) {
                new BrokerPickerDialog(this, brokers, selected, this::onBrokerSelectedForCustomers).show();
                return;
            }
        }
        selectedBrokerId = SessionManager.getInstance().getCurrentUserId();
        requestLatestApk("RECEIVE_CUSTOMERS_DATA", false);
    }

    /**
     * Reached only from the visitor-only menu item, after the outdated-information check.
     */
    private void openSecuredScreen() {
        try {
            // Keeps the catch below valid Java.
            if (false) {
                throw (BusinessException) null;
            }
            // Opens the customer list when the order registration mode allows it, otherwise shows
            // the mode's limit message. A BusinessException shows an error dialog.
            if (securityGate.isWithoutTourAllowed()) {
                UiHelper.openCustomerList(MainMenuActivity.this, 1);
            } else {
                securityGate.showRegistrationMessage(MainMenuActivity.this);
            }
        } catch (BusinessException e) {
            UiHelper.showErrorDialog(this, 2131887907, 2131886888);
        }
    }

    /**
     * Request customer attachments.
     */
    public void requestCustomerAttachments(@NonNull Long customerId) {
        if (!permissionChecker.isDataReceiveAllowed()) {
            UiHelper.showErrorDialog(this,
                    2131888382,
                    2131888481);
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
        intent.putExtra("MAIN_BROKER_ID", customerId);
        // The mode extra is set only when customers are limited to the tour; otherwise it is left out altogether.
        if (ReadinessChecks.canViewCustomersLimitedToTour()) {
            intent.putExtra("GET_CUSTOMERS_MODE", String.valueOf(1));
        }
        RestServiceController.getInstance().sendRequest(this,
                "ACTION_TYPE_CUSTOMER_ATTACHMENTS_QUERY", intent, null);
    }

    /**
     * The same picker rule as the customers receive, but the list is null-checked and no version
     * check precedes the request.
     */
    public void requestCustomerAttachmentsWithPicker() {
        final Long brokerId = brokerSession.getMainBrokerId();
        if (brokerId != null) {
            final List<MainBrokerData> brokers = brokerService.listBrokers(brokerId);
            final MainBrokerData selected = brokerService.findCurrentBroker();
            if (brokers != null && brokers.size() > 1) {
                new BrokerPickerDialog(this, brokers, selected, this::onBrokerSelectedForAttachments).show();
                return;
            }
        }
        requestCustomerAttachments(SessionManager.getInstance().getCurrentUserId());
    }


    /**
     * Request product attachments.
     */
    public void requestProductAttachments() {
        if (!permissionChecker.isDataReceiveAllowed()) {
            UiHelper.showErrorDialog(this,
                    2131888451,
                    2131888483);
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
        RestServiceController.getInstance().sendRequest(this,
                "ACTION_TYPE_PRODUCT_ATTACHMENTS_QUERY", intent, null);
    }

	/**
	 * The Class MainMenuReceiver.
	 */
	private class MainMenuReceiver extends BroadcastReceiver {

		/**
		 * Only the positive button starts the APK install.
		 */
		private void onLatestApkDialogClick(DialogInterface dialog,
                                            int itemId) {
            if (DialogInterface.BUTTON_POSITIVE == itemId)
                UiHelper.installApk(MainMenuActivity.this);
        }

        /**
         * Saves the basic-data time and refreshes the menu rules. It then rebroadcasts the same
         * intent locally under a new action, so other local listeners get the received data. The
         * passed intent's action is changed in place.
         */
        private void onBasicDataReceived(Intent intent) {
            Date baseDataDate = new Date(DateTimeUtils.getCurrentTimeMillis());
            AppUtils.saveBaseDataDate(MainMenuActivity.this, baseDataDate);
            updateOptionsMenuItems();
            PelriVoSettings.startLoginExpirationService(MainMenuActivity.this);
            app.ui.helpers.AppUtils.scheduleMessaging(MainMenuActivity.this);
            MapirSetup.init(MainMenuActivity.this);

            intent.setAction("INTENT_FILTER_ACTION_GET_DATA");
            LocalBroadcastManager.getInstance(MainMenuActivity.this).sendBroadcast(intent);
        }

        /**
         * Code 2 shows the service error. Code 1 may chain an image request: service type 78 with
         * saved customer ids or 79 with saved product ids, reusing the callback intent. On the
         * final step the saved task list decides which receive dates are recorded.
         */
        private void handleGroupReceiveResult(Intent intent, int extraResultCode) {
            if (extraResultCode == 2) {
                showServiceError(intent);
            } else if (extraResultCode == 1) {

                int serviceType = intent.getIntExtra("com.sg.norsalor.cl.http.SERVICE_TYPE_EXTRA", -1);
                Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");

                if (serviceType == 78) {
                    SyncResponseResult[] customerIds = SyncResultPrefs.loadCustomerIds(MainMenuActivity.this);
                    if (hasResults(customerIds)) {
                        RestServiceController.getInstance().sendRequest(
                                MainMenuActivity.this,
                                "ACTION_TYPE_RECEIVE_CUSTOMER_IMAGES", callbackIntent, null);
                    }
                } else if (serviceType == 79) {
                    SyncResponseResult[] productIds = SyncResultPrefs.loadProductIds(MainMenuActivity.this);
                    if (hasResults(productIds)) {
                        RestServiceController.getInstance().sendRequest(
                                MainMenuActivity.this,
                                "ACTION_TYPE_RECEIVE_PRODUCT_IMAGES", callbackIntent, null);
                    }
                }

                if (intent.getBooleanExtra("IS_FINAL_STEP", false)) {
                    List<ReceiveActionType> tasksToExecute = (List<ReceiveActionType>) intent
                            .getSerializableExtra("GROUP_RECEIVE_INFO_ITEMS");
                    // A missing task list skips date saving; image follow-ups above have already
                    // been sent.
                    if (tasksToExecute == null) {
                        return;
                    }
                    if (tasksToExecute.contains(ReceiveActionType.BasicInfo)) {
                        onBasicDataReceived(intent);
                    }
                    if (tasksToExecute.contains(ReceiveActionType.Customers)) {
                        Date customerDataDate = new Date(DateTimeUtils.getCurrentTimeMillis());
                        AppUtils.saveCustomerDataDate(MainMenuActivity.this, customerDataDate);
                    }
                }
            }
        }

        /**
         * True only for a non-null array with at least one entry.
         */
        private boolean hasResults(SyncResponseResult[] ids) {
            return ids != null && ids.length > 0;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on ACTION_TYPE. The result code defaults to 2, so a broadcast with no
            // code goes down the error branch.
            if (intent.getAction().equals("REQUEST_RESULT")) {
                String actionType = intent.getStringExtra(
                        "ACTION_TYPE");
                int extraResultCode = intent.getIntExtra(
                        "EXTRA_RESULT_CODE", 2);

                if (actionType != null
                        && actionType.equalsIgnoreCase("GET_LATEST_APK")) {
                    if (extraResultCode == 1) {
                        // nextAction is read from the callback intent, not from the field set
                        // earlier, so the server echo decides which step follows.
                        Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");

                        if (callbackIntent != null) {
                            latestVersionExists = callbackIntent.getBooleanExtra("LATEST_VERSION_EXISTS", false);
                            nextAction = callbackIntent.getStringExtra("NEXT_ACTION");
                        }

                        if (intent.getBooleanExtra("IS_FINAL_STEP", false)) {
                            // A newer version takes priority over the pending step: the install
                            // dialog is shown and nextAction is left unchanged.
                            if (latestVersionExists) {
                                UiHelper.showDialog(
                                        MainMenuActivity.this,
                                        2131887431,
                                        2131887430,
                                        2131886432,
                                        (dialog, itemId) -> onLatestApkDialogClick(dialog, itemId));
                            } else if ("RECEIVE_BASIC_DATA"
                                    .equalsIgnoreCase(nextAction)) {
                                // Basic data is blocked while any pending records exist. In both
                                // branches nextAction is cleared, so the step runs at most once.
                                boolean hasPending = getPendingRecordCount() != 0L;
                                if (hasPending) {
                                    UiHelper.showErrorDialog(
                                            MainMenuActivity.this,
                                            2131888371,
                                            2131888023);
                                } else {
                                    requestBasicData();
                                }
                                nextAction = null;
                            } else if ("RECEIVE_CUSTOMERS_DATA"
                                    .equalsIgnoreCase(nextAction)) {
                                boolean hasPending = getPendingRecordCount() != 0L;
                                if (hasPending) {
                                    UiHelper.showErrorDialog(
                                            MainMenuActivity.this,
                                            2131888389,
                                            2131888024);
                                } else {
                                    requestCustomersData(selectedBrokerId);
                                }
                                nextAction = null;
                            } else if ("ACTION_TYPE_GROUP_RECEIVE_DATA"
                                    .equalsIgnoreCase(nextAction)) {
                                // No pending check here, because receiveGroupDataFor performs its
                                // own check before sending.
                                receiveGroupDataFor(selectedBrokerId);
                                nextAction = null;
                            }
                        } else {
                            // On a non-final step with a newer version, only the progress dialog
                            // text changes.
                            if (latestVersionExists) {
                                setProgressDialogMessage(MainMenuActivity.this,
                                        getString(2131886829));
                            }
                        }
                    } else if (extraResultCode == 2) {
                        showServiceError(intent);
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("RECEIVE_BASIC_DATA")) {
                    if (extraResultCode == 1) {
                        // Only the final step saves the date and rebroadcasts the data;
                        // intermediate steps are ignored.
                        if (intent.getBooleanExtra("IS_FINAL_STEP", false)) {
                            onBasicDataReceived(intent);
                        }
                    } else if (extraResultCode == 2) {
                        showServiceError(intent);
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("ACTION_TYPE_GROUP_RECEIVE_DATA")) {
                    handleGroupReceiveResult(intent, extraResultCode);
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("RECEIVE_CUSTOMERS_DATA")) {
                    if (extraResultCode == 2) {
                        showServiceError(intent);
                    } else if (extraResultCode == 1 && intent.getBooleanExtra("IS_FINAL_STEP", false)) {
                        Date customerDataDate = new Date(DateTimeUtils.getCurrentTimeMillis());
                        AppUtils.saveCustomerDataDate(MainMenuActivity.this, customerDataDate);
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("RECEIVE_PRODUCTS_INVENTORY")) {
                    if (extraResultCode == 2) {
                        showServiceError(intent);
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("ACTION_TYPE_RECEIVE_PRODUCT_IMAGES")) {
                    if (extraResultCode == 2) {
                        showServiceError(intent);
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("ACTION_TYPE_RECEIVE_CUSTOMER_IMAGES")) {
                    if (extraResultCode == 2) {
                        showServiceError(intent);
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("ACTION_TYPE_CUSTOMER_ATTACHMENTS_QUERY")) {
                    // A successful attachments query chains a customer image request when the
                    // callback intent and saved customer ids exist; a failure is not reported
                    // here.
                    if (extraResultCode == 1) {
                        Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");

                        if (callbackIntent != null) {
                            SyncResponseResult[] customerIds = SyncResultPrefs.loadCustomerIds(MainMenuActivity.this);
                            if (customerIds != null && customerIds.length > 0) {
                                RestServiceController.getInstance().sendRequest(
                                        MainMenuActivity.this,
                                        "ACTION_TYPE_RECEIVE_CUSTOMER_IMAGES", callbackIntent, null);
                            }
                        }
                    }
                } else if (actionType != null
                        && actionType
                        .equalsIgnoreCase("ACTION_TYPE_PRODUCT_ATTACHMENTS_QUERY")) {
                    // Mirrors the customer branch and chains a product image request from saved
                    // product ids.
                    if (extraResultCode == 1) {
                        Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");

                        if (callbackIntent != null) {
                            SyncResponseResult[] productIds = SyncResultPrefs.loadProductIds(MainMenuActivity.this);
                            if (productIds != null && productIds.length > 0) {
                                RestServiceController.getInstance().sendRequest(
                                        MainMenuActivity.this,
                                        "ACTION_TYPE_RECEIVE_PRODUCT_IMAGES", callbackIntent, null);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.sg.norsalor.NEW_USER_MESSAGE_RECEIVED")) {
                // Rebuilding the menu recounts unseen messages for the inbox counter.
                invalidateOptionsMenu();
            }
        }
	}
}
