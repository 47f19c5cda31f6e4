package app.report.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import menudata.MenuItem2;

/**
 * The report list's rows (ReportListFragment): one report a row, its title beside its icon.
 */
class Channel extends BaseAdapter {

    private final List<MenuItem2> items;

    Channel(List<MenuItem2> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(items.get(position).getTitle());
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(items.get(position).getIcon(), 0, 0, 0);
        return row;
    }
}
