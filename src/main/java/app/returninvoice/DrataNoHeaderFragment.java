/*
 * Builds the header of a return-invoice editor on top of a shared header fragment, filling seller,
 * payer, receiver-account, plant and store spinners from data, catalog and config services and
 * writing each choice back into the listener's document. reloadSpinners sets these up in a fixed
 * order and then disables them, and both initializeSpinners and onResume call it. Selection
 * handlers compare the old and new ids and call listener.refresh when they differ, while
 * per-spinner counters skip the selections a DmSpinner reports during preload. A seller or payer
 * change clears the agent and rebuilds dependent spinners, and a plant change rebuilds the store
 * spinner.
 */
package app.returninvoice;

import app.model2.Suggestion;
import app.model2.Customer2;
import app.model2.Document4;
import app.model2.FormSection;
import app.model2.NamedEntry;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.model2.DrataNoItem;
import app.model2.Settings2;
import app.norrilia.ListItemAdapter;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.util.SessionManager;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class DrataNoHeaderFragment extends com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment {

	/**
	 * Counts onItemSelected calls on the receiver-account spinner; only calls past
	 * getPreLoadSelectItemTimes may trigger a refresh.
	 */
	private int receiverSelectCount;

	/**
	 * Same gating counter for the plant spinner.
	 */
	private int plantSelectCount;

	/**
	 * Same gating counter for the seller spinner; it also gates the seller-change rules.
	 */
	private int sellerSelectCount;

	/**
	 * Despite its name, this counter gates the payer spinner's selection handler.
	 */
	private int productSelectCount;

	/**
	 * Each spinner reference is assigned by findViewById in its setup method, so it stays null
	 * until reloadSpinners has run.
	 */
	private DmSpinner plantSpinner;

	private DmSpinner storeSpinner;

	private DmSpinner receiverAccountSpinner;

	private DmSpinner sellerSpinner;

	public DrataNoHeaderFragment() {
		super();
		// Installs the return-invoice handler as payerService, which supplies payer summaries and
		// the first argument of the error dialogs shown here.
		payerService = new ReturnInvoiceHandler2();
	}

	/**
	 * Stops at the first item whose unit is set, shows an error dialog and returns false; an empty
	 * item list returns true. The seller handler calls it before accepting a change.
	 */
	private boolean hasNoReferencedItems() {
		for (DrataNoItem item : listener.getDocument().getDrataNoItems()) {
			ReturnInvoiceItemData theItem = (ReturnInvoiceItemData) item;
			if (theItem.getUnit() != null) {
				UiHelper.showErrorDialog(getActivity(), payerService.getMaxItems(),
						R.string.doc_members_may_not_be_changed_because_document_contains_referenced_items);
				return false;
			}
		}
		return true;
	}

	/**
	 * Called last in reloadSpinners, so these four spinners end up disabled even after their setup
	 * methods attach adapters and listeners.
	 */
	private void disableHeaderSpinners() {
		sellerSpinner.setEnabled(false);
		receiverAccountSpinner.setEnabled(false);
		plantSpinner.setEnabled(false);
		storeSpinner.setEnabled(false);
	}

	/**
	 * Matches the document's user to a list entry by server key and selects i + 1 to skip the
	 * placeholder row; with no user it selects the placeholder, and with no match the selection
	 * stays as it was.
	 */
	private void selectSellerInList(List<UserData> list, final ReturnInvoiceData document) {
		if (document.getUser() != null) {
			for (int i = 0; i < list.size(); i++) {
				UserData temp = list.get(i);
				if (document.getUser().getSrvPk().equals(temp.getSrvPk())) {
					sellerSpinner.setSelection(i + 1);
					break;
				}
			}
			return;
		} else {
			sellerSpinner.setSelection(0);
		}
	}

	/**
	 * Plant, store and seller labels start with a "nothing selected" placeholder, so spinner
	 * position p maps to list index p - 1 and position 0 means no choice.
	 */
	private List<String> buildPlantLabels(List<Document4> plants) {
		final List<String> plantsLabels = new ArrayList<String>();
		plantsLabels.add(getResources().getString(R.string.nothingSelected));
		for (Document4 plant : plants) {
			plantsLabels.add(plant.getSubtitle());
		}
		return plantsLabels;
	}

	/**
	 * Receiver labels have no placeholder, so spinner position equals the list index.
	 */
	private List<String> buildReceiverLabels(List<Suggestion> receiverAccounts) {
		final List<String> labels = new ArrayList<String>();
		for (Suggestion a : receiverAccounts) {
			labels.add(a.getText());
		}
		return labels;
	}

	private List<String> buildStoreLabels(List<FormSection> storeList) {
		final List<String> storeLabels = new ArrayList<String>();
		storeLabels.add(getResources().getString(R.string.nothingSelected));
		for (FormSection store : storeList) {
			storeLabels.add(store.getTitle());
		}
		return storeLabels;
	}

	private List<String> buildSellerLabels(List<UserData> soldByList) {
		final List<String> soldByLabels = new ArrayList<String>();
		soldByLabels.add(getResources().getString(R.string.nothingSelected));
		for (UserData soldBy : soldByList) {
			soldByLabels.add(soldBy.getName());
		}
		return soldByLabels;
	}

	/**
	 * When the intent carries a LATEST_INVOICES_ID other than -1, the parent's spinners are told
	 * not to load a preselected item; paymentAgreementSpinner is the only one checked for null.
	 */
	private void disablePreSelectOnLatestInvoices() {
		// if document is based on latest invoices, then do not
		// preselect any data.
		if (this.getActivity().getIntent().getLongExtra("LATEST_INVOICES_ID", -1) != -1) {
			this.salesTypeSpinner.setLoadPreSelectedItem(false);
			this.orderTypeSpinner.setLoadPreSelectedItem(false);
			if (this.paymentAgreementSpinner != null) {
				this.paymentAgreementSpinner.setLoadPreSelectedItem(false);
			}
			this.salesAreaSpinner.setLoadPreSelectedItem(false);
			this.payerSpinner.setLoadPreSelectedItem(false);
			this.partnerSpinner.setLoadPreSelectedItem(false);
		}
	}

	/**
	 * Seller comes before payer and receiver because the route lookup reads the selected user and
	 * payer, and plant comes before store because the store list is queried by the selected plant
	 * id.
	 */
	private void reloadSpinners() {
		setupSellerSpinner();
		setupPayerSpinner();
		setupReceiverSpinner();
		setupPlantSpinner();
		setupStoreSpinner();
		disableHeaderSpinners();
	}

	/**
	 * When replacement is allowed the plant row is hidden and nothing else is set up. The adapter
	 * is built only when none is attached, while the plant list is fetched again on every call.
	 */
	private void setupPlantSpinner() {
		final List<Document4> plants = catalogService.getPlants();
		plantSpinner = (DmSpinner) getActivity().findViewById(R.id.plantSpinner);
		if (((ReplacedItemListener) listener).isReplaceAllowed()) {
			plantSpinner.setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.plantText)).setVisibility(View.GONE);
			return;
		}
		plantSpinner.setNodeKey("SelectedPlant");
		plantSpinner.setSaveSelectedItem(true);
		if (plantSpinner.getAdapter() == null) {
			ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter2<String>(getActivity(),
					R.layout.customspinner_text_view, buildPlantLabels(plants));
			spinnerAdapter.setDropDownViewResource(R.layout.customspinner_text_view);
			plantSpinner.setAdapter(spinnerAdapter);
		}
		plantSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The previous plant is read before the write so a real change can be detected
				// afterwards.
				final Document4 prevPlantSelected = ((ReturnInvoiceData) listener.getOriginalDocument()).getPayment();
				if (position == 0) {
					((ReturnInvoiceData) listener.getOriginalDocument()).setPayment(null);
				} else {
					((ReturnInvoiceData) listener.getOriginalDocument()).setPayment(plants.get(position - 1));
				}

				plantSelectCount++;
				// Example: if getPreLoadSelectItemTimes returns 1, the first call only stores the
				// plant; from the second call on, old and new ids are compared, with a missing
				// plant or id counting as 0, and refresh runs only when they differ.
				if (plantSelectCount > plantSpinner.getPreLoadSelectItemTimes()) {
					final Document4 currentPlantSelected = ((ReturnInvoiceData) listener.getOriginalDocument())
							.getPayment();
					long old = prevPlantSelected == null || prevPlantSelected.getId() == null ? 0 : prevPlantSelected
							.getId();
					long cur = currentPlantSelected == null || currentPlantSelected.getId() == null ? 0
							: currentPlantSelected.getId();
					if (cur != old) {
						listener.refresh();
					}
				}
				// The store spinner is rebuilt on every plant selection, because its entries are
				// looked up by the selected plant's id.
				setupStoreSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A default plant applies only to an existing, unchanged document with no plant while
		// populated is false: a null or -1 setting selects the placeholder, -2 turns on preloaded
		// selection, and any other value selects the plant with that id.
		if (!listener.hasChanges() && !listener.isNewDocument()) {
			if (((ReturnInvoiceData) listener.getOriginalDocument()).getPayment() == null && !populated) {

				final Long defaultPlantId = configService.findSettingId(
						"DEFAULT_PLANT", SessionManager.getInstance().getCurrentUserId());
				if (defaultPlantId == null || defaultPlantId.toString().equals("-1")) {
					plantSpinner.setSelection(0);
				} else if (!defaultPlantId.toString().equals("-2")) {
					for (int i = 0; i < plants.size(); i++) {
						if (defaultPlantId.equals(plants.get(i).getId())) {
							plantSpinner.setSelection(i + 1);
							break;
						}
					}
				} else {
					plantSpinner.setLoadPreSelectedItem(true);
				}
			}
		}

		// A plant already on the document takes precedence: its row is found by id and selected at
		// i + 1.
		if (((ReturnInvoiceData) listener.getOriginalDocument()).getPayment() != null) {
			for (int i = 0; i < plants.size(); i++) {
				final Document4 temp1 = plants.get(i);
				if (((ReturnInvoiceData) listener.getOriginalDocument()).getPayment().getId().equals(temp1.getId())) {
					plantSpinner.setSelection(i + 1);
					break;
				}
			}
		}
	}

	private void setupReceiverSpinner() {
		List<Suggestion> receiverAccounts = new ArrayList<Suggestion>();

		final ReturnInvoiceData document = (ReturnInvoiceData) listener.getDocument();

		// When replacement is allowed or the document has items, the only choice offered is the
		// current agent, and the list is empty if there is none.
		if (((ReplacedItemListener) listener).isReplaceAllowed() || document.getItems().size() > 0) {
			Suggestion sender = ((ReturnInvoiceData) listener.getDocument()).getAgent();
			if (sender != null) {
				receiverAccounts.add(sender);
			}
		} else {
			try {
				// Otherwise routes are looked up by the payer's sort key, the user's server key
				// and the customer id; a BusinessException leaves the list empty.
				receiverAccounts = dataService.findRoutes(
						document.getPayer() != null ? document.getPayer().getSortKey() : null,
						document.getUser() != null ? document.getUser().getSrvPk() : null,
						document.getCustomer().getId());
			} catch (BusinessException e) {
				// do nothing
			}
		}
		this.receiverAccountSpinner = (DmSpinner) getActivity().findViewById(R.id.receiver_account);
		this.receiverAccountSpinner.setNodeKey("SelectedReceiverAccount");
		this.receiverAccountSpinner.setSaveSelectedItem(true);
		// The adapter is rebuilt on every call, unlike the plant and payer adapters, because the
		// route list depends on the current payer and seller.
		ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter2<String>(getActivity(),
				R.layout.customspinner_text_view, buildReceiverLabels(receiverAccounts));
		spinnerAdapter.setDropDownViewResource(R.layout.customspinner_text_view);
		this.receiverAccountSpinner.setAdapter(spinnerAdapter);

		final List<Suggestion> temp = receiverAccounts;
		this.receiverAccountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final Suggestion prevReceiverSelected = document.getAgent();
				// Position indexes the route list directly, since these labels have no
				// placeholder.
				document.setAgent(temp.get(position));

				receiverSelectCount++;
				if (receiverSelectCount > receiverAccountSpinner.getPreLoadSelectItemTimes()) {
					final Suggestion currentReceiverSelected = document.getAgent();
					long old = prevReceiverSelected == null || prevReceiverSelected.getId() == null ? 0
							: prevReceiverSelected.getId();
					long cur = currentReceiverSelected == null || currentReceiverSelected.getId() == null ? 0
							: currentReceiverSelected.getId();
					if (cur != old) {
						listener.refresh();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The current agent is read from the original document, while the route lookup above used
		// getDocument.
		final Suggestion soldTo = ((ReturnInvoiceData) listener.getOriginalDocument()).getAgent();
		if (soldTo != null) {
			for (int i = 0; i < receiverAccounts.size(); i++) {
				final Suggestion temp1 = receiverAccounts.get(i);
				if (soldTo.equals(temp1)) {
					// Matching uses Suggestion.equals, and the index is used without an offset because
					// this list has no leading placeholder.
					this.receiverAccountSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	private void setupSellerSpinner() {
		// Candidates are the users returned for the document's customer.
		final List<UserData> soldByList = dataService.listUsers(null, listener
				.getDocument().getCustomer().getId());
		// if the current user is a hot seller or a visitor and is not in
		// the list yet, then include it in the list.
		if (SessionManager.getInstance().getCurrentUser().getIsHotSeller()
				|| SessionManager.getInstance().getCurrentUser().getIsVisitor()) {
			final UserData currentUser = SessionManager.getInstance().getCurrentUser();
			boolean found = false;
			for (final UserData temp : soldByList) {
				if (currentUser.getSrvPk().equals(temp.getSrvPk())) {
					found = true;
					break;
				}
			}
			// A hot seller or visitor not already found by server key is put first, so they can
			// always pick themselves.
			if (!found) {
				soldByList.add(0, currentUser);
			}
		}
		this.sellerSpinner = (DmSpinner) getActivity().findViewById(R.id.sold_by_employeeSpinner);

		if (((ReplacedItemListener) listener).isReplaceAllowed()) {
			sellerSpinner.setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.sold_by_employeeText)).setVisibility(View.GONE);
			return;
		}

		sellerSpinner.setNodeKey("SelectedSellerEmployee");
		sellerSpinner.setSaveSelectedItem(true);
		ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter2<String>(getActivity(),
				R.layout.customspinner_text_view, buildSellerLabels(soldByList));
		spinnerAdapter.setDropDownViewResource(R.layout.customspinner_text_view);
		this.sellerSpinner.setAdapter(spinnerAdapter);
		// The handler edits the original document, while hasNoReferencedItems and the item-count
		// checks read getDocument.
		final ReturnInvoiceData document = (ReturnInvoiceData) listener.getOriginalDocument();
		this.sellerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final UserData prevUserSelected = document.getUser();
				if (position == 0) {
					document.setUser(null);
				} else {
					document.setUser(soldByList.get(position - 1));
				}

				sellerSelectCount++;
				if (sellerSelectCount > sellerSpinner.getPreLoadSelectItemTimes()) {
					final UserData currentUserSelected = document.getUser();
					long old = prevUserSelected == null || prevUserSelected.getSrvPk() == null ? 0
							: prevUserSelected.getSrvPk();
					long cur = currentUserSelected == null || currentUserSelected.getSrvPk() == null ? 0
							: currentUserSelected.getSrvPk();

					if (cur != old) {
						if (hasNoReferencedItems()) {
							// A change is accepted only when the new seller is none, the document
							// has no items, or the new seller is the current user. Example: with
							// items present, choosing an employee whose key differs from the
							// current user's restores the previous seller, reselects its row and
							// shows an error.
							if (cur == 0
									|| listener.getDocument().getDrataNoItems().size() == 0
									|| (cur != 0
											&& listener.getDocument().getDrataNoItems().size() > 0 && cur == SessionManager
											.getInstance().getCurrentUser().getSrvPk())) {
								// On acceptance the agent is cleared and the payer and receiver
								// spinners are rebuilt, because routes depend on the seller.
								listener.refresh();
								document.setAgent(null);
								setupPayerSpinner();
								setupReceiverSpinner();
							} else {
								document.setUser(prevUserSelected);
								selectSellerInList(soldByList, document);
								UiHelper.showErrorDialog(getActivity(), payerService.getMaxItems(),
										R.string.not_allowed_to_change_sold_by_field);
							}
						} else {
							// With referenced items the previous seller is restored without
							// another dialog, since hasNoReferencedItems has already shown one.
							document.setUser(prevUserSelected);
							selectSellerInList(soldByList, document);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Initial selection follows the user already on the original document.
		selectSellerInList(soldByList, document);
	}

	private void setupStoreSpinner() {
		final ReturnInvoiceData document = (ReturnInvoiceData) listener.getOriginalDocument();

		storeSpinner = (DmSpinner) getActivity().findViewById(R.id.storeSpinner);
		// When replacement is allowed the store row is hidden and no store list is queried.
		if (((ReplacedItemListener) listener).isReplaceAllowed()) {
			storeSpinner.setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.shipToText)).setVisibility(View.GONE);
			return;
		}

		final Document4 currentSelectedPlant = document.getPayment();
		final Long plantId = currentSelectedPlant == null ? null : currentSelectedPlant.getId();
		// With no plant selected the lookup receives a null id.
		final List<FormSection> stores = catalogService.listFormSectionsById(plantId);
		storeSpinner.setNodeKey("SelectedStore");
		storeSpinner.setSaveSelectedItem(true);

		ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter2<String>(getActivity(),
				R.layout.customspinner_text_view, buildStoreLabels(stores));
		spinnerAdapter.setDropDownViewResource(R.layout.customspinner_text_view);
		storeSpinner.setAdapter(spinnerAdapter);

		// Default store follows the same rules as the default plant, using DEFAULT_STORE and
		// without the populated check.
		if (!listener.hasChanges() && !listener.isNewDocument()) {
			if (document.getShipment() == null) {

				final Long defaultStoreId = configService.findSettingId(
						"DEFAULT_STORE", SessionManager.getInstance().getCurrentUserId());
				if (defaultStoreId == null || defaultStoreId.toString().equals("-1")) {
					storeSpinner.setSelection(0);
				} else if (!defaultStoreId.toString().equals("-2")) {
					for (int i = 0; i < stores.size(); i++) {
						if (defaultStoreId.equals(stores.get(i).getId())) {
							storeSpinner.setSelection(i + 1);
							break;
						}
					}
				} else {
					storeSpinner.setLoadPreSelectedItem(true);
				}
			}
		}

		// Now we select the one which needs to be selected
		if (document.getShipment() != null) {
			for (int i = 0; i < stores.size(); i++) {
				final FormSection temp = stores.get(i);
				if (document.getShipment().getId().equals(temp.getId())) {
					storeSpinner.setSelection(i + 1);
					break;
				}
			}
		}
	}

	/**
	 * The fragment's own spinners are built before the parent's, and preselection is turned off
	 * only after the parent has set up its spinners.
	 */
	@Override
	public void initializeSpinners() {
		reloadSpinners();
		super.initializeSpinners();
		disablePreSelectOnLatestInvoices();
	}

	/**
	 * The receiver list is rebuilt after the parent refresh, since routes depend on the current
	 * payer and seller.
	 */
	@Override
	public void refreshSpinners() {
		super.refreshSpinners();
		setupReceiverSpinner();
	}

	public void refreshSpinners2() {
		// Performs a full re-initialisation, including reloadSpinners and the parent setup.
		initializeSpinners();
	}

	@Override
	public void updateSpinnerEnabledState() {
		// In every case the broker spinner, when present, is disabled, as are the seller,
		// receiver, sales area, sales type, order type, payer and partner spinners; plant and
		// store are disabled here only for a new or read-only document.
		if (listener.shouldShowDetails() || listener.isNewDocument() || listener.isReadOnly()) {
			if (brokerSpinner != null) {
				brokerSpinner.setEnabled(false);
			}
			salesAreaSpinner.setEnabled(false);
			salesTypeSpinner.setEnabled(false);
			orderTypeSpinner.setEnabled(false);
			payerSpinner.setEnabled(false);
			sellerSpinner.setEnabled(false);
			receiverAccountSpinner.setEnabled(false);
			if (listener.isNewDocument() || listener.isReadOnly()) {
				partnerSpinner.setEnabled(false);
				plantSpinner.setEnabled(false);
				storeSpinner.setEnabled(false);
			}
		} else {
			if (brokerSpinner != null) {
				if (brokerSpinner.getAdapter().getCount() == 1) {
					brokerSpinner.setEnabled(false);
				} else {
					brokerSpinner.setEnabled(false);
				}
			}
			salesAreaSpinner.setEnabled(false);
			salesTypeSpinner.setEnabled(false);
			orderTypeSpinner.setEnabled(false);
			sellerSpinner.setEnabled(false);
			receiverAccountSpinner.setEnabled(false);
		}
		receiverAccountSpinner.setEnabled(false);
		salesAreaSpinner.setEnabled(false);
		salesTypeSpinner.setEnabled(false);
		orderTypeSpinner.setEnabled(false);
		payerSpinner.setEnabled(false);
		partnerSpinner.setEnabled(false);
	}

	@Override
	protected void setupPartnerSpinner() {
		// With replacement allowed, partners are rebuilt only when the document has a state lookup
		// and the customer has an id; otherwise both lists keep their current contents.
		if (((ReplacedItemListener) listener).isReplaceAllowed()) {
			final Customer2 customer = listener.getOriginalDocument().getCustomer();
			final Settings2 partner = listener.getOriginalDocument().getStateLookup();
			final Long customerId = customer != null ? customer.getId() : null;
			if (partner != null && customerId != null) {
				customerPartners.clear();
				partners.clear();

				final List<Settings2> tempPartners = partnerService.listSettings(customerId);
				customerPartners.addAll(tempPartners);
				// If the customer has a default partner, then only the
				// selected partner is displayed.
				if (customer.getDefaultPartner() != null) {
					for (final Settings2 temp : customerPartners) {
						if (temp.getId().equals(partner.getId())) {
							partners.add(temp);
						}
					}
				} else {
					partners.addAll(customerPartners);
				}
			}

			partnerSpinner = (DmSpinner) getActivity().findViewById(R.id.partnerSpinner);
			ListItemAdapter partnerAdapter = new ListItemAdapter(getActivity(), partners);
			partnerSpinner.setAdapter(partnerAdapter);

			// An existing state lookup is selected by id; with none, and exactly two partners
			// listed, the second is selected and written into the document.
			if (listener.getOriginalDocument().getStateLookup() != null) {
				for (int i = 0; i < partners.size(); i++) {
					Settings2 item = partners.get(i);
					if (listener.getOriginalDocument().getStateLookup() != null
							&& listener.getOriginalDocument().getStateLookup().getId() != null
							&& listener.getOriginalDocument().getStateLookup().getId().equals(item.getId())) {
						partnerSpinner.setSelection(i);
						break;
					}
				}
			} else {
				if (partners.size() == 2) {
					partnerSpinner.setSelection(1);
					listener.getOriginalDocument().setStateLookup(partners.get(1));
				}
			}
		} else {
			super.setupPartnerSpinner();
		}
	}

	@Override
	protected void setupPayerSpinner() {
		Long customerId = listener.getOriginalDocument().getCustomer() != null ? listener.getOriginalDocument()
				.getCustomer().getId() : null;
		// Payer summaries come from the customer's parent customer when the customer has an id;
		// otherwise the list is empty.
		List<NamedEntry> payers = customerId != null ? payerService.findSummaries(listener
				.getOriginalDocument().getCustomer().getParentCustomer()) : new ArrayList<NamedEntry>();

		payerSpinner = (DmSpinner) getActivity().findViewById(R.id.payerSpinner);
		// The adapter is built once, while the listener below is attached on every call with the
		// freshly fetched list, whose positions index it directly.
		if (payerSpinner.getAdapter() == null) {
			ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter2<String>(getActivity(),
					R.layout.customspinner_text_view, payerNames(payers));
			spinnerAdapter.setDropDownViewResource(R.layout.customspinner_text_view);
			payerSpinner.setAdapter(spinnerAdapter);
		}

		final List<NamedEntry> payerList = payers;
		payerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final NamedEntry prevPayerSelected = listener.getOriginalDocument().getPayer();
				listener.getOriginalDocument().setPayer(payerList.get(position));

				productSelectCount++;
				if (productSelectCount > payerSpinner.getPreLoadSelectItemTimes()) {
					final NamedEntry currentPayerSelected = listener.getOriginalDocument().getPayer();
					long old = prevPayerSelected == null || prevPayerSelected.getId() == null ? 0
							: prevPayerSelected.getId();
					long cur = currentPayerSelected == null || currentPayerSelected.getId() == null ? 0
							: currentPayerSelected.getId();
					// A payer change clears the agent and rebuilds the receiver spinner, because
					// the route lookup uses the payer's sort key.
					if (cur != old) {
						listener.refresh();
						((ReturnInvoiceData) listener.getOriginalDocument()).setAgent(null);
						setupReceiverSpinner();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// With no payer yet, the first entry whose sort key is "1" is selected and stored, so the
		// receiver lookup has a payer; otherwise the stored payer is matched by id.
		if (listener.getOriginalDocument().getPayer() == null) {
			for (int i = 0; i < payers.size(); i++) {
				NamedEntry payer = payers.get(i);
				if (payer.getSortKey().equals("1")) {
					payerSpinner.setSelection(i);
					listener.getOriginalDocument().setPayer(payers.get(i));
					break;
				}
			}
		} else {
			for (int i = 0; i < payers.size(); i++) {
				NamedEntry payer = payers.get(i);
				if (listener.getOriginalDocument().getPayer().getId().equals(payer.getId())) {
					payerSpinner.setSelection(i);
					break;
				}
			}
		}
		// The payer spinner ends up disabled after every setup.
		payerSpinner.setEnabled(false);
	}

	@Override
	public int getTitleRes() {
		return R.string.returnInvoice;
	}

	@Override
	public void onResume() {
		// The fragment's spinners are reloaded before the parent's onResume runs.
		reloadSpinners();
		super.onResume();
	}

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
