/*
 * Shows a filterable list of sales documents with header totals, and leaves loading, layout, row
 * options and guide content to subclasses. applyFilters takes the subclass's loadItems result,
 * keeps documents whose customer name or code holds every search word, narrows them by the chosen
 * category, sorts them and hands them to the adapter; updateTotals then sums that same items list
 * into the count, summary, total and currency views. The date range and the tour spinner set
 * tourFilterMode and selectedTourId, which getPeriodMode and getSelectedId expose, and each change
 * re-runs both steps. Views come from onCreateView, the spinners and adapter from
 * onActivityCreated, and onResume registers a local broadcast receiver whose delete, cancel, send
 * and refresh results re-run the filters until onPause unregisters it.
 */
package app.dratano.list;

import app.sales.action.BaseOptionsProvider;
import app.sales.action.DocumentListAdapter;

import app.model2.AccountsData;
import app.model2.Order2;
import app.model2.SalesArea2;
import app.model2.SalesDocument;
import app.model2.Party;

import app.util.DateTimeUtils;
import app.util.SessionManager;
import util.StringUtils;

import app.ui.helpers.UiHelper;
import app.util.AppUtils;

import app.ui.numeric.SpinnerAdapter2;


import app.service.DocumentService2;

import app.sales.ServiceLocator;

import app.daterange.DateRangeFilterView;
import app.daterange.DateRangeListener;

import app.selection.SelectableList;

import app.action.ActionItem;

import showcase.GuideConfig;
import showcase.GuideHelper;

import uiutil.CurrencySettings;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.tour.touritem.TourItemAction;
import com.sg.norsalor.ui.tour.touritem.VisibleItemsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as the date range listener, the adapter's click and action callback, the selectable list
 * and the tour-item provider for its own list, so DateRangeFilterView and DocumentListAdapter both
 * call back into this one object.
 */
public abstract class DrataNoListFragment<D extends SalesDocument> extends BaseFragment
        implements DateRangeListener, DocumentListAdapter.ItemClickListener<D>, SelectableList, VisibleItemsProvider {
    /**
     * Found in onCreateView and filled by setupCategorySpinner; each spinner position maps to the
     * entry at the same index in categories.
     */
    private DmSpinner categorySpinner;
    /**
     * Catalogue sales areas with a placeholder of id -2 inserted at index 0 and one of id -1
     * appended last, kept parallel to the spinner's label list.
     */
    private List<SalesArea2> categories;
    protected View rootView;
    protected DmSpinner tourSpinner;
    /**
     * Created on the first resume and then reused; it is registered in onResume and unregistered
     * in onPause.
     */
    private LocalReceiver receiver;
    /**
     * Supplies the start and end dates that setupPeriodSpinner uses to fetch tours; it is built in
     * onActivityCreated before the spinner is set up.
     */
    protected DateRangeFilterView listSelector;
    /**
     * countView, summaryView and totalView are read by updateTotals but not assigned in this
     * class, so a subclass must set them before the first updateTotals call in onResume.
     */
    protected TextView countView;
    protected TextView summaryView;
    protected TextView totalView;
    protected ViewGroup primaryCurrencyLayout;
    protected ViewGroup secondaryCurrencyLayout;
    /**
     * Tour spinner labels: the two fixed titles sit at positions 0 and 1, then one label per tour,
     * so a label's position minus 2 is its tour's index.
     */
    protected List<String> quaveRen;
    /**
     * Normalized text from the search view; while it is null applyFilters splits no words, so
     * every loaded document passes the search step.
     */
    protected String searchQuery;
    // 1 and 2 are the two fixed entries of the tour spinner, 3 a single tour
    protected int tourFilterMode;
    /**
     * The service's current tour, read in onActivityCreated; setupPeriodSpinner preselects it
     * whenever it is among the tours loaded for the range.
     */
    protected Long currentTourId;
    /**
     * Tour picked in the spinner; it is null whenever the mode is 1 or 2.
     */
    protected Long selectedTourId;
    /**
     * Must already be assigned when setupRecyclerView runs, since this class only configures it.
     */
    protected RecyclerView recyclerView;
    protected DocumentListAdapter<D> adapter;
    private BaseOptionsProvider<D> optionsProvider;
    /**
     * Query to restore the next time the options menu is built: either the first voice result or
     * the query held at a configuration change; cleared once applied.
     */
    private String pendingQuery;
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Taken from ServiceLocator when the fragment is constructed; it supplies the current tour id
     * and the tours within a date range.
     */
    protected DocumentService2 drataNoService = ServiceLocator.getTourService();
    /**
     * The filtered, sorted list that the adapter shows and updateTotals sums; applyFilters may
     * swap in a new list object, so no other code should keep a reference to an earlier one.
     */
    protected List<D> items = new ArrayList<>();
    /**
     * toolbarReady and resumed together make the guide show only after both setupToolbar and
     * onResume have run, whichever comes second triggering it; onPause resets both.
     */
    private boolean toolbarReady = false;
    private boolean resumed = false;
    /**
     * Set in the constructor: the voice request code is 100, the same literal that
     * startVoiceSearch and onActivityResult use, and the two category ids match the -1 and -2
     * sentinels filterByCategory checks.
     */
    private final int voiceRequestCode;
    private final long noCategoryId;
    private final long allCategoriesId;
    /**
     * Null until the category spinner reports a choice, and while null filterByCategory keeps
     * every document.
     */
    private SalesArea2 selectedCategory;

    public DrataNoListFragment() {
        voiceRequestCode = 100;
        noCategoryId = -1L;
        allCategoriesId = -2L;
        selectedCategory = null;
    }

    /**
     * Builds the category spinner so that names.get(i) labels categories.get(i); for catalogue
     * areas A and B the labels become [all title, A, B, none title] and the areas become [id -2,
     * A, B, id -1].
     */
    private void setupCategorySpinner() {
        // a document's category is its sales type, one of those the catalogue holds
        categories = new ArrayList<>(ServiceLocator.getStockService().listSalesAreas());
        List<String> names = new ArrayList<>();
        for (SalesArea2 category : categories) {
            names.add(category.getName());
        }
        // The title and the id -2 placeholder are both inserted at index 0, keeping the two lists
        // aligned; the none title and the id -1 placeholder are both appended last for the same
        // reason.
        names.add(0, getString(2131886195));
        SalesArea2 allCategories = new SalesArea2();
        allCategories.setId(-2L);
        categories.add(0, allCategories);
        names.add(getString(2131886792));
        SalesArea2 noCategory = new SalesArea2();
        noCategory.setId(-1L);
        categories.add(noCategory);
        ArrayAdapter<String> categoryAdapter = new SpinnerAdapter2<>(getActivity(), 2131559063, names);
        categoryAdapter.setDropDownViewResource(2131559063);
        categorySpinner.setAdapter(categoryAdapter);
        // Each selection stores the matching area, then re-filters and re-sums, so the header
        // always reflects the chosen category.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCategory = categories.get(position);
                applyFilters();
                updateTotals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Shows the subclass's header guide first; when hasGuide is true it also builds a second guide
     * over the list's header, count, summary, list and two buttons and chains it to start when the
     * first one finishes.
     */
    private void showGuide() {
        Guide guide = new Guide(getActivity(), true);
        addGuideItems(guide);
        if (hasGuide()) {
            Guide docGuide = new Guide(getActivity(), "doc sale");
            View optionalTarget = rootView.findViewById(2131362940);
            View headerTarget = rootView.findViewById(2131362943);
            View countTarget = rootView.findViewById(2131363758);
            View summaryTarget = rootView.findViewById(2131362580);
            View listTarget = rootView.findViewById(2131364257);
            View firstButtonTarget = rootView.findViewById(2131361997);
            View secondButtonTarget = rootView.findViewById(2131362007);
            // This target is only added when the layout contains it; the other targets are passed
            // as they are found.
            if (optionalTarget != null) {
                GuideHelper.showSimple(docGuide, optionalTarget, 2131887187);
            }
            GuideHelper.showSimple(docGuide, headerTarget, 2131887188);
            // tourSpinner stays null until setupPeriodSpinner has run, so its step is skipped
            // before that.
            DmSpinner spinner = tourSpinner;
            if (spinner != null) {
                GuideHelper.showSimple(docGuide, spinner, 2131887194);
            }
            GuideHelper.showSimple(docGuide, countTarget, 2131887189);
            GuideHelper.showSimple(docGuide, summaryTarget, 2131887195);
            GuideHelper.showSimple(docGuide, listTarget, 2131887190);
            // The two button targets use a GuideConfig with shape 0 rather than the simple style
            // the other steps get.
            GuideHelper.show(docGuide, firstButtonTarget, 2131887186, new GuideConfig.Builder().setShape(0).build());
            GuideHelper.show(docGuide, secondButtonTarget, 2131887185, new GuideConfig.Builder().setShape(0).build());
            addGuideTargets(docGuide);
            // the document guide follows once the header guide is finished
            guide.setOnFinishListener(s -> docGuide.show());
        }
        guide.show();
    }

    /**
     * Starts the platform speech recognizer with the free-form model, a prompt and a language from
     * resources; the first recognized phrase comes back through onActivityResult.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", getString(2131889275));
        intent.putExtra("android.speech.extra.LANGUAGE", getString(2131888156));
        startActivityForResult(intent, 100);
    }

    // -2 keeps all documents, -1 keeps the documents without a category
    private List<D> filterByCategory(List<D> items, SalesArea2 category) {
        // A null category, as before any spinner choice, returns the list unchanged.
        if (category != null) {
            // The -2 entry returns the same list object rather than a copy.
            if (category.getId() == -2L) {
                return items;
            }
            List<D> filtered = new ArrayList<>();
            if (category.getId() == -1L) {
                for (D doc : items) {
                    // Documents without a sales type appear only under the -1 entry, because the
                    // branch below skips them.
                    if (doc.getSalesType() == null) {
                        filtered.add(doc);
                    }
                }
            } else {
                for (D doc : items) {
                    // Compares against selectedCategory's id, which is the category applyFilters
                    // passes in; Objects.equals compares boxed ids by value.
                    if (doc.getSalesType() != null && Objects.equals(doc.getSalesType().getId(), selectedCategory.getId())) {
                        filtered.add(doc);
                    }
                }
            }
            return filtered;
        }
        return items;
    }

    /**
     * Called by DateRangeFilterView when the dates change; the tour spinner is rebuilt first
     * because its tours depend on the new range, then the list is re-filtered and re-summed.
     */
    @Override
    public void onRangeChanged() {
        setupPeriodSpinner();
        applyFilters();
        updateTotals();
    }

    /**
     * Rebuilds the tour spinner for the current date range and restores a selection consistent
     * with tourFilterMode, preferring currentTourId when it is among the tours.
     */
    protected void setupPeriodSpinner() {
        Resources resources = getResources();
        String allTitle = resources.getString(2131886195);
        String secondTitle = resources.getString(2131888089);
        String tourFormat = resources.getString(2131889131);
        tourSpinner = (DmSpinner) rootView.findViewById(2131364015);
        tourSpinner.setSaveSelectedItem(false);
        quaveRen = new ArrayList<>();
        quaveRen.add(allTitle);
        quaveRen.add(secondTitle);
        try {
            final List<Party> tours;
            // Tours are fetched only when the start date is strictly before the end date; an equal
            // or reversed range leaves just the two fixed entries.
            if (listSelector.getStartDate().before(listSelector.getEndDate())) {
                long salesmanId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
                tours = drataNoService.listDocumentHeadersBetween(salesmanId, listSelector.getStartDate(), listSelector.getEndDate());
                for (Party tour : tours) {
                    // Each tour label is the format resource filled with the tour's name, its
                    // creation date and its creation time.
                    quaveRen.add(String.format(tourFormat, tour.getName(), DateTimeUtils.formatDate(tour.getCreatedDate()),
                            DateTimeUtils.formatTime(tour.getCreatedDate().getTime())));
                }
            } else {
                tours = new ArrayList<>();
            }
            SpinnerAdapter2<String> tourAdapter = new SpinnerAdapter2<>(getActivity(), 2131559063, quaveRen);
            int color;
            // Reads one color from the activity theme, defaulting to 0 when the attribute is
            // unset; try-with-resources closes the TypedArray once the color is read.
            try (TypedArray array = requireActivity().obtainStyledAttributes(new int[]{2130968808})) {
                color = array.getColor(0, 0);
            }
            tourAdapter.setTextColor(color);
            tourAdapter.setPadding(0, 0, 30, 0);
            tourAdapter.setDropDownViewResource(2131558742);
            tourSpinner.setAdapter(tourAdapter);
            // Searches for currentTourId among the loaded tours; with three tours and the current
            // one at index 1, the loop stops at 1 and the spinner selects position 3, after the
            // two fixed entries.
            int position = 0;
            while (position < tours.size() && !tours.get(position).getId().equals(currentTourId)) {
                position++;
            }
            if (position < tours.size()) {
                tourSpinner.setSelection(position + 2);
                tourFilterMode = 3;
            } else if (tourFilterMode == 2) {
                // When the current tour is not listed, mode 2 keeps its fixed entry, while any
                // other mode, 3 included, falls back to mode 1 at position 0.
                tourSpinner.setSelection(1);
            } else {
                tourFilterMode = 1;
                tourSpinner.setSelection(0);
            }
            tourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the position back to a mode: 0 and 1 clear selectedTourId, and any
                    // later position takes the tour at position minus 2 from the list captured
                    // above.
                    if (position == 0) {
                        tourFilterMode = 1;
                        selectedTourId = null;
                    } else if (position == 1) {
                        tourFilterMode = 2;
                        selectedTourId = null;
                    } else {
                        tourFilterMode = 3;
                        selectedTourId = tours.get(position - 2).getId();
                    }
                    applyFilters();
                    updateTotals();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        } catch (BusinessException ignored) {
            // the tour spinner stays without entries when the tours cannot be loaded
        }
    }

    /**
     * Sums the shown items into the header: the document count, line count with total quantity,
     * the net total, and, when the subclass enables them, primary and secondary currency totals.
     */
    protected void updateTotals() {
        double totalQuantity = 0.0;
        // Kept boxed so that null can mark an unknown total; once it is null, the checks inside
        // the loop stop adding to it.
        Double primaryTotal = 0.0;
        // a currency total is shown as unknown once a document lacks its amount
        Double secondaryTotal = primaryTotal;
        long docCount = 0L;
        long itemCount = 0L;
        double totalAmount = 0.0;
        for (D doc : items) {
            docCount += 1L;
            itemCount += doc.getItemsCount();
            totalQuantity += doc.getItemsQuantity();
            // The net price is held as text and parsed here, so each document needs a numeric net
            // price string; parseDouble throws on anything else.
            totalAmount += Double.parseDouble(doc.getNetPrice());
            // Example: primary amounts 10.0, null and 5.0 make the total null at the second
            // document, the third is never added, and the row shows the unknown text instead of a
            // number.
            if (primaryTotal != null) {
                if (doc.getPrimaryCurrencyAmount() == null) {
                    primaryTotal = null;
                } else {
                    primaryTotal = primaryTotal + doc.getPrimaryCurrencyAmount();
                }
            }
            if (secondaryTotal != null) {
                if (doc.getSecondaryCurrencyAmount() == null) {
                    secondaryTotal = null;
                } else {
                    secondaryTotal = secondaryTotal + doc.getSecondaryCurrencyAmount();
                }
            }
        }
        countView.setText(String.valueOf(docCount));
        // Quantities go through formatDecimal and the net total through formatAmount, both
        // starting from their String.valueOf form.
        String quantity = AppUtils.formatDecimal(String.valueOf(totalQuantity));
        summaryView.setText(getString(2131887471, String.valueOf(itemCount), quantity));
        totalView.setText(StringUtils.formatAmount(String.valueOf(totalAmount)));
        // With totals disabled both currency rows are hidden; otherwise each row is filled only
        // when its currency is configured and hidden when it is not.
        if (isTotalsEnabled()) {
            Order2 primaryCurrency = CurrencySettings.getPrimaryCurrency();
            if (primaryCurrency != null) {
                TextView titleView = (TextView) primaryCurrencyLayout.findViewById(2131363596);
                TextView valueView = (TextView) primaryCurrencyLayout.findViewById(2131363597);
                titleView.setText(getString(2131888734));
                if (primaryTotal == null) {
                    valueView.setText(getString(2131887417));
                } else {
                    valueView.setText(AppUtils.formatDecimal(String.valueOf(primaryTotal)) + " " + primaryCurrency.getSymbol());
                }
                valueView.setSelected(true);
            } else {
                primaryCurrencyLayout.setVisibility(View.GONE);
            }
            Order2 secondaryCurrency = CurrencySettings.getSecondaryCurrency();
            if (secondaryCurrency != null) {
                TextView titleView = (TextView) secondaryCurrencyLayout.findViewById(2131363593);
                TextView valueView = (TextView) secondaryCurrencyLayout.findViewById(2131363594);
                titleView.setText(getString(2131888733));
                if (secondaryTotal == null) {
                    valueView.setText(getString(2131887417));
                } else {
                    valueView.setText(AppUtils.formatDecimal(String.valueOf(secondaryTotal)) + " " + secondaryCurrency.getSymbol());
                }
                valueView.setSelected(true);
            } else {
                secondaryCurrencyLayout.setVisibility(View.GONE);
            }
        } else {
            primaryCurrencyLayout.setVisibility(View.GONE);
            secondaryCurrencyLayout.setVisibility(View.GONE);
        }
    }

    // Normalized as the search query is (lowercased, digits and letters normalized, apostrophes
    // removed); a missing name or code counts as empty.
    private static String normalizeForSearch(String text) {
        // A null name or code becomes empty text, so such a customer can match a word only through
        // its other field.
        if (text == null)
            return "";
        return StringUtils.normalizeLetters(StringUtils.normalizeDigits(
                text.toLowerCase(Locale.getDefault()))).replaceAll("'", "");
    }

    /**
     * Rebuilds items from loadItems in the order search words, category, sort, adapter; a null
     * result leaves items and the adapter as they were. Totals are not touched here, so callers
     * that change the header call updateTotals as well.
     */
    public void applyFilters() {
        String[] words = new String[0];
        String query = searchQuery;
        if (query != null) {
            // Any run of whitespace separates words, so a query of "ab  12" yields the two words
            // ab and 12.
            words = query.split("\\s+");
        }
        List<D> loadedDocs = loadItems();
        if (loadedDocs != null) {
            // items is cleared and refilled in place before category filtering may replace it with
            // a new list, so the adapter always receives the final filtered list.
            items.clear();
            // keep the documents whose customer name or code contains every search word
            docLoop:
            for (D doc : loadedDocs) {
                // Example: the words ab and 12 keep a customer named Abc with code X12, because ab
                // occurs in the normalized name and 12 in the normalized code.
                String name = normalizeForSearch(doc.getCustomer().getName());
                String code = normalizeForSearch(doc.getCustomer().getCode());
                for (String word : words) {
                    if (!name.contains(word) && !code.contains(word)) {
                        // The labeled continue moves on to the next document at the first word
                        // found in neither field.
                        continue docLoop;
                    }
                }
                items.add(doc);
            }
            // filterByCategory can return a new list, which then becomes items and is what gets
            // sorted and handed to the adapter.
            items = filterByCategory(items, selectedCategory);
            sortDocs(items);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only asks the adapter to redraw the row; the document stays in items until the next
     * applyFilters.
     */
    @Override
    public void removeItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Sorts oldest first by issue date, falling back to the create date when a document has no
     * issue date, so such a document sits among the others by its creation time; equal dates are
     * ordered by customer name.
     */
    protected void sortDocs(List<D> items) {
        Collections.sort(items, (first, second) -> {
            Date firstDate = first.getIssueDate();
            Date secondDate = second.getIssueDate();
            if (firstDate == null) {
                firstDate = first.getCreateDate();
            }
            if (secondDate == null) {
                secondDate = second.getCreateDate();
            }
            if (firstDate.compareTo(secondDate) == 0) {
                return first.getCustomer().getName().compareTo(second.getCustomer().getName());
            }
            return firstDate.compareTo(secondDate);
        });
    }

    /**
     * Adapter callback for a row action: DETAIL opens the document through onItemClick, and any
     * other type goes to the options provider with the document at that position.
     */
    @Override
    public void setItemType(int position, ActionItem.ActionType type) {
        if (type == ActionItem.ActionType.DETAIL) {
            onItemClick(adapter.getItem(position));
        } else {
            // Non-detail actions read from items, which the adapter also holds after applyFilters,
            // so the position refers to the same document.
            optionsProvider.performAction(type, items.get(position));
        }
    }

    /**
     * Gives the guide tour a single anchor: a view inside the first completely visible row, or
     * inside the first partly visible row when none is fully visible, paired with the subclass's
     * getTourPosition id. Returns null when the list is empty.
     */
    @Override
    @Nullable
    public List<TourItemAction> getVisibleItems() {
        List<TourItemAction> items;
        if (adapter.getItemCount() > 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            Objects.requireNonNull(layoutManager);
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            View firstView;
            // findFirstCompletelyVisibleItemPosition returns NO_POSITION when no row is fully on
            // screen, for example when one tall row fills the view.
            if (manager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                firstView = manager.findViewByPosition(manager.findFirstCompletelyVisibleItemPosition());
            } else {
                firstView = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
            }
            items = new ArrayList<>();
            int tourItemId = getTourPosition();
            Objects.requireNonNull(firstView);
            View anchorView = firstView.findViewById(2131363245);
            items.add(new TourItemAction(tourItemId, anchorView));
        } else {
            items = null;
        }
        return items;
    }

    /**
     * Shows the guide now if onResume has already run; otherwise onResume shows it once it sees
     * toolbarReady set.
     */
    @Override
    public void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        if (resumed) {
            showGuide();
        }
        toolbarReady = true;
    }

    /**
     * The receiver calls this when a send request succeeds and carries a callback intent; it does
     * nothing here, so subclasses override it to react.
     */
    public void onSendSucceeded() {}

    /** The list's root view, where the subclasses' snackbars show. */
    protected View getRootView2() {
        return rootView;
    }

    /**
     * Order matters: currentTourId and mode 3 must be set before setupPeriodSpinner so that the
     * current tour is preselected, listSelector must exist because setupPeriodSpinner reads its
     * dates, and setupRecyclerView creates the adapter that applyFilters uses from onResume
     * onward.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Both ids start at the current tour, so before any spinner change getSelectedId returns
        // it.
        selectedTourId = currentTourId = drataNoService.getCurrentTourId();
        tourFilterMode = 3;
        listSelector = new DateRangeFilterView(this, rootView, this, true);
        setupPeriodSpinner();
        setupCategorySpinner();
        setupRecyclerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for the voice request is used; the first phrase is stored and
        // applied to the search view when onCreateOptionsMenu next runs.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
            if (results != null && !results.isEmpty()) {
                pendingQuery = results.get(0);
            }
        }
    }

    /**
     * Keeps the current query so that onCreateOptionsMenu can put it back into the rebuilt search
     * view.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        pendingQuery = searchQuery;
    }

    /**
     * Needed so the host calls onCreateOptionsMenu, which builds the search view this list filters
     * by.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    /**
     * Sets up the search action view with a visible voice button, the activity's searchable info,
     * a field that is not iconified by default, and a listener that re-filters on every text
     * change.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(2131624009, menu);
        searchItem = menu.findItem(2131361867);
        View actionView = searchItem.getActionView();
        Objects.requireNonNull(actionView);
        searchView = (SearchView) actionView;
        ImageView voiceButton = (ImageView) searchView.findViewById(2131363999);
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setOnClickListener(view -> startVoiceSearch());
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        UiHelper.styleSearchView(searchView);
        // Expanding hides the other menu items and focuses the field; collapsing invalidates the
        // options menu so it is rebuilt with every item visible.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(@NonNull MenuItem item) {
                requireActivity().invalidateOptionsMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(@NonNull MenuItem item) {
                UiHelper.setOtherMenuItemsVisible(menu, searchItem, false);
                searchView.requestFocus();
                return true;
            }
        });
        // Each text change normalizes the query, then re-filters and re-sums, so the list follows
        // the typing without a submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased and its digits and letters normalized, and apostrophes
                // are removed before filtering; customer names and codes get the same normalization.
                searchQuery = StringUtils.normalizeDigits(newText.toLowerCase(Locale.getDefault()));
                searchQuery = StringUtils.normalizeLetters(searchQuery);
                searchQuery = searchQuery.replaceAll("'", "");
                applyFilters();
                updateTotals();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since filtering has already run on each change.
                return true;
            }
        });
        // a query from voice search or from before a configuration change is applied again
        String pending = this.pendingQuery;
        if (pending != null && !pending.isEmpty()) {
            // The action view is expanded before the text is set, and pendingQuery is cleared
            // afterwards so the query is restored only once.
            searchItem.expandActionView();
            searchView.setQuery(this.pendingQuery, true);
            this.pendingQuery = null;
        }
    }

    /**
     * Lets the subclass inflate the layout, then looks up the currency rows and the category
     * spinner and creates the options provider; everything else that reads rootView runs after
     * this.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = createRootView(inflater, container, bundle);
        primaryCurrencyLayout = (ViewGroup) rootView.findViewById(2131363595);
        secondaryCurrencyLayout = (ViewGroup) rootView.findViewById(2131363592);
        optionsProvider = createDataProvider();
        categorySpinner = (DmSpinner) rootView.findViewById(2131362230);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the guide-tour menu item, hands the visible-row anchors, null for an empty list, to
        // the tour helper; the call still goes on to the superclass.
        if (item.getItemId() == 2131362145) {
            List<TourItemAction> items = getVisibleItems();
            UiHelper.showGuideTour(getActivity(), items);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters so that broadcasts arriving while paused do not touch the list, and resets
        // both guide flags so the guide shows again only after the next toolbar setup and resume.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
        }
        resumed = false;
        toolbarReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is kept across pauses; only its registration is renewed here.
        if (receiver == null) {
            receiver = new LocalReceiver();
        }
        // Listens for list refresh, request results, after-delete, after-copy,
        // after-cancel-delivery and multiple-send actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sg.norsalor.REFRESH_ORDER_LIST");
        filter.addAction("REQUEST_RESULT");
        filter.addAction("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC");
        filter.addAction("com.sg.norsalor.DO_AFTER_COPY_SALES_DOC");
        filter.addAction("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC");
        filter.addAction("SEND_MULTIPLE_ORDERS");
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter);
        // Re-filters so changes made while paused appear, then shows the guide if the toolbar is
        // ready, and finally updates the totals for the new items.
        applyFilters();
        if (toolbarReady) {
            showGuide();
        }
        resumed = true;
        updateTotals();
    }

    /**
     * The tour chosen in the spinner, or null when one of the two fixed entries is selected.
     */
    public Long getSelectedId() {
        return selectedTourId;
    }

    /**
     * Row options come from the options provider for the document at that position, and a negative
     * position yields an empty list; if the items list is itself an AccountsData, a single DETAIL
     * action is offered instead.
     */
    @Override
    public List<ActionItem> getItems(int position) {
        List<ActionItem> actions = new ArrayList<>();
        List<D> items = this.items;
        if ((Object) items instanceof AccountsData) {
            actions.add(new ActionItem(ActionItem.ActionType.DETAIL, 2131886777, 2131231573, 2131100138));
            return actions;
        }
        if (position >= 0) {
            return optionsProvider.getOptions(items.get(position));
        }
        return actions;
    }

    /**
     * Returns 1, 2 or 3 as last set by onActivityCreated, setupPeriodSpinner or the tour spinner's
     * listener.
     */
    public int getPeriodMode() {
        return tourFilterMode;
    }

    /**
     * Sets up a vertical linear list with dividers; the adapter takes this fragment both as click
     * listener and as action source, and stays empty until applyFilters gives it items.
     */
    public void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(rootView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        adapter = new DocumentListAdapter<>(this, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * When this is false, updateTotals hides both currency rows.
     */
    protected abstract boolean isTotalsEnabled();

    /**
     * Adds the steps of the header guide that showGuide starts first.
     */
    protected abstract void addGuideItems(Guide guide);

    /**
     * Adds the subclass's own steps to the document guide after the built-in targets.
     */
    protected abstract void addGuideTargets(Guide guide);

    /**
     * Called by the receiver after a successful cold definitive delivery cancel carrying a
     * callback intent, and directly for the after-cancel-delivery broadcast.
     */
    public abstract void onDeliveryCancelled();

    /**
     * Called by the receiver after a successful cancel result that carries a callback intent.
     */
    public abstract void onCancelled();

    /**
     * Called by the receiver after a successful delete result carrying a callback intent, and
     * directly for the after-delete broadcast.
     */
    public abstract void onDeleted();

    @NonNull
    protected abstract BaseOptionsProvider<D> createDataProvider();

    /**
     * Must inflate a layout holding the view ids this class looks up in onCreateView,
     * setupPeriodSpinner, showGuide and updateTotals.
     */
    public abstract View createRootView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    /**
     * The id given to the single tour item that getVisibleItems builds.
     */
    protected abstract int getTourPosition();

    /**
     * Returning null leaves the current list and adapter untouched in applyFilters.
     */
    @Nullable
    protected abstract List<D> loadItems();

    /**
     * Decides whether showGuide builds and chains the second, document guide.
     */
    protected abstract boolean hasGuide();

    /**
     * Routes local broadcasts: REQUEST_RESULT carries an ACTION_TYPE and a result code where 1
     * means success and 2 means failure, while the other actions run the matching hook and refresh
     * the header.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("REQUEST_RESULT".equals(intent.getAction())) {
                String actionType = intent.getStringExtra("ACTION_TYPE");
                // Delete results for any of these document types: on success onDeleted runs only
                // when a callback intent is attached, and the list is re-filtered either way.
                if (actionType != null && (actionType.equalsIgnoreCase("ACTION_TYPE_DELETE_RETURN_INVOICE_DATA")
                        || actionType.equalsIgnoreCase("DELETE_RETURN_PERMIT_REQUEST_DATA")
                        || actionType.equalsIgnoreCase("DELETE_COLD_DEFINITIVE_SALES_INVOICE_DATA")
                        || actionType.equalsIgnoreCase("DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA")
                        || actionType.equalsIgnoreCase("DELETE_HOT_SALES_INVOICE")
                        || actionType.equalsIgnoreCase("DELETE_ORDER")
                        || actionType.equalsIgnoreCase("ACTION_TYPE_DELETE_CONTAINER_DELIVERY_DOCUMENT")
                        || actionType.equalsIgnoreCase("ACTION_TYPE_DELETE_CONTAINER_RETURN_DOCUMENT"))) {
                    // A missing result code counts as 2 and takes the error path; any code other
                    // than 1 or 2 does nothing.
                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                    if (resultCode == 1) {
                        if (intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA") != null) {
                            onDeleted();
                        }
                        applyFilters();
                    } else if (resultCode == 2) {
                        String errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                        // An error dialog appears only for a non-empty message, and the list is
                        // re-filtered whether or not one is shown.
                        if (errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
                            String detailedMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showErrorDetails(getActivity(), 2131886694, errorMessage, detailedMessage);
                        }
                        applyFilters();
                    }
                } else if (actionType != null && (actionType.equalsIgnoreCase("ACTION_TYPE_CANCEL_HOT_SALE_INVOICE")
                        || actionType.equalsIgnoreCase("ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE")
                        || actionType.equalsIgnoreCase("ACTION_TYPE_CANCEL_RETURN_INVOICE")
                        || actionType.equalsIgnoreCase("ACTION_TYPE_CANCEL_ORDER"))) {
                    // Cancel results follow the same success and error rules as deletes, with
                    // onCancelled as the success hook.
                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                    if (resultCode == 1) {
                        if (intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA") != null) {
                            onCancelled();
                        }
                        applyFilters();
                    } else if (resultCode == 2) {
                        String errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                        if (errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
                            String detailedMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            int titleRes;
                            // The error title depends on which kind of document was being
                            // cancelled.
                            switch (actionType) {
                                case "ACTION_TYPE_CANCEL_RETURN_INVOICE":
                                    titleRes = 2131886289;
                                    break;
                                case "ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE":
                                case "ACTION_TYPE_CANCEL_HOT_SALE_INVOICE":
                                    titleRes = 2131886277;
                                    break;
                                case "ACTION_TYPE_CANCEL_ORDER":
                                    titleRes = 2131886283;
                                    break;
                                default:
                                    throw new UnsupportedOperationException("unhandled doc type");
                            }
                            UiHelper.showErrorDetails(getActivity(), titleRes, errorMessage, detailedMessage);
                        }
                        applyFilters();
                    }
                } else if (actionType != null && !actionType.equalsIgnoreCase("SEND_MULTIPLE_ORDERS")
                        && !actionType.equalsIgnoreCase("SEND_SINGLE_ORDER")) {
                    // Among the remaining types other than the two send types, only the cold
                    // definitive delivery cancel is handled, with onDeliveryCancelled on success;
                    // any other type is ignored.
                    if (actionType.equalsIgnoreCase("CANCEL_DELIVERY_COLD_DEFINITIVE_INVOICE")) {
                        int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                        if (resultCode == 1) {
                            if (intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA") != null) {
                                onDeliveryCancelled();
                            }
                            applyFilters();
                        } else if (resultCode == 2) {
                            String errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                            if (errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
                                String detailedMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                                UiHelper.showErrorDetails(getActivity(), 2131886270, errorMessage, detailedMessage);
                            }
                            applyFilters();
                        }
                    }
                } else if (actionType != null) {
                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                    if (resultCode == 1) {
                        if (intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA") != null) {
                            onSendSucceeded();
                        }
                        applyFilters();
                    } else if (resultCode == 2) {
                        String errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                        if (errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
                            String detailedMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showErrorDetails(getActivity(), 2131888826, errorMessage, detailedMessage);
                        }
                        applyFilters();
                    }
                }
            } else if ("com.sg.norsalor.DO_AFTER_DELETE_SALES_DOC".equals(intent.getAction())) {
                // These after-action broadcasts run the hook and update the totals but do not call
                // applyFilters themselves.
                onDeleted();
                updateTotals();
            } else if ("com.sg.norsalor.DO_AFTER_CANCEL_DELIVERY_SALES_DOC".equals(intent.getAction())) {
                onDeliveryCancelled();
                updateTotals();
            } else if ("com.sg.norsalor.REFRESH_ORDER_LIST".equals(intent.getAction())
                    || "com.sg.norsalor.DO_AFTER_COPY_SALES_DOC".equals(intent.getAction())) {
                // Refresh and copy broadcasts reload, filter and re-sum the list.
                applyFilters();
                updateTotals();
            }
        }
    }
}
