/*
 * Declares an empty final class with no members.
 */
package com.sg.norsalor.ui.tour.touritem;

public final class TourItemHelper {
}
