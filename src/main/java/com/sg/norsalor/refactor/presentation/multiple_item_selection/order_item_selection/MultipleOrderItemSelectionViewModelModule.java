package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import products.filter.ProductsController;
import products.filter.ProductsControllerImpl;

/**
 * The order item selection's view model component: its products controller (one per view model).
 */
@Module
@InstallIn({ViewModelComponent.class})
public abstract class MultipleOrderItemSelectionViewModelModule {
    @Binds
    abstract ProductsController bindProductsController(ProductsControllerImpl controller);
}
