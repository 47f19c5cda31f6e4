/*
 * Runs a suspend block once and caches its result, including null, for later await calls. The flag
 * is set only after block returns, so if block throws, the next await runs it again.
 */
package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

internal class LazySuspendValue<T>(private val block: suspend () -> T?) {
    private var isResolved: Boolean = false
    private var cachedValue: T? = null

    suspend fun await(): T? =
        if (isResolved) {
            cachedValue
        } else {
            block().also {
                cachedValue = it
                isResolved = true
            }
        }
}
