/*
 * Serializable bundle of product details and filters handed to the dialog through its arguments,
 * though the dialog doesn't read productId.
 */
package policy.ui

import app.model4.PolicyInterpretationFilterData
import java.io.Serializable

internal data class PolicyInterpretationsDialogArgument internal constructor(
    val productId: Long,
    val productName: String,
    val productCode: String,
    val productSecondCode: String?,
    val filters: PolicyInterpretationFilterData,
) : Serializable
