/*
 * Lets the user place a customer's address on a Mapbox map through MapIrBasicMapActivity and save
 * it. Location results drive the one-time setup in onSuccess: a saved position is centred and
 * drawn, otherwise the centre pin is offered. Tapping the pin stores the camera target as the new
 * position and redraws the single customer marker. Tapping a marker removes it and brings the pin
 * back. The view action_save_or_locate acts as the save button, and saveAddress writes the record
 * through the attachment service or returns it as the activity result.
 */
package com.sg.norsalor.ui.map;

import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.Settings2;

import app.ui.helpers.UiHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresPermission;

import app.map.geo.MarkerFeature;

import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.map.common.MapPoint;
import com.sg.norsalor.map.mapir.MapIrBasicMapActivity;

import model.map.Coordinate;
import model.map.MarkerType;

import java.util.ArrayList;
import java.util.List;

import app.service.AttachmentService;
import app.service.StockService;

import app.sales.ServiceLocator;

public class EditCustomerAddressMapIrActivity extends MapIrBasicMapActivity {

	/**
	 * Record edited here, from the CUSTOMER_ADDRESS_DATA extra; its settings carry the position
	 * that is drawn and saved.
	 */
	private Settings2 customerAddressData;
	/**
	 * From SAVE_IN_DB, true when the extra is absent; false returns the record to the caller
	 * instead of writing it.
	 */
	private boolean saveInDb = false;
	private LocationRecord pickedAddress = null;
	/**
	 * Set only when the pin was tapped; it chooses the orange icon, stops onSuccess from redoing
	 * setup and gates saving.
	 */
	private boolean addressPicked = false;

	private View pinImage;

	private Customer2 customer;

	private Menu optionsMenu = null;

	/**
	 * Stays true until one setup pass in onSuccess has run; a result without a known location sets
	 * it back to true.
	 */
	private boolean initialZoomPending = true;
	/**
	 * markers holds the built marker descriptions and drawnMarkers the map objects added from
	 * them, so a rebuild removes exactly what it drew.
	 */
	private List<MarkerFeature> markers = new ArrayList<MarkerFeature>();
	private List<Marker> drawnMarkers = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.customerAddressData = (Settings2) getIntent().getSerializableExtra("CUSTOMER_ADDRESS_DATA");
		this.customer = (Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA");
		this.saveInDb = getIntent().getBooleanExtra("SAVE_IN_DB", true);

		this.contentLayoutId = R.layout.mapir_activity_edit_customer_address;
		// If the base setup throws, the user sees a load error and the activity closes before
		// anything below runs.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.err_load_map), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		setTitle(R.string.edit_customer_address);
	}

	// Setting up the map
	@Override
	@RequiresPermission(allOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
	protected void setupMap() {
		super.setupMap();
		// The pin view is wired here, after the base map setup.
		pinImage = findViewById(R.id.img_pin);
		pinImage.setOnClickListener(view -> onCenterPinClicked(view));
	}

	private void onCenterPinClicked(View view) {
		// The pin marks the camera target, so that point becomes the picked position.
		CameraPosition position = mapboxMap.getCameraPosition();
		MapPoint mapPosition = new MapPoint(position.target.getLatitude(), position.target.getLongitude());
		setPickedPosition(mapPosition);
		pinImage.setVisibility(View.GONE);
	}

	private void setPickedPosition(MapPoint position) {
		// A new record replaces the settings, dropping any saved status; saveAddress fills status
		// and provider type again.
		pickedAddress = new LocationRecord();
		pickedAddress.setLatitude(position.latitude);
		pickedAddress.setLongitude(position.longitude);
		customerAddressData.setSettings(pickedAddress);
		addressPicked = true;
		setSaveButtonVisible(true);
		rebuildMarkers();
	}

	@Override
	protected void onMapReady() {
		super.onMapReady();

		// The address code and marker listener are set only when the base class provided a map.
		if (mapboxMap != null) {
			TextView codeText = (TextView) findViewById(R.id.txt_address_code);
			codeText.setText(customerAddressData.getCode());
			mapboxMap.setOnMarkerClickListener(marker -> onMarkerClicked(marker));
		}
	}

	/**
	 * Markers drawn earlier are removed from the map before rebuilding. At
	 * most one marker, the customer's, is built.
	 */
	private void rebuildMarkers() {
		for (Marker drawn : drawnMarkers) {
			mapboxMap.removeMarker(drawn);
		}
		drawnMarkers.clear();
		markers.clear();

		if (pickedAddress != null) {
			Coordinate position = new Coordinate(pickedAddress.getLatitude(), pickedAddress.getLongitude());
			MarkerFeature marker = new MarkerFeature(position, MarkerType.Customer, true);

			// A picked address always uses orange; otherwise status sort key 2 gives visited, 1
			// orange and 3 rejected, and any other key or a null status sets no icon.
			if (addressPicked) {
				marker.setPriority(R.drawable.ic_location_orange_18dp);
			} else {
				NamedEntry status = pickedAddress.getStatus();
				if (status != null) {
					if ("2".equals(status.getSortKey())) {
						marker.setPriority(R.drawable.ic_location_visited_20dp);
					} else if ("1".equals(status.getSortKey())) {
						marker.setPriority(R.drawable.ic_location_orange_18dp);
					} else if ("3".equals(status.getSortKey())) {
						marker.setPriority(R.drawable.ic_location_rejected_20dp);
					}
				}
			}

			LatLng latLng = new LatLng(pickedAddress.getLatitude(), pickedAddress.getLongitude());
			MarkerOptions markerOptions = new MarkerOptions().position(latLng);
			marker.setMarkerOptions(markerOptions);

			if (customer != null) {
				marker.setLabel("\u200e" + customer.getDisplayName());
				// The snippet joins the registration code and the address code, each part led by
				// the same invisible mark character.
				marker.setSnippet("\u200e" + customer.getRegistrationCode() + "\u200e" + customerAddressData.getCode());
			}

			markers.add(marker);
		}

		addMarkers();
	}

	private void addMarkers() {
		// Any built marker makes save visible, even if its icon then fails to load.
		if (!markers.isEmpty()) {
			setSaveButtonVisible(true);
			for (MarkerFeature marker : markers) {
				// The priority holds the drawable chosen in rebuildMarkers; when loadBitmap
				// returns null the marker is skipped and never drawn.
				Bitmap bitmap = loadBitmap(marker.getPriority());
				if (bitmap == null) {
					continue;
				}

				MarkerOptions options = new MarkerOptions().position(
						new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()))
						.icon(IconFactory.getInstance(EditCustomerAddressMapIrActivity.this).fromBitmap(bitmap));

				// These options, which carry the icon, replace the ones set in rebuildMarkers.
				marker.setMarkerOptions(options);
				// Keeping the returned Marker lets the next rebuild remove it from the map.
				drawnMarkers.add(mapboxMap.addMarker(options));
			}
		}
	}

	@Override
	@RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
	protected void setupLocateButton() {
		super.setupLocateButton();

		View button = findViewById(R.id.action_save_or_locate);
		if (button != null) {
			button.setOnClickListener(view -> onMyLocationClicked(view));
		}
	}

	@SuppressLint("RestrictedApi")
	private void setSaveButtonVisible(final boolean visible) {
		View saveButton = findViewById(R.id.action_save_or_locate);
		saveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void onMyLocationClicked(View view) {
		// Tapping before a pin is dropped does nothing, even with a saved position on screen.
		if (addressPicked) {
			saveAddress();
		}
	}

	private boolean onMarkerClicked(Marker marker) {
		// The camera moves to the marker at the shared zoom level, and the marker is removed so a
		// new position can be pinned.
		CameraUpdate position =
				CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel);
		mapboxMap.animateCamera(position);
		mapboxMap.removeMarker(marker);

		pinImage.setVisibility(View.VISIBLE);
		setSaveButtonVisible(false);
		// Returning false leaves the click unconsumed, so the map's default marker handling still
		// runs.
		return false;
	}

	@Override
	public void onSuccess(LocationEngineResult result) {
		// The base handling runs first; the checks below read lastLocation after it.
		super.onSuccess(result);

		// Setup runs on the first successful fix. It runs again after any result where
		// lastLocation is still null, until a pin is dropped.
		if (initialZoomPending && !addressPicked) {
			if (customerAddressData.getSettings() != null) {
				// A saved position is centred and drawn with its status icon, with save shown and
				// no pin.
				addressPicked = false;
				pickedAddress = customerAddressData.getSettings();
				LatLng position = new LatLng(pickedAddress.getLatitude(), pickedAddress.getLongitude());
				CameraUpdate update =
						CameraUpdateFactory.newLatLngZoom(position, zoomLevel);
				mapboxMap.animateCamera(update);

				pinImage.setVisibility(View.GONE);
				setSaveButtonVisible(true);

			} else {
				// move to the current location if it is already known
				if (lastLocation != null) {
					CameraUpdate update =
							CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), zoomLevel);
					mapboxMap.animateCamera(update);
				}
				pinImage.setVisibility(View.VISIBLE);
				setSaveButtonVisible(false);
			}

			// Draws the saved marker, or just clears earlier markers when there is no saved
			// position.
			rebuildMarkers();

			initialZoomPending = false;
		}

		// no location yet: offer to open the location settings
		if (lastLocation == null) {
			UiHelper.showDialog(this, R.string.no_gps_dialog_title, R.string.no_gps_dialog_message, R.string.open_settings,
					(dialog, which) -> openLocationSettings(dialog, which));
			initialZoomPending = true;
		}
	}

	/**
	 * Opens the system location settings; the dialog arguments are not used.
	 */
	private void openLocationSettings(DialogInterface dialog, int which) {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	private void saveAddress() {
		AttachmentService attachmentService = ServiceLocator.getAttachmentService();
		StockService stockService = ServiceLocator.getStockService();

		if (customerAddressData != null) {
			LocationRecord settings = customerAddressData.getSettings();
			// A record without settings is saved as it is.
			if (settings != null) {

				// Status and provider type are looked up on every save and overwrite earlier
				// values.
				settings.setStatus(stockService.findAddress("LOCATION_STATUS_TYPE", "1"));

				settings.setProviderType(stockService.findAddress("LOCATION_PROVIDER_TYPE", "3"));
				customerAddressData.setSettings(settings);
			}

			try {
				// Saving to the database returns nothing to the caller; otherwise nothing is
				// written and the caller receives the record with RESULT_OK.
				if (saveInDb) {
					attachmentService.saveSettings(customerAddressData);
					// The customer link is made only when a CUSTOMER_DATA extra was passed in.
					if (this.customer != null) {
						attachmentService.linkCustomers(this.customer.getId(), 5L);
					}
				} else {
					Intent data = new Intent();
					data.putExtra("CUSTOMER_ADDRESS_DATA", this.customerAddressData);
					setResult(RESULT_OK, data);
				}
				// Shown after either branch; a BusinessException shows an error dialog instead.
				UiHelper.showSnackbarLong(this, getRootView(), getString(R.string.address_location_saved));
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(this, R.string.err, e);
			}
		}
	}

}
