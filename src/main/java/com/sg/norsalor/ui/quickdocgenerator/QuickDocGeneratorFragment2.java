/*
 * Shows the host activity's quick-doc items in a list, lets the user filter them from a toolbar
 * search, add or edit them through a dialog, delete them after a long-press, and shows guide tips.
 * The adapter shows either the list taken from the host or a filtered copy built by filterItems.
 * The dialogs receive that same list and report back through QuickDocListener. A flag allows only
 * one dialog at a time and is cleared in onDismiss. onToolbarAttached must run before the first
 * onDismiss, because onDismiss can show the tick guide built there.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.ui.helpers.RecyclerTouchListener;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;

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

import com.sg.norsalor.R;
import com.sg.norsalor.guide.GuideTip;
import com.sg.norsalor.ui.base.BaseFragment;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

import app.state.ReadinessChecks;
import showcase.GuideConfig;
import showcase.GuideHelper;

/**
 * Shows the quick-doc item list with search, add/edit dialogs, delete on long-press and guide
 * tips; the host must be an OrderAndPelriVoRequestQuickDocGeneratorActivity.
 */
public class QuickDocGeneratorFragment2 extends BaseFragment implements QuickDocListener {

  private RecyclerView recyclerView;
  private Button       addButton;
  private TextView     titleView;
  /**
   * Set when an add or edit dialog opens and cleared only in onDismiss, so repeated taps open a
   * single dialog.
   */
  private boolean      dialogOpen;
  private View         rootView;
  private OrderAndPelriVoRequestQuickDocGeneratorActivity hostActivity;
  private MenuItem     searchMenuItem;
  private SearchView   searchView;
  /**
   * Normalized search text written in onQueryTextChange; it is null until the first query change,
   * and filterItems needs it set.
   */
  private String       searchQuery;

  private QuickDocItemAdapter2     adapter;
  /**
   * The list taken from the host in onCreateView. Deletions change this list, and the dialogs
   * receive it, while the adapter may instead hold a filtered copy.
   */
  private List<QuickDocOrderItem>     items;

  /**
   * Each filterItems call overwrites this, so only the latest subscription is kept for onDestroy.
   */
  private Disposable searchSubscription;
  /**
   * Both flags are read once when the fragment is created; onCreateView hides the bottom panel
   * unless both are true.
   */
  private       boolean searchEnabled  = ReadinessChecks.isPelriVoEnabled();
  private       boolean exportEnabled  = ReadinessChecks.canRegisterPelriVoRequestWithoutBase();
  /**
   * Built in onToolbarAttached and shown from onDismiss.
   */
  private GuideTip tickGuide;
  /**
   * Limits the tick guide to one showing per fragment instance.
   */
  private boolean tipShown;

  /**
   * An item matches only when every term appears in some product name or code; a term hitting two
   * fields still counts once. A missing order, hot-sales or target part is skipped; names and
   * codes are compared lower-cased.
   */
  private static boolean matchesAllTerms(String[] terms, QuickDocOrderItem targetItem) {
    // Counts terms that hit at least one field and compares the count with the term count; e.g.
    // terms [tea, 500] where only tea is found give 1 of 2, so the item is dropped.
    int found = 0;
    for (String term : terms) {
      if (targetItem.getOrder() != null && (lowerContains(targetItem.getOrder().getProductUnit().getProduct().getName(), term) ||
              lowerContains(targetItem.getOrder().getProductUnit().getProduct().getCode(), term)) ||
              targetItem.getHotSales() != null && (lowerContains(targetItem.getHotSales().getProductUnit().getProduct().getName(), term) ||
              lowerContains(targetItem.getHotSales().getProductUnit().getProduct().getCode(), term)) ||
              targetItem.getTarget() != null && (lowerContains(targetItem.getTarget().getDocument().getProduct().getName(), term) ||
              lowerContains(targetItem.getTarget().getDocument().getProduct().getCode(), term))) {
        found++;
      }
    }
    return terms.length == found;
  }

  /**
   * The term is not lower-cased here; onQueryTextChange lower-cases the query before it is split
   * into terms.
   */
  private static boolean lowerContains(String value, String term) {
    return value.toLowerCase(Locale.getDefault()).contains(term);
  }

  private void showFilteredItems(List list) {
    adapter.setItems(list);
  }

  private void filterItems() {
    // Splitting on runs of whitespace gives the terms, e.g. "green tea" gives [green, tea]; a
    // leading space adds an empty first term, which contains() matches in every field.
    String[] terms = searchQuery.split("\\s+");
    // With no scheduler set, filtering runs on the calling thread and hands the adapter a new list
    // of matches, leaving items itself unchanged.
    searchSubscription = Observable.fromIterable(items)
            .filter(targetItem -> matchesAllTerms(terms, targetItem))
            .toList()
            .subscribe(list -> showFilteredItems(list));
  }

  /**
   * Scans the host's current list and returns at the first item with a positive order quantity,
   * hot-sales quantity or target discount; a null list gives false, and null amounts count as not
   * positive.
   */
  private boolean hasPositiveAmount() {
    if (hostActivity.getQuickDocItems() == null) return false;
    for (QuickDocOrderItem targetItem : hostActivity.getQuickDocItems()) {
      if (targetItem.getOrder() != null && targetItem.getOrder().getQuantity() != null && targetItem.getOrder().getQuantity() > 0 ||
              targetItem.getHotSales() != null && targetItem.getHotSales().getQuantity() != null && targetItem.getHotSales().getQuantity() > 0 ||
              targetItem.getTarget() != null && targetItem.getTarget().getDiscount() != null && targetItem.getTarget().getDiscount() > 0)
        return true;
    }

    return false;
  }




  @Override
  public void onToolbarAttached(Toolbar toolbar) {
    super.onToolbarAttached(toolbar);

    // The tick guide targets the finish view found through getCachedView and must exist before
    // onDismiss calls show on it.
    tickGuide = new GuideTip.Builder(getActivity())
            .setTarget(getCachedView(R.id.finish))
            .setTitle(R.string.guide_quick_doc_tick_title)
            .setDescription(R.string.guide_quick_doc_tick_text)
            .setKey("quick doc tick")
            .setSize(300)
            .build();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The message names DrataNoListener, but the cast is to the concrete activity class.
      hostActivity = (OrderAndPelriVoRequestQuickDocGeneratorActivity) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement DrataNoListener");
    }
  }

  @Override
  public void onCreate(final @Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call, onCreateOptionsMenu is not invoked and the search item never appears.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.quick_doc_search, menu);
    searchMenuItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) searchMenuItem.getActionView();
    SearchManager searchManager =
            (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    searchView.setIconifiedByDefault(false);

    UiHelper.styleSearchView(searchView);

    // Expanding hides the other menu items and focuses the search field; collapsing invalidates
    // the options menu so it is rebuilt through this method, which brings those items back.
    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(final MenuItem item) {
        UiHelper.setOtherMenuItemsVisible(menu, searchMenuItem, false);
        searchView.requestFocus();
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(final MenuItem item) {
        getActivity().invalidateOptionsMenu();
        return true;
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning true marks submit as handled, so the SearchView skips its default search
        // action; filtering happens only on text change.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        // Query is lower-cased, Persian characters normalized, digits turned to English and
        // apostrophes dropped; item names are lower-cased and matched with contains().
        searchQuery = AppUtils.normalizePersianChars(s.toLowerCase(Locale.getDefault()));
        searchQuery = AppUtils.toEnglishDigits(searchQuery);
        searchQuery = searchQuery.replaceAll("'", "");
        // An empty query, e.g. after the field is cleared, puts the full list back into the
        // adapter instead of filtering.
        if (searchQuery.isEmpty()) {
          adapter.setItems(items);
        } else {
          filterItems();
        }
        return true;
      }
    });
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.fragment_quick_doc_list2, container, false);

    recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    titleView = (TextView) rootView.findViewById(R.id.target_document_number_title);

    // Without a target document the title view is removed from the layout.
    if (hostActivity.hasTargetDocument())
      titleView.setText(hostActivity.getDocumentTitle());
    else titleView.setVisibility(View.GONE);

    if (!(searchEnabled && exportEnabled)) {
      rootView.findViewById(R.id.bottom_panel).setVisibility(View.GONE);
    }

    if (!QuickDocGeneratorHelper.canRegisterOrder())
      rootView.findViewById(R.id.register).setVisibility(View.GONE);

    addButton = (Button) rootView.findViewById(R.id.add_item);
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flag is set after the dialog opens and reset only in onDismiss.
        if (!dialogOpen) {
          openAddItemDialog();
          dialogOpen = true;
        }
      }
    });
    // setupList builds the adapter from items, so items must be assigned first.
    items = hostActivity.getQuickDocItems();
    setupList();
    return rootView;
  }

  private void showGuideTips() {
    // With a missing or empty list, only the general tab guide is shown at once; the layout
    // listener below waits for rows.
    if (items == null || items.size() == 0) {
      GuideHelper.showSequence(hostActivity.getGuideHost(), rootView.findViewById(2131361983), R.string.guide_general_tab,
              new GuideConfig.Builder().setText("quick doc item tab").build());

    }
    // Runs after every layout pass until the list has more than one child row, then removes
    // itself, so the swipe guide on the first row and the tab guide are queued only once.
    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if(recyclerView.getChildCount() > 1) {
          recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          View view = recyclerView.getChildAt(0);
          GuideHelper.showSequence(hostActivity.getGuideHost(), view, R.string.guide_quick_doc_item_swipe,
                  new GuideConfig.Builder().setCancelable(true).setText("quick doc item tab").build());

          GuideHelper.showSequence(hostActivity.getGuideHost(), rootView.findViewById(2131361983), R.string.guide_general_tab,
                  new GuideConfig.Builder().setText("quick doc item tab").build());
        }
      }
    });
  }

  private void openAddItemDialog() {
    // Passes null where openEditDialog passes an index; the fragment is the listener the dialog
    // calls back.
    OrderAndPelriVoRequestQuickDocGeneratorItemDialog dialog =
            new OrderAndPelriVoRequestQuickDocGeneratorItemDialog(getActivity(), null, this, items,
                    hostActivity.getDocumentTitle(), hostActivity.hasTargetDocument(), hostActivity.getSalesDocumentData());
    dialog.showInManager(getActivity().getFragmentManager());
  }

  private void setupList() {
    adapter = new QuickDocItemAdapter2(getActivity(), items, hostActivity.hasTargetDocument());
    recyclerView.setAdapter(adapter);
    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
            new RecyclerTouchListener.ItemClickListener() {
              @Override
              public void onItemClick(View view, int position) {
                if (!dialogOpen) {
                  openEditDialog(position);
                  dialogOpen = true;
                }
              }

              @Override
              public void onItemLongClick(View view, int position) {
                showItemActions(position);
              }
            }));
    showGuideTips();
  }

  private void showItemActions(int position) {
    // A planned item cannot be deleted and only gets an error dialog; any other item gets a yes/no
    // prompt whose yes button removes it.
    if ((adapter.getItem(position).isPlanned()))
      UiHelper.showErrorDialog(getActivity(), R.string.title_generate_quick_doc, R.string.error_delete_for_planned_data);
    else
      UiHelper.showOptionalDialog(getActivity(), R.string.prompt_delete_temp_item, R.string.message_delete_temp_item, R.string.yes,
              createDeleteListener(position), R.string.no, null);
  }


  private void openEditDialog(int position) {
    OrderAndPelriVoRequestQuickDocGeneratorItemDialog dialog =
            new OrderAndPelriVoRequestQuickDocGeneratorItemDialog(getActivity(), items.indexOf(adapter.getItem(position)), this, items,
                    hostActivity.getDocumentTitle(), hostActivity.hasTargetDocument(), hostActivity.getSalesDocumentData());
    dialog.showInManager(getActivity().getFragmentManager());
  }

  /**
   * The position is captured when the prompt opens and read as an adapter position when yes is
   * pressed.
   */
  private DialogInterface.OnClickListener createDeleteListener(final int position) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          removeItemAt(position);
        }
      }
    };
    return listener;
  }

  @Override
  public void onItemUpdated(final int position) {
    // With no query, only the one row is redrawn; with a query, the list is filtered again, since
    // the edit can change whether the item matches.
    if(searchView.getQuery().toString().isEmpty()) {
      adapter.notifyItemChanged(position);
    } else {
      filterItems();
    }
  }

  @Override
  public int getTitleRes() {
    return R.string.main_menu_registering_returning_order;
  }

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Disposes only the subscription kept from the last filter run.
    if (searchSubscription != null)
      searchSubscription.dispose();
  }


  protected void removeItemAt(final int position) {
    // Removing by object from the full list works whether the adapter shows that list or a
    // filtered copy.
    items.remove(adapter.getItem(position));
    // While a query is typed, the adapter holds a filtered copy that still contains the removed
    // item, so the search is collapsed rather than notified. With the search open but empty, the
    // full list is notified before collapsing.
    if(searchMenuItem.isActionViewExpanded()) {
      if(searchView.getQuery().toString().isEmpty())
        adapter.notifyDataSetChanged();
      searchMenuItem.collapseActionView();
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onDismiss() {
    dialogOpen = false;
    // After a dialog closes, the tick guide appears once any item has a positive amount, and at
    // most once per fragment instance.
    if (hasPositiveAmount() && !tipShown) {
      tickGuide.show(getActivity());
      tipShown = true;
    }
  }

  @Override
  public void onDataChanged() {
    // Same refresh rule as removeItemAt, applied to changes reported by the dialog.
    if(searchMenuItem.isActionViewExpanded()) {
      if(searchView.getQuery().toString().isEmpty())
        adapter.notifyDataSetChanged();
      searchMenuItem.collapseActionView();
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Returns the list held by this fragment, the same one the adapter is built from.
   */
  public List<QuickDocOrderItem> getItemList() {
    return items;
  }


}
