/*
 * Maps integer codes 0–3 to plan targets, and any other code yields None.
 */
package app.model4

enum class ForcedPlanTarget(val value: Int) {
    None(0),
    Order(1),
    Invoice(2),
    OrderAndInvoice(3);

    companion object {
        fun fromValue(value: Int) = ForcedPlanTarget.values().find { it.value == value } ?: None
    }
}
