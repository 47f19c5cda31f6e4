/*
 * Declares a final class that has no fields, constructors or methods.
 */
package com.sg.norsalor.ui.tour.touritem;

public final class TourItemUtils2 {


}
