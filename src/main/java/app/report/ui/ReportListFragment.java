/*
 * Shows the current sales office's report publications as a tappable list and opens each one in
 * ServerSideReportActivity. onCreateView inflates the layout and calls setupList, which stores the
 * ListView and fills it through buildReportItems. refresh queries the service again and swaps in a
 * new adapter, so it relies on onCreateView having already set listView. A tap reads the MenuItem2
 * at the tapped position and starts that item's activity class.
 */
package app.report.ui;

import menudata.MenuItem2;
import app.model2.Publication;
import app.service.ReturnService;
import app.sales.ServiceLocator;
import app.ui.helpers.DialogHelper;
import app.util.SessionManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.report.serverside.ServerSideReportActivity;

import java.util.ArrayList;
import java.util.List;

public class ReportListFragment extends BaseFragment {

    private final ReturnService service = ServiceLocator.getReturnService();
    private View rootView;
    private ListView listView;

    private List<MenuItem2> buildReportItems() {
        List<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        // The office id comes from the session's current sales office and is passed to the service
        // as the cooperator id.
        Long cooperatorId = SessionManager.getInstance().getCurrentSalesOffice().getId();

        try {
            for (Publication publication : service.listOfficeReports(cooperatorId, false)) {
                // Each publication becomes one row showing its subtitle with the file icon, and
                // its activity class is always ServerSideReportActivity.
                menuItems.add(new MenuItem2(
                        publication.getId(),
                        publication.getRevisionId(),
                        publication.getSubtitle(),
                        R.drawable.ic_file,
                        ServerSideReportActivity.class,
                        0
                ));
            }
        } catch (BusinessException e) {
            // On a BusinessException the user sees an error dialog, and the method still returns
            // the items collected so far, which may be none.
            DialogHelper.showErrorDialog(getActivity(), R.string.error, R.string.exception);
        }

        return menuItems;
    }

    private void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The item is read back from the adapter rather than from a stored list, so it always
        // matches the data currently shown.
        MenuItem2 menuItem = (MenuItem2) parent.getAdapter().getItem(position);
        openReport(menuItem);
    }

    private void setupList() {
        listView = rootView.findViewById(R.id.lv_reports);
        Channel listAdapter = new Channel(buildReportItems());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public int getTitleRes() {
        return R.string.publications;
    }

    public void refresh() {
        // A new adapter is built from a fresh service query instead of updating the old adapter's
        // data in place.
        BaseAdapter listAdapter = new Channel(buildReportItems());
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    public void openReport(MenuItem2 menuItem) {
        Intent intent = new Intent(getActivity(), menuItem.getActivityClass());
        // The publication id from the menu item is sent under the key REPORT_ID.
        intent.putExtra("REPORT_ID", menuItem.getId());
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_main, container, false);
        setupList();
        return rootView;
    }

}
