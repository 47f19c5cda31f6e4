/*
 * Immutable row model for the adapter, holding the display title, benefit type and header-or-entry
 * flag.
 */
package policy.ui

import app.model4.PlanBenefit

internal data class PolicyInterpretationAdapterModel internal constructor(
    val title: String,
    val policyType: PlanBenefit,
    val type: PolicyItemType,
)
