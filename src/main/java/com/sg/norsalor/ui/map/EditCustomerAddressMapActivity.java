/*
 * Lets the user place a customer's address on a Google map and save it. The address record, the
 * customer and the save mode arrive as intent extras. The first location fix decides whether a
 * saved position is shown or the centre pin is offered. Tapping the pin takes the map centre as
 * the new position, redraws the markers and shows the save menu item; moving the map hides save
 * again until the pin is tapped. Saving writes through the attachment service or returns the
 * record as the activity result, and onPause resets the location and zoom state so the next fix
 * repeats the setup.
 */
package com.sg.norsalor.ui.map;

import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Settings2;

import app.ui.helpers.UiHelper;

import app.map.listener.MapMoveListener;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import map.route.MapMarker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.map.common.MapHost;
import com.sg.norsalor.map.google.GoogleBasicMapActivity;

import model.map.Coordinate;
import model.map.MarkerType;

import java.util.ArrayList;
import java.util.List;

import app.service.AttachmentService;
import app.service.StockService;

import app.sales.ServiceLocator;

public class EditCustomerAddressMapActivity extends GoogleBasicMapActivity {

	/**
	 * Address record being edited, read from the CUSTOMER_ADDRESS_DATA extra; its settings hold
	 * the position that is drawn and saved.
	 */
	private Settings2 customerAddressData;
	/**
	 * Read from SAVE_IN_DB, which defaults to true when the extra is absent; false makes
	 * saveAddress return the record as the result instead of writing it.
	 */
	private boolean saveInDb = false;
	/**
	 * Null until the first fix after creation or resume; onLocationChanged uses the null state to
	 * run its one-time setup.
	 */
	private Location currentLocation = null;
	/**
	 * Position behind the customer marker: either a freshly picked one or the saved settings
	 * loaded on the first fix.
	 */
	private LocationRecord pickedAddress = null;
	/**
	 * True only after the pin was tapped; it selects the orange marker icon and is the only
	 * condition under which the save item does anything.
	 */
	private boolean addressPicked = false;

	/**
	 * Makes refreshMap apply zoom 17 just once; onPause sets it back to true.
	 */
	private boolean initialZoomPending = true;
	/**
	 * Points of the current view, rebuilt by every refreshMap: the current location first, then
	 * the customer marker.
	 */
	private List<Coordinate> markerPoints = new ArrayList<Coordinate>();
	private ImageView pinImage;

	private MapMarker customerMarker = null;

	private Customer2 customer;

	/**
	 * Null until onCreateOptionsMenu runs, and setSaveMenuItemVisible depends on it.
	 */
	private Menu optionsMenu = null;

	/**
	 * The new record replaces the settings of customerAddressData, so any saved status or provider
	 * type is dropped until saveAddress sets them again. The refresh passes false, so no
	 * zoom-to-fit happens.
	 */
	private void setPickedAddress(final MapHost map, LatLng pickedLatLng) {
		this.pickedAddress = new LocationRecord();
		this.pickedAddress.setLatitude(pickedLatLng.latitude);
		this.pickedAddress.setLongitude(pickedLatLng.longitude);
		this.customerAddressData.setSettings(this.pickedAddress);
		this.addressPicked = true;
		this.setSaveMenuItemVisible(true);
		refreshMap(map, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.customerAddressData = (Settings2) getIntent().getSerializableExtra("CUSTOMER_ADDRESS_DATA");
		this.customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");
		this.saveInDb = getIntent().getBooleanExtra("SAVE_IN_DB", true);

		this.layoutId = R.layout.activity_edit_customer_address_map;
		super.onCreate(savedInstanceState);

		pinImage = (ImageView) findViewById(R.id.img_pin);
		pinImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The pin image marks the map centre, so the centre coordinates become the picked
				// position.
				LatLng centerLatLng = new LatLng(mapHost.getCenter().latitude, mapHost.getCenter().longitude);
				setPickedAddress(mapHost, centerLatLng);
				// The pin stays hidden until a map move shows it again.
				pinImage.setVisibility(View.GONE);
			}
		});
		setTitle(R.string.edit_customer_address);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.optionsMenu = menu;
		getMenuInflater().inflate(R.menu.map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save_or_locate:
			// With a saved address shown but no pin tapped, the item is visible yet pressing it
			// saves nothing.
			if (this.addressPicked) {
				saveAddress();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void saveAddress() {
		AttachmentService attachmentService = ServiceLocator.getAttachmentService();
		StockService stockService = ServiceLocator.getStockService();

		// Without a CUSTOMER_ADDRESS_DATA extra this is null, and then nothing is saved and no
		// message appears.
		if (this.customerAddressData != null) {
			LocationRecord settings = this.customerAddressData.getSettings();
			if (settings != null) {

				// Status and provider type are looked up on every save and overwrite whatever the
				// record held.
				settings.setStatus(stockService.findAddress("LOCATION_STATUS_TYPE", "1"));

				settings.setProviderType(stockService.findAddress("LOCATION_PROVIDER_TYPE", "3"));
				this.customerAddressData.setSettings(settings);
			}

			try {
				if (saveInDb) {
					attachmentService.saveSettings(this.customerAddressData);
					// The customer link is made only when a CUSTOMER_DATA extra was passed in.
					if (this.customer != null) {
						attachmentService.linkCustomers(this.customer.getId(), 5L);
					}
				} else {
					// The caller must read the record from the result; nothing is written here.
					Intent data = new Intent();
					data.putExtra("CUSTOMER_ADDRESS_DATA", this.customerAddressData);
					setResult(RESULT_OK, data);
				}
				// The success message follows either branch; a BusinessException from a service
				// call shows an error dialog instead.
				UiHelper.showSnackbarLong(this, getContentView(), getString(R.string.address_location_saved));
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(this, R.string.err, e);
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		UiHelper.showSnackbarLong(this, getContentView(), getString(R.string.can_not_find_gps_sensor));
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Only the first fix after creation or onPause sets up the screen; later fixes just
			// update the stored location.
			if (this.currentLocation == null) {
				this.currentLocation = location;

				// A record that already has settings is drawn with its status icon and save
				// visible, without the pin.
				if (this.customerAddressData.getSettings() != null) {
					this.pickedAddress = this.customerAddressData.getSettings();
					this.addressPicked = false;
					this.pinImage.setVisibility(View.GONE);
					this.setSaveMenuItemVisible(true);
				} else {
					this.pinImage.setVisibility(View.VISIBLE);
					this.setSaveMenuItemVisible(false);
				}
				// Passing true fits the camera to the collected points, here the location and any
				// customer marker.
				refreshMap(this.mapHost, true);
			} else {
				this.currentLocation = location;
			}
		}
	}

	@Override
	protected void onPause() {
		// Clearing both makes the next fix after resume redo the setup and the initial zoom.
		this.currentLocation = null;
		this.initialZoomPending = true;
		super.onPause();
	}

	private void refreshMap(MapHost map, boolean zoomToMarkers) {
		// Clearing the map removes the customer marker as well; collectMapPoints draws it again
		// through addCustomerMarker.
		map.clear();
		markerPoints.clear();
		map.setZoomControlsEnabled(true);

		if (initialZoomPending) {
			map.setZoom(17.0F);
			initialZoomPending = false;
		}

		collectMapPoints();

		// With neither a location nor an address there is nothing to fit.
		if (markerPoints.isEmpty()) {
			return;
		}

		if (zoomToMarkers) {
			map.addMarkers(markerPoints, 17.0F);
		}
	}

	private void collectMapPoints() {
		if (this.currentLocation != null) {
			markerPoints.add(new Coordinate(this.currentLocation.getLatitude(), this.currentLocation.getLongitude()));
		}

		if (this.pickedAddress != null) {
			// The customer marker is drawn onto the map here, not only collected; its position is
			// then added for fitting.
			addCustomerMarker();
			markerPoints.add(this.customerMarker.getPosition());
		}
	}

	private void addCustomerMarker() {
		Coordinate position = new Coordinate(this.pickedAddress.getLatitude(), this.pickedAddress.getLongitude());
		this.customerMarker = new MapMarker(position, MarkerType.Customer, true);

		// A freshly picked address always gets the orange icon; otherwise the saved status sort
		// key chooses it: 2 visited, 1 orange, 3 rejected, and any other key or a null status sets
		// no icon.
		if (this.addressPicked) {
			this.customerMarker.setPriority(R.drawable.ic_location_orange_18dp);
		} else {
			NamedEntry status = this.pickedAddress.getStatus();
			if (status != null) {
				if ("2".equals(status.getSortKey())) {
					this.customerMarker.setPriority(R.drawable.ic_location_visited_20dp);
				} else if ("1".equals(status.getSortKey())) {
					this.customerMarker.setPriority(R.drawable.ic_location_orange_18dp);
				} else if ("3".equals(status.getSortKey())) {
					this.customerMarker.setPriority(R.drawable.ic_location_rejected_20dp);
				}
			}
		}

		LatLng latLng = new LatLng(pickedAddress.getLatitude(), pickedAddress.getLongitude());
		MarkerOptions markerOptions = new MarkerOptions().position(latLng);

		this.customerMarker.setMarkerOptions(markerOptions);

		// Label and snippet are set only when a customer was passed; the snippet joins the
		// registration code and the address code, each part led by the same invisible mark
		// character.
		if (this.customer != null) {
			this.customerMarker.setLabel("\u200e" + this.customer.getDisplayName());
			this.customerMarker.setSnippet("\u200e" + this.customer.getRegistrationCode() + "\u200e"
					+ this.customerAddressData.getCode());
		}
		this.mapHost.addPolygon(this.customerMarker, false);
	}

	/**
	 * Throws if called before onCreateOptionsMenu, because optionsMenu is still null then.
	 */
	private void setSaveMenuItemVisible(final boolean visible) {
		this.optionsMenu.findItem(R.id.action_save_or_locate).setVisible(visible);
	}

	@Override
	protected void initMap(MapHost map) {
		super.initMap(map);
		// Save becomes visible if points were already collected by the time the map initializes.
		if (!markerPoints.isEmpty()) {
			setSaveMenuItemVisible(true);
		}
	}

	@Override
	public void configureMap(final MapHost map) {
		this.mapHost = map;

		TextView codeText = (TextView) findViewById(R.id.txt_address_code);
		mapHost.setMyLocationButtonEnabled(true);
		codeText.setText(this.customerAddressData.getCode());
		this.mapHost.setOnMapClickListener2(new MapMoveListener() {

			@Override
			public void onMoveEnded(MapMarker pickup) {
				// Ending a map move drops a marker at the reported position, shows the pin and
				// hides save, so the user must tap the pin to pick again.
				map.addMarker2(pickup.getPosition(), true);
				map.addPolyline2(pickup);
				pinImage.setVisibility(View.VISIBLE);
				setSaveMenuItemVisible(false);
			}
		});
	}
}
