/*
 * Shows a dialog for searching and picking a customer, loading matches page by page into a
 * repository that the adapter also reads. Each load builds an InvoiceSummary from the current
 * search text and page and asks the repository for customers. The repository replaces or extends
 * its list on the main thread, and then showResults redraws the rows. Typing is debounced by a
 * one-second Timer that calls reload, which starts again at page 1, while scrolling to the end
 * calls onLoadMore to append the next page. Tapping a row hands the customer to the host activity,
 * which must implement InvoiceChangeListener, and closes the dialog.
 */
package com.sg.norsalor.ui.customerlist;

import app.model2.Customer2;

import app.util.AppUtils;
import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.invoice.ui.InvoiceChangeListener;
import app.invoice.ui.InvoiceSummary;

import com.google.android.material.appbar.AppBarLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.RefreshableRecyclerView;
import com.sg.norsalor.ui.general.DmLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerListFragment extends DialogFragment implements RefreshableRecyclerView.OnLoadMoreListener, InvoiceChangeListener {

    private RefreshableRecyclerView recyclerView;
    private View rootView, loadingView;
    private TextView messageView;
    private AppBarLayout appBarLayout;
    private CustomerListAdapter adapter;
    private Disposable requestDisposable;
    private DmLayoutManager layoutManager;
    private InvoiceChangeListener listener;
    /**
     * One-based page number; reload sets it back to 1 and onLoadMore increments it.
     */
    private int page;
    /**
     * Normalized text from the search box. It is null until the first change, which means no
     * search words are sent.
     */
    private String searchText;
    private CustomerListRepository repository;
    private SearchView searchView;
    /**
     * Replaced on each text change, so only the last change within a second triggers a reload.
     */
    private Timer searchTimer;
    /**
     * Applied to the search view once in initViews and then cleared.
     */
    private String pendingQuery;

    public static CustomerListFragment newInstance() {
        return new CustomerListFragment();
    }

    /**
     * Starts again from the first page and asks for the list to be replaced and scrolled to the
     * top.
     */
    private void reload() {
        resetPage();
        loadPage(false, true);
    }

    private void resetPage() {
        page = 1;
    }

    /**
     * With page 3 the request asks for 100 rows from offset 200. The reset flag is passed on as
     * the repository's replace flag: true clears the loaded list before adding results, and false
     * appends them. Disposing the previous request first keeps an older, slower response from
     * landing after a newer one. On error only the loading view is hidden.
     */
    private void loadPage(boolean fromScrolled, boolean reset) {
        String[] searchWords = new String[0];
        // The text is split on runs of whitespace into separate search words.
        if (searchText != null) {
            searchWords = searchText.split("\\s+");
        }
        // Pages hold 100 customers each
        if (requestDisposable != null) requestDisposable.dispose();
        requestDisposable = Observable.just(new InvoiceSummary(SessionManager.getInstance().getCurrentUserSalesOfficeId(),
                searchWords, searchText, null, null,
                (page - 1) * 100,
                "100",
                null))
                .switchMap(summary -> loadCustomers(reset, summary))
                .subscribe(customers -> showResults(reset, customers),
                        error -> loadingView.setVisibility(View.GONE));
    }

    private ObservableSource<List<Customer2>> loadCustomers(boolean fromScrolled, InvoiceSummary summary) {
        return repository.searchCustomers(summary, fromScrolled);
    }

    /**
     * Runs after the repository has already stored the list. A non-null result redraws all rows,
     * load-on-scroll and scrolling are switched back on, and a reset load jumps back to the first
     * row.
     */
    private void showResults(boolean fromScrolled, List<Customer2> customers) {
        if (customers != null) adapter.notifyDataSetChanged();
        recyclerView.setLoadOnScroll(true);
        adapter.setSelectable(false);
        layoutManager.setScrollEnabled(true);
        loadingView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        appBarLayout.setVisibility(View.VISIBLE);
        if (fromScrolled) recyclerView.scrollToPosition(0);
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_customer);
        // The same repository instance is handed to the adapter, so the list that the loads fill
        // is the list the adapter draws.
        repository = new CustomerListRepository();
        loadingView = rootView.findViewById(R.id.loading);
        messageView = rootView.findViewById(R.id.tv_summary);
        appBarLayout = rootView.findViewById(R.id.appbar);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setLogo(new ColorDrawable(Color.TRANSPARENT));

        searchView = rootView.findViewById(R.id.search_view);
         int styleAttrs[] = {2130968705};
        TypedArray typedArray = searchView.getContext()
                .obtainStyledAttributes(styleAttrs);
        typedArray.recycle();
        // The search configuration comes from the host activity's component.
        searchView.setSearchableInfo(
                ((SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE))
                        .getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) { return true; }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased with the default locale, passed through
                // normalizePersianChars and toEnglishDigits, and stripped of apostrophes before
                // being stored.
                String tempFilter = newText.toLowerCase(Locale.getDefault());
                searchText = AppUtils.normalizePersianChars(tempFilter);
                searchText = AppUtils.toEnglishDigits(searchText);
                searchText = searchText.replaceAll("'", "");
                adapter.setSelectable(false);
                // Restart the delay so the search runs one second after the last change
                if (searchTimer != null) searchTimer.cancel();
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // A TimerTask runs on the timer's own thread, so the reload is posted to
                        // the UI thread, and only while the activity is still alive.
                        Activity activity = getActivity();
                        if (app.ui.helpers.AppUtils.isAlive(activity)) activity.runOnUiThread(() -> reload());
                    }
                }, 1000);
                return true;
            }
        });
        if (pendingQuery != null && !pendingQuery.isEmpty()) {
            // Passing true for submit runs the query listener, which schedules the debounced
            // reload.
            searchView.setQuery(pendingQuery, true);
            pendingQuery = null;
        }

        layoutManager = new DmLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(rootView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setPageListener(this);
        // Built read-only with no selection list, so a tap anywhere on a row reaches
        // onInvoiceUpdated here. The sales document type extra defaults to 0.
        adapter = new CustomerListAdapter(repository,
                getActivity().getIntent().getIntExtra("SALES_DOC_TYPE",
                        0), true, null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to implement InvoiceChangeListener; otherwise attaching
        // throws ClassCastException.
        listener = (InvoiceChangeListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_customer_list, container,false);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending request and the debounce timer. onResume then reloads from page 1, so
        // the list starts over after each pause.
        if (!requestDisposable.isDisposed()) requestDisposable.dispose();
        if (searchTimer != null) searchTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onLoadMore(int lastVisibleItemPosition) {
        // The loading view stays visible until showResults or the error handler hides it; the next
        // page is appended without scrolling.
        loadingView.setVisibility(View.VISIBLE);
        page++;
        loadPage(false, false);
    }

    @Override
    public void onInvoiceUpdated(Customer2 customer) {
        // The keyboard is hidden before the dialog is dismissed so it does not stay on screen over
        // the host.
        UiHelper.hideKeyboardFor(getActivity(), rootView);
        listener.onInvoiceUpdated(customer);
        dismiss();
    }
}
