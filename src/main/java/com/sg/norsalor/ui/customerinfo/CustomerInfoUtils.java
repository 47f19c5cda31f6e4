/*
 * Declares a final class with no members.
 */
package com.sg.norsalor.ui.customerinfo;

public final class CustomerInfoUtils {

}
