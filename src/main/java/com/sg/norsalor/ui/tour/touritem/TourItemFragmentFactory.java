/*
 * Declares an empty final class in the tour-item package, with no fields or methods.
 */
package com.sg.norsalor.ui.tour.touritem;

public final class TourItemFragmentFactory {
}
