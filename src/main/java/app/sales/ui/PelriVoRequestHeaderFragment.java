/*
 * Builds the header spinners of a return request editor and keeps the document in step with them.
 * The seller, payer, receiver account and plant spinners each write their choice into the document
 * reached through the inherited listener and count their selection events. Once a spinner's
 * preload events are used up, it reloads the document whenever the chosen id really changes. Order
 * matters: the seller comes first because the payer spinner is enabled only when a user is set,
 * and the payer comes before the receiver because receiver routes are looked up by payer and user.
 * Seller and payer changes also clear the receiver account and rebuild the spinners that depend on
 * them.
 */
package app.sales.ui;

import app.model2.Suggestion;
import app.model2.NamedEntry;
import app.model2.Document4;
import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.model2.DrataNoItem;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.util.SessionManager;
import app.state.ReadinessChecks;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PelriVoRequestHeaderFragment extends
		com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment {

	/**
	 * These references are set by the setup methods. updateSpinnerEnabledState and
	 * selectCurrentSellerIfNone read them, so neither may run before initializeSpinners.
	 */
	private DmSpinner plantSpinner;
	private DmSpinner sellerSpinner;
	private DmSpinner receiverSpinner;

	/**
	 * Count onItemSelected calls per spinner; storageSelectCount serves the payer spinner. Calls
	 * up to the spinner's getPreLoadSelectItemTimes only store the choice, and later ones may
	 * reload. The counts are never reset, not even when onResume rebuilds the spinners.
	 */
	private int storageSelectCount = 0;
	private int plantSelectCount = 0;
	private int sellerSelectCount = 0;
	private int receiverSelectCount = 0;

	/**
	 * Same list object the seller adapter was built from, including any current user inserted at
	 * its front, so a spinner position minus one indexes into it.
	 */
	List<UserData> sellerList;

	public PelriVoRequestHeaderFragment() {
		super();
		payerService = new PelriVoRequestHandler();
	}

	@Override
	public void initializeSpinners() {

		// This fragment's spinners are built before the base spinners, and preloading is turned
		// off afterwards so that step also covers spinners the base class set up.
		refreshSpinners3();
		super.initializeSpinners();
		disablePreLoadForLatestInvoice();

	}

	private void refreshSpinners3() {
		setupSellerSpinner();
		setupPayerSpinner();
		setupReceiverAccountSpinner();
		setupPlantSpinner();
	}

	@Override
	public void refreshSpinners() {
		super.refreshSpinners();
		// Receiver accounts depend on payer, seller and customer, so they are rebuilt after the
		// base refresh.
		setupReceiverAccountSpinner();
	}

	private void setupPlantSpinner() {
		final List<Document4> plants = catalogService.getPlants();

		plantSpinner = (DmSpinner) getActivity().findViewById(R.id.plantSpinn);
		plantSpinner.setNodeKey("SelectedPlant");
		plantSpinner.setSaveSelectedItem(true);
		// An adapter is created only the first time. Later calls keep the existing names, while
		// the listener below uses the plants fetched in this call.
		if (plantSpinner.getAdapter() == null) {

			final SpinnerAdapter2<String> plantAdap = new SpinnerAdapter2<String>(
					getActivity(), R.layout.list_item_spinner, buildPlantNames(plants));
			plantAdap.setDropDownViewResource(R.layout.list_item_spinner);
			plantSpinner.setAdapter(plantAdap);
		}
		plantSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						Document4 oldPlant = ((PelriVoRequestData) listener
								.getDocument()).getCustomer4();
						// Position 0 is the choose placeholder added by buildPlantNames and clears
						// the plant; position n maps to plants.get(n - 1).
						if (position == 0) {
							((PelriVoRequestData) listener.getDocument()).setCustomer((Document4) null);
						} else {
							((PelriVoRequestData) listener.getDocument()).setCustomer(
									plants.get(position - 1));
						}
						// check the flag here
						plantSelectCount++;
						if(plantSelectCount > plantSpinner.getPreLoadSelectItemTimes()){
							Document4 currentPlant = ((PelriVoRequestData) listener.getDocument()).getCustomer4();
							// A missing plant or id counts as 0. Moving from no plant to plant 7
							// compares 0 with 7 and reloads, while reselecting the same plant does
							// nothing.
							long preId = 0, currentId = 0;
							if(oldPlant != null && oldPlant.getId() != null)
								preId = oldPlant.getId();
							if(currentPlant != null && currentPlant.getId() != null)
								currentId = currentPlant.getId();
							if(currentId != preId)
								listener.reloadDocument();
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
					}
				});
		// A default plant is applied only to an existing, unlocked document that has no plant and
		// has not yet been populated.
		if (!listener.isNewDocument() && !listener.isDocumentLocked()
				&& ((PelriVoRequestData) listener.getDocument()).getCustomer4() == null && !populated) {
			Long defaultPlant = configService.findSettingId(
					"DEFAULT_PLANT", SessionManager.getInstance()
							.getCurrentUserId());
			// The DEFAULT_PLANT setting selects as follows: missing or -1 selects the placeholder,
			// -2 hands over to the spinner's preselected-item loading, and any other value selects
			// the plant with that id. If no plant has that id, nothing is selected.
			if (defaultPlant != null && !defaultPlant.toString().equals("-1")) {
				if(!defaultPlant.toString().equals("-2")){
					for (int i = 0; i < plants.size(); i++) {
						final Document4 plan_i = plants.get(i);
						if (defaultPlant.equals(plan_i.getId())) {
							plantSpinner.setSelection(i + 1);
							break;
						}
					}
				} else {
					plantSpinner.setLoadPreSelectedItem(true);
				}

			} else {
				plantSpinner.setSelection(0);
			}
		}

		// A plant already on the document is shown as selected, after any default applied above.
		if (((PelriVoRequestData) listener.getDocument()).getCustomer4() != null) {
			for (int i = 0; i < plants.size(); i++) {
				final Document4 plant = plants.get(i);
				if (((PelriVoRequestData) listener.getDocument()).getCustomer4().getId()
						.equals(plant.getId())) {
					plantSpinner.setSelection(i + 1); // get index shifted
					return;
				}
			}
		}
	}

	private List<String> buildPlantNames(List<Document4> plants) {
		List<String> names = new ArrayList<String>();
		names.add(getResources().getString(R.string.choose));
		for (Document4 plant : plants) {
			names.add(plant.getSubtitle());
		}
		return names;
	}

	/**
	 * No placeholder entry is added here, so receiver positions map directly onto the account
	 * list.
	 */
	private List<String> buildAccountNames(List<Suggestion> accounts) {
		List<String> names = new ArrayList<String>();
		for (Suggestion account : accounts) {
			names.add(account.getText());
		}
		return names;
	}

	private List<String> buildSellerNames(List<UserData> sellers) {
		List<String> names = new ArrayList<String>();
		names.add(getResources().getString(R.string.choose));
		for (UserData seller : sellers) {
			names.add(seller.getName());

		}
		return names;
	}

	private void disablePreLoadForLatestInvoice() {
		// Without a LATEST_INVOICES_ID extra the default -1 comes back and preloading stays on.
		// The payment agreement and partner spinners are checked for null before use.
		if (getActivity().getIntent().getLongExtra("LATEST_INVOICES_ID", -1) == -1)
			return;
		salesTypeSpinner.setLoadPreSelectedItem(false);
		orderTypeSpinner.setLoadPreSelectedItem(false);
		if(paymentAgreementSpinner != null)
			paymentAgreementSpinner.setLoadPreSelectedItem(false);
		salesAreaSpinner.setLoadPreSelectedItem(false);
		payerSpinner.setLoadPreSelectedItem(false);
		if(partnerSpinner != null)
			partnerSpinner.setLoadPreSelectedItem(false);
		
	}

	private void setupSellerSpinner() {
		final TextView sellerBox = (TextView) getActivity().findViewById(
				R.id.sellerName);
		sellerSpinner = (DmSpinner) getActivity().findViewById(R.id.sellerSpin);
		
		// The seller views are hidden when ReadinessChecks.isPelriVoEnabled() is false, but the
		// spinner is still built and still sets the document's user.
		if(!ReadinessChecks.isPelriVoEnabled()){
			sellerBox.setVisibility(View.GONE);
			sellerSpinner.setVisibility(View.GONE);
		}
		
		final List<UserData> users = dataService.listUsers(null, listener
				.getSalesDocument().getCustomer().getId());
		sellerList = users;

		// For hot sellers and visitors, the current user is inserted at the front when no listed
		// user has the same SrvPk. This shifts every other user down one position.
		if (SessionManager.getInstance().getCurrentUser().getIsHotSeller() || SessionManager.getInstance().getCurrentUser().getIsVisitor()) {
			// Add the current user if not already in the list
			final UserData currentUser = SessionManager.getInstance()
					.getCurrentUser();
			boolean userFound = false;
			for (final UserData user : users) {
				if (currentUser.getSrvPk().equals(user.getSrvPk())) {
					userFound = true;
					break;
				}
			}
			if (!userFound) {
				users.add(0, currentUser);
			}
		}
		
		sellerSpinner.setNodeKey("SelectedSellerEmployee");
		sellerSpinner.setSaveSelectedItem(true);
		final SpinnerAdapter2<String> sellerAdap = new SpinnerAdapter2<String>(
				getActivity(), R.layout.list_item_spinner, buildSellerNames(users));
		sellerAdap.setDropDownViewResource(R.layout.list_item_spinner);
		sellerSpinner.setAdapter(sellerAdap);
		final PelriVoRequestData document = (PelriVoRequestData) listener
				.getDocument();
		sellerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						// The document is captured once per setup. Position 0 clears the seller,
						// and other positions index users with the one-place shift.
						UserData oldUser = document.getUser();
						if (position == 0) {
							document.setUser(null);
						} else {
							document.setUser(users.get(position - 1));
						}
						// check the flag here
						sellerSelectCount++;
						if(sellerSelectCount > sellerSpinner.getPreLoadSelectItemTimes()){
							UserData currentUser = document.getUser();
							long preId = 0, currentId = 0;
							if(oldUser != null && oldUser.getSrvPk() != null)
								preId = oldUser.getSrvPk();
							if(currentUser != null && currentUser.getSrvPk() != null)
								currentId = currentUser.getSrvPk();
							if(currentId != preId){ // something really changed!
								// checkItemsAllowSellerChange shows its own error and returns
								// false when any item has a unit; in that case the old seller is
								// restored.
								if (checkItemsAllowSellerChange()) {
									// With items present, only the current user or no seller may
									// be chosen. For example, if the current user is 10 and there
									// are two items, choosing seller 20 reverts and shows an
									// error, while choosing 10 or the placeholder proceeds.
									if(currentId!=0&&
										listener.getSalesDocument().getDrataNoItems().size() > 0 && 
										currentId != SessionManager.getInstance().getCurrentUser().getSrvPk()){
										
										// The old user is restored before reselecting, so a
										// selection event that follows compares equal ids and
										// neither reloads nor repeats this branch.
										document.setUser(oldUser);
										selectSellerEmployee(users, document);
										UiHelper.showErrorDialog(
												getActivity(),
												payerService.getMaxItems(),
												R.string.delete_all_items_for_different_seller);
									} else {
										// After a real seller change, the document is reloaded and
										// its receiver account cleared. Then the payer and
										// receiver spinners are rebuilt for the new seller.
										listener.reloadDocument();
										((PelriVoRequestData) listener
												.getDocument()).setAgent(null);
										setupPayerSpinner();
										setupReceiverAccountSpinner();	
									}									
								} else {
									document.setUser(oldUser);
									selectSellerEmployee(users, document);
								}
							}

						}

					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
					}
				});

		selectSellerEmployee(users, document);
	}

	private List<Suggestion> collectReceiverAccounts(Suggestion oldAgent,
			PelriVoRequestData hostDocument) {
		// Accounts are keyed by id, so the current agent stays available even when the route
		// lookup omits it, and a route with the same id replaces it. The HashMap gives the result
		// no particular order.
		Map<Long, Suggestion> accounts = new HashMap<Long, Suggestion>();
		if (oldAgent != null) {
			accounts.put(oldAgent.getId(), oldAgent);
		}

		List<Suggestion> result = new ArrayList<Suggestion>();
		try {
			// The payer sort key and seller SrvPk are passed as null when absent. A
			// BusinessException leaves only the current agent in the result.
			result = dataService
					.findRoutes(
							hostDocument.getPayer() != null ? hostDocument
									.getPayer().getSortKey() : null,
							hostDocument.getUser() != null ? hostDocument
									.getUser().getSrvPk() : null, hostDocument
									.getCustomer().getId());
		} catch (BusinessException e) {
			// do nothing here
		}

		for (Suggestion agent : result) {
			accounts.put(agent.getId(), agent);
		}

		return new ArrayList<Suggestion>(accounts.values());
	}

	private void setupReceiverAccountSpinner() {
		final List<Suggestion> accounts = new ArrayList<Suggestion>();

		PelriVoRequestData hostDocument = (PelriVoRequestData) listener
				.getDocument();
		Suggestion oldAgent = hostDocument.getAgent();
		accounts.addAll(collectReceiverAccounts(oldAgent, hostDocument));

		receiverSpinner = (DmSpinner) getActivity().findViewById(
				R.id.receiverAccountSpinn);
		receiverSpinner.setNodeKey("SelectedReceiverAccount");
		receiverSpinner.setSaveSelectedItem(true);

		final List<String> accountName = buildAccountNames(accounts);

		final SpinnerAdapter2<String> accountAdap = new SpinnerAdapter2<String>(
				getActivity(), R.layout.list_item_spinner, accountName);
		accountAdap.setDropDownViewResource(R.layout.list_item_spinner);
		receiverSpinner.setAdapter(accountAdap);

		final PelriVoRequestData document = hostDocument;
		receiverSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						Suggestion oldAgent = document.getAgent();
						// The position indexes accounts directly, since buildAccountNames adds no
						// choose entry.
						document.setAgent(accounts.get(position));
						// check the flag here
						receiverSelectCount++;
						if(receiverSelectCount > receiverSpinner.getPreLoadSelectItemTimes()){
							Suggestion currentAgent = document.getAgent();
							long preId = 0, currentId = 0;
							if(oldAgent != null && oldAgent.getId() != null)
								preId = oldAgent.getId();
							if(currentAgent != null && currentAgent.getId() != null)
								currentId = currentAgent.getId();
							if(currentId != preId) // something really changed!
								listener.reloadDocument();

						}

					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {

					}
				});

		// Restore the previously selected account
		if (oldAgent != null) {
			for (int i = 0; i < accounts.size(); i++) {
				final Suggestion account = accounts.get(i);
				// The account is matched with equals rather than by id. If nothing matches, the
				// spinner keeps its default position.
				if (oldAgent.equals(account)) {
					receiverSpinner.setSelection(i);
					return;
				}
			}
		}
	}

	@Override
	protected void setupPayerSpinner() {
		List<NamedEntry> customers;
		// Payers are looked up by the customer's parent only when the document's customer has an
		// id; otherwise the spinner gets an empty list.
		if ((listener.getDocument().getCustomer() != null ? listener.getDocument()
				.getCustomer().getId() : null) != null) {
			customers = payerService.findSummaries(listener.getDocument()
					.getCustomer().getParentCustomer());
		} else {
			customers = new ArrayList<NamedEntry>();
		}

		payerSpinner = (DmSpinner) getActivity().findViewById(
				R.id.payerAccountSpinn);
		final SpinnerAdapter2<String> payerAdap = new SpinnerAdapter2<String>(
				getActivity(), R.layout.list_item_spinner, payerNames(customers));
		payerAdap.setDropDownViewResource(R.layout.list_item_spinner);
		payerSpinner.setAdapter(payerAdap);

		final List<NamedEntry> payerList = customers;

		payerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						NamedEntry oldPayer = listener
								.getDocument().getPayer();
						// The listener indexes payerList by position directly, so the names from
						// payerNames must follow the same order with no extra leading entry.
						listener.getDocument().setPayer(
								payerList.get(position));
						// check the flag here
						storageSelectCount++;
						if(storageSelectCount > payerSpinner.getPreLoadSelectItemTimes()){
							NamedEntry currentPayer = listener.getDocument().getPayer();
							long preId = 0, currentId = 0;
							if(oldPayer != null && oldPayer.getId() != null)
								preId = oldPayer.getId();
							if(currentPayer != null && currentPayer.getId() != null)
								currentId = currentPayer.getId();
							// A real payer change reloads the document, clears the receiver
							// account and rebuilds the receiver spinner with routes for the new
							// payer.
							if(currentId != preId){ // something really changed!
								listener.reloadDocument();
								((PelriVoRequestData) listener
									.getDocument()).setAgent(null);
								setupReceiverAccountSpinner();
							}
							
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {

					}

				});

		// With no payer yet, the first entry whose sort key is "1" is selected and stored on the
		// document at once, so the listener then sees no change in id. If no entry has that key,
		// no payer is set.
		if (listener.getDocument().getPayer() == null) {
			for (int i = 0; i < payerList.size(); i++) {
				if (payerList.get(i).getSortKey().equals("1")) {
					payerSpinner.setSelection(i);
					listener.getDocument().setPayer(
							payerList.get(i));
					break;
				}
			}
		} else {
			for (int i = 0; i < payerList.size(); i++) {
				if (listener.getDocument().getPayer().getId()
						.equals(payerList.get(i).getId())) {
					payerSpinner.setSelection(i);
					break;
				}
			}
		}
		
		// The payer can be chosen only once a seller is set on the document.
		payerSpinner.setEnabled((((PelriVoRequestData) listener
				.getDocument()).getUser() != null));
	}

	private UserData findCurrentUser(final List<UserData> users) {
		final long currentUserId = SessionManager.getInstance()
				.getCurrentUser().getSrvPk();
		for (final UserData user : users) {
			// Returns the entry from the given list itself, so indexOf in the caller can find it;
			// returns null if the current user is not in the list.
			if (user.getSrvPk() == currentUserId) {
				return user;
			}
		}
		return null;
	}

	public void selectCurrentSellerIfNone() {
		final PelriVoRequestData document = (PelriVoRequestData) listener
				.getDocument();

		final UserData currentUser = findCurrentUser(sellerList);
		// Acts only while the placeholder is selected. setupSellerSpinner must have run first so
		// that sellerSpinner and sellerList are set.
		if (sellerSpinner.getSelectedItemPosition() == 0 && currentUser != null) {
			sellerSpinner.setSelection(sellerList.indexOf(currentUser) + 1);
			document.setUser(currentUser);
		}
	}
	
    private boolean checkItemsAllowSellerChange() {
        for (DrataNoItem item : listener.getSalesDocument().getDrataNoItems()) {
            PelriVoRequestItemData cdii = (PelriVoRequestItemData) item;

            // Any item with a unit blocks the seller change. The dialog is shown here, so callers
            // only need to restore the old seller.
            if (cdii.getUnit() != null) {
            	UiHelper.showErrorDialog(getActivity(), payerService.getMaxItems(),
                        R.string.delete_all_items_before_seller_change);
                return false;
            }
        }
        return true;
    }
    
    private void selectSellerEmployee(List<UserData> sellers,
			PelriVoRequestData document) {
    	// A seller already on the document is matched by SrvPk. Otherwise, a
    	// DEFAULT_SALES_EMPLOYEE setting of 1 selects the current user, and any other value or no
    	// setting selects the placeholder. If no user matches, the selection is left unchanged.
    	if (document.getUser() != null) {
			for (int i = 0; i < sellers.size(); i++) {
				UserData user = sellers.get(i);
				if (document.getUser().getSrvPk().equals(user.getSrvPk())) {
					sellerSpinner.setSelection(i + 1);
					return;
				}
			}
		} else {
			Long nameDefaultSalesEmployee = configService.findSettingId("DEFAULT_SALES_EMPLOYEE", 
					SessionManager.getInstance().getCurrentUserId());
			if (nameDefaultSalesEmployee != null
					&& nameDefaultSalesEmployee.toString().equals("1")) {
				Long currentUserId = SessionManager.getInstance()
						.getCurrentUser().getSrvPk();
				for (int i = 0; i < sellers.size(); i++) {
					UserData sellerEmp = sellers.get(i);
					if (currentUserId.equals(sellerEmp.getSrvPk())) {
						sellerSpinner.setSelection(i + 1);
						return;
					}
				}
			} else {
				sellerSpinner.setSelection(0);
			}
		}
    }
    
    @Override
    public void updateSpinnerEnabledState(){
        // Read-only, locked or finalized documents freeze every spinner. The description stays
        // enabled in both branches, and otherwise the payer still needs a seller.
        if (listener.isReadOnly() || listener.isDocumentLocked() || listener.isFinalized()) {
            salesAreaSpinner.setEnabled(false);
            salesTypeSpinner.setEnabled(false);
            orderTypeSpinner.setEnabled(false);
            payerSpinner.setEnabled(false);
            descriptionLayout.setEnabled(true);
            sellerSpinner.setEnabled(false);
            receiverSpinner.setEnabled(false);
            plantSpinner.setEnabled(false);
        } else {
            salesAreaSpinner.setEnabled(true);
            salesTypeSpinner.setEnabled(true);
            orderTypeSpinner.setEnabled(true);
            payerSpinner.setEnabled(((PelriVoRequestData) listener
                    .getDocument()).getUser() != null);
            descriptionLayout.setEnabled(true);
            sellerSpinner.setEnabled(true);
            receiverSpinner.setEnabled(true);
            plantSpinner.setEnabled(true);
        }
    }

	@Override
	public int getTitleRes() {
		return R.string.title_received_return_order_editor;
	}

	@Override
	protected void setupPartnerSpinner(){
		
	};

	@Override
	public void onResume() {
		// Spinners are rebuilt before the base onResume, and the selection counters carry over
		// from earlier setups.
		refreshSpinners3();
		super.onResume();
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

}
