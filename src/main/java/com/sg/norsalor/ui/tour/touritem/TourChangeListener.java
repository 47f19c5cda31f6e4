/*
 * Callback that tells a screen a visit's receipts were changed locally.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Assignment2;

public interface TourChangeListener {

    void onTourUpdated(Assignment2 visit);
}
