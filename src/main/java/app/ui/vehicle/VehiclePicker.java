package app.ui.vehicle;

import app.model2.Document4;
import app.model2.Plan;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.app.AlertDialog;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the sales office's plants for a vehicle repository delivery and reports the user's
 * choice through the listener.
 */
public class VehiclePicker {

    public interface UserVehicleListener {
        void onVehicleSelected(Plan vehicleData);
    }

    private final Activity activity;
    private final List<Plan> plans = new ArrayList<>();

    public VehiclePicker(Activity activity) {
        this.activity = activity;
        for (Document4 plant : ServiceLocator.getStockService().getPlants()) {
            Plan plan = new Plan();
            plan.setId(plant.getId());
            plan.setParentId(plant.getParentId());
            plan.setTitle(plant.getTitle());
            plan.setSubtitle(plant.getSubtitle());
            plans.add(plan);
        }
    }

    public int getPlanCount() {
        return plans.size();
    }

    public Plan getFirstPlan() {
        return plans.get(0);
    }

    public void showPlanDialog(final UserVehicleListener listener) {
        String[] names = new String[plans.size()];
        for (int i = 0; i < plans.size(); i++) {
            names[i] = plans.get(i).getSubtitle();
        }
        new AlertDialog.Builder(activity)
                .setCustomTitle(UiHelper.createDialogTitleView(activity, R.string.plant))
                .setItems(names, (dialog, which) -> listener.onVehicleSelected(plans.get(which)))
                .show();
    }
}
