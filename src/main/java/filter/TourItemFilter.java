package filter;

import android.content.Context;
import android.text.TextUtils;

import app.model2.Assignment2;
import app.model2.NamedEntry;
import app.model2.ServiceOrder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The tour item list's filter (QuaveRenFragment): the operation types (a tour item activity's
 * type) an item must have one of. No type chosen lets every item pass.
 */
public class TourItemFilter {

    private final Set<NamedEntry> types = new LinkedHashSet<>();

    public Set<NamedEntry> getTypes() {
        return types;
    }

    /** The chosen types' names, as the list's filter header shows them. */
    public String getDescription(Context context) {
        List<String> names = new ArrayList<>();
        for (NamedEntry type : types)
            names.add(type.getName());
        return TextUtils.join("، ", names);
    }

    /** The items having an operation of one of the filter's types; all items without types. */
    public static List<ServiceOrder> filterQuaveRen(List<ServiceOrder> items, TourItemFilter filter) {
        List<ServiceOrder> result = new ArrayList<>();
        for (ServiceOrder item : items) {
            if (filter == null || filter.types.isEmpty()) {
                result.add(item);
                continue;
            }
            for (Assignment2 operation : item.getActivities()) {
                if (filter.types.contains(operation.getPlace())) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    /** The items whose customer name or code holds every word. */
    public static List<ServiceOrder> searchQuaveRen(List<ServiceOrder> items, String[] words) {
        List<ServiceOrder> result = new ArrayList<>();
        for (ServiceOrder item : items) {
            String text = (item.getPlace().getName() + " " + item.getPlace().getCode()).toLowerCase(Locale.getDefault());
            boolean all = true;
            for (String word : words)
                all &= text.contains(word);
            if (all)
                result.add(item);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TourItemFilter && types.equals(((TourItemFilter) o).types);
    }

    @Override
    public int hashCode() {
        return types.hashCode();
    }
}
