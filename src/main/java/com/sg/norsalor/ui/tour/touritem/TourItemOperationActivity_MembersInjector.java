/*
 * Fills the injected field of TourItemOperationActivity. injectMembers asks the provider for a
 * TourItemService and passes it to the static injectExtraPresenceDurationBiz, which assigns it to
 * the activity's extraPresenceDurationBiz field. The provider is queried on every injectMembers
 * call, so whether the same service instance is reused depends on how the provider is scoped.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.service.TourItemService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;
import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class TourItemOperationActivity_MembersInjector implements MembersInjector<TourItemOperationActivity> {
  private final Provider<TourItemService> extraPresenceDurationBizProvider;

  public TourItemOperationActivity_MembersInjector(
      Provider<TourItemService> extraPresenceDurationBizProvider) {
    this.extraPresenceDurationBizProvider = extraPresenceDurationBizProvider;
  }

  public static MembersInjector<TourItemOperationActivity> create(
      Provider<TourItemService> extraPresenceDurationBizProvider) {
    return new TourItemOperationActivity_MembersInjector(extraPresenceDurationBizProvider);
  }

  @Override
  public void injectMembers(TourItemOperationActivity instance) {
    injectExtraPresenceDurationBiz(instance, extraPresenceDurationBizProvider.get());
  }
  /**
   * Writes the field directly rather than through a setter, so the field must not be private and
   * must be visible from this package.
   */
  @InjectedFieldSignature("com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity.extraPresenceDurationBiz")
  public static void injectExtraPresenceDurationBiz(TourItemOperationActivity instance,
      TourItemService extraPresenceDurationBiz) {
    instance.extraPresenceDurationBiz = extraPresenceDurationBiz;
  }
}
