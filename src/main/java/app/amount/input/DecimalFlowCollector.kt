/*
 * Parses each text value into a BigDecimal for the wrapped collector: blank or "0" gives ZERO, and
 * text made only of '0' and '.' such as "0.0" gives nothing. Unparsable text is dropped.
 */
package app.amount.input

import java.math.BigDecimal
import kotlinx.coroutines.flow.FlowCollector

internal class DecimalFlowCollector(
    val collector: FlowCollector<BigDecimal>
) : FlowCollector<String> {
    override suspend fun emit(value: String ) {
        val amount = try {
            if (value.isBlank() || value.trim() == "0") BigDecimal.ZERO
            else if (value.firstOrNull { it !in setOf('0', '.') } == null) null
            else BigDecimal(value.trim())
        } catch (e: Exception) {
            // NumberFormatException
            null
        }

        amount?.let { collector.emit(it) }

    }
}
