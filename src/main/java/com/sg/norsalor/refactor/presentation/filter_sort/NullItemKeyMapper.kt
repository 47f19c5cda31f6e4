/*
 * A function object that ignores its argument and always returns null.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

internal object NullItemKeyMapper : (Any?) -> Any? by { null }
