/*
 * Wraps a flow so every collection sees only values that differ from the fixed amount, through
 * DistinctAmountCollector.
 */
package app.amount.input

import java.math.BigDecimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctAmountFlow(
    private val flow: Flow<BigDecimal>,
    private val amount: BigDecimal
) : Flow<BigDecimal> {

    override suspend fun collect(collector: FlowCollector<BigDecimal> ) {
        flow.collect(
            DistinctAmountCollector( collector , amount )
        )
    }

}
