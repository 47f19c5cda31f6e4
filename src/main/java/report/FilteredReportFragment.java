/*
 * Adds an invoice filter to a sortable report list. The filter is edited in a ReportFilterDialog,
 * which opens from the toolbar action or when the user taps the filter description. Each confirmed
 * change comes back through onFilterChanged. Changing or clearing the filter replaces the filter
 * object, invalidates the options menu so onPrepareOptionsMenu re-picks the action icon, and
 * reloads the data. The base class's load task then calls updateFilterView, which shows or hides
 * the description panel.
 */
package report;

import app.invoice.filter.InvoiceFilter;

import android.graphics.drawable.Drawable;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.sg.norsalor.R;

public abstract class FilteredReportFragment extends SortableListFragment implements ReportFilterDialog.FilterChangeListener {
    /**
     * Starts as a new default filter. While the dialog is open, its spinner writes into this same
     * object.
     */
    protected InvoiceFilter filter = new InvoiceFilter();

    public void resetFilter() {
        filter = new InvoiceFilter();
        getActivity().invalidateOptionsMenu();
        loadData();
    }

    @Override
    protected void updateFilterView() {
        View filterPanel = rootView.findViewById(R.id.filterView);
        // A default filter hides the whole panel. Otherwise the label text is refreshed and the
        // label and clear button get new listeners each time.
        if (filter.isDefault()) {
            filterPanel.setVisibility(View.GONE);
        } else {
            filterPanel.setVisibility(View.VISIBLE);
            TextView filterLabel = (TextView) rootView.findViewById(R.id.tvFilterDescription);
            filterLabel.setText(filter.describe(getActivity()));
            filterLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFilterDialog();
                }
            });
            ImageButton clearFilterButton = (ImageButton) rootView.findViewById(R.id.btnClearFilter);
            clearFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetFilter();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_customer_filter) {
            openFilterDialog();
            getActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem button = menu.findItem(R.id.action_customer_filter);
        // Any non-default filter gets the fixed blue funnel. The default state uses the icon that
        // the current theme supplies.
        if (!filter.isDefault()) {
            button.setIcon(R.drawable.ic_funnel_blue);
        } else {
            int[] attrs = {R.attr.action_filter_icon};
            TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
            // Reads the resource id that the theme assigns to action_filter_icon, with -1 as the
            // value when the theme sets none. The array is recycled only after the drawable has
            // been fetched.
            int result = typedArray.getResourceId(0, -1);
            Drawable drawable = AppCompatResources.getDrawable(getContext(), result);
            typedArray.recycle();
            button.setIcon(drawable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void openFilterDialog() {
        // Hands over the date range helper so the dialog can list enrollments for the chosen
        // period, and registers this fragment to receive the result.
        ReportFilterDialog dialog = new ReportFilterDialog(getActivity(), tableHelper, this);
        dialog.showFilterDialog(getActivity().getSupportFragmentManager(), filter);
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    @Override
    public void onFilterChanged(InvoiceFilter invoiceFilter) {
        // OK delivers either the object the dialog was given or, after Reset, a new one.
        filter = invoiceFilter;
        getActivity().invalidateOptionsMenu();
        loadData();
    }
}
