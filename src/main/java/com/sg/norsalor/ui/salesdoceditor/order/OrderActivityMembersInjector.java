/*
 * Injects the ViewModelProvider.Factory into OrderActivity.factory. injectMembers takes a value
 * from the Provider on each call and hands it to the static injectFactory, which writes the field
 * directly, so the field must be reachable from this package.
 */
package com.sg.norsalor.ui.salesdoceditor.order;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class OrderActivityMembersInjector implements MembersInjector<OrderActivity> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public OrderActivityMembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  @Override
  public void injectMembers(OrderActivity instance) {
    injectFactory(instance, factoryProvider.get());
  }

  @InjectedFieldSignature("com.sg.norsalor.ui.salesdoceditor.order.OrderActivity.factory")
  public static void injectFactory(OrderActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
