/*
 * Maps integer codes 0–3 to plan benefits, and any other code yields None.
 */
package app.model4

enum class PlanBenefit(val value: Int) {
    None(0),
    Discount(1),
    FreeProduct(2),
    SettlementRespite(3);

    companion object {
        fun fromValue(value: Int) = PlanBenefit.entries.find { it.value == value } ?: None
    }
}
