/*
 * Fills the policyInterpretationBiz field of MultipleInvoiceItemSelectionActivity. injectMembers
 * asks the provider for a value on each call and hands it to the static helper, which writes the
 * field directly. That direct write works only while the field stays non-private and in this
 * package.
 */
package com.sg.norsalor.ui.invoice;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.service.PolicyInterpretationService;

@DaggerGenerated
@QualifierMetadata
public final class PolicyInterpretationBizInjector implements MembersInjector<MultipleInvoiceItemSelectionActivity> {
  private final Provider<PolicyInterpretationService> policyInterpretationBizProvider;

  public PolicyInterpretationBizInjector(Provider<PolicyInterpretationService> policyInterpretationBizProvider) {
    this.policyInterpretationBizProvider = policyInterpretationBizProvider;
  }

  @Override
  public void injectMembers(MultipleInvoiceItemSelectionActivity instance) {
    injectPolicyInterpretationBiz(instance, policyInterpretationBizProvider.get());
  }

  @InjectedFieldSignature("com.sg.norsalor.ui.invoice.MultipleInvoiceItemSelectionActivity.policyInterpretationBiz")
  public static void injectPolicyInterpretationBiz(
      MultipleInvoiceItemSelectionActivity instance, PolicyInterpretationService policyInterpretationBiz) {
    instance.policyInterpretationBiz = policyInterpretationBiz;
  }
}
