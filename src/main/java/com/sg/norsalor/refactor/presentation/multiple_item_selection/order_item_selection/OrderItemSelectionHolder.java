/*
 * Declares an empty final class with no fields or methods.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection;

public final class OrderItemSelectionHolder {
}
