package com.sg.norsalor.ui.tour;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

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

    private List<ServiceOrder> allQuaveRen;

    private List<ServiceOrder> searchedQuaveRen = new ArrayList<>();

    private boolean searching;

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

    /**
     * The items of the user's current tour (empty when there is none), as the tour item list last
     * held them; read from the database until the list sets them.
     */
    @Override
    public List<ServiceOrder> getQuaveRen() {
        if (allQuaveRen != null)
            return allQuaveRen;
        DocumentService2 tourService = ServiceLocator.getDocumentService();
        Long tourId = tourService.getCurrentTourId();
        return tourId == null ? new ArrayList<>() : tourService.listServiceOrders(tourId, false, false);
    }

    @Override
    public List<ServiceOrder> getSearchedQuaveRen() {
        return searchedQuaveRen;
    }

    @Override
    public void setAllQuaveRen(List<ServiceOrder> items) {
        allQuaveRen = items;
    }

    @Override
    public void setSearchedQuaveRen(List<ServiceOrder> items) {
        searchedQuaveRen = items;
    }

    @Override
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    @Override
    public void removeQuaveRen(List<Long> ids) {
        for (List<ServiceOrder> items : java.util.Arrays.asList(allQuaveRen, searchedQuaveRen))
            if (items != null)
                items.removeIf(item -> ids.contains(item.getId()));
    }

    /** The tour page's counts follow the items whose reasons were recorded. */
    @Override
    public void onQuaveRenSent() {
        Fragment tour = getSupportFragmentManager().findFragmentById(R.id.tour_container);
        if (tour instanceof TourFragment)
            ((TourFragment) tour).refresh();
    }

    @Override
    public void onSendLocationsFinished() {
        hideProgressDialog();
    }

    @Override
    public Guide getShowcaseSequence() {
        if (showcaseSequence == null)
            showcaseSequence = new Guide(this, "tour");
        return showcaseSequence;
    }
}
