package app.ui.list;

import app.service.RouteReportService;

import com.sg.norsalor.ui.report.dratano.DrataNoReportFragment;

import android.os.Bundle;

/**
 * Base class for sales document report screens that need the route report service.
 */
public abstract class BaseDrataNoFragment extends DrataNoReportFragment {
    protected RouteReportService presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the screen's config hands out a RouteReportService as its filter model; any
        // other type fails this cast.
        presenter = (RouteReportService) config.getFilterModel();
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }
}
