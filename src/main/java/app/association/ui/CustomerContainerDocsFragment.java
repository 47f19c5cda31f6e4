/*
 * Lists a customer's container documents, fetched with ArticleRepository.listArticles, in a
 * RecyclerView backed by DocumentListAdapter2, and opens a detail screen for a selected row. The
 * customer is set by setArguments or setCustomer. If it is still null at onCreateView, it is read
 * from the activity intent. A selection travels from the adapter to LanriMexItemListener, then to
 * the static onItemSelected, and then to openLanriMexDetail. refresh and refreshContainerDocs both
 * reload the list and push it into the existing adapter.
 */
package app.association.ui;

import app.model2.Customer2;

import app.service.ArticleRepository;
import app.sales.ServiceLocator;

import app.tour.Refreshable;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.customeraccountinfo.LatestLanriMexItemsActivity;

import java.util.List;

public class CustomerContainerDocsFragment extends BaseFragment implements Refreshable {

    private View rootView;
    private RecyclerView recyclerView;
    private DocumentListAdapter2 adapter;
    private ArticleRepository service;
    private Customer2 customer;
    private List<app.model2.OrderGroupData> containerDocs;

    public CustomerContainerDocsFragment() {
        // The repository is fetched in the constructor, so it is set before any arguments or views
        // exist.
        service = ServiceLocator.getArticleRepository();
    }

    /**
     * This static bridge lets LanriMexItemListener reach the private openLanriMexDetail of a given
     * fragment.
     */
    public static void onItemSelected(final CustomerContainerDocsFragment fragment, final int p) {
        fragment.openLanriMexDetail(p);
    }

    private void setupRecycler() {
        // If listing fails the adapter stays null and no listener is set below.
        try {
            containerDocs = service.listArticles(customer.getId());
            adapter = new DocumentListAdapter2(customer,containerDocs);
            final RecyclerView.LayoutManager llm = new LinearLayoutManager(getContext());
            final DividerItemDecoration d = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.addItemDecoration(d);
            recyclerView.setAdapter(adapter);
        } catch (BusinessException ex) {
            ex.printStackTrace();
        }
        if (adapter != null) {
            adapter.setListener(new LanriMexItemListener(this));
        }
    }

    private void openLanriMexDetail(final int position) {
        final Intent intent = new Intent(getActivity(), LatestLanriMexItemsActivity.class);
        // Only the row index and the customer are passed, so the detail screen receives a position
        // rather than the document itself.
        intent.putExtra("LATEST_CONTAINER_DOCS_LIST_INDEX", position);
        intent.putExtra("CUSTOMER_DATA", customer);
        // This requires the fragment to be attached. When it is detached, getActivity() returns
        // null and this call would throw.
        getActivity().startActivity(intent);
    }

    @Override
    public void refresh() {
        // refresh reloads the list and passes it to the adapter, as refreshContainerDocs does.
        if (customer != null) {
            try {
                // This assumes setupRecycler has already created the adapter. A BusinessException
                // during the reload is ignored, so the previous items stay on screen.
                containerDocs = service.listArticles(customer.getId());
                adapter.setItems(containerDocs);
                adapter.notifyDataSetChanged();
            } catch (BusinessException ex) {
            }
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.title_container_docs;
    }

    public void refreshContainerDocs() {
        if (customer != null) {
            try {
                containerDocs = service.listArticles(customer.getId());
                adapter.setItems(containerDocs);
                adapter.notifyDataSetChanged();
            } catch (BusinessException ex) {
            }
        }
    }

    public void setCustomer(final Customer2 customer) {
        this.customer = customer;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_container_doc, container, false);
        // A customer supplied through arguments or setCustomer takes precedence; the intent extra
        // is only a fallback.
        if (customer == null) {
            customer = (Customer2) getActivity().getIntent().getSerializableExtra("CUSTOMER_DATA");
        }
        recyclerView = rootView.findViewById(R.id.fragment_customer_container_doc_recyclerview);
        setupRecycler();
        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The arguments are read as soon as they are set, before onCreateView, so onCreateView
        // finds the customer already filled. A null bundle would throw here.
        customer = (Customer2) args.getSerializable("CUSTOMER_DATA");
    }
}
