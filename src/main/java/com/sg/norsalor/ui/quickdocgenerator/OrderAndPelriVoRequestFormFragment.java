/*
 * Fills the spinners and text fields of a request form from service lookups and writes each choice
 * into the FormContext held by the host activity. The host is stored in onAttach and the layout is
 * inflated in onCreateView. onActivityCreated then runs initAllSpinners, which calls each setup
 * method in an order where later ones read context values that earlier ones set. Each setup loads
 * a list and builds labels, most with a placeholder at position 0. It restores a selection from
 * FormContext or from a per-user default setting, then attaches a listener that writes the chosen
 * item back. A plant change rebuilds the store spinner and a contract change rebuilds the receiver
 * account spinner. saveTextFields copies the two text inputs into the context and works only after
 * initialization.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Settings2;
import app.model2.Suggestion;
import app.model2.CodeRef;
import app.model2.ContactLink;
import app.model2.Customer2;
import app.model2.DistributionShiftData;
import app.model2.Order2;
import app.model2.FormContext;
import app.model2.FormSection;
import app.model2.Profile;
import app.model2.NamedEntry;
import app.model2.Document4;
import app.model2.SalesArea2;

import app.norrilia.ListItemAdapter;
import app.norrilia.SettlementStatus;

import app.sales.ServiceLocator;

import app.service.AttachmentService;
import app.service.CatalogService;
import app.service.CustomerRepository;
import app.service.ProductBatchService;
import app.service.LineRepository;
import app.service.SettingsService;
import app.service.StockService;

import app.ui.numeric.SpinnerAdapter2;

import app.util.SessionManager;
import app.util.UserRoles;

import collections.CollectionUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class OrderAndPelriVoRequestFormFragment extends BaseFragment {

	/**
	 * Assigned in onAttach; every setup method and listener reads and writes the shared
	 * FormContext through this reference, so the fragment must be attached before initAllSpinners
	 * runs.
	 */
	private OrderAndPelriVoRequestQuickDocGeneratorActivity activity;
	private View rootView;
	/**
	 * Each service below is obtained once from ServiceLocator when the fragment instance is
	 * constructed.
	 */
	private final CustomerRepository sellerService = ServiceLocator.getCustomerRepository();
	private final AttachmentService documentItemService = ServiceLocator
			.getAttachmentService();
	private final SettingsService configService = ServiceLocator
			.getSettingsService();
	private final StockService masterDataService = ServiceLocator
			.getStockService();
	private final LineRepository catalogService = ServiceLocator
			.getLineRepository();
	private final CatalogService routeService = ServiceLocator
            .getCatalogService();
	/**
	 * allItems holds every Settings2 loaded for the customer; visibleItems backs the document item
	 * spinner, with a placeholder at index 0 followed by the items that pass the owner filter.
	 * Both lists are only appended to.
	 */
	private final List<Settings2> allItems = new ArrayList<Settings2>();
	private final List<Settings2> visibleItems = new ArrayList<Settings2>();
	/**
	 * Assigned by focusTextInput and setupNoteInput respectively, and read by saveTextFields.
	 */
	private TextInputLayout textInputLayout;
	private EditText inputEditText;
	private DmSpinner roleSpinner;
	/**
	 * Stays false until initAllSpinners finishes. The sales area, plant, sales type and payment
	 * agreement setups apply per-user default settings only while it is false, so later rebuilds
	 * never override a user's choice with a default.
	 */
	private boolean initialized = false;
	private final ProductBatchService roleService =
			ServiceLocator.getProductBatchService();

	@Override
	public int getTitleRes() {
		return R.string.fragment_quick_doc_generator_order_and_return_permit_request_form_title;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs here, after onCreateView has inflated rootView, because every setup method
		// looks up views by id.
		initAllSpinners();
	}

	/*
	 * Ensures the host is the quick doc generator activity.
	 */
	@Override
	public void onAttach(@NonNull Activity mContext) {
		super.onAttach(mContext);
		try {
			// The cast fails at attach time rather than later, when the first setup method calls
			// getFormContext on the host.
			this.activity = (OrderAndPelriVoRequestQuickDocGeneratorActivity) mContext;
		} catch (ClassCastException e) {
			throw new ClassCastException(mContext
					+ " must implement DrataNoListener");
		}
	}

	/*
	 * Inflate layout xml file.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_quick_doc_generator_order_and_return_permit_request_form,
				container, false);
		return rootView;
	}

	/*
	 * The root view takes focus before its children.
	 */
	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		view.setFocusableInTouchMode(true);
		((ViewGroup) view)
				.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	/**
	 * The role spinner and its label are shown only when the session has no broker, the
	 * related-broker list is non-null and UserRoles.isAlternativeVisitor2() is true; every other
	 * case hides both. The label text comes from the "HandheldVisitRoleTitle" setting when that
	 * setting exists. roleSpinner must be assigned here before setupOfficeSpinner uses it.
	 */
	private void setupRoleSpinner() {
		roleSpinner = (DmSpinner) rootView
				.findViewById(R.id.extra_field_two_role_spinner);
		TextView roleSpinnerText = (TextView) rootView
				.findViewById(R.id.extra_field_two_role_spinner_text);

		String titleOfRole = configService.getSettingString("HandheldVisitRoleTitle");
		if(titleOfRole != null)
			roleSpinnerText.setText(titleOfRole);

		// A role assigned elsewhere hides the role selector
		if (SessionManager.getInstance().getBroker() != null) {
			roleSpinner.setVisibility(View.GONE);
			roleSpinnerText.setVisibility(View.GONE);
		} else {
			final List<CodeRef> roles = roleService
					.listRelatedBrokers();

            if (roles != null) {
                // An index of -1 tells setupOfficeSpinner to leave the spinner on its placeholder.
                int currentRoleIndex = -1;

                setupOfficeSpinner(roles, currentRoleIndex);

                if(UserRoles.isAlternativeVisitor2()){
                    roleSpinner
                            .setOnItemSelectedListener(new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent,
                                                           View view, int position, long id) {

                                    // Position 0 is the placeholder and clears meta; any other
                                    // position n maps to roles.get(n - 1), so position 2 stores
                                    // roles.get(1).
                                    if (position == 0)
                                        activity
                                                .getFormContext().setMeta(null);
                                    else {
                                        activity
                                                .getFormContext()
                                                .setMeta(
                                                        roles.get(position
                                                                - 1));
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                }else {
                    roleSpinner.setVisibility(View.GONE);
                    roleSpinnerText.setVisibility(View.GONE);
                }
            }else {
                roleSpinner.setVisibility(View.GONE);
                roleSpinnerText.setVisibility(View.GONE);
            }
		}
	}

  /**
   * Queries routes using three context values: the item type's sort key, the channel's srvPk and
   * the customer id. The item type is set by setupContractSpinner, so the contract listener calls
   * this method again. If the lookup throws BusinessException, the rule is cleared and the spinner
   * is built from the empty list.
   */
  private void setupReceiverAccountSpinner() {
    List<Suggestion> receiverAccounts = new ArrayList<>();
    try {
      final String documentReceiver =
				this.activity.getFormContext().getItemType() != null ? this.activity.getFormContext().getItemType()
						.getSortKey() : null;
      final Long chanel = 
					this.activity.getFormContext().getChannel() != null ? this.activity.getFormContext().getChannel().getSrvPk() : null;
					final Long customerId = this.activity.getFormContext().getCustomer().getId();

      receiverAccounts =
					sellerService
					.findRoutes(documentReceiver,
								chanel,customerId);
    } catch (BusinessException e) {
      e.printStackTrace();
      this.activity.getFormContext().setRule(null);
    }

    // This spinner has no placeholder, so spinner positions equal list indexes.
    DmSpinner receiverAccountsSpinner = (DmSpinner) requireActivity().findViewById(R.id.extra_field_two_receiver_account_spinner);
		receiverAccountsSpinner.setNodeKey("SelectedReceiverAccount");
		receiverAccountsSpinner.setSaveSelectedItem(true);

		SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(requireActivity(),R.layout.spinner_item,buildReceiverAccountLabels(receiverAccounts));

    adapter.setDropDownViewResource(R.layout.spinner_item);
    receiverAccountsSpinner.setAdapter(adapter);
    // receiverAccounts is reassigned inside the try block, so this final copy is what the listener
    // can capture.
    final List<Suggestion> items = receiverAccounts;
    receiverAccountsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int index,
                                 long id) {
        activity.getFormContext().setRule(items.get(index));
      }

      @Override public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    // Restores an earlier rule by equals; if the new list lacks it, the spinner keeps its current
    // position.
    Suggestion agent = activity.getFormContext().getRule();
    if (agent != null) {
      for (int i = 0; i < receiverAccounts.size(); i++) {
        if (agent.equals(receiverAccounts.get(i))) {
          receiverAccountsSpinner.setSelection(i);
          break;
        }
      }
    }
  }

	/**
	 * When the "SalesAreaVisible" setting is off, the active area is written to the context
	 * silently. Otherwise the spinner lists the office's sales areas after a placeholder. On first
	 * setup with no chosen area, a per-user default is applied, and an area already in the context
	 * then overrides it by id.
	 */
	private void setupSalesAreaSpinner() {

		final DmSpinner salesAreaSpinner = (DmSpinner) requireActivity().findViewById(R.id.extra_field_two_sales_area_spinner);
		salesAreaSpinner.setNodeKey("SelectedSalesArea");
		salesAreaSpinner.setSaveSelectedItem(true);

		final TextView salesAreaText = (TextView) requireActivity().findViewById(R.id.extra_field_two_sales_area_spinner_text);

		final List<ContactLink> salesAreas = masterDataService
				.listSalesAreas(SessionManager.getInstance().getCurrentSalesOfficeId());

		// Without a break, the loop keeps the last active area in list order, so if several are
		// active the later one wins.
		ContactLink activeSalesArea = null;
		for (ContactLink area : salesAreas)
			if (area.isActive())
				activeSalesArea = area;

		// Boolean.valueOf is false for null or for any text other than "true" in any case, so a
		// missing setting hides the spinner.
		final boolean isSalesAreaVisible = Boolean.valueOf(configService
				.getSettingString("SalesAreaVisible"));

		// In the hidden path the method returns before any adapter or listener is set, so the
		// context status changes only here.
		if (!isSalesAreaVisible) {
			salesAreaSpinner.setVisibility(View.GONE);
			salesAreaText.setVisibility(View.GONE);
			if (activeSalesArea != null) {
				this.activity.getFormContext().setStatus(
						activeSalesArea);
			}
			return;
		}

		final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(
				requireActivity(), R.layout.spinner_item,
				buildSalesAreaLabels(salesAreas));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		salesAreaSpinner.setAdapter(adapter);
		salesAreaSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (position == 0)
							activity
									.getFormContext().setStatus(null);
						else
							activity
									.getFormContext()
									.setStatus(
											salesAreas
													.get(position
															- 1));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		final ContactLink status = this.activity
				.getFormContext().getStatus();
		// Defaults apply only when no area is chosen and this is the first setup pass.
		if (status == null && !initialized) {

			final Long selectedAreaId = configService
					.findSettingId("DEFAULT_SALES_AREA", SessionManager
							.getInstance().getCurrentUserId());
			// For the DEFAULT_SALES_AREA value, null or "-1" selects the placeholder and "-2" lets
			// DmSpinner load its own preselected item. "-3" selects the active area, and any other
			// value selects the area whose id equals it.
			if (selectedAreaId != null
					&& !selectedAreaId.toString().equals("-1")) {
				if (selectedAreaId.toString().equals("-2"))
					salesAreaSpinner.setLoadPreSelectedItem(true);
				else if (selectedAreaId.toString().equals("-3")) {
					if (activeSalesArea != null) {
						final ContactLink currentSalesArea = activeSalesArea;
						// indexOf finds the active area by equals, and the +1 skips the
						// placeholder; an active area at list index 1 lands on position 2.
						final int indexOfCurrentSalesArea = salesAreas
								.indexOf(currentSalesArea) + 1;
						salesAreaSpinner.setSelection(indexOfCurrentSalesArea);
					} else
						salesAreaSpinner.setSelection(0);
				} else {
					for (int i = 0; i < salesAreas.size(); i++) {
						if (selectedAreaId.equals(salesAreas.get(i).getId())) {
							salesAreaSpinner.setSelection(i + 1);
							break;
						}
					}
				}
			} else
				salesAreaSpinner.setSelection(0);
		}
		// A status already in the context, for example one restored when the view is recreated, is
		// matched by id. Its position is shifted by one for the placeholder.
		if (this.activity.getFormContext().getStatus() != null)
			for (int i = 0; i < salesAreas.size(); i++) {
				if (this.activity
						.getFormContext().getStatus().getId()
						.equals(salesAreas.get(i).getId())) {
					salesAreaSpinner.setSelection(i + 1);
					break;
				}
			}
	}

	/**
	 * Lists the users for the host's customer. A current user who is a hot seller or visitor is
	 * added at the head of the list unless a listed user has the same srvPk. With two listed users
	 * and the current user absent, the labels become placeholder, current user and the two others,
	 * so position 1 stores the current user.
	 */
	private void setupSellerEmployeeSpinner() {

		final List<UserData> users = sellerService
		.listUsers(null, activity.getCustomer().getId());

		if (SessionManager.getInstance().getCurrentUser().getIsHotSeller() || SessionManager.getInstance().getCurrentUser().getIsVisitor()) {

			UserData mainUser = SessionManager.getInstance().getCurrentUser();
			boolean canAdd = true;
			for (UserData userData : users) {
				if (mainUser.getSrvPk().equals(userData.getSrvPk())) {
					canAdd = false;
					break;
				}
			}
			if (canAdd)
				users.add(0, mainUser);
		}

		final DmSpinner sellerEmployee = (DmSpinner) requireActivity().findViewById(R.id.extra_field_two_seller_employee_spinner);
		sellerEmployee.setNodeKey("SelectedSellerEmployee");
		sellerEmployee.setSaveSelectedItem(true);

		final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(
				requireActivity(), R.layout.spinner_item,
				buildEmployeeLabels(users));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sellerEmployee.setAdapter(adapter);
		sellerEmployee.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 clears the user; position n stores users.get(n - 1), matching the
				// prepended order.
				if (position == 0)
					activity
							.getFormContext().setUser(null);
				else
					activity
							.getFormContext()
							.setUser(
									users.get(position
											- 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Asks for the soft keyboard on the first text field without extract UI, then hides the whole
	 * field while SettlementStatus reports the invoice settlement as open.
	 */
	private void focusTextInput() {

		textInputLayout = (TextInputLayout) requireActivity().findViewById(
				R.id.extra_field_one_text_input_view);
		textInputLayout.getEditText().setImeOptions(
				EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		InputMethodManager imm = (InputMethodManager) requireActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(textInputLayout.getEditText(),
				InputMethodManager.SHOW_IMPLICIT);
		if (SettlementStatus.isInvoiceSettlementOpen())
			textInputLayout.setVisibility(View.GONE);
	}

	/*
	 * Stores depend on the plant selection.
	 */
	private void setupStoreSpinner() {

		final FormContext formContext = this.activity
				.getFormContext();

		final DmSpinner storeSpinner = (DmSpinner) requireActivity().findViewById(
				R.id.extra_field_two_store_spinner);

		// With no plant chosen, plantId is null and listFormSectionsById is still called with
		// null.
		final Document4 plant = formContext.getQuestion();
		final Long plantId = plant == null ? null : plant.getId();
		final List<FormSection> stores = masterDataService
				.listFormSectionsById(plantId);

		storeSpinner.setNodeKey("SelectedStore");
		storeSpinner.setSaveSelectedItem(true);

		final SpinnerAdapter2<String> adapterStore = new SpinnerAdapter2<String>(
				requireActivity(), R.layout.spinner_item,
				buildStoreLabels(stores));
		adapterStore.setDropDownViewResource(R.layout.spinner_item);
		storeSpinner.setAdapter(adapterStore);
		final FormSection section = formContext.getSection();
		// Unlike the plant, sales area, sales type and payment agreement setups, this default
		// check has no initialized guard. It therefore also runs when the plant listener rebuilds
		// the spinner while no store is chosen.
		if (section == null) {
			final Long selectedStoreId = configService
					.findSettingId("DEFAULT_STORE", SessionManager
							.getInstance().getCurrentUserId());
			// For DEFAULT_STORE, null or "-1" selects the placeholder and "-2" defers to
			// DmSpinner's preselected item; any other value selects the store with that id.
			if (selectedStoreId != null
					&& !selectedStoreId.toString().equals("-1")) {
				if (selectedStoreId.toString().equals("-2"))
					storeSpinner.setLoadPreSelectedItem(true);
				else
					for (int i = 0; i < stores.size(); i++) {
						if (selectedStoreId.equals(stores.get(i).getId())) {
							storeSpinner.setSelection(i + 1);
							break;
						}
					}
			} else
				storeSpinner.setSelection(0);
		}
		// A chosen store is matched by id against the current plant's stores; if it is not among
		// them, the loop sets no position.
		if (formContext.getSection() != null)
			for (int i = 0; i < stores.size(); i++) {
				final FormSection store = stores.get(i);
				if (formContext
						.getSection().getId().equals(store.getId())) {
					storeSpinner.setSelection(i + 1);
					break;
				}
			}
		storeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the context from the activity on each selection rather than using the
				// captured outer formContext.
				final FormContext formContext = activity
						.getFormContext();
				if (position == 0)
					formContext.setSection(null);
				else
					formContext.setSection(stores
							.get(position - 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Every builder except the contract and receiver account ones puts the none_selected string
	 * first. That is why their listeners subtract 1 from the position and their restore loops add
	 * 1 to the index.
	 */
	private List<String> buildDistributorLabels(
			List<DistributionShiftData> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (DistributionShiftData e : list)
			result.add(e.getLabel());
		return result;
	}

	private List<String> buildPaymentAgreementLabels(List<Profile> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (Profile e : list)
			result.add(e.getName());
		return result;
	}

	private List<String> buildPlantLabels(List<Document4> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (Document4 e : list)
			result.add(e.getSubtitle());
		return result;
	}

	private List<String> buildSalesOfficeLabels(List<CodeRef> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (CodeRef e : list)
			result.add(e.getCode());
		return result;
	}

	private List<String> buildSalesAreaLabels(List<ContactLink> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (ContactLink e : list)
			result.add(e.getCode());
		return result;
	}

	/**
	 * No placeholder here, matching the contract listener, which uses the spinner position
	 * directly as the list index.
	 */
	protected List<String> buildContractLabels(List<NamedEntry> list) {
		final List<String> result = new ArrayList<String>();
		for (NamedEntry e : list)
			result.add(e.getName());
		return result;
	}

	/**
	 * No placeholder here either; the receiver account listener also indexes the list directly.
	 */
	private List<String> buildReceiverAccountLabels(List<Suggestion> list) {
		final List<String> result = new ArrayList<String>();
		for (Suggestion e : list)
			result.add(e.getName());
		return result;
	}

	private List<String> buildSalesTypeLabels(List<SalesArea2> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (SalesArea2 e : list)
			result.add(e.getName());
		return result;
	}

	private List<String> buildStoreLabels(List<FormSection> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (FormSection e : list)
			result.add(e.getTitle());
		return result;
	}

	private List<String> buildEmployeeLabels(List<UserData> list) {
		final List<String> result = new ArrayList<String>();
		result.add(getResources().getString(R.string.none_selected_spinner));
		for (UserData e : list)
			result.add(e.getName());
		return result;
	}

	/**
	 * The order matters. setupRoleSpinner assigns roleSpinner, and the contract setup may set the
	 * item type that the receiver account query reads. The plant setup sets the question that the
	 * store setup filters by. focusTextInput and setupNoteInput assign the fields that
	 * saveTextFields uses.
	 */
	private void initAllSpinners() {
		setupRoleSpinner();
		setupSellerEmployeeSpinner();
		setupDocumentItemSpinner();
		setupContractSpinner();
		setupReceiverAccountSpinner();
		setupSalesAreaSpinner();
		setupPlantSpinner();
		setupStoreSpinner();
		focusTextInput();
		setupPaymentAgreementSpinner();
		setupSalesTypeSpinner();
		setupVisitReasonSpinner();
		setupNoteInput();
		setupDeliverySpinner();
		// Set last, so every default lookup during this pass sees false and any later rebuild sees
		// true.
		initialized = true;
	}

	/**
	 * selectedIndex is an index into list; +1 skips the placeholder, and -1 leaves the adapter's
	 * default position.
	 */
	private void setupOfficeSpinner(List<CodeRef> list, int selectedIndex) {

		SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(requireActivity(), R.layout.spinner_item, buildSalesOfficeLabels(list));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		roleSpinner.setAdapter(adapter);
		if (selectedIndex != -1)
			roleSpinner.setSelection(selectedIndex + 1);
	}

	/**
	 * Lists the entries for the current sales office with no placeholder, so with nothing in the
	 * context the first entry at position 0 is selected. Labels come from
	 * CollectionUtils.toStringList.
	 */
	private void setupDeliverySpinner() {
		final List<Order2> documentAdapters = routeService
				.listSalesOfficeCurrencies(SessionManager.getInstance()
						.getCurrentSalesOfficeId());
		final DmSpinner documentSpinner = (DmSpinner) requireActivity()
				.findViewById(R.id.document_spinner);
		final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(
				requireActivity(), R.layout.spinner_item,
				CollectionUtils.toStringList(documentAdapters));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		documentSpinner.setAdapter(adapter);
		documentSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {
						// Position maps straight to the list index because no placeholder was
						// added.
						activity
								.getFormContext()
								.setCalculation(documentAdapters.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Restores a calculation already in the context by matching ids.
		if (this.activity.getFormContext().getCalculation() != null) {
			for (int i = 0; i < documentAdapters.size(); i++) {
				final Order2 selDeliveryId = documentAdapters.get(i);
				if (this.activity
						.getFormContext().getCalculation().getId()
						.equals(selDeliveryId.getId())) {
					documentSpinner.setSelection(i);
					break;
				}
			}
		} else {
			documentSpinner.setSelection(0);
		}
	}

	/**
	 * Caps the note at 256 characters and keeps the view in inputEditText, because saveTextFields
	 * reads it from there.
	 */
	private void setupNoteInput() {
		EditText productNoteInput = (EditText) requireActivity().findViewById(R.id.product_note_input);
		inputEditText = productNoteInput;
		inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(256) });
		inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);

	}

	/*
	 * Changing the plant reloads the store spinner.
	 */
	private void setupPlantSpinner() {

		// Lists all plants after a placeholder and restores a choice from the context or, on first
		// setup, from DEFAULT_PLANT. Each selection also rebuilds the store spinner.
		final List<Document4> plants = masterDataService
				.getPlants();

		final DmSpinner plantSpinner = (DmSpinner) requireActivity().findViewById(
				R.id.extra_field_two_plant_spinner);
		plantSpinner.setNodeKey("SelectedPlant");
		plantSpinner.setSaveSelectedItem(true);

		final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(
				requireActivity(), R.layout.spinner_item,
				buildPlantLabels(plants));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		plantSpinner.setAdapter(adapter);
		final FormContext formContext = this.activity
				.getFormContext();
		// Defaults apply only when no plant is chosen and this is the first setup pass.
		if (formContext.getQuestion() == null && !initialized) {
			final Long selectedPlantId = configService
					.findSettingId("DEFAULT_PLANT", SessionManager.getInstance()
							.getCurrentUserId());
			// Same value handling as the store default: null or "-1" selects the placeholder, "-2"
			// defers to DmSpinner, and any other value selects the plant with that id.
			if (selectedPlantId != null
					&& !selectedPlantId.toString().equals("-1")) {
				if (selectedPlantId.toString().equals("-2"))
					plantSpinner.setLoadPreSelectedItem(true);
				else
					for (int i = 0; i < plants.size(); i++) {
						if (selectedPlantId.equals(plants.get(i).getId())) {
							plantSpinner.setSelection(i + 1);
							break;
						}
					}
			} else
				plantSpinner.setSelection(0);
		}
		if (formContext.getQuestion() != null)
			for (int i = 0; i < plants.size(); i++) {
				final Document4 plant = plants.get(i);
				if (formContext
						.getQuestion().getId()
						.equals(plant.getId())) {
					plantSpinner.setSelection(i + 1);
					break;
				}
			}
		plantSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0)
					activity
							.getFormContext()
							.setQuestion(
									null);
				else
					activity
							.getFormContext()
							.setQuestion(
									plants.get(position
											- 1));
				// Called after the context is updated, so the store query uses the new plant's id,
				// or null for the placeholder.
				setupStoreSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Uses the no-argument listSalesAreas, which returns SalesArea2 entries, unlike the
	 * office-filtered ContactLink list used by setupSalesAreaSpinner. Choices are written to the
	 * context as the workflow.
	 */
	protected void setupSalesTypeSpinner() {
		final List<SalesArea2> salesTypes = masterDataService
				.listSalesAreas();

		final DmSpinner salesTypeSpinner = (DmSpinner) requireActivity().findViewById(
				R.id.extra_field_two_sales_type_spinner);
		salesTypeSpinner.setNodeKey("SelectedSalesType");
		salesTypeSpinner.setSaveSelectedItem(true);

		final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(
				requireActivity(), R.layout.spinner_item,
				buildSalesTypeLabels(salesTypes));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		salesTypeSpinner.setAdapter(adapter);
		salesTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0)
					activity
							.getFormContext().setWorkflow(null);
				else
					activity
							.getFormContext()
							.setWorkflow(
									salesTypes.get(position
											- 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		final SalesArea2 salesType = this.activity
				.getFormContext().getWorkflow();
		// Defaults apply only when no workflow is chosen and this is the first setup pass; the
		// value codes are handled as in the plant setup.
		if (salesType == null && !initialized) {
			final Long selectedSalesTypeId = configService
					.findSettingId("DEFAULT_SALES_TYPE", SessionManager.getInstance()
							.getCurrentUserId());
			if (selectedSalesTypeId != null
					&& !selectedSalesTypeId.toString().equals("-1")) {
				if (selectedSalesTypeId.toString().equals("-2"))
					salesTypeSpinner.setLoadPreSelectedItem(true);
				else
					for (int i = 0; i < salesTypes.size(); i++) {
						if (selectedSalesTypeId
								.equals(salesTypes.get(i).getId())) {
							salesTypeSpinner.setSelection(i + 1);
							break;
						}
					}
			} else
				salesTypeSpinner.setSelection(0);
		}
		// A workflow already in the context is matched by id and shifted by one for the
		// placeholder.
		if (this.activity.getFormContext().getWorkflow() != null)
			for (int i = 0; i < salesTypes.size(); i++) {
				final SalesArea2 selSalesType = salesTypes.get(i);
				if (this.activity
						.getFormContext().getWorkflow().getId()
						.equals(selSalesType.getId())) {
					salesTypeSpinner.setSelection(i + 1);
					break;
				}
			}
	}

	/*
	 * Without a chosen contract, pre-selects the one whose sort key is "1".
	 */
	protected void setupContractSpinner() {
		List<NamedEntry> contracts = new ArrayList<NamedEntry>();
		// With no customer in the context, contracts stays empty and the spinner shows nothing.
		Long customerId = this.activity.getFormContext().getCustomer() != null ? this.activity
				.getCustomer().getId() : null;
		if (customerId != null)
			contracts = ServiceLocator.getContractService()
					.listZonesForFilter(
							this.activity
									.getFormContext()
									.getCustomer().getParentCustomer());
		DmSpinner contractNo = (DmSpinner) requireActivity().findViewById(R.id.extra_field_two_contract_type_spinner);
		SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(requireActivity(), R.layout.spinner_item, buildContractLabels(contracts));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		contractNo.setAdapter(adapter);
		final List<NamedEntry> sellContracts = contracts;
		contractNo.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// No placeholder, so the position is the list index. The receiver account spinner
				// is then rebuilt because its query uses the new item type's sort key.
				activity
						.getFormContext().setItemType(
								sellContracts.get(position));
				setupReceiverAccountSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (this.activity.getFormContext().getItemType() == null) {
			for (int i = 0; i < contracts.size(); i++) {
				if (contracts.get(i).getSortKey().equals("1")) {
					// The default is also written to the context directly, so the receiver account
					// setup that runs next in initAllSpinners already sees it.
					contractNo.setSelection(i);
					this.activity
							.getFormContext().setItemType(
									contracts.get(i));
					break;
				}
			}
		} else
			for (int i = 0; i < contracts.size(); i++) {
				if (this.activity
						.getFormContext().getItemType().getId()
						.equals(contracts.get(i).getId())) {
					contractNo.setSelection(i);
					break;
				}
			}
		// The contract spinner stays disabled until the context has a channel.
		contractNo
				.setEnabled(this.activity.getFormContext().getChannel() != null);
	}

	/**
	 * Lists the profiles loaded by listKinds after a placeholder and stores the choice as the
	 * context layout. On first setup with no layout, the DEFAULT_PAYMENT_AGREEMENT value is
	 * handled like the plant default.
	 */
	protected void setupPaymentAgreementSpinner() {
		final List<Profile> paymentAgreements = masterDataService
				.listKinds();
		final DmSpinner paymentAgreementSpinner = (DmSpinner) requireActivity().findViewById(
				R.id.extra_field_two_payment_agreement_spinner);
		paymentAgreementSpinner.setNodeKey("SelectedSalesPaymentAgreement");
		paymentAgreementSpinner.setSaveSelectedItem(true);
		final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(
				requireActivity(), R.layout.spinner_item,
				buildPaymentAgreementLabels(paymentAgreements));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		paymentAgreementSpinner.setAdapter(adapter);
		final Profile layout = this.activity
				.getFormContext().getLayout();
		if (layout == null && !initialized) {
			final Long selectedLayoutId = configService
					.findSettingId("DEFAULT_PAYMENT_AGREEMENT",
							SessionManager.getInstance().getCurrentUserId());
			if (selectedLayoutId != null
					&& !selectedLayoutId.toString().equals("-1")) {
				if (selectedLayoutId.toString().equals("-2"))
					paymentAgreementSpinner.setLoadPreSelectedItem(true);
				else
					for (int i = 0; i < paymentAgreements.size(); i++) {
						if (selectedLayoutId.equals(paymentAgreements.get(i)
								.getId())) {
							paymentAgreementSpinner.setSelection(i + 1);
							break;
						}
					}
			} else
				paymentAgreementSpinner.setSelection(0);
		}
		paymentAgreementSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						if (position == 0)
							activity
									.getFormContext()
									.setLayout(null);
						else
							activity
									.getFormContext()
									.setLayout(
											paymentAgreements.get(position
													- 1));
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
					}
				});
		// A layout already in the context is matched by id and shifted by one for the placeholder.
		if (this.activity.getFormContext().getLayout() != null) {
			for (int i = 0; i < paymentAgreements.size(); i++) {
				final Profile layoutId = paymentAgreements.get(i);
				if (this.activity
						.getFormContext().getLayout().getId()
						.equals(layoutId.getId())) {
					paymentAgreementSpinner.setSelection(i + 1);
					break;
				}
			}
		}
	}

	/**
	 * Loads settings for the context customer. When that customer has an owner, only settings with
	 * a non-null ownerId become visible; otherwise all settings do. With no customer, visibleItems
	 * gets no placeholder and the spinner shows whatever the list already holds.
	 */
	protected void setupDocumentItemSpinner() {
		final Customer2 customer = activity
				.getFormContext().getCustomer();
		final Long customerId = customer != null ? customer.getId() : null;
		if (customerId != null) {
			final List<Settings2> items = documentItemService
					.listSettings(customerId);
			allItems.addAll(items);
			// Empty first entry stands for no selection
			visibleItems.add(new Settings2());
			// For example, if three settings load and only one has an ownerId, visibleItems
			// becomes the placeholder plus that one setting.
			if (customer.getOwner() != null) {
				for (Settings2 el : allItems) {
					if (el.getOwnerId() != null)
						visibleItems.add(el);
				}
			} else
				visibleItems.addAll(allItems);
		}
		DmSpinner itemSpinner = (DmSpinner) requireActivity().findViewById(R.id.extra_field_two_document_item_spinner);
		itemSpinner.setAdapter(new ListItemAdapter(requireActivity(),
				visibleItems));
		itemSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 stores the empty placeholder `Settings2` rather than null.
				activity
						.getFormContext().setCategory(
								visibleItems.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (activity
				.getFormContext().getCategory() != null) {
			for (int i = 0; i < visibleItems.size(); i++) {
				Settings2 item = visibleItems.get(i);
				// The null checks make a category without an id match nothing, instead of failing
				// in equals.
				if (activity
						.getFormContext().getCategory() != null
						&& activity
								.getFormContext()
								.getCategory().getId() != null
						&& activity
								.getFormContext().getCategory()
								.getId().equals(item.getId())) {
					itemSpinner.setSelection(i);
					break;
				}
			}
		} else {
			// A single real item is selected automatically
			if (visibleItems.size() == 2) {
				itemSpinner.setSelection(1);
				activity
						.getFormContext().setCategory(
								visibleItems.get(1));
			}
		}
	}


	/**
	 * Copies the first text field into the context name and the note input into the title. It
	 * requires initAllSpinners to have assigned both views first.
	 */
	public void saveTextFields() {
		activity
				.getFormContext().setName(
						textInputLayout.getEditText().getText().toString());
		this.activity
				.getFormContext().setTitle(
						inputEditText.getText().toString());
	}


	/**
	 * Fills the spinner from all lines returned by catalogService, with the placeholder first, and
	 * enables saving of the selected item.
	 */
	public void setupVisitReasonSpinner() {
		DmSpinner visitReasonSpinner = (DmSpinner) requireActivity().findViewById(R.id.extra_field_two_visit_reason_spinner);
		visitReasonSpinner.setSaveSelectedItem(true);

		final List<DistributionShiftData> reasons = catalogService
				.listAllLines();
		final SpinnerAdapter2<String> adapter = new SpinnerAdapter2<String>(
				requireActivity(), R.layout.spinner_item,
				buildDistributorLabels(reasons));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		visitReasonSpinner.setAdapter(adapter);
		visitReasonSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
											   int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}
}
