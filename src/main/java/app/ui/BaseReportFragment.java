/*
 * Report fragment that, in onCreate, takes the inherited config's filter model as its
 * SummaryRepository presenter.
 */
package app.ui;

import android.os.Bundle;

import com.sg.norsalor.ui.report.dratano.DrataNoReportFragment;

import app.service.SummaryRepository;

public abstract class BaseReportFragment extends DrataNoReportFragment {
    protected SummaryRepository presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter stays null until this runs; a config whose filter model is not a
        // SummaryRepository throws ClassCastException here.
        this.presenter = (SummaryRepository) config.getFilterModel();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }
}
