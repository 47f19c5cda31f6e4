/*
 * Loads the current user's brands and either lists them or, when there is exactly one, goes
 * straight to that brand's customer list. onCreate builds the view model for the current sales
 * office, reads the user code from the stock service and observes the brands call. Each emitted
 * state goes to handleBrandsState, which passes a successful list to showBrands or shows a service
 * error. Views are bound in onCreateView and then used by showBrands. Tapping a row in
 * BrandsAdapter calls back into onBrandSelected, which opens the customer list for that brand.
 */
package com.sg.norsalor.coa.ui.customers;

import app.viewmodel.DataState;

import app.visitor.VisitorCustomerViewModel;

import app.util.SessionManager;

import app.ui.helpers.UiHelper;

import app.orderstatus.OrderViewUtils;

import app.viewmodel2.ViewModelHelper;

import app.service.StockService;

import app.sales.ServiceLocator;

import auth.TokenProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.coa.model.hisotry.Brand;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for visitor brands list
 */
public class VisitorBrandsFragment extends BaseFragment implements TokenProvider, OnBrandSelectedListener {

    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Created by initViewModel at the start of onCreate, before getBrands is called on it.
     */
    private VisitorCustomerViewModel brandsViewModel;

    /**
     * With one brand, the host activity is finished and the customer list is opened at once, so no
     * one-row list is shown. With several brands, the progress and empty views are hidden and the
     * list is filled. An empty list matches neither branch, so the views stay as they were
     * inflated.
     */
    private void showBrands(List<Brand> brands) {

        if (brands.size() == 1) {
            getActivity().finish();
            Intent intent = new Intent(getActivity(),
                    VisitorCustomersListActivity.class);
            // The extra key "BRAND" must match the key VisitorCustomersListActivity reads with
            // getSerializableExtra.
            intent.putExtra("BRAND", brands.get(0));
            startActivity(intent);
        } else if (brands.size() > 1) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            getActivity().setTitle(R.string.visitor_customer_brand_selection);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            BrandsAdapter adapter = new BrandsAdapter(brands, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The sales office id comes from the session's current sales office, and the vnd id is passed
     * as null. The fragment itself is the TokenProvider that the factory hands to Retrofit
     * creation.
     */
    private void initViewModel() {
        Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
        brandsViewModel = ViewModelHelper.of(this, new VisitorCustomersViewModelFactory(this,
                salesOfficeId, null)).get(VisitorCustomerViewModel.class);
    }

    /**
     * A null state is ignored. Statuses other than SUCCESS and ERROR fall to the default branch
     * and change nothing.
     */
    private void handleBrandsState(DataState dataState) {
        if (dataState != null) {
            switch (dataState.getStatus()) {
                case SUCCESS:
                    // Unchecked cast: SUCCESS data for the brands call is assumed to be a List of
                    // Brand.
                    List<Brand> brandDtos = (List<Brand>) dataState.getData();
                    showBrands(brandDtos);
                    break;
                case ERROR:
                    OrderViewUtils.showServiceError(getActivity(), dataState.getError());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike the single-brand path in showBrands, this leaves the host activity running, so it
     * stays on the back stack under the customer list.
     */
    @Override
    public void onBrandSelected(Brand brand) {
        Intent intent = new Intent(getActivity(),
                VisitorCustomersListActivity.class);
        intent.putExtra("BRAND", brand);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();

        StockService stockService = ServiceLocator.getStockService();

        // If reading the user code throws BusinessException, an error dialog is shown and userId
        // stays null, so the brands are never requested.
        String userId = null;
        try {
            userId = stockService.getUserInfo().getCode();
        } catch (BusinessException e) {
            UiHelper.showMessageDialog(getActivity(), R.string.error, R.string.get_user_id_error);
        }
        if (userId != null) {
            brandsViewModel.getBrands(userId)
                    .observe(this, this::handleBrandsState);
        }
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_visitor_brand_list, container,
                false);

        recyclerView = fragmentView.findViewById(R.id.recycler_view);
        progressBar = fragmentView.findViewById(R.id.progress);
        emptyView = fragmentView.findViewById(R.id.emptyView);

        return fragmentView;
    }

    /**
     * This fragment is the token source passed to the view model factory, and it yields null.
     */
    @Override
    public String getToken() {
        return null;
    }

    /**
     * Binds each brand to a card that shows its name, and routes taps to the listener given at
     * construction, which is the fragment.
     */
    private static class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.BrandViewHolder> {

        private List<Brand> brands;
        private OnBrandSelectedListener listener;

        BrandsAdapter(List<Brand> brandDtos, OnBrandSelectedListener listener) {
            this.brands = brandDtos;
            this.listener = listener;
        }

        private OnBrandSelectedListener getListener() {
            return listener;
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BrandViewHolder brandViewHolder, int i) {
            Brand brand = brands.get(i);

            ((TextView) brandViewHolder.itemView.findViewById(R.id.brand_name))
                    .setText(brand.getBrandName());

            // The click handler captures the brand from this bind, so a recycled holder reports
            // the brand it was last bound to.
            brandViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener().onBrandSelected(brand);
                }
            });
        }

        @NonNull
        @Override
        public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.card_login_brand, viewGroup, false);
            return new BrandViewHolder(view);
        }

        static class BrandViewHolder extends RecyclerView.ViewHolder {
            public BrandViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

}
