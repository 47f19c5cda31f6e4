/*
 * Declares an empty final class with no fields, methods or constants.
 */
package com.sg.norsalor.ui.customerinfo;

public final class CustomerInfoConstants {
}
