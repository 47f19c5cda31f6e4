/*
 * Builds the order history view model with a repository bound to one brand, customer and sales
 * office. The constructor creates a VisitorApi whose Retrofit client receives the token provider.
 * create returns an OrderHistoryViewModel for that class and defers any other class to the base
 * factory.
 */
package com.sg.norsalor.coa.ui.orderhistory;

import app.order.ui.OrderHistoryViewModel;

import app.repository.VisitorApi;
import app.viewmodel.OrderHistoryRepository;
import app.viewmodel2.ViewModelFactory;
import auth.TokenProvider;
import network.RetrofitProvider;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

public class OrderHistoryBrowserViewModelFactory extends ViewModelFactory {

    @NonNull
    private OrderHistoryRepository repository;

    OrderHistoryBrowserViewModelFactory(TokenProvider tokenProvider, Long brandId, Long customerId,
                                        Long salesOfficeId) {
        repository = new OrderHistoryRepository(
                RetrofitProvider.getInstance()
                        .createRetrofit(tokenProvider, 1)
                        .create(VisitorApi.class),
                brandId, customerId, salesOfficeId
        );
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Each call makes a new view model, but all of them share the one repository built in the
        // constructor.
        if (modelClass.equals(OrderHistoryViewModel.class)) {
            return (T) new OrderHistoryViewModel(repository);
        }
        return super.create(modelClass);
    }
}
