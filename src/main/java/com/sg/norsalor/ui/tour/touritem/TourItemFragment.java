/*
 * Fragment that lists the order-group documents of one tour item and opens a return-container
 * screen for a row's detail action. The tour item is handed in through newInstance and, after
 * recreation, looked up again by the id saved in onSaveInstanceState. The host activity, cast to
 * SurveyHost in onAttach, supplies the survey whose id is used when loading. Documents are
 * reloaded on every resume and whenever a local broadcast reports a deletion; the receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.action.ActionItem;
import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.OrderGroupData;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.sales.action.DeleteActionHandler;
import app.service.DocumentService2;
import app.ui.base.AdapterHelper;
import app.ui.base.ItemSelectionListener;
import helpers.DialogHelper;
import showcase.GuideConfig;
import showcase.GuideHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity;

import java.util.ArrayList;
import java.util.List;

public class TourItemFragment extends BaseFragment
		implements ItemSelectionListener, VisibleItemsProvider {
	private TourItemDetailsAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Set directly by newInstance, not through arguments, so onCreate must restore it from saved
	 * state; while null the list loads empty.
	 */
	private Assignment2 tourDoc;
	/**
	 * Host activity from onAttach; getTour and the guide sequence read it, so both need the
	 * fragment to be attached.
	 */
	private SurveyHost host;
	/**
	 * Created on the first resume and reused afterwards; it is registered only between onResume
	 * and onPause.
	 */
	private ResultReceiver2 resultReceiver;
	private DocumentService2 service = ServiceLocator.getDocumentService();

	private void openReturnContainer(OrderGroupData orderGroup) {
		Intent intent =
				new Intent(getActivity(), ReturnLanriMexActivity.class);
		intent.putExtra("CUSTOMER_DATA", orderGroup.getCustomer());
		// Passes -1 when the group has no tour item activity, so the receiving screen always gets
		// a long.
		intent.putExtra("TOUR_ITEM_ACTIVITY_ID", orderGroup.getTourItemActivity() != null ? orderGroup.getTourItemActivity().getId().longValue() : -1L);
		intent.putExtra("RETURN_CONTAINER_DOC_ID", orderGroup.getId());
		startActivity(intent);
	}

	private void onDocumentDeleted(Intent intent) {
		reload();
	}

	private ServiceOrder getTour() {
		return host.getSurvey();
	}

	public static TourItemFragment newInstance(Assignment2 tourDoc) {
		TourItemFragment tourItemFragment = new TourItemFragment();
		tourItemFragment.tourDoc = tourDoc;
		return tourItemFragment;
	}

	private void attachChildListener() {
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// Shows the guide only inside TourItemOperationActivity and only when this attach
				// makes the child count exactly one, which targets the first row laid out;
				// attaches with more children skip it.
				if (getActivity() instanceof TourItemOperationActivity &&
						recyclerView.getChildCount() == 1) {
					View child = recyclerView.getChildAt(0);
					GuideHelper.showSequence(
							host.getGuide(),
							child,
							2131887161,
							new GuideConfig.Builder()
									.setText("tabReturnContainerActivity")
									.build()
					);
				}
			}
			@Override
			public void onChildViewDetachedFromWindow(View view) {

			}
		});
	}

	@Override
	public void updateItems(int rv, ActionItem.ActionType... actionType) {
		AdapterHelper.bindItems(this, rv, actionType);
	}

	@Nullable
	@Override
	public List<TourItemAction> getVisibleItems() {
		// Null when the adapter has no rows. Otherwise the result holds one action wrapping the
		// container of the first completely visible row, or of the first partly visible row when
		// no row is fully on screen (the position check returns -1).
		List<TourItemAction> elements = null;
		if (adapter.getItemCount() > 0) {
			LinearLayoutManager lcm = (LinearLayoutManager) recyclerView.getLayoutManager();
			View v;
			if (lcm.findFirstCompletelyVisibleItemPosition() != -1) {
				v = lcm.findViewByPosition(lcm.findFirstCompletelyVisibleItemPosition());
			} else {
				v = lcm.findViewByPosition(lcm.findFirstVisibleItemPosition());
			}
			elements = new ArrayList<>();
			elements.add(new TourItemAction(7, v.findViewById(R.id.item_container)));
		}
		return elements;
	}

	@Override
	public int getTitleRes() {
		return R.string.title;
	}

	@Override
	public void onDetail(int position) {
		OrderGroupData data = adapter.getItem(position);
		openReturnContainer(data);
	}

	/**
	 * Needs the host attached, since getTour reads it for the survey id. Each returned document is
	 * cast to OrderGroupData, so any other entity type throws ClassCastException here.
	 */
	protected List<OrderGroupData> loadReturnDocs() {
		List<BaseEntity> docs = new ArrayList<>();
		List<OrderGroupData> orderGroupData = new ArrayList<>();
		if (tourDoc == null) {
			return orderGroupData;
		}
		try {
			docs = ServiceLocator.getDocumentService().getTourItemDocuments(getTour().getId(), tourDoc.getId(), tourDoc.getActivityType());
		} catch (BusinessException e) {
			// on failure the list stays empty
		}
		for (BaseEntity doc : docs) {
			orderGroupData.add((OrderGroupData) doc);
		}
		return orderGroupData;
	}

	/**
	 * When the adapter already exists only its list is swapped, so notifyDataSetChanged is needed
	 * for the RecyclerView to redraw. The first branch only builds an adapter; setting the
	 * listener and attaching it to the RecyclerView happen in onActivityCreated.
	 */
	public void reload() {
		if (adapter == null) {
			adapter = new TourItemDetailsAdapter(loadReturnDocs(), tourDoc,
					new DeleteActionHandler(getActivity()));
		} else {
			adapter.setItems(loadReturnDocs());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		DividerItemDecoration dividerItemDecoration =
				new DividerItemDecoration(getContext(),
						DividerItemDecoration.VERTICAL);
		// Builds a fresh adapter, replacing any made by reload, and registers this fragment for
		// onDetail before attaching it; recyclerView must already be set by onCreateView.
		adapter = new TourItemDetailsAdapter(loadReturnDocs(),
				tourDoc, new DeleteActionHandler(getActivity()));
		adapter.setItemListener(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setAdapter(adapter);
		attachChildListener();

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the hosting activity does not implement SurveyHost.
		host = (SurveyHost) context;

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getLong yields 0 when the key was never saved; a failed lookup is swallowed,
		// which leaves tourDoc null and the list empty.
		if (savedInstanceState != null) {
			final Long activityid =
					savedInstanceState.getLong("TOUR_ITEM_ACTIVITY_ID");
			try {
				tourDoc = service.getActivity(activityid);
			} catch (final BusinessException ignored) {}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent,
	                         Bundle savedInstanceState) {
		View view =
				inflater.inflate(R.layout.fragment_madfur_container, parent,
						false);
		recyclerView = view.findViewById(R.id.tour_item_list);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (resultReceiver != null)
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(resultReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resultReceiver == null) {
			resultReceiver = new ResultReceiver2();
		}
		IntentFilter filter =
				new IntentFilter();
		filter.addAction("REQUEST_RESULT");
		filter.addAction(
				"com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
		// Pairs with the unregistration in onPause, so broadcasts are handled only while resumed;
		// the reload that follows picks up changes made while paused.
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(resultReceiver, filter);
		reload();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The id is saved only when tourDoc is available.
		if (tourDoc != null) {
			outState.putLong("TOUR_ITEM_ACTIVITY_ID", tourDoc.getId());
		}
	}

	private class ResultReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles two actions: a request result for deleting a container return document, and
			// a sales-document deletion, which always reloads.
			if (intent.getAction()
					.equals("REQUEST_RESULT")) {
				String actionType =
						intent.getStringExtra(
								"ACTION_TYPE");
				if (actionType != null && actionType.equalsIgnoreCase(
						"ACTION_TYPE_DELETE_CONTAINER_RETURN_DOCUMENT")) {
					// A missing result code defaults to 2. Code 1 reloads only when the callback
					// intent extra is present; code 2 reloads and shows a detailed dialog only for
					// a non-empty exception message; other codes do nothing.
					int resultCode =
							intent.getIntExtra("EXTRA_RESULT_CODE",
									2);
					if (resultCode ==
							1) {
						Intent callback =
								intent.getParcelableExtra(
										"com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callback != null)
							onDocumentDeleted(intent);
					} else if (resultCode ==
							2) {
						TourItemFragment.this.reload();
						String exMessage =
								intent.getStringExtra(
										"SERVICE_RESULT_EXCEPTION_MESSAGE");
						if (exMessage != null &&
								!exMessage.equalsIgnoreCase("")) {
							String detailedMessage =
									intent.getStringExtra(
											"SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
							DialogHelper.showDetailedDialog(
									TourItemFragment.this.getActivity(),
									2131886694, exMessage, detailedMessage);
						}
					}
				}
			} else if (intent.getAction().equals(
					"com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC")) {
				onDocumentDeleted(intent);
			}
		}
	}
}
