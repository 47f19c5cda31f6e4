/*
 * Reduces a product's expiry dates, settlement (respite) policies and gift policies to one flat UI
 * model. buildModel wraps each list in a private summary class that computes its values once at
 * construction. It asks the caller-supplied suspend function for colours of the earliest date
 * only, then copies everything into the data class. isEmpty reports whether there is nothing to
 * show.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.model4.PlanBenefit
import app.model4.PolicyInterpretationData
import app.model4.ProductExpirationDateData
import com.sg.norsalor.refactor.presentation.product_exp_date.ExpiryColors
import androidx.compose.ui.graphics.Color
import java.util.Date

data class ProductExpDatesAndPoliciesUiModel(
    val expDate: ProductExpirationDateData?,
    val expDateColoredTag: ExpiryColors?,
    val isMultiExpDate: Boolean,
    val respitePolicyInterpretationText: String?,
    val isMultiRespitePolicy: Boolean,
    val isRespitePolicyInterpretationVisible: Boolean,
    val giftPolicyInterpretationText: String?,
    val isGiftPolicyInterpretationVisible: Boolean
) {
    /**
     * The isMulti flags and expDateColoredTag are not checked here; buildModel always sets the tag
     * to a non-null value.
     */
    fun isEmpty(): Boolean =
        expDate == null &&
            respitePolicyInterpretationText == null &&
            !isRespitePolicyInterpretationVisible &&
            giftPolicyInterpretationText == null &&
            !isGiftPolicyInterpretationVisible

    companion object {
        suspend fun buildModel(
            expDates: List<ProductExpirationDateData>?,
            settlementPolicies: List<PolicyInterpretationData>,
            giftPolicies: List<PolicyInterpretationData>,
            getExpDateColor: suspend (Date) -> ExpiryColors?
        ): ProductExpDatesAndPoliciesUiModel {
            val expDateData = ExpDateSummary(expDates)
            val settlementPolicyData = SettlementPolicySummary(settlementPolicies)
            val giftPolicyData = GiftPolicySummary(giftPolicies)

            val smallestExpDate = expDateData.earliestExpDate
            // Falls back to opaque black and black at 5 percent alpha when there is no date or the
            // callback returns null, so the built tag is never null.
            val smallestExpDateOptions =
                smallestExpDate?.let { getExpDateColor(it.value) }
                    ?: ExpiryColors(Color.Black, Color.Black.copy(alpha = 0.05f))

            return ProductExpDatesAndPoliciesUiModel(
                expDate = smallestExpDate,
                expDateColoredTag = smallestExpDateOptions,
                isMultiExpDate = expDateData.multipleDates,
                respitePolicyInterpretationText = settlementPolicyData.minQuantityText,
                isMultiRespitePolicy = settlementPolicyData.multiplePolicies,
                isRespitePolicyInterpretationVisible = settlementPolicyData.hasSettlementPolicies,
                giftPolicyInterpretationText = giftPolicyData.freeProductText,
                isGiftPolicyInterpretationVisible = giftPolicyData.hasGiftPolicies
            )
        }

        private class ExpDateSummary(expDates: List<ProductExpirationDateData>?) {
            /**
             * A tie on time keeps the first such entry in list order; a null or empty list gives
             * null.
             */
            val earliestExpDate = expDates.orEmpty().minByOrNull { it.value.time }
            /**
             * Counts distinct dates, not entries; e.g. dates A, A, B give 2 distinct dates and
             * true, while A, A gives false.
             */
            val multipleDates =
                expDates.orEmpty().distinctBy { it.value }.let { it.size > 1 }
        }

        private class SettlementPolicySummary(settlementPolicies: List<PolicyInterpretationData>) {
            val hasSettlementPolicies = settlementPolicies.isNotEmpty()
            /**
             * Unlike multipleDates, this counts policies, so two policies with equal respite
             * values still give true.
             */
            val multiplePolicies = settlementPolicies.size > 1
            /**
             * The smallest non-null settlementRespite as text; null when the list is empty or no
             * policy has one.
             */
            val minQuantityText =
                settlementPolicies
                    .mapNotNull { it.settlementRespite }
                    .minOrNull()
                    ?.toString()
        }

        private class GiftPolicySummary(giftPolicies: List<PolicyInterpretationData>) {
            val hasGiftPolicies = giftPolicies.isNotEmpty()

            /**
             * Text is produced only when exactly one policy is a manual FreeProduct. Zero such
             * policies, two or more, or a null title all give null.
             */
            val freeProductText =
                giftPolicies.filter { it.policyType == PlanBenefit.FreeProduct && it.isManual }
                    .singleOrNull()?.title
        }
    }
}
