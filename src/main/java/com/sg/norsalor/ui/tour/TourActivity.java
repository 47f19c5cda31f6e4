package com.sg.norsalor.ui.tour;

import android.os.Bundle;

import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.service.DocumentService2;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import quaveren.Navigator;

/**
 * The tour screen: hosts the tour's fragment (its customers and actions). Screens reached from a
 * tour come back to it with CLEAR_TOP.
 */
public class TourActivity extends BaseActivity implements Navigator {

    private Guide showcaseSequence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tour, true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tour_container, new TourFragment())
                    .commit();
        }
    }

    /** The items of the user's current tour; empty when there is none. */
    @Override
    public List<ServiceOrder> getQuaveRen() {
        DocumentService2 tourService = ServiceLocator.getDocumentService();
        Long tourId = tourService.getCurrentTourId();
        return tourId == null ? new ArrayList<>() : tourService.listServiceOrders(tourId, false, false);
    }

    @Override
    public Guide getShowcaseSequence() {
        if (showcaseSequence == null)
            showcaseSequence = new Guide(this, "tour");
        return showcaseSequence;
    }
}
