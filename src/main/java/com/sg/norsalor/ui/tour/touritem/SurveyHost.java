/*
 * Implemented by the activity that hosts the survey fragment, which casts its context to this type
 * in onAttach.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.ServiceOrder;

import com.sg.norsalor.guide.Guide;

public interface SurveyHost {

    Guide getGuide();

    ServiceOrder getSurvey();

}
