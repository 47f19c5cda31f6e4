/*
 * Declares a final class whose body holds no fields or methods.
 */
package com.sg.norsalor.ui.tour.touritem;

public final class TourItemStrings {
}
