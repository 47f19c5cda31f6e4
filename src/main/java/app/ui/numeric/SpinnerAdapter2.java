/*
 * Spinner adapter whose closed view and drop-down rows show each item's string form with
 * configurable colour and padding. The closed-view layout comes from the constructor, and the
 * drop-down layout must be set through setDropDownViewResource before the drop-down opens, because
 * the field starts at 0. Settings are applied on every bind, so setter calls take effect on rows
 * rebound after them.
 */
package app.ui.numeric;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAdapter2<T> extends ArrayAdapter<T> {
    private int dropDownResource;
    private int layoutResource;
    private int dropDownTextColor;
    private int textColor;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    public SpinnerAdapter2(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);

        // Opaque black for both states. Padding starts at zero.
        dropDownTextColor = Color.BLACK;
        textColor = Color.BLACK;
        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;
        // The closed view here uses the caller's textViewResourceId as its layout.
        layoutResource = textViewResourceId;
    }

    public SpinnerAdapter2(Context context, int textViewResourceId, List<T> objects, boolean addItalic) {
        super(context, textViewResourceId, objects);

        // This constructor ignores textViewResourceId for the closed view and uses a fixed layout.
        layoutResource = 2131558742;
        dropDownTextColor = Color.BLACK;
        textColor = Color.BLACK;
        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * Drop-down rows get only text and colour; padding is applied to the closed view alone.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.dropDownResource, parent, false);
            holder = new LabelHolder();
            holder.label = (TextView)convertView.findViewById(2131364456);
            convertView.setTag(holder);
        }

        holder = (LabelHolder)convertView.getTag();
        holder.label.setText("" + this.getItem(position));
        holder.label.setTextColor(this.dropDownTextColor);
        return convertView;
    }

    /**
     * Colour and padding are reapplied on each bind, so a recycled row picks up the current
     * settings.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResource, parent, false);
            holder = new LabelHolder();
            holder.label = (TextView)convertView.findViewById(2131364456);
            convertView.setTag(holder);
        }

        holder = (LabelHolder)convertView.getTag();
        holder.label.setText("" + this.getItem(position));
        holder.label.setTextColor(this.textColor);
        // Values are in pixels, in View.setPadding's left, top, right, bottom order.
        holder.label.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        return convertView;
    }

    /**
     * Stores the layout in this class only, without calling ArrayAdapter's version;
     * getDropDownView reads this field.
     */
    public void setDropDownViewResource(int resource) {
        this.dropDownResource = resource;
    }

    static class LabelHolder {
        TextView label;

        LabelHolder() {
        }
    }
}
