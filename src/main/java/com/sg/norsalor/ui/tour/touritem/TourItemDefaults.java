/*
 * Declares an empty final class that has no members or behaviour.
 */
package com.sg.norsalor.ui.tour.touritem;

public final class TourItemDefaults {

}
