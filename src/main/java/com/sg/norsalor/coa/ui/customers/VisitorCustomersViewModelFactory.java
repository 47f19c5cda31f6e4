/*
 * Builds view models for the visitor customer screens around a single VisitorCustomerRepository.
 * The constructor creates a Retrofit instance with the given token provider, derives the
 * VisitorApi from it, and builds the repository with the sales office and vnd ids. create hands
 * that same repository to each VisitorCustomerViewModel it makes and passes any other class on to
 * the parent factory.
 */
package com.sg.norsalor.coa.ui.customers;

import app.viewmodel.VisitorCustomerRepository;

import app.visitor.VisitorCustomerViewModel;

import app.viewmodel2.ViewModelFactory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import auth.TokenProvider;

import network.RetrofitProvider;

import app.repository.VisitorApi;

import retrofit2.Retrofit;

public class VisitorCustomersViewModelFactory extends ViewModelFactory {

    @NonNull
    private VisitorCustomerRepository repository;

    VisitorCustomersViewModelFactory(TokenProvider tokenProvider, Long salesOfficeId, Long vndId) {
        final RetrofitProvider retrofitProvider = RetrofitProvider.getInstance();
        Retrofit retrofit = retrofitProvider.createRetrofit(tokenProvider, 1);

        repository = new VisitorCustomerRepository(
                retrofit.create(VisitorApi.class),
                salesOfficeId,
                vndId);
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.equals(VisitorCustomerViewModel.class)) {
            // The unchecked cast holds because modelClass was just checked to equal
            // VisitorCustomerViewModel.
            return (T) new VisitorCustomerViewModel(repository);
        }

        return super.create(modelClass);
    }
}
