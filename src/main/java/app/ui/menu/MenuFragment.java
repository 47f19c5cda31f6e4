/*
 * Shows a two-column grid of report menu entries grouped under section headers, and opens the
 * chosen entry's activity. setupRecyclerView builds the entries according to whether a tour is
 * current and counts the entries per section. Each section that has entries gets a header whose
 * start index is the running total of the earlier sections. A SectionAdapter wraps the MenuAdapter
 * with these headers. Taps return through onItemClick, which converts the position before looking
 * up the entry's activity class.
 */
package app.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import app.ui.sectionadapter.SectionAdapter;

import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.common.RtlGridLayoutManager;
import com.sg.norsalor.ui.tour.statistics.TourStatisticsReportActivity;
import com.sg.norsalor.ui.vehiclerepository.VehicleRepositoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import menudata.MenuItem2;

public class MenuFragment extends BaseFragment implements MenuAdapter.OnItemClickListener {
    private RecyclerView recyclerView;

    private View rootView;

    SectionAdapter adapter;

    List<MenuItem2> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131558745, container, false);

        setupRecyclerView();
        return rootView;
    }

    private void setupRecyclerView() {
        Long tourId = ServiceLocator.getTourService().getCurrentTourId();
        // A tour counts as started whenever a current tour id exists, and this choice decides
        // which entries buildReportItems returns.
        boolean isTourStarted = tourId != null;

        recyclerView = rootView.findViewById(2131363667);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new RtlGridLayoutManager(getActivity(), 2));

        items = UiHelper.buildReportItems(isTourStarted);

        MenuAdapter menuAdapter = new MenuAdapter(items);
        List<SectionAdapter.Header> headerList = new ArrayList<>();
        // section titles, in display order
        List<Integer> headers = new ArrayList<>();
        headers.add(2131889260);
        headers.add(2131888664);
        headers.add(2131888322);
        headers.add(2131888109);
        headers.add(2131889225);
        headers.add(2131889089);

        Map<Integer, Integer> headersCount = buildCountMap(items);

        int index = 0;
        // Header indexes assume items are already grouped by section in this same order. Example:
        // counts 3, 0 and 2 for the first three sections give headers at 0 and 3, because a
        // section with no entries is absent from the map and gets no header.
        for (Integer curr : headers) {
            if (headersCount.containsKey(curr)) {
                headerList.add(new SectionAdapter.Header(index, getString(curr)));
                index += headersCount.get(curr);
            }
        }

        SectionAdapter.Header[] sections = new SectionAdapter.Header[headerList.size()];

        adapter = new SectionAdapter(getActivity(), 2131558992, 2131364002, recyclerView,
                menuAdapter);
        adapter.setHeaders(headerList.toArray(sections));
        recyclerView.setAdapter(adapter);
        menuAdapter.setListener(this);
    }

    @Override
    public int getTitleRes() {
        return 2131887435;
    }

    @Override
    public void onItemClick(int position) {
        // The tapped position is converted with the section adapter's toWrappedPosition before it
        // indexes items.
        position = adapter.toWrappedPosition(position);
        openActivity(items.get(position).getActivityClass());
    }

    /**
     * Counts entries per section key; a section missing from the header list is still counted but
     * never gets a header.
     */
    Map<Integer, Integer> buildCountMap(List<MenuItem2> items) {
        Map<Integer, Integer> headersCount = new HashMap<>();
        for (MenuItem2 mi : items) {
            if (!headersCount.containsKey(mi.getSection())) {
                headersCount.put(mi.getSection(), 1);
            } else {
                headersCount.put(mi.getSection(), headersCount.get(mi.getSection()) + 1);
            }
        }

        return headersCount;
    }

    public void openActivity(Class<?> clazz) {
        Intent activityIntent = new Intent(getActivity(), clazz);

        // Only the tour statistics report gets an extra, the current tour id under TOUR_ID, and
        // only when a tour is current; the vehicle repository gets the same plain intent.
        if (!clazz.equals(VehicleRepositoryActivity.class)) {
            if (clazz.equals(TourStatisticsReportActivity.class)) {
                Long tourId = ServiceLocator.getTourService().getCurrentTourId();
                if (tourId != null)
                    activityIntent.putExtra("TOUR_ID", tourId);
            }
        }

        startActivity(activityIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }
}
