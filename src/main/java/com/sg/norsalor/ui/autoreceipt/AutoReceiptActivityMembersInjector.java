package com.sg.norsalor.ui.autoreceipt;

import service.CalculationState;
import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class AutoReceiptActivityMembersInjector implements MembersInjector<AutoReceiptActivity> {
  /**
   * The signature string must match the field name regBiz on AutoReceiptActivity.
   */
  @InjectedFieldSignature("com.sg.norsalor.ui.autoreceipt.AutoReceiptActivity.regBiz")
  public static void injectRegBiz(AutoReceiptActivity instance, CalculationState regBiz) {
    // Writes the field directly, so regBiz must be visible to this package.
    instance.regBiz = regBiz;
  }
}
