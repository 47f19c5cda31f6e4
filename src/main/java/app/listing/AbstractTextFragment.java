/*
 * Shows the header text of the invoice held by the PrintActivity in a subclass layout. onAttach
 * reads the print data as an InvoiceLine into model, and onCreateView inflates getLayoutId and
 * copies getHeaderText() into headerTextView.
 */
package app.listing;

import app.ledger.InvoiceLine;
import app.sales.ServiceLocator;
import app.service.SettingsService;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.print.layout.PrintActivity;

/**
 * Abstract Text Fragment
 *
 */
public abstract class AbstractTextFragment extends BaseFragment {
    private View rootView;

    /**
     * Protected so that subclasses can read the invoice; it is null until onAttach runs.
     */
    protected InvoiceLine model;
    /**
     * Looked up from ServiceLocator when the fragment object is constructed, before the fragment
     * is attached.
     */
    protected SettingsService settings = ServiceLocator.getSettingsService();

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PrintActivity printActivity = (PrintActivity) activity;
        model = (InvoiceLine) printActivity.getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);

        // The subclass layout must contain headerTextView, because the result is used without a
        // null check.
        TextView textView = rootView.findViewById(R.id.headerTextView);
        String label = model.getHeaderText();
        textView.setText(label);

        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Get the layout ID
     *
     * @return the layout ID
     */
    protected abstract int getLayoutId();
}
