/*
 * Shows a tour's service orders on a Google map. One spinner limits them to a distance from the
 * user, and another sets the travel mode for drawn routes. The tour is loaded in onCreate, and
 * configureMap builds markers through a lazily created RouteMapper that shares itemsById; marker
 * listeners look orders up there by marker title. The first location fix triggers drawTourRoutes,
 * and the spinner listeners, registered on every resume, redraw only once a location is known.
 * Routes from the user's position are drawn in chunks of up to eight points.
 */
package com.sg.norsalor.ui.map;

import map.RouteMapper;

import app.model2.Enrollment;
import app.model2.ServiceOrder;

import app.ui.helpers.UiHelper;

import app.map.listener.MapClickListener;
import app.map.listener.MapMoveListener;
import app.map.listener.MapPositionListener;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import map.route.DistanceCalculator;
import map.route.MapMarker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.map.common.MapHost;
import com.sg.norsalor.map.google.GoogleBasicMapActivity;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemAction;
import com.sg.norsalor.ui.tour.touritem.VisibleItemsProvider;

import model.map.Coordinate;
import model.map.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.service.DocumentService2;

import app.sales.ServiceLocator;

public class TourMapActivity extends GoogleBasicMapActivity implements VisibleItemsProvider {

	/**
	 * Service orders keyed by marker title; handed to RouteMapper and read by the marker
	 * listeners.
	 */
	private Map<String, ServiceOrder> itemsById = new HashMap<String, ServiceOrder>();
	private DocumentService2 tourService = ServiceLocator.getDocumentService();
	private Enrollment tour;
	private Spinner distanceSpinner;
	private RouteMapper routeHelper;
	private TextView infoText;
	/**
	 * Null until the first fix; distance filtering and route chunks start from it.
	 */
	private Location currentLocation;
	private Spinner modeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// -1 means no tour id was given; the tour then stays null. A BusinessException on lookup
		// is shown to the user and also leaves the tour null.
		Long tourId = getIntent().getLongExtra("TOUR_ID", -1L);

		if (tourId != -1) {
			try {
				this.tour = tourService.findDocumentHeader(tourId, true, true);
			} catch (BusinessException e) {
				UiHelper.showExceptionDialog(TourMapActivity.this, R.string.tour, e);
			}
		}
		this.layoutId = R.layout.activity_tour_map;
		super.onCreate(savedInstanceState);
		this.distanceSpinner = (Spinner) findViewById(R.id.spn_visibility);

		this.modeSpinner = (Spinner) findViewById(R.id.spn_mode);

		setTitle(R.string.tour_map);
	}

	@Override
	public void configureMap(MapHost map) {
		this.infoText = (TextView) findViewById(R.id.txt_info);
		this.infoText.setVisibility(View.GONE);
		map.setMyLocationButtonEnabled(true);
		// configureMap builds markers here, and drawTourRoutes then clears the map and builds them
		// again.
		getRouteHelper().zoomTo(map, zoomLevel);
		getRouteHelper().buildMarkers(map, this.tour);
		drawTourRoutes(map);

		map.setOnMapClickListener2(new MapMoveListener() {

			@Override
			public void onMoveEnded(MapMarker pickup) {
				if (pickup != null) {
					// A marker whose title matches a service order shows that order's route code;
					// other markers leave the info text as it was.
					ServiceOrder tourItem = itemsById.get(pickup.getTitle());
					if (tourItem != null) {
						infoText.setText(tourItem.getRoute().getCode());
						infoText.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		map.addOverlay(new MapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// Any map tap hides the info text again.
				infoText.setVisibility(View.GONE);
			}
		});

		map.setOnCameraListener(new MapPositionListener() {

			@Override
			public void onPositionChanged(MapMarker marker) {
				try {
					ServiceOrder tourItem = itemsById.get(marker.getTitle());
					// The order is reloaded before the dialog opens; a BusinessException shows an
					// error dialog instead.
					tourItem = tourService.getServiceOrder(tourItem.getId(), true, true);
					new TourMapItemDialog(tourItem).showDialog(getFragmentManager());
				} catch (BusinessException e) {
					UiHelper.showExceptionDialog(TourMapActivity.this, R.string.tour, e);
				}
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tour_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Created on first use, with the same itemsById map this activity reads.
	 */
	public RouteMapper getRouteHelper() {
		if (this.routeHelper == null) {
			this.routeHelper = new RouteMapper(this.itemsById);
		}
		return this.routeHelper;
	}

	/**
	 * Distance limits chosen by the filter spinner; -1 means no limit.
	 */
	private final int unlimitedDistance = -1;
	private final int nearDistance = 100;
	private final int mediumDistance = 300;
	private final int farDistance = 500;
	private final int farthestDistance = 1000;

	/**
	 * Zoom used for the map, for RouteMapper and for showing routes.
	 */
	private float zoomLevel = 17.0F;

	private void drawTourRoutes(MapHost map) {
		List<Coordinate> userItems = new ArrayList<Coordinate>();
		// Position 0, or any position above 4, keeps the unlimited value; for example position 2
		// keeps points within 300 of the user as computed by DistanceCalculator.
		int selectedItem = this.distanceSpinner.getSelectedItemPosition();
		int itemDistance = unlimitedDistance;

		switch (selectedItem) {
		case 1:
			itemDistance = nearDistance;
			break;
		case 2:
			itemDistance = mediumDistance;
			break;
		case 3:
			itemDistance = farDistance;
			break;
		case 4:
			itemDistance = farthestDistance;
			break;
		}
		map.clear();
		map.setZoom(zoomLevel);
		List<Coordinate> points = getRouteHelper().buildMarkers(map, this.tour);

		// With no limit every point is routed, with chunks only when a location is known. An empty
		// list with no limit falls into the filter branch, which finds nothing and shows the
		// message.
		if (itemDistance == unlimitedDistance && !points.isEmpty()) {
			getRouteHelper().showRoute(map, points, this.currentLocation, zoomLevel);
			if (this.currentLocation != null) {
				drawRouteChunks(map, new Coordinate(this.currentLocation.getLatitude(), this.currentLocation.getLongitude()),
						points);	
			}
		} else {
			for (Coordinate poit : points) {
				// The filter reads currentLocation directly, so it expects a known location; the
				// spinner listeners redraw only once one exists.
				if (DistanceCalculator.computeDistance(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
						new LatLng(poit.getLatitude(), poit.getLongitude())) <= itemDistance) {
					userItems.add(poit);
				}
			}

			if (!userItems.isEmpty()) {
				getRouteHelper().showRoute(map, userItems, this.currentLocation, zoomLevel);
				if (this.currentLocation != null) {
					drawRouteChunks(map, new Coordinate(this.currentLocation.getLatitude(), this.currentLocation.getLongitude()),
							userItems);	
				}
			} else {
				// showRoute still runs with the empty list before the message asks the user to add
				// items first.
				getRouteHelper().showRoute(map, userItems, this.currentLocation, zoomLevel);
				UiHelper.showSnackbarLong(this, getContentView(), getString(R.string.add_vizitor_to_your_myTour_first));
			}
		}
	}

	private String getTravelMode() {
		String mode = null;
		// Position 0 gives driving, 1 walking, and any other position null.
		switch (this.modeSpinner.getSelectedItemPosition()) {
		case 0:
			mode = "driving";
			break;
		case 1:
			mode = "walking";
			break;
		}
		return mode;
	}

	// draws the route in chunks of at most 8 points, each chunk starting where the previous one ended
	private void drawRouteChunks(MapHost map, Coordinate userLocation, List<Coordinate> points) {
		List<Coordinate> pointChunk = new ArrayList<Coordinate>();
		Coordinate chunkOrigin = userLocation;
		// nextIndex grows by 8 on every pass, so only the size bound ends the loop.
		for (int index = 0, nextIndex = 0; index < points.size()
				&& index < (nextIndex += 8); index++) {
			pointChunk.add(points.get(index));
			// A chunk closes at eight points or at the last point. With 10 points, the first chunk
			// runs from the user to point 8 through points 1 to 8, and the second from point 8 to
			// point 10 through points 9 and 10.
			if ((index == (points.size() - 1) || (pointChunk.size() == 8))) {
				try {
					Coordinate destination = pointChunk.get(pointChunk.size() - 1);
					Route userRoute = new Route(chunkOrigin, destination);

					for (Coordinate coordinate : pointChunk) {
						userRoute.addPoint(coordinate);
					}
					// Each chunk takes the mode selected now, which may be null.
					userRoute.setName(getTravelMode());
					map.addCircle(userRoute);
				} catch (BusinessException e) {
					// A failing chunk shows a message, and the next chunk still starts from its
					// last point.
					UiHelper.showSnackbarLong(this, getContentView(), getString(R.string.err));
				}
				chunkOrigin = pointChunk.get(pointChunk.size() - 1);
				pointChunk.clear();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Location updates start only after the client connects; onLocationChanged then draws the
		// routes.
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
	public void onBackPressed() {
		// With FLAG_ACTIVITY_CLEAR_TOP an existing TourActivity in the task is brought forward and
		// the activities above it are finished; super.onBackPressed is not called.
		Intent intent = new Intent(this, TourActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.startActivity(intent);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Only the first fix redraws; later fixes just update the position used by the next
			// redraw.
			if (this.currentLocation == null) {
				this.currentLocation = location;
				drawTourRoutes(this.mapHost);
			} else {
				this.currentLocation = location;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_scan) {
			// Runs the guide over the views returned by getVisibleItems.
			UiHelper.showGuideTour(TourMapActivity.this, getVisibleItems());
		}
		return super.onOptionsItemSelected(item);
	}

	private void selectDefaultMode() {
		if (RouteMapper.isVisitor()) {
			this.modeSpinner.setSelection(1);
		} else {
			this.modeSpinner.setSelection(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapHost.setCompassEnabled(true);
		// Runs on the first resume only, before the listeners are set. Visitors default to walking
		// (position 1) and others to driving (position 0).
		if (this.modeSpinner.getOnItemSelectedListener() == null) {
			selectDefaultMode();
		}
		// The listeners are replaced on every resume, after the selections are set.
		setupSpinnerListeners(mapHost);
	}

	private void setupSpinnerListeners(final MapHost map) {
		// The false argument stops the selection from animating. The distance spinner is reset to
		// position 0; the mode spinner keeps its current selection.
		this.distanceSpinner.setSelection(0, false);
		this.modeSpinner.setSelection(this.modeSpinner.getSelectedItemPosition(), false);
		this.distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A choice made before the first fix changes nothing yet; onLocationChanged then
				// draws with the current selections.
				if (TourMapActivity.this.currentLocation != null) {
					drawTourRoutes(map);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (TourMapActivity.this.currentLocation != null) {
					drawTourRoutes(map);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	@Nullable
	public List<TourItemAction> getVisibleItems() {

		List<TourItemAction> actions = new ArrayList<>();
		// The only guided item is the filters layout.
		actions.add(new TourItemAction(23, findViewById(R.id.ll_filters)));
		return actions;
	}

}
