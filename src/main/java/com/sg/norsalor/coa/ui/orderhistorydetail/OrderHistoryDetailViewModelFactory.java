/*
 * Builds the order detail view model around an OrderDetailSource whose VisitorApi uses a Retrofit
 * client given the fragment as token provider. Unlike the list factory, the source takes no ids;
 * the fragment sets them on the view model after creation. Other classes go to the base factory.
 */
package com.sg.norsalor.coa.ui.orderhistorydetail;

import app.viewmodel.OrderDetailSource;

import app.order2.OrderDetailViewModel;

import app.repository.VisitorApi;
import app.viewmodel2.ViewModelFactory;
import auth.TokenProvider;
import network.RetrofitProvider;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

public class OrderHistoryDetailViewModelFactory extends ViewModelFactory {

    @NonNull
    private OrderDetailSource repository;

    OrderHistoryDetailViewModelFactory(TokenProvider tokenProvider) {
        repository = new OrderDetailSource(
                RetrofitProvider.getInstance()
                        .createRetrofit(tokenProvider, 1)
                        .create(VisitorApi.class));
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.equals(OrderDetailViewModel.class)) {
            return (T) new OrderDetailViewModel(repository);
        }
        return super.create(modelClass);
    }
}
