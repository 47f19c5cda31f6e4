/*
 * Shows the host's quick document items in a searchable list and opens an item dialog to add or
 * edit them. The host activity, cast in onAttach, supplies the item list, document title and guide
 * host. The fragment and its dialogs share that one list object, and the dialog reports back
 * through QuickDocListener. Search text is normalized, split into words and run through six
 * product matchers, and the matches replace the adapter's list without changing the full one.
 * dialogOpened blocks a second dialog until onDismiss clears it, and onDismiss also shows the help
 * tip once positive quantities exist.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.state.ReadinessChecks;

import app.ui.helpers.RecyclerTouchListener;
import app.ui.helpers.UiHelper;

import app.util.AppUtils;
import app.util.UserRoles;

import showcase.GuideConfig;
import showcase.GuideHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import com.sg.norsalor.guide.GuideTip;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public class QuickDocGeneratorFragment extends BaseFragment implements QuickDocListener {

    private RecyclerView recyclerView;
    private QuickDocItemAdapter adapter;

    /**
     * Host cast in onAttach; onCreateView, the dialogs and hasPositiveQuantity read the items,
     * title and target-document flag from it, so it must be set before the view is created.
     */
    private QuickDocHost listener;
    private View rootView;
    /**
     * Full list from the host, shared by reference with the dialogs; the adapter may hold a
     * filtered list instead, so adapter positions are mapped back through adapter.getItem.
     */
    private List<QuickDocItem> items;
    Button generateButton;
    /**
     * Set when an item dialog opens and cleared in onDismiss, so further taps do nothing while a
     * dialog is up.
     */
    private boolean dialogOpened = false;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Latest filter subscription; each filterItems call replaces it and onDestroy disposes
     * whichever is last.
     */
    private Disposable searchDisposable;
    /**
     * Normalized search text set by onQueryTextChange; filterItems reads it, so the search text
     * must change before any filtering runs.
     */
    private String query;
    private GuideTip guide;
    /**
     * Keeps the help tip to a single showing per fragment instance.
     */
    private boolean guideShown;
    /**
     * Both flags are read once, when the fragment object is created, not each time its view is
     * created.
     */
    private final boolean safeReturnEnabled = ReadinessChecks.canRegisterGoodReturnProduct();
    private final boolean wasteReturnEnabled = ReadinessChecks.canRegisterWasteReturnProduct();

    /**
     * Case-insensitive check of one query word against the discount document's product code. A
     * null anywhere in the getter chain throws NullPointerException, which counts as no match; the
     * five matchers below work the same way on other fields.
     */
    private boolean matchesPrimaryNameFilter(QuickDocItem item, String lowerCaseQuery) {
        try {
            return StringsKt.contains(
                    item.getDiscount().getDocument().getProduct().getCode(),
                    lowerCaseQuery,
                    true
            );
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Same check against the discount document's product name.
     */
    private boolean matchesPrimaryCodeFilter(QuickDocItem item, String lowerCaseQuery) {
        try {
            return StringsKt.contains(
                    item.getDiscount().getDocument().getProduct().getName(),
                    lowerCaseQuery,
                    true
            );
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Checks the product item's unit product code.
     */
    private boolean matchesSecondaryNameFilter(QuickDocItem item, String lowerCaseQuery) {
        try {
            return StringsKt.contains(
                    item.getProduct().getProductUnit().getProduct().getCode(),
                    lowerCaseQuery,
                    true
            );
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Checks the product item's unit product name.
     */
    private boolean matchesSecondaryCodeFilter(QuickDocItem item, String lowerCaseQuery) {
        try {
            return StringsKt.contains(

                    item.getProduct().getProductUnit().getProduct().getName(),
                    lowerCaseQuery,
                    true
            );
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Checks the safe return item's unit product code.
     */
    private boolean matchesTertiaryNameFilter(QuickDocItem item, String lowerCaseQuery) {
        try {
            return StringsKt.contains(
                    item.getSafeReturnItem().getProductUnit().getProduct().getCode(),
                    lowerCaseQuery,
                    true
            );
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Checks the safe return item's unit product name.
     */
    private boolean matchesTertiaryCodeFilter(QuickDocItem item, String lowerCaseQuery) {
        try {
            return StringsKt.contains(
                    item.getSafeReturnItem().getProductUnit().getProduct().getName(),
                    lowerCaseQuery,
                    true
            );
        } catch (NullPointerException e) {
            return false;
        }
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        // Deletes only on the positive (yes) button; any other button leaves the list untouched.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deleteItem(position);
        }
    }

    private void onGenerateClicked(View view) {
        // Opens the dialog for a new item; the flag then ignores repeat taps until onDismiss.
        if (!dialogOpened) {
            showItemDialog();
            dialogOpened = true;
        }
    }

    // An item matches only if every word of the query is found in one of its fields
    private boolean matchesAllWords(String[] words, QuickDocItem item) {
        // Counts the words that hit at least one field, in any mix of fields. Example: words
        // "milk" and "500" against name "Milk" and code "M500" count 2 of 2, so the item matches;
        // with code "M200" the count is 1 of 2 and it does not.
        int matchedWordCount = 0;

        for (String word : words) {
            if (matchesSecondaryCodeFilter(item, word) ||
                    matchesTertiaryCodeFilter(item, word) ||
                    matchesPrimaryCodeFilter(item, word) ||
                    matchesSecondaryNameFilter(item, word) ||
                    matchesTertiaryNameFilter(item, word) ||
                    matchesPrimaryNameFilter(item, word)) {
                matchedWordCount++;
            }
        }
        return words.length == matchedWordCount;
    }

    private void applyFilteredItems(List<QuickDocItem> filteredItems) {
        adapter.setItems(filteredItems);
    }

    private void filterItems() {
        // The query is already lowercased and normalized here. A leading space gives an empty
        // first word, which StringsKt.contains finds in any non-null field.
        final String[] words = query.split("\\s+");  // split on one or more whitespace chars

        // No scheduler is set, so the pipeline runs on the calling thread and the adapter gets the
        // filtered list before filterItems returns; items itself is never changed.
        searchDisposable = Observable.fromIterable(items)
                .filter(item -> matchesAllWords(words, item))
                .toList()
                .subscribe(filteredItems -> applyFilteredItems(filteredItems));
    }

    /**
     * True when any item has a positive product quantity, waste return quantity, safe return
     * quantity or discount. Each && group forms one clause because && binds tighter than ||; null
     * values count as not positive, and a null list gives false.
     */
    private boolean hasPositiveQuantity() {
        if (listener.getQuickDocItems() == null)
            return false;
        for (QuickDocItem quickDocItem : listener.getQuickDocItems()) {
            if (quickDocItem.getProduct() != null && quickDocItem.getProduct().getQuantity() != null &&
                    quickDocItem.getProduct().getQuantity() > 0 ||
                    quickDocItem.getWasteReturnItem() != null &&
                            quickDocItem.getWasteReturnItem().getQuantity() != null &&
                            quickDocItem.getWasteReturnItem().getQuantity() > 0 ||
                    quickDocItem.getSafeReturnItem() != null &&
                            quickDocItem.getSafeReturnItem().getQuantity() != null &&
                            quickDocItem.getSafeReturnItem().getQuantity() > 0 ||
                    quickDocItem.getDiscount() != null &&
                            quickDocItem.getDiscount().getDiscount() != null &&
                            quickDocItem.getDiscount().getDiscount() > 0) {
                return true;
            }
        }
        return false;
    }

    private void showTutorial() {
        // Show initial tutorial message
        if (items == null || items.isEmpty()) {
            // The add-item guide is queued here only while the list is empty.
            GuideHelper.showSequence(listener.getGuideHost(),
                    rootView.findViewById(R.id.ll_add_item),
                    R.string.new_sales_doc_item,
                    new GuideConfig.Builder().setText("quick doc item tab").build());
        }
        // Waits for a layout pass with more than one row, then removes itself so the row guide and
        // the add-item guide are queued only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (recyclerView.getChildCount() > 1) {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            View firstChild = recyclerView.getChildAt(0);
                            GuideHelper.showSequence(listener.getGuideHost(),
                                    firstChild,
                                    R.string.matrix_lookup,
                                    new GuideConfig.Builder()
                                            .setCancelable(true)
                                            .setText("quick doc item tab")
                                            .build()
                            );

                            GuideHelper.showSequence(listener.getGuideHost(),
                                    rootView.findViewById(R.id.ll_add_item),
                                    R.string.new_sales_doc_item,
                                    new GuideConfig.Builder()
                                            .setText("quick doc item tab")
                                            .build()
                            );
                        }
                    }
                }
        );
    }

    private void showItemDialog() {
        // Passes null in place of a position, unlike openItemDialog which passes an index into
        // items, along with the shared list.
        new QuickDocGeneratorItemDialog(getActivity(), null, this, items, listener.getDocumentTitle(), listener.hasTargetDocument()).showDialog(getActivity().getFragmentManager());
    }

    private void setupRecyclerView() {
        // The adapter starts on the same list object as items, and its discount section follows
        // whether the host has a target document.
        adapter = new QuickDocItemAdapter(getActivity(), items, listener.hasTargetDocument());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap opens the item editor unless a dialog is already open; a long press asks
                // to delete.
                if (!dialogOpened) {
                    openItemDialog(position);
                    dialogOpened = true;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                confirmDelete(position);
            }
        }));
        showTutorial();
    }

    private void confirmDelete(int position) {
        // Selected items cannot be deleted and get an error dialog; others get a yes/no
        // confirmation whose yes button deletes the item at this adapter position.
        if (adapter.getItem(position).isSelected()) {
            UiHelper.showErrorDialog(getActivity(), R.string.error, R.string.cannot_delete_item);
        } else {
            UiHelper.showOptionalDialog(getActivity(),
                    R.string.delete,
                    R.string.confirm_delete_item,
                    R.string.yes,
                    createDeleteListener(position),
                    R.string.no,
                    null);
        }
    }

    private void openItemDialog(int position) {
        // Converts the adapter position into an index in the full list, since the adapter may show
        // a filtered subset; the second of two search results can be index 7 in items.
        new QuickDocGeneratorItemDialog(getActivity(),
                items.indexOf(adapter.getItem(position)),
                this,
                items,
                listener.getDocumentTitle(),
                listener.hasTargetDocument()).
                showDialog(getActivity().getFragmentManager());
    }

    private DialogInterface.OnClickListener createDeleteListener(int position) {
        return (dialog, which) -> onDeleteConfirmed(position, dialog, which);
    }

    public List<QuickDocItem> getItemList() {
        return this.items;
    }

    @Override
    public void onItemUpdated(int position) {
        // With an empty search the adapter shows the full list, so the index can be redrawn
        // directly; while searching, the filter is rerun so an edited item can enter or leave the
        // results.
        if (searchView.getQuery().toString().isEmpty()) {
            adapter.notifyItemChanged(position);
        } else
            filterItems();
    }

    @Override
    public int getTitleRes() {
        return R.string.quick_document;
    }

    @Override
    public void onToolbarAttached(Toolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // The help tip targets the generate row and is built only if that view is cached;
        // onDismiss is where it is shown.
        if (getCachedView(R.id.ll_generate) != null) {
            guide = new GuideTip.Builder(getActivity())
                    .setTarget(getCachedView(R.id.ll_generate))
                    .setTitle(R.string.help_tip)
                    .setDescription(R.string.quick_doc_fragment)
                    .setKey("quick doc tick")
                    .setDelay(300).build();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException with the host named in the message when the host does not
        // implement QuickDocHost.
        try {
            listener = (QuickDocHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement DrataNoListener");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to options-menu callbacks so onCreateOptionsMenu gets to set up the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_product_search, menu);
        searchMenuItem = menu.findItem(R.id.item_search);
        // The search view is created by the menu, so onItemUpdated, onDataChanged and deleteItem
        // depend on this menu having been built.
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);

        UiHelper.styleSearchView(searchView);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Rebuilding the menu brings back the items hidden when the search expanded.
                getActivity().invalidateOptionsMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                UiHelper.setOtherMenuItemsVisible(menu, searchMenuItem, false);
                searchView.requestFocus();
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query_) {
                // Submitting does nothing extra, because filtering already happens as the text
                // changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change is normalized the same way: default-locale lowercase, unified
                // Persian characters, English digits and no apostrophes, so "Ab'c" becomes "abc".
                query = newText.toLowerCase(Locale.getDefault());
                query = AppUtils.normalizePersianChars(query);
                query = AppUtils.toEnglishDigits(query);
                query = query.replaceAll("'", "");
                // An empty query restores the full list instead of filtering.
                if (query.isEmpty()) {
                    adapter.setItems(items);
                } else {
                    filterItems();
                }
                return true;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quick_doc_builder, container, false);

        recyclerView = rootView.findViewById(R.id.quick_doc_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        TextView tv_totalCount = rootView.findViewById(R.id.tv_totalCount);
        // The document title shows only when the host has a target document; otherwise the view
        // takes no space.
        if (listener.hasTargetDocument())
            tv_totalCount.setText(listener.getDocumentTitle());
        else
            tv_totalCount.setVisibility(View.GONE);


        // The secondary container pairs with the adapter's safe return fields and the primary
        // container with its waste return fields; each needs the no-reference return permission
        // plus its own return type.
        if (!ReadinessChecks.canRegisterReturnDocumentWithNoReference() || !safeReturnEnabled)
            rootView.findViewById(R.id.secondary_container).setVisibility(View.GONE);

        if (!ReadinessChecks.canRegisterReturnDocumentWithNoReference() || !wasteReturnEnabled)
            rootView.findViewById(R.id.primary_container).setVisibility(View.GONE);

        // Details are hidden without the no-reference return permission, or when both the safe and the waste return
        // are off.
        if (!ReadinessChecks.canRegisterReturnDocumentWithNoReference() || !safeReturnEnabled && !wasteReturnEnabled)
            rootView.findViewById(R.id.rl_details).setVisibility(View.GONE);

        // Product price column only for hot sellers, matching the adapter's showLastPrice flag.
        if (!UserRoles.isHotSeller())
            rootView.findViewById(R.id.ll_product_price).setVisibility(View.GONE);
        generateButton = rootView.findViewById(R.id.btn_generate);
        generateButton.setOnClickListener(this::onGenerateClicked);
        // Takes the host's list by reference, so changes made through the host or the dialogs
        // appear here after a notify.
        items = listener.getQuickDocItems();
        // Must follow the assignment above, since the adapter and the tutorial both read items.
        setupRecyclerView();


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the last filter subscription if one was made.
        if (searchDisposable != null) searchDisposable.dispose();
    }

    @Override
    public void onDismiss() {
        // Re-enables item taps. The help tip shows once, the first time a dialog closes while some
        // item has a positive quantity.
        dialogOpened = false;
        if (hasPositiveQuantity() && !guideShown) {
            guide.show(getActivity());
            guideShown = true;
        }
    }


    @Override
    public void onDataChanged() {
        // While searching with an empty query the adapter already holds the full list and is
        // refreshed directly; the search is then collapsed in either case. With no search open,
        // the full list is refreshed.
        if (searchMenuItem.isActionViewExpanded()) {
            if (searchView.getQuery().toString().isEmpty()) {
                adapter.notifyDataSetChanged();
            }
            searchMenuItem.collapseActionView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    protected void deleteItem(int position) {
        // Looks up the object at the adapter position and removes it from the full list, so
        // deleting from a filtered view removes that item; the refresh then follows the same rule
        // as onDataChanged.
        items.remove(adapter.getItem(position));
        if (searchMenuItem.isActionViewExpanded()) {
            if (searchView.getQuery().toString().isEmpty()) {
                adapter.notifyDataSetChanged();
            }
            searchMenuItem.collapseActionView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
