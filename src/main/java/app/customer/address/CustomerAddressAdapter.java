/*
 * Shows a customer's addresses as swipe rows and runs the actions offered for each row. Each row
 * shows a title, a description, a summary text, a location-status icon and a priority icon.
 * getItems builds each row's action menu, and setItemType carries out the chosen action by opening
 * a dialog, a map activity or a REST request. Deleting, editing and sending cast the host activity
 * to CustomerRegisterAndEditActivity, so the adapter only works inside it. The constructor flags
 * decide which actions are offered and what the map editor receives; rows come from the passed
 * list, while deletion works on customer.getAddresses().
 */
package app.customer.address;

import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Settings2;

import app.util.SessionManager;

import app.ui.helpers.DialogHelper;
import app.ui.helpers.PelriVoSettings;

import app.ui.base.DelegatingRecyclerAdapter;

import app.selection.SelectableList;

import app.swipe.SwipeViewHolder;

import app.action.ActionItem;

import app.invoice.ui.CustomerPhoneDialog;
import app.invoice.ui.InvoiceRules;

import app.state.ReadinessChecks;

import app.sales.ServiceLocator;

import app.service.AttachmentService;
import app.service.SettingsService;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.map.common.MapNavigator;
import com.sg.norsalor.map.common.MapPoint;
import com.sg.norsalor.map.common.MapProvider;
import com.sg.norsalor.ui.customerinfo.CustomerAddressDialog;
import com.sg.norsalor.ui.customerinfo.CustomerRegisterAndEditActivity;
import com.sg.norsalor.ui.map.EditCustomerAddressMapActivity;
import com.sg.norsalor.ui.map.EditCustomerAddressMapIrActivity;
import com.sg.norsalor.ui.map.ViewCustomerAddressMapirActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter returns itself from getMenu, so one object supplies both the row views and the row
 * actions.
 */
public class CustomerAddressAdapter extends DelegatingRecyclerAdapter<CustomerAddressAdapter
		.AddressViewHolder>
		implements SelectableList {

	/**
	 * Positions in getItemCount, bind, getItems and setItemType all index this list, not
	 * customer.getAddresses().
	 */
	private List<Settings2> addresses;
	private FragmentActivity activity;
	private boolean canEdit;
	private AttachmentService addressService = ServiceLocator.getAttachmentService();
	private boolean locationEnabled;
	private boolean readOnly;
	/**
	 * Forwarded unchanged as the SAVE_IN_DB extra to whichever map editor activity is started.
	 */
	private boolean saveInDb;
	private Customer2 customer;

	public CustomerAddressAdapter(Customer2 customer, List<Settings2> addresses,
								  FragmentActivity activity, boolean canEdit,
								  boolean locationEnabled, boolean readOnly, boolean saveInDb) {
		this.addresses = addresses;
		this.activity = activity;
		this.canEdit = canEdit;
		this.locationEnabled = locationEnabled;
		this.readOnly = readOnly;
		this.saveInDb = saveInDb;
		this.customer = customer;
	}

	/**
	 * Refuses when the customer has exactly one address; otherwise asks for confirmation, and on
	 * yes removes the matching address from the customer's own list and asks the host activity to
	 * refresh.
	 */
	private void deleteAddress(final Settings2 address) {
		if (customer.getAddresses().size() == 1) {
			DialogHelper.showErrorDialog(activity, R.string.delete, R.string.last_address_error);
			return;
		}
		DialogHelper.showOptionalDialog(activity, R.string.delete, R.string.address_delete_confirm_more,
				R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<Settings2> addressList = customer.getAddresses();
						// pos counts up to the first element equal to the address; with no match
						// it ends equal to the list size (for example 3 for three addresses), and
						// the size check below then skips removal.
						int pos = 0;
						for (Settings2 item : customer
								.getAddresses()) {
							if (item.equals(address)) {
								break;
							}
							pos++;
						}
						if (pos < addressList.size()) {
							// An address whose author is null is never removed; an error dialog is
							// shown instead.
							if (addressList.get(pos).getAuthor() == null) {
								DialogHelper.showErrorDialog(activity, R.string.delete, R.string
										.err_cannot_delete_wrong_address);
							} else {
								// Removal changes the customer's list, not the adapter's own list,
								// so the rows reflect it only through refreshAddresses.
								addressList.remove(pos);
								((CustomerRegisterAndEditActivity) activity).refreshAddresses(false);
							}
						}
					}
				}, R.string.no, null);
	}

	/**
	 * The edit dialog opens only when reference, author and summary are all non-null; any missing
	 * one shows an invalid-attachment warning.
	 */
	private void editAddress(Settings2 address) {
		if (address.getReference() == null ||
				address.getAuthor() == null || address.getSummary() == null) {
			DialogHelper.showErrorDialog(activity, R.string.warning, R.string.invalid_attachment);
			return;
		}
		CustomerAddressDialog dialog = new CustomerAddressDialog(activity, customer, address);
		dialog.showDialog(((CustomerRegisterAndEditActivity) activity).getSupportFragmentManager());
	}

	/**
	 * True only when a location record exists, it has a status, and that status's sort key equals
	 * "3"; getItems uses this to offer the view-send-result action.
	 */
	private boolean isVerifiedLocation(Settings2 address) {
		LocationRecord settings2 = address.getSettings();
		if (settings2 != null) {
			NamedEntry status = settings2.getStatus();
			return status != null && "3".equals(status.getSortKey());
		}
		return false;
	}

	/**
	 * Any non-null location record counts, whatever its coordinates or status.
	 */
	private boolean hasLocation(Settings2 address) {
		return
				address.getSettings() != null;
	}

	/**
	 * Passed to confirmChanges for SEND_CUSTOMER_LOCATION; the send happens only when the user
	 * confirmed.
	 */
	private void onSendLocationConfirmed(boolean confirmed) {
		if (confirmed)
			sendLocation(customer);
	}

	private void openMapEditor(Settings2 address) {
		// The map editor receives a new Customer2 carrying only id, code and parent, not the full
		// customer.
		Customer2 customerInfo = new Customer2();
		customerInfo.setId(customer.getId());
		customerInfo.setCode(customer.getCode());
		customerInfo.setParent(customer.getParent());

		// Picks one of two map editor activities by the configured map server provider; both
		// receive the same three extras and request code 1.
		if (PelriVoSettings.getMapServerProvider() == MapProvider.MapIR) {
			Intent intent = new Intent(activity, EditCustomerAddressMapIrActivity.class);
			intent.putExtra("CUSTOMER_ADDRESS_DATA", address);
			intent.putExtra("CUSTOMER_DATA", customerInfo);
			intent.putExtra("SAVE_IN_DB", saveInDb);
			activity.startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(activity, EditCustomerAddressMapActivity.class);
			intent.putExtra("CUSTOMER_ADDRESS_DATA", address);
			intent.putExtra("CUSTOMER_DATA", customerInfo);
			intent.putExtra("SAVE_IN_DB", saveInDb);
			activity.startActivityForResult(intent, 1);
		}

	}

	private void editLocation(Settings2 address) {
		openMapEditor(address);
	}

	/**
	 * Loads the address again by id through the attachment service and shows its location status
	 * name; a BusinessException from the lookup is shown in an exception dialog.
	 */
	private void showLocationResult(Settings2 address) {
		try {
			DialogHelper.showSimpleMessageDialog(activity, R.string.verify_location_status,
					addressService.getSettings(address.getId()).getSettings().getStatus().getName());

		} catch (BusinessException e) {
			DialogHelper.showExceptionDialog(activity, R.string.updating_customer_list, e);
		}
	}

	/**
	 * Set on a row's summary text; opens a CustomerPhoneDialog for the customer captured when the
	 * row was bound.
	 */
	class LocationClickListener implements View.OnClickListener {
		private Customer2 customer;

		public LocationClickListener(Customer2 customer) {
			this.customer = customer;
		}

		@Override
		public void onClick(View v) {
			CustomerPhoneDialog dialog = CustomerPhoneDialog.newInstance(customer);
			dialog.showDialog(activity.getSupportFragmentManager());
		}
	}


	/**
	 * The ROUTING_IN_EXTERNAL_MAP setting for the current user decides: true hands the coordinates
	 * to MapNavigator, false opens the in-app map viewer with the customer and address.
	 */
	public void displayLocationOnMap(Customer2 customer, Settings2 address) {

		SettingsService settingsService = ServiceLocator.getSettingsService();
		Boolean isExternalApp;
		try {
			isExternalApp = settingsService.checkSettingValue("ROUTING_IN_EXTERNAL_MAP",
					SessionManager.getInstance().getCurrentUserId());
		} catch (BusinessException e) {
			// When the setting cannot be read, the external navigator is used.
			isExternalApp = true;
		}

		if (isExternalApp) {
			// Needs a non-null location record; getItems offers this action only when hasLocation
			// is true.
			MapPoint mapPoint = new MapPoint(
					address.getCode(),
					address.getSettings().getLatitude(),
					address.getSettings().getLongitude()
			);
			MapNavigator.openNavigation(activity, mapPoint);
		} else {
			Intent navigationIntent = new Intent(activity, ViewCustomerAddressMapirActivity.class);
			navigationIntent.putExtra("CUSTOMER_DATA", customer);
			navigationIntent.putExtra("CUSTOMER_ADDRESS_DATA", address);
			activity.startActivity(navigationIntent);
		}
	}


	@Override
	public AddressViewHolder createViewHolder(LinearLayout root, int type) {
		return new AddressViewHolder(root);
	}

	@Override
	public void removeItem(int position) {

	}

	@Override
	public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
		// The base class binding runs before the row content is filled in.
		super.onBindViewHolder(holder, position);
		holder.bind(position);
	}

	/**
	 * Sends the request only when the customer has items, at least one item has detail, and
	 * hasOnlyTypeTwoItems is false. If hasOnlyTypeTwoItems is true, an unknown-type error is
	 * shown; in every other case an empty-invoice error is shown.
	 */
	public void sendLocation(final Customer2 customerInfo) {
		boolean hasItems = InvoiceRules.hasItems(customerInfo);
		boolean hasDetails = InvoiceRules.anyItemHasDetail(customerInfo);
		if (hasItems && hasDetails) {
			boolean onlyUnknown =
					!hasDetails ? false : InvoiceRules.hasOnlyTypeTwoItems(customerInfo);
			if (!onlyUnknown) {
				Intent intent = new Intent();

				// CUSTOMER_ID is the only extra the request carries.
				intent.putExtra("CUSTOMER_ID", customerInfo.getId());

				RestServiceController.getInstance().sendRequest(activity,
						"SEND_CUSTOMERS_ADDRESSES_LOCATIONS", intent,
						null);
			} else {
				DialogHelper.showErrorDialog(activity, R.string.location_send_unsuccess_due_to_form_error,
						R.string.one_or_more_item_has_unknown_type);
			}
		} else {
			DialogHelper.showErrorDialog(activity, R.string.invoice_wording, R.string
					.location_send_unsuccess_due_to_empty_invoice);
		}
	}

	/**
	 * View holder for a single customer address row.
	 */
	class AddressViewHolder extends SwipeViewHolder {

		private TextView titleView;
		private TextView locationView;
		private TextView subtitleView;
		private ImageButton statusIcon;
		private ImageButton typeIcon;

		/**
		 * Each row view is looked up once per holder, so the row layout from getLayoutRes must
		 * contain all five ids.
		 */
		public AddressViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.title);
			subtitleView = (TextView) view.findViewById(R.id.subtitle);
			locationView = (TextView) view.findViewById(R.id.loc);
			statusIcon = (ImageButton) view.findViewById(R.id.status_icon);
			typeIcon = (ImageButton) view.findViewById(R.id.type_icon);
		}

		/**
		 * The icon is cleared first so a recycled row keeps no older status. With locations
		 * disabled it stays empty. With no location record the plain location icon shows. Sort
		 * keys "1", "2" and "3" each pick their own icon. A null status or any other key leaves it
		 * empty.
		 */
		private void updateStatusIcon(Settings2 address) {
			statusIcon.setImageDrawable(null);
			if(!locationEnabled) return;
			LocationRecord locationRecord = address.getSettings();
			if(locationRecord!=null){
				NamedEntry status = locationRecord.getStatus();
				if (status != null) {
					if ("1".equals(status.getSortKey())) {
						statusIcon.setImageResource(R.drawable.location_resent);
					} else if ("2".equals(status.getSortKey())) {
						statusIcon.setImageResource(R.drawable.location_200);
					} else if ("3".equals(status.getSortKey())) {
						statusIcon.setImageResource(R.drawable.location_valid);
					}

				}
			}else {
				statusIcon.setImageResource(R.drawable.location);
			}
		}

		private void updateTypeIcon(Settings2 address) {
			Integer sortKey = address.getPriority();
			// DialogHelper.getSortIconResId turns the address priority into the drawable shown.
			int resId = DialogHelper.getSortIconResId(sortKey);
			typeIcon.setImageResource(resId);
		}

		public void bind(int position) {

			// Each text view is cleared when its value is null, so a recycled row never keeps
			// text from an earlier address. The same holds for the click listener on the location
			// view.
			Settings2 address = addresses.get(position);
			//Title: reference and author, or the address code
			if (address.getReference() != null &&
					address.getAuthor() != null) {
				// Example: reference "R7" and author "12" give the title "R7:12".
				String nameAndCode = String.format("%s:%s", address.getReference(), address
						.getAuthor());
				titleView.setText(nameAndCode);
			} else if (address.getCode() != null) {
				titleView.setText(address.getCode());
			} else {
				titleView.setText(null);
			}

			//Adding address name
			if (address.getDescription() != null) {
				subtitleView.setText(address.getDescription());
			} else {
				subtitleView.setText(null);
			}
			//Adding location
			if (address.getSummary() != null) {
				locationView.setText(address.getSummary());
				// A new listener is created on every bind; it holds the adapter's customer, not
				// the row's address.
				locationView.setOnClickListener(new LocationClickListener(customer));
			} else {
				locationView.setText(null);
				locationView.setOnClickListener(null);
			}

			//Location status icon
			updateStatusIcon(address);

			//Adding sort icon
			updateTypeIcon(address);


			// A party type whose sort key is "3" disables the whole row view tree; a non-null
			// party type must have a non-null sort key here, or equals throws.
			if (customer.getPartyType() != null) {
				if (customer.getPartyType().getSortKey().equals("3")) {
					DialogHelper.disableViewTree((ViewGroup) itemView);
				}
			}

		}
	}

	/**
	 * EDIT and SET location both open the map editor. SEND_CUSTOMER_LOCATION first asks the host
	 * activity to confirm changes, and sending then depends on the callback. Any action type not
	 * listed throws UnsupportedOperationException.
	 */
	@Override
	public void setItemType(int position, ActionItem.ActionType actionType) {
		switch (actionType) {
			case EDIT_CUSTOMER_LOCATION:
			case SET_CUSTOMER_LOCATION:
				editLocation(addresses.get(position));
				break;
			case DISPLAY_CUSTOMER_LOCATION_IN_MAP:
				displayLocationOnMap(customer, addresses.get(position));
				break;
			case EDIT_CUSTOMER_ADDRESS:
				editAddress(addresses.get(position));
				break;
			case DELETE_CUSTOMER_ADDRESS:
				deleteAddress(addresses.get(position));
				break;
			case VIEW_SEND_LOCATION_ERROR:
				showLocationResult(addresses.get(position));
				break;
			case SEND_CUSTOMER_LOCATION:
				try {
					((CustomerRegisterAndEditActivity) activity)
							.confirmChanges(true,
									this::onSendLocationConfirmed);
				} catch (BusinessException e) {
					DialogHelper.showExceptionDialog(activity, R.string.error, e);
				}
				break;
			default:
				throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getItemCount() {
		return addresses.size();
	}

	@Override
	public SelectableList getMenu() {
		return this;
	}

	@Override
	public int getLayoutRes(int position) {
		return R.layout.listview_item_address;
	}

	@Override
	@Nullable
	public List<ActionItem> getItems(int position) {
		// Actions are added in a fixed order. Example: locations enabled, a location with status
		// key "3", canEdit false, location editing allowed and the customer not processing yield:
		// view send result, show on map, edit location.
		Settings2 addresse = addresses.get(position);
		// The readiness checks below receive the customer's own id.
		Long customerParentId = customer.getId();
		List<ActionItem> items = new ArrayList<>();

		if (locationEnabled) {
			if (isVerifiedLocation(addresse)) {
				items.add(
						new ActionItem(ActionItem.ActionType.VIEW_SEND_LOCATION_ERROR,
								R
								.string
								.show_location_error,
								R
										.drawable
										.sent,
								R.color.sent_icon_color));
			}

			if (hasLocation(addresse)) {
				items.add(
						new ActionItem(ActionItem.ActionType.DISPLAY_CUSTOMER_LOCATION_IN_MAP,
								R.string.show_location_in_map,
								R.drawable.location_map,
								R.color.small_address_color));
			}
		}

		if (canEdit) {
			items.add(
					new ActionItem(ActionItem.ActionType.EDIT_CUSTOMER_ADDRESS,
							R.string.edit,
							R.drawable.edit_data,
							R.color.edit_icon_color));
			items.add(
					new ActionItem(ActionItem.ActionType.DELETE_CUSTOMER_ADDRESS,
							R.string.delete,
							R.drawable.delete_record,
							R.color.red));
		}

		// Only one of edit-location or set-location can appear, chosen by whether a location
		// record exists; each still needs its readiness check.
		if (addresse.getSettings() != null && (ReadinessChecks.canEditLocation(customerParentId))) {
			items.add(
					new ActionItem(ActionItem.ActionType.EDIT_CUSTOMER_LOCATION,
							R.string.edit_location,
							R.drawable.edit_location,
							R.color.edit_icon_color));
		}

		if (addresse.getSettings() == null && (ReadinessChecks.canSetLocation(customerParentId))) {
			items.add(
					new ActionItem(ActionItem.ActionType.SET_CUSTOMER_LOCATION,
							R.string.add_location,
							R.drawable.map_marker,
							R.color.blue));
		}

		// Offered independently of locationEnabled: the customer must be in processing state and
		// location sending must not be blocked.
		if ( InvoiceRules.isProcessingState(customer) && ! ReadinessChecks.isLocationSendBlocked(customerParentId)) {
			items.add(
					new ActionItem(ActionItem.ActionType.SEND_CUSTOMER_LOCATION,
							R.string.send_location,
							R.drawable.status_pending,
							R.color.pending_icon_color));
		}
		return items;

	}
}
