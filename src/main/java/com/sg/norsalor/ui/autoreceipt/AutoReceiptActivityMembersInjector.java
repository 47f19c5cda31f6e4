/*
 * Sets the activity's regBiz field from a CalculationState provider. injectMembers draws one
 * instance from the provider per call and hands it to the static injectRegBiz, which writes the
 * field directly, so regBiz must stay visible to this class in the same package.
 */
package com.sg.norsalor.ui.autoreceipt;

import service.CalculationState;
import dagger.MembersInjector;
import javax.inject.Provider;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class AutoReceiptActivityMembersInjector implements MembersInjector<AutoReceiptActivity> {
  private final Provider<CalculationState> regBizProvider;

  public AutoReceiptActivityMembersInjector(Provider<CalculationState> regBizProvider) {
    this.regBizProvider = regBizProvider;
  }

  @Override
  public void injectMembers(AutoReceiptActivity instance) {
    injectRegBiz(instance, regBizProvider.get());
  }

  @InjectedFieldSignature("com.sg.norsalor.ui.autoreceipt.AutoReceiptActivity.regBiz")
  public static void injectRegBiz(AutoReceiptActivity instance, CalculationState regBiz) {
    instance.regBiz = regBiz;
  }
}
