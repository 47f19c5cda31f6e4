/*
 * Pairs a screen's data with the state of its current operation.
 */
package app.format

data class ScreenState<T>(
    val data: T,
    val operation: OperationState,
)
