/*
 * Forwards a value only when it differs numerically from amount; trailing zeros are ignored, so
 * with amount 2, a value of 2.00 is dropped.
 */
package app.amount.input

import java.math.BigDecimal
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctAmountCollector(
    private val collector: FlowCollector<BigDecimal>,
    private val amount: BigDecimal
) : FlowCollector<BigDecimal> {

    override suspend fun emit(value: BigDecimal) {
        if ( value.stripTrailingZeros() != amount.stripTrailingZeros() ) {
            collector.emit(value)
        }
    }

}
