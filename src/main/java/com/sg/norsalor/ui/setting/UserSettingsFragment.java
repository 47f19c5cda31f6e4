/*
 * Builds the per-user settings screen. onCreatePreferences inflates the preference XML and records
 * the session user in userId. It then fills each preference's choices and current value from the
 * settings service, catalog lookups and permission checks, or removes the preference from its
 * category when the user's roles rule it out. Edits come back through onSharedPreferenceChanged,
 * which matches the key against the key constants, refreshes the summary and writes the new value
 * to the settings service or server settings. onResume registers that listener and rebuilds the
 * Wi-Fi printer list, and onPause unregisters it, so values set during onCreatePreferences are not
 * written back.
 */
package com.sg.norsalor.ui.setting;

import app.model2.NamedEntry;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.ContactLink;
import app.model2.Profile;
import app.model2.Resource2;
import app.model2.Tag;
import app.model2.SalesArea2;

import app.util.SessionManager;
import app.util.UserRoles;

import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.state.ReadinessChecks;

import ui.preference.dialogs.ListPreferenceDialogs;
import ui.preference.dialogs.ChangePasswordDialogs;
import ui.preference.dialogs.EditTextDialogs;
import ui.preference.dialogs.HttpsToggleDialog;
import ui.preference.dialogs.PrefixedUrlDialog;

import app.location2.LocationHelper;

import app.calendar.CalendarType;

import app.logging.NetworkLogger;

import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;
import app.util.ServerSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.preference.DmChangePasswordPreference;
import com.sg.norsalor.ui.components.preference.DmPrefixedEditTextPreference;
import com.sg.norsalor.ui.components.preference.DmServerAddressPreference;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserSettingsFragment extends PreferenceFragmentCompat implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Keys of preferences declared in the inflated XML resource. Each is passed to findPreference
	 * and compared with the key handed to onSharedPreferenceChanged, so it must match the XML key
	 * exactly. The settings-service names used for loading and saving are separate literals inside
	 * the methods.
	 */
	private static final String paperSizeKey = "selected_wifi_direct_printer_paper_size";
	private static final String formatKey = "selected_docs_print_format";
	private static final String returnReasonKey = "return_reason";
	private static final String replaceModeKey = "replaceMode";
	private static final String showProductListKey = "show_product_list";
	private static final String showProfitMarginKey = "show_profit_margin";
	private static final String salesAssignmentNoDeliveryKey = "sales_assignment_no_delivery_next_operation";
	private static final String tellaTecNoDeliveryKey = "order_assignment_no_delivery_next_operation";
	private static final String coldDefinitiveInvoiceNoDeliveryKey = "cold_definitive_invoice_no_delivery_next_operation";
	private static final String pelriVoInvoiceNoReturnKey = "return_permit_invoice_no_return_next_operation";
	private static final String returnedItemTypeKey = "returned_item_type";
	private static final String applicationTheme = "application_theme";
	private static final String quickDocActionTypeKey = "quick_doc_action_type";
	private static final String productsListInformationTypeKey = "products_list_information_type";
	private static final String datePickerTypeKey = "date_picker_type";
	private static final String equivalentPriceKey = "equivalent_price";

	private static final String payerKey = "payer";
	private static final String salesEmployeeKey = "sales_employee";
	private static final String paymentAgreementKey = "payment_agreement";
	private static final String salesAreaKey = "sales_area";
	private static final String salesTypeKey = "sales_type";
	private static final String plantKey = "plant";
	private static final String storeKey = "store";
	private static final String networkTransmissionKey = "network_transmission_preference";
	private static final String showZeroInventoryCountKey = "show_zero_inventory_count";
	/**
	 * Category keys used by the remove methods. Most remove methods detach from
	 * preferenceCategory, while removeZeroInventoryPref uses preferenceFacilities and
	 * removePrinterPaperPrefs uses printCategory.
	 */
	private static final String preferenceCategoryKey = "preferenceCategory";
	private static final String preferenceFacilitiesKey = "preferenceFacilities";
	private static final String salesDocsDateFilterKey = "sales_docs_date_filter";
	private static final String printCategoryKey = "printCategory";
	private static final String vehicleRepositoryMenuKey = "vehicle_repository_meun";
	private static final String networkDebugModeKey = "network_debug_mode";
	private static final String routingInExternalMapKey = "routing_in_external_map";
	/**
	 * The real printer list and its clickable placeholder share the same screen position;
	 * setWifiPrinterVisibility shows exactly one of the two, depending on the location check in
	 * refreshWifiDirectPrinters.
	 */
	private static final String wifiDirectPrinterKey = "selected_wifi_direct_printer";
	private static final String fakeWifiDirectPrinterKey = "fake_wifi_direct_printer";
	private static final String paperOrientationKey = "selected_wifi_direct_printer_paper_orientation";
	private static final String serverHostKey = "server_host";
	private static final String administrationServerHostKey = "administration_server_host";

	/**
	 * Session user id, read once in onCreatePreferences before any init method runs. Most
	 * settings-service reads and writes pass it as the owner; the checkbox init methods ask
	 * SessionManager for the id again instead of using this field.
	 */
	private Long userId;

	/**
	 * Evaluated once, when the fragment object is constructed. initReturnedItemType therefore sees
	 * the permission state of that moment rather than the state at each call.
	 */
	private boolean safeReturnEnabled = ReadinessChecks.canRegisterGoodReturnProduct();
	private boolean wasteReturnEnabled = ReadinessChecks.canRegisterWasteReturnProduct();
	private boolean quickDocTwoEnabled = ReadinessChecks.isPelriVoEnabled();

	/**
	 * Service handles fetched from ServiceLocator at construction. catalogService supplies lookup
	 * and reference lists, and settingsStore reads and writes the per-user values.
	 */
	private StockService catalogService = ServiceLocator.getStockService();
	private SettingsService settingsStore = ServiceLocator
			.getSettingsService();

	/**
	 * Checks the stored ShowProductList flag for the current session user. A BusinessException
	 * from the lookup leaves the box unchecked, so an unreadable setting shows as off.
	 */
	private void initShowProductList() {
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(showProductListKey);
		try {
			boolean checked = settingsStore.checkSettingValue("ShowProductList",
					SessionManager.getInstance().getCurrentUserId());
			pref.setChecked(checked);
		}catch (BusinessException ex){
			pref.setChecked(false);
		}
	}

	/**
	 * Offers only the list-information modes the user's permissions allow: Inventory, Quota, and
	 * QuotaInventory only when both are allowed. onCreatePreferences calls this only when
	 * inventory viewing, or quota viewing with feature three, is allowed, so the value list has at
	 * least one element and get(0) below always finds one.
	 */
	private void initProductsListInformation() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new ArrayList<>();

		if (ReadinessChecks.canViewInventoryRemaining()) {
			entryValues.add("Inventory");
			entries.add(getString(R.string.inventory));
		}

		if (ReadinessChecks.canViewProductsQuota()) {
			entryValues.add("Quota");
			entries.add(getString(R.string.remain_quota));
		}

		// The combined option is added last. With both permissions the values are Inventory,
		// Quota, QuotaInventory in that order, and the first one is the fallback written below.
		if (ReadinessChecks.canViewInventoryRemaining() && ReadinessChecks.canViewProductsQuota()) {
			entryValues.add("QuotaInventory");
			entries.add(getString(R.string.inventoryQuota));
		}

		// Read before the choices are applied so it can be checked against the allowed values.
		String currentProductsListValue = settingsStore.findSettingText(
				"ProductsListInformationType", userId);
		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(productsListInformationTypeKey);
		// Entries and entry values are kept parallel, because ListPreference maps a value to its
		// label by index.
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		// A stored value outside the allowed set, including none, is replaced by the first allowed
		// value, and a single allowed value is always forced. Example: a user who had
		// QuotaInventory and now has only inventory permission gets Inventory written and read
		// back. The value is re-read afterwards, so if the write failed the previously stored
		// value is still what gets shown.
		if (entryValues.size() == 1
				|| !entryValues.contains(currentProductsListValue)) {
			try {
				settingsStore.setSettingWithOwner("ProductsListInformationType",
						entryValues.get(0), userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
			currentProductsListValue = settingsStore.findSettingText(
					"ProductsListInformationType", userId);
		}

		// setValue selects by entry value; getEntry then yields the matching label, or null when
		// the value is not in the list, which leaves the summary blank.
		preference.setValue(currentProductsListValue);
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Same pattern as initShowProductList, for the showProfitMargin flag; a failed read shows the
	 * box unchecked.
	 */
	private void initShowProfitMargin() {
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(showProfitMarginKey);
		try {
			boolean checked = settingsStore.checkSettingValue("showProfitMargin",
					SessionManager.getInstance().getCurrentUserId());
			pref.setChecked(checked);
		}catch (BusinessException ex){
			pref.setChecked(false);
		}
	}

	/**
	 * Chooses which quick document actions appear from the user's roles. Value 1 is offered to hot
	 * sellers and distribution agents; value 2 to visitors or when the pelriVo check passes.
	 * Example: a visitor who is neither hot seller nor agent, with nothing stored, gets 2. With
	 * neither option shown the list is empty and no value is set.
	 */
	private void initQuickDocActionType() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		boolean displayOne = UserRoles.isHotSeller() || UserRoles.isDistributionAgent();
		boolean displayTwo = UserRoles.isVisitor() || ReadinessChecks.isPelriVoEnabled();

		if (displayOne) {
			entryValues.add("1");
			entries.add(getString(R.string.just_print_invoice));
		}
		if (displayTwo) {
			entryValues.add("2");
			entries.add(getString(R.string.recording_and_printing_the_invoice));
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(quickDocActionTypeKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId(
				"DEFAULT_QUICK_DOC_ACTION_TYPE", userId);
		// Both branches apply a stored id unchanged, without checking it against the offered
		// values. They differ only in the default used when nothing is stored: 1 if that option is
		// shown, otherwise 2.
		if (displayOne)
			preference.setValue(currentValue != null ? currentValue + ""
					: "1");
		else if (displayTwo)
			preference.setValue(currentValue != null ? currentValue + ""
					: "2");

		preference.setSummary(preference.getEntry());
	}

	/**
	 * Three fixed replace modes with values 1 to 3 and labels wrapped in parentheses; a missing
	 * stored id defaults to 1.
	 */
	private void initReplaceMode() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("1");
		entryValues.add("2");
		entryValues.add("3");
		entries.add("(" + getString(R.string.replace_mode_one) + ")");
		entries.add("(" + getString(R.string.replace_mode_two) + ")");
		entries.add("(" + getString(R.string.replace_mode_three) + ")");

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(replaceModeKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId("DEFAULT_REPLACE_MODE",
				this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Builds the pelriVo fail-action choices from the RETURN_PERMIT_FAIL_ACTION_TYPE lookups. The
	 * sort key picks the permission check: 1 needs canCancelPelriVo, 2 needs canReusePelriVo, and
	 * any other key is skipped. The lookup id, not the sort key, becomes the stored value, and the
	 * -1 placeholder is always first.
	 */
	private void initPelriVoFailAction() {
		List<NamedEntry> actions = catalogService
				.listLookups("RETURN_PERMIT_FAIL_ACTION_TYPE");

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entries.add("(" + getString(R.string.no_operation) + ")");

		for (NamedEntry action : actions) {
			if (action.getSortKey().equals("1")) {
				if (ReadinessChecks.canCancelPelriVo()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			} else if (action
					.getSortKey()
					.equals("2")) {
				if (ReadinessChecks.canReusePelriVo()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			}
		}

		// Only the placeholder left means no action is permitted, so the preference is removed
		// instead of shown with one choice. Example: lookups with sort keys 1 and 2, where only
		// reuse is allowed, give two entries and the list stays.
		if (entries.size() == 1)
			removePelriVoPref();
		else {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(pelriVoInvoiceNoReturnKey);
			preference.setEntries(entries.toArray(new String[0]));
			preference.setEntryValues(entryValues.toArray(new String[0]));
			Long currentValue = settingsStore.findSettingId(
					"DEFAULT_RETURN_PERMIT_INVOICE_NO_RETURN_NEXT_OPERATION",
					this.userId);
			preference.setValue(currentValue != null ? currentValue + ""
					: "-1");
			preference.setSummary(preference.getEntry());
		}
	}

	/**
	 * Lists return reasons from the pelriVo service behind two fixed placeholders, -1 labelled no
	 * operation and -2 labelled without reason, with each reason's id as its value. If loading
	 * throws, the error dialog is shown and the list carries only the placeholders. A missing
	 * stored id defaults to -1.
	 */
	private void initReturnReason() {
		List<Resource2> returnReasons = new ArrayList<>();
		try {
			returnReasons.addAll(ServiceLocator.getPelriVoService()
					.listReturnReasons());
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.failure_title,
					e);
		}

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entryValues.add("-2");

		entries.add("(" + getString(R.string.no_operation) + ")");
		entries.add("(" + getString(R.string.without_reason) + ")");

		for (Resource2 returnReason : returnReasons) {
			entryValues.add(returnReason.getId() + "");
			entries.add(returnReason.getTitle());
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(returnReasonKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId("DEFAULT_RETURN_REASON",
				this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Same role-driven pattern as initQuickDocActionType, using the return flags captured at
	 * construction. Value 1 is the healthy type when safe returns are allowed; value 2 is the
	 * damaged type when waste returns are allowed. Without a stored id the default is 1 if
	 * offered, otherwise 2. With neither flag set, the list is empty and no value is applied.
	 */
	private void initReturnedItemType() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		if (safeReturnEnabled) {
			entryValues.add("1");
			entries.add(getString(R.string.returned_item_type_healthy));
		}
		if (wasteReturnEnabled) {
			entryValues.add("2");
			entries.add(getString(R.string.returned_item_type_damaged));
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(returnedItemTypeKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId(
				"DEFAULT_RETURNED_ITEM_TYPE", userId);

		if (safeReturnEnabled)
			preference.setValue(currentValue != null ? currentValue + ""
					: "1");
		else if (wasteReturnEnabled)
			preference.setValue(currentValue != null ? currentValue + ""
					: "2");

		preference.setSummary(preference.getEntry());
	}

	/**
	 * Reads ROUTING_IN_EXTERNAL_MAP for the session user. Unlike the product-list flags, a
	 * BusinessException here shows the box checked.
	 */
	private void initRoutingInExternalMap() {

		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(routingInExternalMapKey);
		try {
			boolean checked = settingsStore.checkSettingValue("ROUTING_IN_EXTERNAL_MAP",
					SessionManager.getInstance().getCurrentUserId());
			pref.setChecked(checked);
		}catch (BusinessException ex){
			pref.setChecked(true);
		}
	}

	/**
	 * Lists the contact links of the session's current sales office as sales-area choices. Three
	 * placeholders come first: -1, -2 and -3, labelled no operation, without reason and all. A
	 * link's id is its value, and a missing stored id selects -1.
	 */
	private void initSalesArea() {
		List<ContactLink> contactLinks = catalogService
				.listContactLinks(SessionManager.getInstance()
						.getCurrentSalesOfficeId());

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entryValues.add("-2");
		entryValues.add("-3");

		entries.add("(" + getString(R.string.no_operation) + ")");
		entries.add("(" + getString(R.string.without_reason) + ")");
		entries.add("(" + getString(R.string.all) + ")");

		for (ContactLink r : contactLinks) {
			entryValues.add(r.getId() + "");
			entries.add(r.getName());
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(salesAreaKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore
				.findSettingId("DEFAULT_SALES_AREA", this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Builds the sales-assignment fail-action choices from the SALES_ASSIGNMENT_FAIL_ACTION_TYPE
	 * lookups. Sort keys 1, 2 and 3 are gated by the cancel, redistribute and close checks, and
	 * other keys are ignored. Lookup ids are the stored values.
	 */
	private void initSalesAssignmentFailAction() {
		List<NamedEntry> actions = catalogService
				.listLookups("SALES_ASSIGNMENT_FAIL_ACTION_TYPE");

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entries.add("(" + getString(R.string.no_operation) + ")");

		for (NamedEntry action : actions) {
			if (action.getSortKey().equals("1")) {
				if (ReadinessChecks.canCancelSalesAssignment()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			} else if (action
					.getSortKey()
					.equals("2")) {
				if (ReadinessChecks.canRedistributeSalesAssignment()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			} else if (action
					.getSortKey()
					.equals("3")) {
				if (ReadinessChecks.canCloseSalesAssignment()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			}
		}

		// With no permitted action only the placeholder remains, and the preference is taken off
		// the screen.
		if (entries.size() == 1)
			removeSalesAssignmentPref();
		else {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(salesAssignmentNoDeliveryKey);
			preference.setEntries(entries.toArray(new String[0]));
			preference.setEntryValues(entryValues.toArray(new String[0]));
			Long currentValue = settingsStore
					.findSettingId(
							"DEFAULT_SALES_ASSIGNMENT_NO_DELIVERY_NEXT_OPERATION",
							this.userId);
			preference.setValue(currentValue != null ? currentValue + ""
					: "-1");
			preference.setSummary(preference.getEntry());
		}
	}

	/**
	 * Fixed date-filter options, each value paired with the label beside it. Values are stored as
	 * text rather than ids because one of them, CURRENT_WEEK, is not a number. The change handler
	 * therefore saves this key with setSettingWithOwner instead of parsing it. A missing stored
	 * value selects 1.
	 */
	private void initSalesDocsDateFilter() {

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("1");
		entries.add(getString(R.string.today));

		entryValues.add("2");
		entries.add(getString(R.string.yesterday));

		entryValues.add("3");
		entries.add(getString(R.string.tow_days_ago));

		entryValues.add("CURRENT_WEEK");
		entries.add(getString(R.string.current_week));

		entryValues.add("7");
		entries.add(getString(R.string.one_week));

		entryValues.add("14");
		entries.add(getString(R.string.tow_weeks));

		entryValues.add("21");
		entries.add(getString(R.string.three_weeks));

		entryValues.add("31");
		entries.add(getString(R.string.one_month));

		ListPreference listPreference = (ListPreference) getPreferenceScreen()
				.findPreference(salesDocsDateFilterKey);
		listPreference.setEntries(entries.toArray(new String[0]));
		listPreference.setEntryValues(entryValues.toArray(new String[0]));
		String dateType = settingsStore.findSettingText(
				"DEFAULT_SALES_DOCS_DATE_FILTER", userId);
		listPreference.setValue(dateType != null ? dateType : "1");
		listPreference.setSummary(listPreference.getEntry());

	}

	/**
	 * Two fixed choices: -1 labelled no operation and 1 labelled myself. For the second choice the
	 * label is added before the value, but both lists still line up by index. The value is read
	 * here as an id, while the change handler saves it as text.
	 */
	private void initSalesEmployee() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entries.add("(" + getString(R.string.no_operation) + ")");

		entries.add(getString(R.string.myself));
		entryValues.add("1");

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(salesEmployeeKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId("DEFAULT_SALES_EMPLOYEE",
				this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Offers the catalog's sales areas as the sales-type choices after the -1 and -2 placeholders.
	 * Ids are the values, and a missing stored id selects -1.
	 */
	private void initSalesType() {
		List<SalesArea2> salesTypes = catalogService.listSalesAreas();

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entryValues.add("-2");

		entries.add("(" + getString(R.string.no_operation) + ")");
		entries.add("(" + getString(R.string.without_reason) + ")");

		for (SalesArea2 r : salesTypes) {
			entryValues.add(r.getId() + "");
			entries.add(r.getName());
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(salesTypeKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore
				.findSettingId("DEFAULT_SALES_TYPE", this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * For users who may view remaining inventory, the box mirrors PelriVoSettings. Otherwise it is
	 * removed from the general category, whereas removeZeroInventoryPref detaches the same key
	 * from the facilities category. Changes are stored under show_zero_inventory_count by the
	 * change handler.
	 */
	private void initShowZeroInventoryCount() {
		CheckBoxPreference showZeroInventoryCount = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(showZeroInventoryCountKey);

		if (ReadinessChecks.canViewInventoryRemaining()) {
			boolean checked = PelriVoSettings.isZeroInventoryCountShown();
			showZeroInventoryCount.setChecked(checked);
		} else {
			PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
					.findPreference(preferenceCategoryKey);
			preferenceCategory.removePreference(showZeroInventoryCount);
		}
	}

	/**
	 * The store list depends on the stored DEFAULT_PLANT. No plant, or a negative placeholder such
	 * as -1 or -2, lists every form section; a real plant id lists only that plant's sections.
	 * Example: with plant 17 stored, listFormSectionsById(17) is used. The plant change handler
	 * calls this again after saving a new plant.
	 */
	private void initStore() {
		Long plantId = settingsStore.findSettingId("DEFAULT_PLANT", this.userId);

		List<FormSection> storeEntities = plantId == null || plantId < 0 ? catalogService.listFormSections()
				: catalogService.listFormSectionsById(plantId);

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entryValues.add("-2");

		entries.add("(" + getString(R.string.no_operation) + ")");
		entries.add("(" + getString(R.string.without_reason) + ")");

		for (FormSection r : storeEntities) {
			entryValues.add(r.getId() + "");
			entries.add(r.getTitle());
		}

		// The stored store id is applied even if it is not among the rebuilt values. In that case
		// getEntry returns null and the summary is cleared.
		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(storeKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId("DEFAULT_STORE",
				this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Two fixed theme names; without a stored SelectedTheme the list shows LightTheme. Choosing
	 * another theme recreates the activity in the change handler.
	 */
	private void initAppTheme() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new ArrayList<>();

		entryValues.add("LightTheme");
		entries.add(getString(R.string.light_theme));

		entryValues.add("DarkBlueTheme");
		entries.add(getString(R.string.dark_theme));

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(applicationTheme);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));

		String currentValue = settingsStore.findSettingText("SelectedTheme", userId);
		preference.setValue(currentValue != null ? currentValue : "LightTheme");

		preference.setSummary(preference.getEntry());
	}

	/**
	 * Rebuilds the Wi-Fi printer list on every resume. When the location check fails, the real
	 * list is hidden, the placeholder is shown with its click bound to the location dialog, and
	 * nothing is scanned. Otherwise the list is filled from Wi-Fi scan results, each network's
	 * SSID serving as both label and value.
	 */
	private void refreshWifiDirectPrinters() {

		if (!hasLocationPermission()) {
			setWifiPrinterVisibility(false);
			bindWifiDirectPrinterClick();
			return;
		}

		setWifiPrinterVisibility(true);
		WifiManager wifiManager = ((WifiManager) getActivity()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE));

		// Remembered so the radio can be put back afterwards. The code toggles Wi-Fi only below
		// Android 10 (Q), both here and in the restore step.
		boolean wifiState = wifiManager.isWifiEnabled();

		if (!wifiState && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			wifiManager.setWifiEnabled(true);
		}

		// startScan only requests a scan, and getScanResults returns the most recent results the
		// system holds, so the list can reflect an earlier scan. Null or empty results leave the
		// list without entries, and networks sharing an SSID appear more than once.
		wifiManager.startScan();

		List<ScanResult> wifiNetworks = wifiManager.getScanResults();

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		if (wifiNetworks != null && !wifiNetworks.isEmpty()) {
			for (ScanResult w : wifiNetworks) {
				entryValues.add(w.SSID);
				entries.add(w.SSID);
			}
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(wifiDirectPrinterKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		// With no stored printer the value becomes -1, which matches no SSID, so the summary is
		// empty. Because onResume registers the change listener before calling this, a value that
		// differs from the persisted one can reach onSharedPreferenceChanged and be saved under
		// selected_wifi_direct_printer.
		String currentValue = settingsStore.findSettingText(
				"selected_wifi_direct_printer", userId);
		preference.setValue(currentValue == null ? "-1" : currentValue + "");
		preference.setSummary(preference.getEntry());

		// restore the Wi-Fi state found before scanning
		if (wifiManager.isWifiEnabled() != wifiState && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			wifiManager.setWifiEnabled(wifiState);
	}

	/**
	 * Captures this fragment so the anonymous listener can call the private handler. The listener
	 * passes on the handler's result, true, which marks the click as handled.
	 */
	private void bindWifiDirectPrinterClick() {
		final UserSettingsFragment fragment = this;
		Preference fakeWifiDirectPrinter = getPreferenceScreen()
				.findPreference(fakeWifiDirectPrinterKey);
		fakeWifiDirectPrinter
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						return fragment.onDirectPrinterClicked(preference);
					}
				});
	}

	/**
	 * Fills paper orientation and paper size from their lookup lists, using each lookup's sort key
	 * (not its id) as the value. The stored value is applied only when present; otherwise the
	 * preference keeps whatever value it already holds. It is called only on Android 7.0 (N) and
	 * newer.
	 */
	private void initPrinterPaperOptions() {
		List<NamedEntry> orientation = catalogService
				.listLookups("WIFI_PRINTER_PAPER_ORIENTATION_TYPE");

		List<String> entries = new ArrayList<>();
		List<String> entryValues = new ArrayList<>();

		for (NamedEntry t : orientation) {
			entryValues.add(t.getSortKey() + "");
			entries.add(t.getName());
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(paperOrientationKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));

		String currentValue = settingsStore.findSettingText(
				"selected_wifi_direct_printer_paper_orientation", userId);
		if (currentValue != null)
			preference.setValue(currentValue + "");
		preference.setSummary(preference.getEntry());

		List<NamedEntry> paperSize = catalogService
				.listLookups("WIFI_PRINTER_PAPER_SIZE_TYPE");

		// New lists so that the size entries are not appended after the orientation entries.
		entries = new ArrayList<>();
		entryValues = new ArrayList<>();

		for (NamedEntry t : paperSize) {
			entryValues.add(t.getSortKey() + "");
			entries.add(t.getName());
		}

		preference = (ListPreference) getPreferenceScreen().findPreference(paperSizeKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));

		currentValue = settingsStore.findSettingText(
				"selected_wifi_direct_printer_paper_size", userId);
		if (currentValue != null)
			preference.setValue(currentValue + "");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Shows the location-service dialog; returning true tells the preference framework the click
	 * was handled.
	 */
	private boolean onDirectPrinterClicked(final Preference preference) {
		LocationHelper.showLocationServiceDialog(getContext(),
				R.string.location_service, true);
		return true;
	}

	/**
	 * Stores null under ProductsListInformationType when that preference is removed, so a value
	 * chosen earlier is not left behind for a user who no longer sees the option. A failure shows
	 * the error dialog.
	 */
	private void clearProductsListInformationType() {
		try {
			this.settingsStore.setSettingWithOwner("ProductsListInformationType",
					null, userId);
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(getActivity(), R.string.failure_title,
					e);
		}
	}

	/**
	 * Below Android 9 (P) this passes outright. From P on, it reports whether the GPS location
	 * provider is enabled, and that result decides whether refreshWifiDirectPrinters scans at all.
	 */
	private boolean hasLocationPermission(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return true;
		else
			return LocationHelper.isGpsProviderEnabled(getContext());
	}


	/**
	 * Keeps exactly one of the two printer preferences visible: the real list when true, the
	 * clickable placeholder when false.
	 */
	private void setWifiPrinterVisibility(boolean isVisible){
		Preference fakeWifiDirectPrinter = getPreferenceScreen()
				.findPreference(fakeWifiDirectPrinterKey);
		ListPreference wifiDirectPrinter = (ListPreference) getPreferenceScreen()
				.findPreference(wifiDirectPrinterKey);

		wifiDirectPrinter.setVisible(isVisible);
		fakeWifiDirectPrinter.setVisible(!isVisible);
	}

	/**
	 * Like the other remove methods below, finds the general category and the target preference by
	 * key and detaches it. Afterwards findPreference for that key returns null, so the matching
	 * init method must not run later.
	 */
	private void removeColdDefinitiveInvoicePref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference coldDefinitiveInvoiceNoDelivery = (ListPreference) getPreferenceScreen()
				.findPreference(coldDefinitiveInvoiceNoDeliveryKey);
		preferenceCategory.removePreference(coldDefinitiveInvoiceNoDelivery);
	}

	private void removeVehicleRepositoryPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference vehicleRepositoryMeun = (ListPreference) getPreferenceScreen()
				.findPreference(vehicleRepositoryMenuKey);
		preferenceCategory.removePreference(vehicleRepositoryMeun);
	}

	private void removeTellaTecPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		Preference tellaTecNoDelivery = getPreferenceScreen()
				.findPreference(tellaTecNoDeliveryKey);
		preferenceCategory.removePreference(tellaTecNoDelivery);
	}

	private void removePaymentAgreementPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference paymentAgreement = (ListPreference) getPreferenceScreen()
				.findPreference(paymentAgreementKey);
		preferenceCategory.removePreference(paymentAgreement);
	}

	private void removePlantPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference plant = (ListPreference) getPreferenceScreen()
				.findPreference(plantKey);
		preferenceCategory.removePreference(plant);
	}

	private void removeProductsListPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference productsListInformationType = (ListPreference) getPreferenceScreen()
				.findPreference(productsListInformationTypeKey);
		preferenceCategory.removePreference(productsListInformationType);
	}

	private void removeQuickDocPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference quickDocActionType = (ListPreference) getPreferenceScreen()
				.findPreference(quickDocActionTypeKey);
		preferenceCategory.removePreference(quickDocActionType);
	}

	private void removeReplaceModePref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference replaceMode = (ListPreference) getPreferenceScreen()
				.findPreference(replaceModeKey);
		preferenceCategory.removePreference(replaceMode);
	}

	private void removePelriVoPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference pelriVoReturnNoCustomerInvoice = (ListPreference) getPreferenceScreen()
				.findPreference(pelriVoInvoiceNoReturnKey);
		preferenceCategory.removePreference(pelriVoReturnNoCustomerInvoice);
	}

	private void removeReturnReasonPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference returnReason = (ListPreference) getPreferenceScreen()
				.findPreference(returnReasonKey);
		preferenceCategory.removePreference(returnReason);
	}

	private void removeReturnedItemTypePref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference returnedItemType = (ListPreference) getPreferenceScreen()
				.findPreference(returnedItemTypeKey);
		preferenceCategory.removePreference(returnedItemType);
	}

	private void removeSalesAreaPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference salesArea = (ListPreference) getPreferenceScreen()
				.findPreference(salesAreaKey);
		preferenceCategory.removePreference(salesArea);
	}

	private void removeSalesTypePref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference salesType = (ListPreference) getPreferenceScreen()
				.findPreference(salesTypeKey);
		preferenceCategory.removePreference(salesType);
	}

	private void removeSalesAssignmentPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference salesAssignmentNoDelivery = (ListPreference) getPreferenceScreen()
				.findPreference(salesAssignmentNoDeliveryKey);
		preferenceCategory.removePreference(salesAssignmentNoDelivery);
	}

	/**
	 * Detaches the zero-inventory box from the facilities category, not the general one used by
	 * initShowZeroInventoryCount, and does nothing if the box is not found.
	 */
	private void removeZeroInventoryPref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceFacilitiesKey);
		CheckBoxPreference showZeroInventoryCount = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(showZeroInventoryCountKey);
		if (showZeroInventoryCount != null) {
			preferenceCategory.removePreference(showZeroInventoryCount);

		}
	}

	private void removeStorePref() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(preferenceCategoryKey);
		ListPreference store = (ListPreference) getPreferenceScreen()
				.findPreference(storeKey);
		preferenceCategory.removePreference(store);
	}

	/**
	 * Removes both paper preferences from the print category. It is used below Android 7.0 (N),
	 * where initPrinterPaperOptions does not run.
	 */
	private void removePrinterPaperPrefs() {
		PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(printCategoryKey);
		ListPreference paperOrientation = (ListPreference) getPreferenceScreen()
				.findPreference(paperOrientationKey);
		ListPreference paperSize = (ListPreference) getPreferenceScreen()
				.findPreference(paperSizeKey);

		preferenceCategory.removePreference(paperOrientation);
		preferenceCategory.removePreference(paperSize);
	}

	/**
	 * Without the equivalence permission the preference is hidden with setVisible, so unlike the
	 * removed preferences it stays findable by key. Otherwise two choices are offered, whose
	 * values come from the sort keys of two locally built NamedEntry objects. A stored id is shown
	 * as its decimal string, and the default without one is 1000.
	 */
	private void initEquivalentPrice() {

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(equivalentPriceKey);

		if (!ReadinessChecks.canChangeReductionAmountInEquivalence()) {
			preference.setVisible(false);
		} else {
			List<NamedEntry> entities = new ArrayList<>();

			entities.add(new NamedEntry(1L, "COUNT", "count", "1000"));
			entities.add(new NamedEntry(2L, "COST", "cost", "1001"));

			List<String> entries = new LinkedList<>();
			List<String> entryValues = new LinkedList<>();

			entries.add(getString(R.string.countl));
			entryValues.add(entities.get(0).getSortKey());

			entries.add(getString(R.string.cost));
			entryValues.add(entities.get(1).getSortKey());

			preference.setEntries(entries.toArray(new String[0]));
			preference.setEntryValues(entryValues.toArray(new String[0]));

			Long currentValue = settingsStore.findSettingId(
					"DEFAULT_EQUIVALENT_PRICE", userId);
			preference.setValue(currentValue != null ? currentValue + "" : "1000");
			preference.setSummary(preference.getEntry());
		}
	}


	/** The server addresses show the SERVER_HOST and ADMINISTRATION_SERVER_HOST settings (the login sets the first). */
	private void initServerAddresses() {
		EditTextPreference server = (EditTextPreference) getPreferenceScreen()
				.findPreference(serverHostKey);
		server.setText(ServerSettings.getServerHost());
		// The summary shows the current host text; the change handler updates both the stored host
		// and the summary when it is edited.
		server.setSummary(server.getText());
		EditTextPreference administration = (EditTextPreference) getPreferenceScreen()
				.findPreference(administrationServerHostKey);
		administration.setText(ServerSettings.getAdministrationServerHost());
		administration.setSummary(administration.getText());
	}

	/**
	 * Reads ASK_4_NETWORK_TRANSMISSION for the session user; a failed read shows the box checked.
	 */
	private void initNetworkTransmission() {
		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(networkTransmissionKey);
		try {
			boolean checked = settingsStore.checkSettingValue("ASK_4_NETWORK_TRANSMISSION",
					SessionManager.getInstance().getCurrentUserId());
			pref.setChecked(checked);
		}catch (BusinessException ex){
			pref.setChecked(true);
		}
	}

	/**
	 * Cold definitive invoice fail actions from the COLD_DEFINITIVE_INVOICE_FAIL_ACTION_TYPE
	 * lookups. Sort key 3 needs the redistribute check, 1 the cancel-and-cancel-order check, and 2
	 * the cancel-and-reuse-order check. Other keys are skipped, and lookup ids are the stored
	 * values.
	 */
	private void initColdDefinitiveInvoiceFailAction() {
		List<NamedEntry> actions = catalogService
				.listLookups("COLD_DEFINITIVE_INVOICE_FAIL_ACTION_TYPE");

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entries.add("(" + getString(R.string.no_operation) + ")");

		for (NamedEntry action : actions) {
			if (action
					.getSortKey()
					.equals("3")) {
				if (ReadinessChecks.canRedistributeColdDefInvoice()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			} else if (action
					.getSortKey()
					.equals("1")) {
				if (ReadinessChecks.canCancelColdDefInvoiceAndCancelOrder()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			} else if (action
					.getSortKey()
					.equals("2")) {
				if (ReadinessChecks.canCancelColdDefInvoiceAndReuseOrder()) {
					entryValues.add(action.getId() + "");
					entries.add(action.getName());
				}
			}
		}

		// Only the placeholder left means no permitted action, so the preference is removed.
		if (entries.size() == 1) {
			removeColdDefinitiveInvoicePref();
		} else {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(coldDefinitiveInvoiceNoDeliveryKey);
			preference.setEntries(entries.toArray(new String[0]));
			preference.setEntryValues(entryValues.toArray(new String[0]));
			Long currentValue = settingsStore
					.findSettingId(
							"DEFAULT_COLD_DEFINITIVE_INVOICE_NO_DELIVERY_NEXT_OPERATION",
							this.userId);
			preference.setValue(currentValue != null ? currentValue + ""
					: "-1");
			preference.setSummary(preference.getEntry());
		}
	}

	/**
	 * Two calendar choices whose values are the enum constant names, Shamsi first. A stored value
	 * that is neither name, including none, is overwritten with Shamsi and re-read. Example: with
	 * nothing stored, Shamsi is written and then selected. If that write fails, the re-read value
	 * may match no entry.
	 */
	private void initDatePickerType() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new ArrayList<>();

		entryValues.add(CalendarType.Shamsi.name());
		entries.add(getString(R.string.shamsi_date));

		entryValues.add(CalendarType.Gregorian.name());
		entries.add(getString(R.string.gregorian_date));

		String value = settingsStore.findSettingText("DatePickerType", userId);
		if (entryValues.size() == 1 || !entryValues.contains(value)) {
			try {
				this.settingsStore.setSettingWithOwner("DatePickerType", entryValues.get(0), userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
			value = settingsStore.findSettingText("DatePickerType", userId);
		}
		ListPreference lp = (ListPreference) getPreferenceScreen()
				.findPreference(datePickerTypeKey);
		lp.setEntries(entries.toArray(new String[0]));
		lp.setEntryValues(entryValues.toArray(new String[0]));
		lp.setValue(value);
		lp.setSummary(lp.getEntry());
	}

	/**
	 * Hidden when neither print permission, for the save state or the send state, is granted.
	 * Otherwise Image and Text are offered. When nothing is stored, Image is written and selected,
	 * and it is selected even if the write failed.
	 */
	private void initDocsPrintFormat() {
		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(formatKey);
		if (!ReadinessChecks.canPrintSalesDocumentInSaveState() && !ReadinessChecks.canPrintSalesDocumentInSendState()) {
			preference.setVisible(false);
		} else {
			List<String> entries = new LinkedList<>();
			List<String> entryValues = new LinkedList<>();

			entryValues.add("Image");
			entries.add(getString(R.string.image));

			entryValues.add("Text");
			entries.add(getString(R.string.text));

			preference.setEntries(entries.toArray(new String[0]));
			preference.setEntryValues(entryValues.toArray(new String[0]));

			String currentValue = this.settingsStore.findSettingText(
					"DocsPrintFormat", userId);
			if (currentValue == null) {
				try {
					this.settingsStore.setSettingWithOwner("DocsPrintFormat", "Image",
							userId);
				} catch (BusinessException e) {
					UiHelper.showExceptionDialog(getActivity(),
							R.string.failure_title, e);
				}
				// Set directly instead of re-read, so the screen shows Image whether or not the
				// save succeeded.
				preference.setValue("Image");
			} else
				preference.setValue(currentValue);
			preference.setSummary(preference.getEntry());
		}
	}

	/**
	 * Four fixed menu modes; without a stored VehicleRepositoryMENU, defaultMENU is selected.
	 */
	private void initVehicleRepositoryMenu() {
		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("defaultMENU");
		entries.add(getString(R.string.defaultMENU));

		entryValues.add("maxMENU");
		entries.add(getString(R.string.maxMENU));

		entryValues.add("minMENU");
		entries.add(getString(R.string.minMENU));

		entryValues.add("maxMinMENU");
		entries.add(getString(R.string.maxMinMENU));

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(vehicleRepositoryMenuKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));

		String value = settingsStore.findSettingText("VehicleRepositoryMENU", userId);
		preference.setValue(value != null ? value : "defaultMENU");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Mirrors the static NetworkLogger.enabled flag rather than a stored setting. The change
	 * handler sets only that field, so this box is never written to the settings service.
	 */
	private void initNetworkDebugMode() {

		CheckBoxPreference pref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(networkDebugModeKey);
		boolean checked = NetworkLogger.enabled;
		pref.setChecked(checked);
	}

	/**
	 * Same fail-action pattern for the ORDER_ASSIGNMENT_FAIL_ACTION_TYPE lookups, written as a
	 * switch. Key 1 is gated by cancel, 2 by redistribute and 3 by close; unmatched sort keys fall
	 * out of the switch and add nothing.
	 */
	private void initTellaTecFailAction() {
		List<NamedEntry> actions = catalogService
				.listLookups("ORDER_ASSIGNMENT_FAIL_ACTION_TYPE");

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entries.add("(" + getString(R.string.no_operation) + ")");

		for (NamedEntry action : actions) {
			switch (action.getSortKey()) {
				case "1":
					if (ReadinessChecks.canCancelSaleRequestAssignment()) {
						entryValues.add(action.getId() + "");
						entries.add(action.getName());
					}
					break;
				case "2":
					if (ReadinessChecks.canRedistributeSaleRequestAssignment()) {
						entryValues.add(action.getId() + "");
						entries.add(action.getName());
					}
					break;
				case "3":
					if (ReadinessChecks.canCloseSaleRequestAssignment()) {
						entryValues.add(action.getId() + "");
						entries.add(action.getName());
					}
					break;
			}
		}

		// Only the placeholder remains, so the preference is removed.
		if (entries.size() == 1)
			removeTellaTecPref();
		else {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(tellaTecNoDeliveryKey);
			preference.setEntries(entries.toArray(new String[0]));
			preference.setEntryValues(entryValues.toArray(new String[0]));
			Long currentValue = settingsStore
					.findSettingId(
							"DEFAULT_ORDER_ASSIGNMENT_NO_DELIVERY_NEXT_OPERATION",
							this.userId);
			preference.setValue(currentValue != null ? currentValue + ""
					: "-1");
			preference.setSummary(preference.getEntry());
		}
	}

	/**
	 * Builds the payer choices. A PAYER_TYPE lookup is kept when some tag's name equals its sort
	 * key, and the break adds each type at most once. Sort key 3 is never offered. Values are sort
	 * keys, which the change handler parses as longs. Example: types with keys 1, 2 and 3 and tags
	 * named 2 and 3 leave payers 2 and 3, and the list shows -1 and 2.
	 */
	private void initPayer() {
		List<NamedEntry> payers = new ArrayList<>();
		List<NamedEntry> types = catalogService
				.listLookups("PAYER_TYPE");
		List<Tag> territories = catalogService.listTags();

		// keep only the payer types that have a matching entry
		for (NamedEntry type : types)
			for (Tag territory : territories)
				if (type.getSortKey().equals(territory.getName())) {
					payers.add(type);
					break;
				}

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entries.add("(" + getString(R.string.no_operation) + ")");

		for (NamedEntry t : payers) {
			if (t.getSortKey().equals("3"))
				continue;
			entryValues.add(t.getSortKey() + "");
			entries.add(t.getName());
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(payerKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId("DEFAULT_PAYER",
				this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Payment agreements come from catalogService.listKinds and are shown after the -1 and -2
	 * placeholders with their ids as values; a missing stored id selects -1.
	 */
	private void initPaymentAgreement() {
		List<Profile> paymentAgreements = catalogService
				.listKinds();

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entryValues.add("-2");

		entries.add("(" + getString(R.string.no_operation) + ")");
		entries.add("(" + getString(R.string.without_reason) + ")");

		for (Profile pa : paymentAgreements) {
			entryValues.add(pa.getId() + "");
			entries.add(pa.getName());
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(paymentAgreementKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId(
				"DEFAULT_PAYMENT_AGREEMENT", this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Plants are listed after the -1 and -2 placeholders with their ids as values. Choosing one
	 * makes the change handler rebuild the store list through initStore.
	 */
	private void initPlant() {
		List<Document4> plantEntities = catalogService.getPlants();

		List<String> entries = new LinkedList<>();
		List<String> entryValues = new LinkedList<>();

		entryValues.add("-1");
		entryValues.add("-2");

		entries.add("(" + getString(R.string.no_operation) + ")");
		entries.add("(" + getString(R.string.without_reason) + ")");

		for (Document4 plant : plantEntities) {
			entryValues.add(plant.getId() + "");
			entries.add(plant.getName());
		}

		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(plantKey);
		preference.setEntries(entries.toArray(new String[0]));
		preference.setEntryValues(entryValues.toArray(new String[0]));
		Long currentValue = settingsStore.findSettingId("DEFAULT_PLANT",
				this.userId);
		preference.setValue(currentValue != null ? currentValue + ""
				: "-1");
		preference.setSummary(preference.getEntry());
	}

	/**
	 * Inflates the XML, then sets userId before any init method reads it. Each preference is
	 * either initialised or removed according to the user's roles and permissions. The change
	 * listener is registered only in onResume, so values set here are not written back to the
	 * settings service.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

		addPreferencesFromResource(R.xml.user_settings_prefences);
		userId = SessionManager.getInstance().getCurrentUserId();

		// These run for every user, regardless of role.
		initNetworkTransmission();
		initServerAddresses();
		initSalesDocsDateFilter();
		initNetworkDebugMode();
		initRoutingInExternalMap();
		initDocsPrintFormat();
		initPayer();
		initSalesEmployee();
		initShowProductList();
		initShowProfitMargin();
		initAppTheme();
		initEquivalentPrice();

		// Hot sellers and distribution agents get all four return-related preferences. Other users
		// keep only the return reason list, and only when they have an ERP username.
		if (UserRoles.isHotSeller() || UserRoles.isDistributionAgent()) {
			initReturnReason();
			initReplaceMode();
			initReturnedItemType();
			initPelriVoFailAction();
		} else {
			if (UserRoles.hasErpUsername()) {
				initReturnReason();
			}else{
				removeReturnReasonPref();
			}
			removeReplaceModePref();
			removePelriVoPref();
			removeReturnedItemTypePref();
		}

		// The fail-action lists are offered only to distribution agents, and each init may still
		// remove its own preference when no action is permitted.
		if (UserRoles.isDistributionAgent()) {
			initSalesAssignmentFailAction();
			initTellaTecFailAction();
			initColdDefinitiveInvoiceFailAction();
		} else {
			removeSalesAssignmentPref();
			removeTellaTecPref();
			removeColdDefinitiveInvoicePref();
		}

		// Users with one of these three roles get all six preferences. Other users never get
		// payment agreement or quick document action, and get area, type, plant and store only
		// with an ERP username.
		if (UserRoles.isHotSeller() || UserRoles.isVisitor() || UserRoles.isDistributionAgent()) {
			initPaymentAgreement();
			initSalesArea();
			initSalesType();
			initQuickDocActionType();
			initPlant();
			initStore();
		} else {
			removePaymentAgreementPref();

			if (UserRoles.hasErpUsername()){
				initSalesArea();
				initSalesType();
				initPlant();
				initStore();
			}else{
				removeSalesAreaPref();
				removeSalesTypePref();
				removePlantPref();
				removeStorePref();
			}

			removeQuickDocPref();
		}

		// The zero-inventory box is kept only for visitors, and then only if they may view
		// remaining inventory.
		if (UserRoles.isVisitor()) {
			initShowZeroInventoryCount();
		} else {
			removeZeroInventoryPref();
		}

		if (UserRoles.isHotSeller() || UserRoles.isDistributionAgent()) {
			initVehicleRepositoryMenu();
		} else {
			removeVehicleRepositoryPref();
		}

		// This condition guarantees at least one option inside initProductsListInformation.
		// Otherwise the preference is removed and its stored value cleared.
		if (UserRoles.isVisitor()
				&& ((AppUtils.isFeatureThreeEnabled() && ReadinessChecks
				.canViewProductsQuota()) || ReadinessChecks.canViewInventoryRemaining()))
			initProductsListInformation();
		else {
			removeProductsListPref();
			clearProductsListInformationType();
		}

		// Runs for every user and may write a default calendar type.
		initDatePickerType();

		// Paper options need Android 7.0 (N) or newer; on older versions both preferences are
		// removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			initPrinterPaperOptions();
		else
			removePrinterPaperPrefs();
	}

	/**
	 * Opens the app's own dialog fragment for each preference type. Custom preference classes are
	 * tested before EditTextPreference and ListPreference, so if any of them extends one of those
	 * it still gets its dedicated dialog. Any other type throws.
	 */
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		// The same tag is used for the lookup and for show, so a second call while a dialog with
		// this tag is open does nothing.
		final String DIALOG_FRAGMENT_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

		// Check if dialog is already showing
		if (getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
			return;
		}

		final PreferenceDialogFragmentCompat dialogFragment;
		if (preference instanceof DmChangePasswordPreference) {
			dialogFragment = ChangePasswordDialogs.newInstance(preference
					.getKey());
		} else if (preference instanceof DmServerAddressPreference) {
			dialogFragment = HttpsToggleDialog.newInstance(getActivity(), preference
					.getKey());
		} else if (preference instanceof DmPrefixedEditTextPreference) {
			dialogFragment = PrefixedUrlDialog.newInstance(preference
					.getKey());
		} else if (preference instanceof EditTextPreference) {
			dialogFragment = EditTextDialogs.newInstance(preference
					.getKey());
		} else if (preference instanceof ListPreference) {
			dialogFragment = ListPreferenceDialogs.newInstance(preference
					.getKey());
		} else {
			throw new IllegalArgumentException(
					"Tried to display dialog for unknown "
							+ "preference type. Did you forget to override onDisplayPreferenceDialog()?");
		}

		// PreferenceDialogFragmentCompat finds its preference through the target fragment, using
		// the key it was created with, so the target must be set before show.
		dialogFragment.setTargetFragment(this, 0);
		dialogFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
	}

	/**
	 * Unregistered before the base class pauses, so preference changes no longer reach the handler
	 * while the fragment is not in the foreground.
	 */
	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * Registers the listener first and then refreshes the printer list, so a value the refresh
	 * changes is handled like a user edit.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		refreshWifiDirectPrinters();
	}

	/**
	 * Writes each changed preference to its backing store, chosen by key. List preferences refresh
	 * their summary first. Numeric choices are parsed with Long.parseLong and saved with
	 * setSettingPair, text choices with setSettingWithOwner. Checkboxes are read from the given
	 * SharedPreferences with a false default and saved with setSettingWithFlag. A failure shows an
	 * error dialog, and the preference keeps its new value even when the store did not. Example:
	 * picking -1 for payer saves the long -1 under DEFAULT_PAYER.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		if (key.equals(payerKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_PAYER",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(paymentAgreementKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_PAYMENT_AGREEMENT",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(serverHostKey)) {
			// Host edits go to ServerSettings rather than the settings service. A rejected value
			// is reported, but the summary already shows it.
			EditTextPreference server = (EditTextPreference) getPreferenceScreen()
					.findPreference(key);
			server.setSummary(server.getText());
			try {
				ServerSettings.setServerHost(server.getText());
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(administrationServerHostKey)) {
			EditTextPreference administration = (EditTextPreference) getPreferenceScreen()
					.findPreference(key);
			administration.setSummary(administration.getText());
			try {
				ServerSettings.setAdministrationServerHost(administration.getText());
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(networkTransmissionKey)) {
			// The false default applies only when no boolean is stored under the key.
			boolean checked = sharedPreferences.getBoolean(
					networkTransmissionKey, false);
			try {
				this.settingsStore.setSettingWithFlag("ASK_4_NETWORK_TRANSMISSION", checked,
						userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(salesAreaKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_SALES_AREA",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(salesTypeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_SALES_TYPE",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(plantKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				// initStore runs only if setSettingPair did not throw, because it reads
				// DEFAULT_PLANT back from settingsStore rather than from this preference. After a
				// failed save, the store list still reflects the old plant.
				this.settingsStore.setSettingPair("DEFAULT_PLANT",
						Long.parseLong(preference.getValue()), userId);
				// the store list depends on the selected plant
				initStore();
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(storeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_STORE",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(salesEmployeeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			// Saved as text with setSettingWithOwner, while initSalesEmployee reads this key back
			// with findSettingId.
			try {
				this.settingsStore.setSettingWithOwner("DEFAULT_SALES_EMPLOYEE",
						preference.getValue(), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(returnReasonKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_RETURN_REASON",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(quickDocActionTypeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_QUICK_DOC_ACTION_TYPE",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(replaceModeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_REPLACE_MODE",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}

		} else if (key.equals(returnedItemTypeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair("DEFAULT_RETURNED_ITEM_TYPE",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}

		} else if (key.equals(salesDocsDateFilterKey)) {
			ListPreference listPreference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			listPreference.setSummary(listPreference.getEntry());
			// Saved as text, because the CURRENT_WEEK choice would not parse as a long.
			try {
				this.settingsStore.setSettingWithOwner("DEFAULT_SALES_DOCS_DATE_FILTER",
						listPreference.getValue(), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(networkDebugModeKey)) {
			// Only the static NetworkLogger.enabled flag changes. Turning it on clears the
			// existing log and shows an informational dialog; turning it off leaves the log as it
			// is.
			boolean checked = sharedPreferences.getBoolean(
					networkDebugModeKey, false);
			NetworkLogger.enabled = checked;
			if (checked) {
				NetworkLogger.getInstance().clearLog();
				UiHelper.showErrorDialog(getActivity(),
						R.string.network_log_enabled_title,
						R.string.network_log_enabled_message);
			}
		} else if (key.equals(routingInExternalMapKey)) {
			boolean checked = sharedPreferences.getBoolean(
					routingInExternalMapKey, false);

			try {
				this.settingsStore.setSettingWithFlag("ROUTING_IN_EXTERNAL_MAP", checked, userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(showZeroInventoryCountKey)) {
			boolean checked = sharedPreferences.getBoolean(
					showZeroInventoryCountKey, false);

			try {
				this.settingsStore.setSettingWithFlag("show_zero_inventory_count",
						checked, userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(wifiDirectPrinterKey)) {
			// Saved as the chosen SSID text, the same value initialisation reads back with
			// findSettingText.
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingWithOwner(
						"selected_wifi_direct_printer", preference.getValue(), userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(paperOrientationKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore
						.setSettingWithOwner(
								"selected_wifi_direct_printer_paper_orientation",
								preference.getValue(), userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(paperSizeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingWithOwner(
						"selected_wifi_direct_printer_paper_size", preference.getValue(),
						userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(vehicleRepositoryMenuKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingWithOwner("VehicleRepositoryMENU", preference.getValue(),
						userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}

		} else if (key.equals(formatKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingWithOwner("DocsPrintFormat", preference.getValue(),
						userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}

		} else if (key.equals(showProductListKey)) {
			boolean checked = sharedPreferences.getBoolean(showProductListKey, false);
			try {
				this.settingsStore.setSettingWithFlag("ShowProductList", checked, userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(showProfitMarginKey)) {
			boolean checked = sharedPreferences.getBoolean(showProfitMarginKey, false);
			try {
				this.settingsStore.setSettingWithFlag("showProfitMargin", checked, userId);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(salesAssignmentNoDeliveryKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore
						.setSettingPair(
								"DEFAULT_SALES_ASSIGNMENT_NO_DELIVERY_NEXT_OPERATION",
								Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(tellaTecNoDeliveryKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore.setSettingPair(
						"DEFAULT_ORDER_ASSIGNMENT_NO_DELIVERY_NEXT_OPERATION",
						Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException | BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(coldDefinitiveInvoiceNoDeliveryKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				settingsStore
						.setSettingPair(
								"DEFAULT_COLD_DEFINITIVE_INVOICE_NO_DELIVERY_NEXT_OPERATION",
								Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(pelriVoInvoiceNoReturnKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				this.settingsStore
						.setSettingPair(
								"DEFAULT_RETURN_PERMIT_INVOICE_NO_RETURN_NEXT_OPERATION",
								Long.parseLong(preference.getValue()), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(applicationTheme)) {
			// The activity is recreated only after the new theme is saved; if saving fails, the
			// error dialog is shown instead.
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				settingsStore.setSettingWithOwner("SelectedTheme",
						preference.getValue(), userId);
				getActivity().recreate();
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(productsListInformationTypeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				settingsStore.setSettingWithOwner(
						"ProductsListInformationType", preference.getValue(), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(datePickerTypeKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			try {
				settingsStore.setSettingWithOwner("DatePickerType",
						preference.getValue(), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		} else if (key.equals(equivalentPriceKey)) {
			ListPreference preference = (ListPreference) getPreferenceScreen()
					.findPreference(key);
			preference.setSummary(preference.getEntry());
			// Saved as text with setSettingWithOwner, while initEquivalentPrice reads this key
			// back with findSettingId.
			try {
				settingsStore.setSettingWithOwner(
						"DEFAULT_EQUIVALENT_PRICE", preference.getValue(), userId);
			} catch (NumberFormatException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(getActivity(),
						R.string.failure_title, e);
			}
		}
	}
}
