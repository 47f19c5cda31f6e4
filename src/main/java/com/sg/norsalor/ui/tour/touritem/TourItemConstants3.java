/*
 * Declares an empty final class with no constants or other members.
 */
package com.sg.norsalor.ui.tour.touritem;

public final class TourItemConstants3 {
}
