/*
 * Wraps BigDecimal arithmetic so that a missing value spreads instead of failing. A null passed to
 * of becomes IncalculableValue, and once either operand of divide2, multiply2 or add2 is
 * incalculable, the result stays IncalculableValue. Division also yields IncalculableValue when
 * isZeroOrNull reports the divisor.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import app.format.isZeroOrNull
import java.math.BigDecimal
import java.math.RoundingMode

sealed interface CalculationResult {
    val value: BigDecimal

    infix fun divide2(other: CalculationResult): CalculationResult

    infix fun multiply2(other: CalculationResult): CalculationResult

    infix fun add2(other: CalculationResult): CalculationResult

    data object IncalculableValue : CalculationResult {
        /**
         * Reading value here throws, so callers must check for IncalculableValue before reading
         * value from any result.
         */
        override val value: BigDecimal
            get() = throw IllegalStateException("Irrelevant")

        override fun divide2(other: CalculationResult): CalculationResult = this

        override fun multiply2(other: CalculationResult): CalculationResult = this

        override fun add2(other: CalculationResult): CalculationResult = this

        override fun toString(): String = "Incalculable"
    }

    data class CalculatedValue(override val value: BigDecimal) : CalculationResult {
        override fun divide2(other: CalculationResult): CalculationResult =
            if (other is IncalculableValue || other.value.isZeroOrNull()) {
                IncalculableValue
            } else {
                // The dividend is first set to 6 decimal places, and divide with only a rounding
                // mode keeps the dividend's scale, so every quotient has 6 places; e.g. 1 ÷ 3
                // becomes 1.000000 ÷ 3 = 0.333333.
                CalculatedValue(
                    value.setScale(6, RoundingMode.HALF_EVEN).divide(
                        other.value,
                        RoundingMode.HALF_EVEN
                    )
                )
            }

        override fun multiply2(other: CalculationResult): CalculationResult =
            if (other is IncalculableValue) {
                IncalculableValue
            } else {
                // No rounding is applied; the product's scale is the sum of both scales.
                CalculatedValue(value.multiply(other.value))
            }

        override fun add2(other: CalculationResult): CalculationResult =
            if (other is IncalculableValue) {
                IncalculableValue
            } else {
                CalculatedValue(value.add(other.value))
            }

        override fun toString(): String = "Calculated(value=$value)"
    }

    companion object CalculationFactory {
        fun of(value: BigDecimal?): CalculationResult =
            when (value) {
                null -> IncalculableValue
                else -> CalculatedValue(value)
            }
    }
}
