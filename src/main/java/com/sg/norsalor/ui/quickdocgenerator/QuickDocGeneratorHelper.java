/*
 * Builds and launches the quick document screen for a customer, choosing between a hot-sales flow
 * and an order flow from the per-user setting DEFAULT_QUICK_DOC_ACTION_TYPE. A null or "1" setting
 * selects hot sales and a "2" setting selects orders. showQuickDocDialog groups survey answers by
 * question and turns the chosen group into item lists by fetching each product remotely. It stores
 * those lists as Intent extras and starts the target activity only from the proceed callback of
 * PresenceDurations.startVisit. Related document ids for both flows are kept as JSON under one
 * SharedPreferences key, so a save from either flow replaces what the other stored.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.ExpandableNode;
import app.model2.OrderItemData;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.PelriVoRequestItemData;
import app.model2.ReturnInvoiceItemData;
import app.model2.ServiceOrder;

import app.util.SessionManager;
import app.util.UserRoles;

import app.documents.ui.GarlaToUtils;
import app.documents.ui.GarlaToUtils.SurveyAnswerItem;
import app.documents.ui.GarlaToUtils.SurveyQuestionKey;

import presence.BaseDeliveryFragment;
import presence.PresenceDurations;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import app.state.ReadinessChecks;

import app.service.SalesService;

import app.sales.ServiceLocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class QuickDocGeneratorHelper {

	/**
	 * Name of the private preferences file that every save, load and clear method here opens.
	 */
	public static String PREFS_FILE_NAME = "QuickDocGeneratorSharedPrefsRelatedDocs";
	/**
	 * The single key holding either DocumentIdRefs or QuickDocIds JSON; the last save wins, and a
	 * load parses it as whichever type its caller asks for.
	 */
	public static String RELATED_DOCS_KEY = "QuickDocGeneratorRelatedDocs";

	/**
	 * Makes one remote fetch per answer, in answer order, so the returned list stays index-aligned
	 * with answers, which both build methods rely on; one BusinessException aborts the whole
	 * batch.
	 */
	public static List<Product2> fetchSalesDocuments(
			final List<SurveyAnswerItem> answers) throws BusinessException {
		final SalesService salesService = ServiceLocator.getSalesService();
		final List<Product2> products = new ArrayList<Product2>();
		for (final SurveyAnswerItem item : answers) {
			Product2 product = salesService.fetchSaleRemote(
					item.getProductId(), true);
			products.add(product);
		}
		return products;
	}

	/**
	 * Gives each fetched product three separate ProductUnit instances (target, order data, PelriVo
	 * request data), so no two slots share a unit object.
	 */
	public static List<QuickDocOrderItem> buildOrderItems(
			final List<SurveyAnswerItem> answers) throws BusinessException {
		// fetch the products by their ids
		final List<Product2> products = fetchSalesDocuments(answers);
		HashMap<Long, Boolean> plannedNesbatMap = buildPlannedFlagMap(answers);

		List<QuickDocOrderItem> items = new ArrayList<QuickDocOrderItem>();
		for (int idx = 0; idx < products.size(); ++idx) {
			final Product2 product = products.get(idx);
			final QuickDocOrderItem orderItem = new QuickDocOrderItem();

			final QuickDocTarget t = new QuickDocTarget();
			final ProductUnit pu = new ProductUnit();

			pu.setProduct(product);

			t.setDocument(pu);
			// The planned flag is looked up by the fetched product's id, so that id must match
			// some answer's product id for the Boolean to unbox into setPlanned.
			t.setPlanned(plannedNesbatMap.get(product.getId()));
			// Answer id and ids are taken by index, which is correct only because products stayed
			// aligned with answers.
			t.setId(answers.get(idx).getAnswerId());
			t.setIds(answers.get(idx).getIds());
			orderItem.setTarget(t);

			final OrderItemData data = new OrderItemData();
			final ProductUnit pu2 = new ProductUnit();
			pu2.setProduct(product);
			data.setUnit(pu2);
			orderItem.setOrder(data);

			final PelriVoRequestItemData data2 = new PelriVoRequestItemData();
			final ProductUnit pu3 = new ProductUnit();
			pu3.setProduct(product);
			data2.setUnit(pu3);
			orderItem.setHotSales(data2);

			// The item-level planned flag is always true here, separate from the per-answer flag
			// stored on the target.
			orderItem.setPlanned(true);

			items.add(orderItem);
		}
		return items;
	}

	/**
	 * Same index-aligned walk as buildOrderItems, but fills a QuickDocItem: the target goes into
	 * the discount slot, and the product, safe-return and waste-return slots each get their own
	 * ProductUnit.
	 */
	public static List<QuickDocItem> buildHotSalesItems(
			final List<SurveyAnswerItem> answers) throws BusinessException {
		// fetch the products by their ids
		final List<Product2> products = fetchSalesDocuments(answers);
		HashMap<Long, Boolean> plannedNesbatMap = buildPlannedFlagMap(answers);
		List<QuickDocItem> items = new ArrayList<QuickDocItem>();
		for (int idx = 0; idx < products.size(); ++idx) {
			final Product2 product = products.get(idx);
			final QuickDocItem item = new QuickDocItem();
			final QuickDocTarget d = new QuickDocTarget();

			final ProductUnit pu = new ProductUnit();
			pu.setProduct(product);

			d.setDocument(pu);
			d.setPlanned(plannedNesbatMap.get(product.getId()));
			d.setId(answers.get(idx).getAnswerId());
			d.setIds(answers.get(idx).getIds());
			item.setDiscount(d);

			final ExpandableNode p = new ExpandableNode();
			final ProductUnit pu2 = new ProductUnit();
			pu2.setProduct(product);
			p.setUnit(pu2);
			item.setProduct(p);

			final ReturnInvoiceItemData sdl1 = new ReturnInvoiceItemData();
			final ProductUnit pu3 = new ProductUnit();
			pu3.setProduct(product);
			sdl1.setProductUnit(pu3);

			item.setSafeReturnItem(sdl1);

			final ReturnInvoiceItemData sdl2 = new ReturnInvoiceItemData();
			final ProductUnit pu4 = new ProductUnit();
			pu4.setProduct(product);
			sdl2.setProductUnit(pu4);

			item.setWasteReturnItem(sdl2);

			// Every built hot-sales item starts out selected.
			item.setSelected(true);

			items.add(item);
		}
		return items;
	}

	/**
	 * Serializes the refs with Gson and commits synchronously, replacing anything
	 * saveOrderDocuments stored under the same key.
	 */
	public static void saveHotSalesDocuments(final Activity activity,
			final DocumentIdRefs documentIdRefs) {
		final SharedPreferences sharedPreferences = activity
				.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		final Editor editor = sharedPreferences.edit();

		final Gson gson = new Gson();
		final String json = gson.toJson(documentIdRefs);

		editor.putString(RELATED_DOCS_KEY, json);
		editor.commit();
	}

	/**
	 * Writes QuickDocIds to the same key as saveHotSalesDocuments, so each save overwrites the
	 * other.
	 */
	public static void saveOrderDocuments(final Activity activity,
			final QuickDocIds quickDocIds) {
		final SharedPreferences sharedPreferences = activity
				.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		final Editor editor = sharedPreferences.edit();

		final Gson gson = new Gson();
		final String json = gson.toJson(quickDocIds);

		editor.putString(RELATED_DOCS_KEY, json);
		editor.commit();
	}

	/**
	 * Builds the same item shape as buildOrderItems from products already in hand; with no survey
	 * data, the target's id, ids and planned flag stay at their defaults (null, null, false).
	 */
	public static List<QuickDocOrderItem> createOrderItems(
			final List<Product2> products) {
		final List<QuickDocOrderItem> items = new ArrayList<QuickDocOrderItem>();
		for (int i = 0; i < products.size(); ++i) {
			final Product2 product = products.get(i);

			final QuickDocOrderItem orderItem = new QuickDocOrderItem();

			final QuickDocTarget t = new QuickDocTarget();
			final ProductUnit pu = new ProductUnit();
			pu.setProduct(product);

			t.setDocument(pu);

			orderItem.setTarget(t);

			final OrderItemData data = new OrderItemData();
			final ProductUnit pu2 = new ProductUnit();
			pu2.setProduct(product);
			data.setUnit(pu2);
			orderItem.setOrder(data);

			final PelriVoRequestItemData data2 = new PelriVoRequestItemData();
			final ProductUnit pu3 = new ProductUnit();
			pu3.setProduct(product);
			data2.setUnit(pu3);
			orderItem.setHotSales(data2);

			orderItem.setPlanned(true);

			items.add(orderItem);
		}
		return items;
	}

	/**
	 * Survey-free counterpart of buildHotSalesItems; the target keeps its default id, ids and
	 * planned values.
	 */
	public static List<QuickDocItem> createHotSalesItems(
			final List<Product2> products) {

		final List<QuickDocItem> items = new ArrayList<QuickDocItem>();
		for (int i = 0; i < products.size(); ++i) {
			final Product2 product = products.get(i);

			final QuickDocItem item = new QuickDocItem();
			final QuickDocTarget d = new QuickDocTarget();

			final ProductUnit pu = new ProductUnit();
			pu.setProduct(product);

			d.setDocument(pu);
			item.setDiscount(d);

			final ExpandableNode p = new ExpandableNode();
			final ProductUnit pu2 = new ProductUnit();
			pu2.setProduct(product);
			p.setUnit(pu2);
			item.setProduct(p);

			final ReturnInvoiceItemData sdl1 = new ReturnInvoiceItemData();
			final ProductUnit pu3 = new ProductUnit();
			pu3.setProduct(product);
			sdl1.setProductUnit(pu3);

			item.setSafeReturnItem(sdl1);

			final ReturnInvoiceItemData sdl2 = new ReturnInvoiceItemData();
			final ProductUnit pu4 = new ProductUnit();
			pu4.setProduct(product);
			sdl2.setProductUnit(pu4);

			item.setWasteReturnItem(sdl2);

			item.setSelected(true);

			items.add(item);
		}
		return items;
	}

	/**
	 * Looks up the customer's tour item and scans its assignments for a status value equal to
	 * type; if several match, the last one's isActive wins. Returns false when there is no tour
	 * item, no match, or a service failure.
	 */
	public static boolean getSurveyAnswerFlag(String type, Customer2 customer) {
		boolean answer = false;
		try {
			ServiceOrder sodocument = ServiceLocator.getTourService()
					.getTourItemByCustomer(customer.getId());

			if (sodocument != null) {
				List<Assignment2> draftActivities = ServiceLocator
						.getTourService().listAssignments(sodocument.getId(),
								false, false);

				for (Assignment2 a : draftActivities) {
					if (a.getStatus().getValue().equals(type)) {
						answer = a.isActive();
					}
				}
			}
		} catch (BusinessException e) {
			// A service failure is only printed, so callers see false.
			e.printStackTrace();
		}
		return answer;
	}

	/**
	 * Returns null when nothing is stored; otherwise Gson parses the stored JSON as QuickDocIds,
	 * whichever save method wrote it.
	 */
	public static QuickDocIds loadOrderDocuments(final Activity activity) {
		final SharedPreferences sharedPreferences = activity
				.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

		final Gson gson = new Gson();
		final String json = sharedPreferences.getString(RELATED_DOCS_KEY, "");
		if (json == null || json.isEmpty())
			return null;

		final QuickDocIds documentIdRefs = gson.fromJson(json,
				QuickDocIds.class);
		return documentIdRefs;
	}

	/**
	 * Mirror of loadOrderDocuments that parses the same key as DocumentIdRefs.
	 */
	public static DocumentIdRefs loadHotSalesDocuments(final Activity activity) {
		final SharedPreferences sharedPreferences = activity
				.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

		final Gson gson = new Gson();
		final String json = sharedPreferences.getString(RELATED_DOCS_KEY, "");
		if (json == null || json.isEmpty())
			return null;

		final DocumentIdRefs documentIdRefs = gson.fromJson(json,
				DocumentIdRefs.class);
		return documentIdRefs;
	}

	/**
	 * Returns early if AppUtils.checkStatus rejects the customer. Zero survey groups launch the
	 * activity with only the customer extra, one group is used without asking, and several groups
	 * open a chooser sorted by question id.
	 */
	public static void showQuickDocDialog(final Customer2 customer,
			final Activity activity,
			final DialogInterface.OnDismissListener dismissListener) {
		if (!AppUtils.checkStatus(activity, customer, null)) {
			return;
		}

		// A null or "1" setting takes the hot-sales path with type "2" surveys; a "2" setting
		// takes the order path with type "1" surveys.
		String defultQuikDocType = ServiceLocator.getSettingService()
				.findSettingText("DEFAULT_QUICK_DOC_ACTION_TYPE",
						SessionManager.getInstance().getCurrentUserId());
		// Both flags are computed up front because each is used twice: once to build the survey
		// map and once as a planned extra for the launched activity.
		final boolean answerHotSales = QuickDocGeneratorHelper
				.getSurveyAnswerFlag("2", customer);

		final boolean answerOrder = QuickDocGeneratorHelper
				.getSurveyAnswerFlag("1", customer);

		HashMap<SurveyQuestionKey, List<SurveyAnswerItem>> surveyKeyListMap = new HashMap<SurveyQuestionKey, List<SurveyAnswerItem>>();

		Intent targetActivity = null;
		// targetActivity is assigned only for setting values null, "1" and "2"; for any other
		// value it is still null in the branches below.
		if (defultQuikDocType == null || defultQuikDocType.equals("1")) {
			surveyKeyListMap = GarlaToUtils.buildSurveyMap("2",
					answerHotSales, customer.getId());
			targetActivity = new Intent(activity,
					QuickDocGeneratorActivity.class);
			targetActivity.putExtra("CUSTOMER_DATA", customer);
		} else {
			if (defultQuikDocType.equals("2")) {
				surveyKeyListMap = GarlaToUtils.buildSurveyMap("1",
						answerOrder, customer.getId());
				// Without a current tour, the order path clears every survey group, so control
				// falls through to the direct launch with no survey items.
				boolean showOrder = false;
				if (ServiceLocator.getTourService().getCurrentTourId() == null)
					showOrder = false;
				else
					showOrder = true;
				if (!showOrder) {
					surveyKeyListMap.clear();
				}
				targetActivity = new Intent(activity,
						OrderAndPelriVoRequestQuickDocGeneratorActivity.class);
				targetActivity.putExtra("CUSTOMER_DATA",
						customer);
			}
		}

		// With no survey groups, the activity gets only the customer extra.
		if (surveyKeyListMap.isEmpty()) {
			targetActivity.putExtra("CUSTOMER_DATA", customer);
			final Intent finalIntent1 = targetActivity;
			// Launching waits for startVisit to call proceed; if that callback never runs, no
			// activity starts.
			PresenceDurations.startVisit(activity, customer, dismissListener,
					new BaseDeliveryFragment() {
						@Override
						public void proceed() {
							launchDocActivity(activity, finalIntent1);
						}
					});

		} else if (surveyKeyListMap.size() == 1) {
			try {
				// The key and the value come from separate toArray calls on keySet and values,
				// which line up because the map holds exactly one entry.
				final SurveyQuestionKey surveyKey = (SurveyQuestionKey) surveyKeyListMap
						.keySet().toArray()[0];

				final List<SurveyAnswerItem> answersList = (List<SurveyAnswerItem>) surveyKeyListMap
						.values().toArray()[0];

				// These three extras identify the chosen survey for the launched screen.
				targetActivity.putExtra("SURVEY_ID",
						surveyKey.getQuestionId());
				targetActivity.putExtra("SURVEY_NAME",
						surveyKey.getTitle());
				targetActivity.putExtra("FIELD_SPEC_TITLE",
						surveyKey.getValue());

				if (defultQuikDocType == null
						|| defultQuikDocType.equals("1")) {
					// The cast holds because the build methods create ArrayList instances, and the
					// list then goes through the Serializable putExtra overload.
					final ArrayList<QuickDocItem> quickDocOrderItems = (ArrayList<QuickDocItem>) buildHotSalesItems(answersList);
					targetActivity.putExtra(
							"QUICK_DOC_GENERATOR_ITEMS",
							quickDocOrderItems);
					targetActivity.putExtra("HOT_SALES_IS_PLANNED",
							answerHotSales);
				} else
					{
						if (defultQuikDocType.equals("2")) {
							final ArrayList<QuickDocOrderItem> quickDocOrderItems = (ArrayList<QuickDocOrderItem>) buildOrderItems(answersList);
							targetActivity
									.putExtra(
											"QUICK_DOC_GENERATOR_ITEMS",
											quickDocOrderItems);
							targetActivity.putExtra(
									"ORDER_IS_PLANNED",
									answerOrder);
						}

					}
				final Intent finalIntent2 = targetActivity;
				PresenceDurations.startVisit(activity, customer,
						dismissListener, new BaseDeliveryFragment() {
							@Override
							public void proceed() {
								launchDocActivityFromDialog(activity,
										finalIntent2);
							}
						});
			} catch (BusinessException e) {
				// If a product fetch fails, an error dialog is shown and no visit is started.
				UiHelper.showExceptionDialog(activity, R.string.exception, e);
			}
		} else {
			// Keys are copied into a list and sorted by question id so the chooser rows appear in
			// a fixed order and each row index maps back to a key.
			final Object[] surveyKeyListArray = surveyKeyListMap.keySet()
					.toArray();
			final ArrayList<SurveyQuestionKey> surveyKeyList = new ArrayList<SurveyQuestionKey>();
			for (int j = 0; j < surveyKeyListArray.length; j++)
				surveyKeyList.add((SurveyQuestionKey) surveyKeyListArray[j]);

			// sort the survey list
			Collections.sort(surveyKeyList, new Comparator<SurveyQuestionKey>() {

				@Override
				public int compare(SurveyQuestionKey key, SurveyQuestionKey key2) {
					return key.getQuestionId().compareTo(key2.getQuestionId());
				}
			});

			// Final copies let the anonymous listeners below use the map and the intent.
			final HashMap<SurveyQuestionKey, List<SurveyAnswerItem>> finalSurveyKeyList = surveyKeyListMap;

			final Intent finalTargetActivity = targetActivity;
			QuickDocGeneratorHelper.showSurveyChooser(activity,
					R.string.select_survey, surveyKeyList, targetActivity,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// whichButton is the tapped row index, which equals the key's position
							// in surveyKeyList because toTitleArray kept the same order.
							final SurveyQuestionKey surveyKey = surveyKeyList
									.get(whichButton);
							try {
								final List<SurveyAnswerItem> answersList = finalSurveyKeyList
										.get(surveyKey);
								finalTargetActivity.putExtra(
										"SURVEY_ID",
										surveyKey.getQuestionId());
								finalTargetActivity.putExtra(
										"SURVEY_NAME",
										surveyKey.getTitle());
								finalTargetActivity
										.putExtra("FIELD_SPEC_TITLE",
												surveyKey.getValue());

								if (defultQuikDocType == null
										|| defultQuikDocType.equals("1")) {
									final ArrayList<QuickDocItem> quickDocOrderItems = (ArrayList<QuickDocItem>) buildHotSalesItems(answersList);
									finalTargetActivity
											.putExtra(
													"QUICK_DOC_GENERATOR_ITEMS",
													quickDocOrderItems);
									finalTargetActivity
											.putExtra(
													"HOT_SALES_IS_PLANNED",
													answerHotSales);
								} else
								{
									if (defultQuikDocType.equals("2")) {
										final ArrayList<QuickDocOrderItem> quickDocOrderItems = (ArrayList<QuickDocOrderItem>) buildOrderItems(answersList);
										finalTargetActivity
												.putExtra(
														"QUICK_DOC_GENERATOR_ITEMS",
														quickDocOrderItems);
										finalTargetActivity
												.putExtra(
														"ORDER_IS_PLANNED",
														answerOrder);
									}
								}

								final Intent finalIntent3 = finalTargetActivity;

								PresenceDurations.startVisit(activity,
										customer, dismissListener,
										new BaseDeliveryFragment() {
											@Override
											public void proceed() {
												launchDocActivity(activity,
														finalIntent3);
											}
										});
							} catch (BusinessException e) {
								UiHelper.showExceptionDialog(activity,
										R.string.exception, e);
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Skip launches through startVisit with the intent as it already is:
							// the customer extra only, without survey id or items.
							launchAfterDismiss(activity, customer,
									dismissListener, finalTargetActivity,
									dialog, which);
						}
					}, dismissListener);
		}
	}

	/**
	 * Shows a titled list of survey titles in list order; a row tap calls onClickListener with the
	 * row index, and the neutral skip button calls onNeutralClickListener.
	 */
	public static void showSurveyChooser(final Activity context,
			final int dialogTitle,
			final ArrayList<SurveyQuestionKey> surveyKeyList,
			final Intent quickDocIntent,
			final DialogInterface.OnClickListener onClickListener,
			final DialogInterface.OnClickListener onNeutralClickListener,
			final DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder builder;
		AlertDialog chooseSurvey;
		builder = new AlertDialog.Builder(context);
		String[] surveyItems = toTitleArray(surveyKeyList);
		TextView titleTextView = UiHelper
				.createDialogTitleView(context, dialogTitle);
		builder.setCustomTitle(titleTextView)
				.setItems(surveyItems, onClickListener)

				.setNeutralButton(R.string.skip, onNeutralClickListener);
		chooseSurvey = builder.create();
		// The adapter is swapped in onShow, after the dialog has built its list view.
		chooseSurvey.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ListView listView = ((AlertDialog) dialog)
						.getListView();
				final ListAdapter originalAdapter = listView.getAdapter();

				// wraps the original adapter so that every row gets a white background
				listView.setAdapter(new ListAdapter() {
					@Override
					public boolean areAllItemsEnabled() {
						return originalAdapter.areAllItemsEnabled();
					}

					@Override
					public boolean isEnabled(int position) {
						return originalAdapter.isEnabled(position);
					}

					@Override
					public void registerDataSetObserver(DataSetObserver observer) {
						originalAdapter.registerDataSetObserver(observer);
					}

					@Override
					public void unregisterDataSetObserver(
							DataSetObserver observer) {
						originalAdapter.unregisterDataSetObserver(observer);
					}

					@Override
					public int getCount() {
						return originalAdapter.getCount();
					}

					@Override
					public Object getItem(int position) {
						return originalAdapter.getItem(position);
					}

					@Override
					public long getItemId(int position) {
						return originalAdapter.getItemId(position);
					}

					@Override
					public boolean hasStableIds() {
						return originalAdapter.hasStableIds();
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// The requested row is built through the original adapter and its
						// background set to white.
						View item = originalAdapter.getView(position, convertView,
								parent);

						// The white background is applied only when the original adapter actually
						// returned a row view.
						if (item != null)
							item.setBackgroundColor(Color.WHITE);
						return item;
					}

					@Override
					public int getItemViewType(int position) {
						return originalAdapter.getItemViewType(position);
					}

					@Override
					public int getViewTypeCount() {
						return originalAdapter.getViewTypeCount();
					}

					@Override
					public boolean isEmpty() {
						return originalAdapter.isEmpty();
					}
				});
			}
		});
		chooseSurvey.show();
		// The dismiss listener is attached after show(), so it fires for any later close, whether
		// from a row tap, skip or cancel.
		chooseSurvey.setOnDismissListener(dismissListener);
		UiHelper.styleAlertDialogButtons(chooseSurvey, context);
	}

	/**
	 * Removing the shared key makes both load methods return null until the next save.
	 */
	public static void clearSavedDocuments(
			final Activity orderInquiryActivity) {
		final SharedPreferences sharedPreferences = orderInquiryActivity
				.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		final Editor editor = sharedPreferences.edit();
		editor.remove(RELATED_DOCS_KEY).commit();
	}

	/**
	 * Titles keep the list order, so chooser indices map straight back to keys.
	 */
	private static String[] toTitleArray(
			final ArrayList<SurveyQuestionKey> surveyKeyList) {
		String[] titleList = new String[surveyKeyList.size()];
		for (int i = 0; i < surveyKeyList.size(); i++) {
			titleList[i] = surveyKeyList.get(i).getTitle();
		}
		return titleList;
	}

	/**
	 * Maps product id to the answer's checked state; if product ids repeat, the later answer's
	 * value wins.
	 */
	private static HashMap<Long, Boolean> buildPlannedFlagMap(
			List<SurveyAnswerItem> answers) {
		HashMap<Long, Boolean> plannedNesbatMap = new HashMap<Long, Boolean>();
		for (SurveyAnswerItem saItem : answers) {
			plannedNesbatMap.put(saItem.getProductId(), saItem.isChecked());
		}
		return plannedNesbatMap;
	}

	/**
	 * Skip path: the visit flow runs first, then the activity starts with the unchanged intent.
	 */
	private static void launchAfterDismiss(final Activity activity,
			final Customer2 customer,
			final DialogInterface.OnDismissListener dismissListener,
			final Intent targetActivity, DialogInterface dialog, int which) {
		PresenceDurations.startVisit(activity, customer, dismissListener,
				new BaseDeliveryFragment() {
					@Override
					public void proceed() {
						launchDocActivityDirect(activity, targetActivity);
					}
				});
	}

	/**
	 * Only calls startActivity; launchDocActivityFromDialog and launchDocActivityDirect do exactly
	 * the same.
	 */
	private static void launchDocActivity(final Activity activity,
			final Intent intent) {
		activity.startActivity(intent);
	}

	private static void launchDocActivityFromDialog(final Activity activity,
			final Intent intent) {
		activity.startActivity(intent);
	}

	private static void launchDocActivityDirect(final Activity activity,
			final Intent intent) {
		activity.startActivity(intent);
	}

	/**
	 * Shows the quick-doc menu item only when the default type can be used now. Type "1" needs an
	 * active tour. Type "2" needs canRegisterOrder() or isPelriVoEnabled().
	 */
	public static void updateMenuVisibility(MenuItem menuItem) {
		String defultQuikDocType = ServiceLocator.getSettingService()
				.findSettingText("DEFAULT_QUICK_DOC_ACTION_TYPE",
						SessionManager.getInstance().getCurrentUserId());
		try {

			// With no setting yet, a default is stored: hot-seller or distribution-agent roles get
			// "1", and visitor or PelriVo-enabled users otherwise get "2". The value is then read
			// back.
			if (defultQuikDocType == null) {
				boolean isD = UserRoles.isHotSeller()
						|| UserRoles.isDistributionAgent();
				boolean isF = UserRoles.isVisitor() || ReadinessChecks.isPelriVoEnabled();

				if (isD) {
					ServiceLocator.getSettingService().setSettingWithOwner(
							"DEFAULT_QUICK_DOC_ACTION_TYPE", "1",
							SessionManager.getInstance().getCurrentUserId());
				} else if (isF) {
					ServiceLocator.getSettingService().setSettingWithOwner(
							"DEFAULT_QUICK_DOC_ACTION_TYPE", "2",
							SessionManager.getInstance().getCurrentUserId());
				}
				defultQuikDocType = ServiceLocator.getSettingService().findSettingText(
						"DEFAULT_QUICK_DOC_ACTION_TYPE",
						SessionManager.getInstance().getCurrentUserId());
			}
			// Reached still null when neither role rule applied, so the item is hidden.
			if (defultQuikDocType == null) {
				menuItem.setVisible(false);
				return;
			}

			if (defultQuikDocType.equals("1")) {
				final Long activeTourId = ServiceLocator.getTourService()
						.getCurrentTourId();
				if (activeTourId == null) {
					menuItem.setVisible(false);
				} else {
					menuItem.setVisible(true);
				}
			} else if (defultQuikDocType.equals("2")) {
				final boolean checkF9 = ReadinessChecks.isPelriVoEnabled();
				final boolean isF = canRegisterOrder() || checkF9;
				if (isF) {
					menuItem.setVisible(true);
				} else {
					menuItem.setVisible(false);
				}
			}else{
				// Any other stored value hides the item.
				menuItem.setVisible(false);
			}

		} catch (BusinessException e) {
			// On a service failure, the visibility is left as it was.
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns true only for visitors, and then only when a tour is active or
	 * RegisterOrderWithoutTour is set; a service failure gives false.
	 */
	public static boolean canRegisterOrder() {
		final Long userId = SessionManager.getInstance().getCurrentUser().getId();
		try {
			final Boolean registerOrderWithoutTour = ServiceLocator.getSettingService()
					.checkSettingValue("RegisterOrderWithoutTour", userId);
			final Long activeTourId = ServiceLocator.getTourService().getCurrentTourId();
			if (UserRoles.isVisitor())
				return activeTourId != null || registerOrderWithoutTour;
		} catch (BusinessException e1) {
		}
		return false;
	}
}
