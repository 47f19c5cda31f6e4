/*
 * Declares an empty final class with no fields or methods.
 */
package com.sg.norsalor.ui.autoreceipt;

public final class AutoReceiptHolder {
}
