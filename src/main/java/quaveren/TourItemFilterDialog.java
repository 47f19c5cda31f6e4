package quaveren;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.FragmentManager;

import app.model2.Assignment2;
import app.model2.NamedEntry;
import app.model2.ServiceOrder;
import filter.TourItemFilter;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the tour item list's filter: the operation types of the host's tour items, several at a
 * time. OK applies the chosen types (none chosen clears the filter).
 */
public class TourItemFilterDialog {

    public interface FilterListener {
        void onFilterApplied(TourItemFilter filter);

        void onFilterCleared();
    }

    private final Activity activity;
    private final FilterListener listener;

    public TourItemFilterDialog(Activity activity, FilterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showFilter(FragmentManager fragmentManager, TourItemFilter current) {
        final List<NamedEntry> types = new ArrayList<>();
        for (ServiceOrder item : ((Navigator) activity).getQuaveRen())
            for (Assignment2 operation : item.getActivities())
                if (!types.contains(operation.getPlace()))
                    types.add(operation.getPlace());
        String[] names = new String[types.size()];
        final boolean[] checked = new boolean[types.size()];
        for (int i = 0; i < types.size(); i++) {
            names[i] = types.get(i).getName();
            checked[i] = current != null && current.getTypes().contains(types.get(i));
        }
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    TourItemFilter filter = new TourItemFilter();
                    for (int i = 0; i < types.size(); i++)
                        if (checked[i])
                            filter.getTypes().add(types.get(i));
                    if (filter.getTypes().isEmpty())
                        listener.onFilterCleared();
                    else
                        listener.onFilterApplied(filter);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
