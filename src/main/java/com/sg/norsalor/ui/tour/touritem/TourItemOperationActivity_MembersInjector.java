package com.sg.norsalor.ui.tour.touritem;

import app.service.TourItemService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class TourItemOperationActivity_MembersInjector implements MembersInjector<TourItemOperationActivity> {
  /**
   * Writes the field directly, so extraPresenceDurationBiz must be non-private on the activity.
   */
  @InjectedFieldSignature("com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity.extraPresenceDurationBiz")
  public static void injectExtraPresenceDurationBiz(TourItemOperationActivity instance,
      TourItemService extraPresenceDurationBiz) {
    instance.extraPresenceDurationBiz = extraPresenceDurationBiz;
  }
}
