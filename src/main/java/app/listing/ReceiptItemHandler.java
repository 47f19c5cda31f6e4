package app.listing;

import app.model2.Identifiable;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the rows of a printed report; subclasses make each row's view.
 */
public abstract class ReceiptItemHandler extends BaseAdapter {
    protected final Activity activity;
    protected final List<? extends Identifiable> model;

    public ReceiptItemHandler(Activity activity, List<? extends Identifiable> model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public Object getItem(int position) {
        return model.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
