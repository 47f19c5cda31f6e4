/*
 * Binds the order items of one Offer into RecyclerView rows, using a detail layout for items that
 * have a delivery option and a plain layout for the rest. getItemViewType picks the type for each
 * row, and onCreateViewHolder hands that type to ItemViewHolder. onBindViewHolder reads it back
 * through getPosition to decide which texts and icons to set. Only plain rows are clickable. A
 * click goes through onRowClick to the presenter with the adapter-wide offer, line lists and mode,
 * never with the clicked row.
 */
package app.pellenix;

import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.DrataNoItem;

import app.norrilia.NorriLiaListener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {

    /**
     * View type values returned by getItemViewType; ItemViewHolder compares its stored type with
     * viewTypePlain to decide whether the row is clickable.
     */
    protected final int viewTypeDetail = 0;
    protected final int viewTypePlain = 1;
    private Context context;
    private NorriLiaListener presenter;
    private Offer item;
    private List<DrataNoItem> selectedLines;
    private List<DrataNoItem> availableLines;
    private Offer otherItem;
    /**
     * Passed unchanged to presenter.insertItem; ItemPickerDialog supplies its maxCount here.
     */
    private int mode;
    private List<OrderItem2> rows;


    /**
     * Mind the argument order: tmpLines becomes availableLines and lines becomes selectedLines.
     * The list references are stored as given.
     */
    public ItemListAdapter(Context context, NorriLiaListener presenter, Offer item, Offer otherItem, List<OrderItem2> items, List<DrataNoItem> tmpLines, List<DrataNoItem> lines, int mode) {
        this.rows = items;
        this.item = item;
        this.otherItem = otherItem;
        this.selectedLines = lines;
        this.availableLines = tmpLines;
        this.context = context;
        this.presenter = presenter;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both report zero rows, so no bind call reaches rows.get.
        return rows != null && rows.size() > 0 ? rows.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A row with a delivery option gets the detail type (0); any other row gets the plain type
        // (1).
        OrderItem2 item = rows.get(position);
        if (item.getDeliveryOption() != null)
            return viewTypeDetail;
        return viewTypePlain;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        OrderItem2 row = rows.get(position);
        // The price text is the offer's getExtraId multiplied by the row label parsed as a double;
        // for example, extraId 3 and label "2.5" give "7.5". A label that is not a number makes
        // Double.valueOf throw NumberFormatException.
        ItemViewHolder.getPriceView(holder).setText(String.valueOf(item.getExtraId() * Double.valueOf(row.getLabel())));
        ItemViewHolder.getNameView(holder).setText(row.getPriceInfo().getName());
        // Visibility is set in both branches so a reused holder never keeps the quantity state of
        // an earlier row.
        if (row.getDetail() != null) {
            ItemViewHolder.getQuantityView(holder).setVisibility(View.VISIBLE);
            ItemViewHolder.getQuantityView(holder).setText(row.getDetail().getAutoCompleteText());
        } else
            ItemViewHolder.getQuantityView(holder).setVisibility(View.GONE);
        // getPosition returns the view type stored at creation, not the adapter position, so 0
        // means a detail row. Such a row was typed by a non-null getDeliveryOption, which is why
        // it is dereferenced here.
        if (ItemViewHolder.getPosition(holder) == 0) {
            ItemViewHolder.getLabelView(holder).setText(row.getDeliveryOption().getTitle());
            ItemViewHolder.getLabelView(holder).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            ItemViewHolder.getTotalView(holder).setText(row.getDeliveryOption().getDescription());
            ItemViewHolder.getUnitView(holder).setText(context.getResources().getString(R.string.total));
            ItemViewHolder.getUnitView(holder).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // Plain rows show the product name with a trailing icon on the label, a leading icon
            // on the unit text, and an empty total.
            ItemViewHolder.getUnitView(holder).setText(context.getResources().getString(R.string.select_item));
            ItemViewHolder.getLabelView(holder).setText(row.getProduct().getName());
            Drawable img = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_replay_turned);
            ItemViewHolder.getLabelView(holder).setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            Drawable img2 = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.ic_keyboard_arrow_right_turned);
            ItemViewHolder.getUnitView(holder).setCompoundDrawablesWithIntrinsicBounds(img2, null, null, null);
            ItemViewHolder.getTotalView(holder).setText("");
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Both view types inflate the same layout; they differ only in the click handling set up
        // in ItemViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_norrilia_list_row, parent, false);
        return new ItemViewHolder(view, viewType);
    }

    /**
     * Every plain row triggers the same insertItem call, because neither the clicked row nor its
     * position is passed.
     */
    public void onRowClick() {
        presenter.insertItem(item, otherItem, mode, availableLines, selectedLines);
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private DmTextView nameView;
        private DmTextView priceView;
        private DmTextView quantityView;
        /**
         * Holds the view type given by onCreateViewHolder, not a list position.
         */
        private int position;
        private DmTextView labelView;
        private DmTextView totalView;
        private DmTextView unitView;

        public ItemViewHolder(View view, int _position) {
            super(view);
            nameView = (DmTextView) view.findViewById(R.id.priceName);
            priceView = (DmTextView) view.findViewById(R.id.priceValue);
            quantityView = (DmTextView) view.findViewById(R.id.quantityView);
            totalView = (DmTextView) view.findViewById(R.id.totalView);
            unitView = (DmTextView) view.findViewById(R.id.price_period);
            labelView = (DmTextView) view.findViewById(R.id.productName);
            position = _position;
            // Only plain rows register this holder as their click listener; detail rows are made
            // non-clickable.
            if (_position == viewTypePlain) {
                view.setClickable(true);
                view.setOnClickListener(this);
            } else {
                view.setClickable(false);
            }
        }

        static int getPosition(ItemViewHolder itemViewHold) {
            return itemViewHold.position;
        }

        static DmTextView getTotalView(ItemViewHolder itemViewHold) {
            return itemViewHold.totalView;
        }

        static DmTextView getUnitView(ItemViewHolder itemViewHold) {
            return itemViewHold.unitView;
        }

        static DmTextView getLabelView(ItemViewHolder itemViewHold) {
            return itemViewHold.labelView;
        }

        static DmTextView getQuantityView(ItemViewHolder itemViewHold) {
            return itemViewHold.quantityView;
        }

        static DmTextView getPriceView(ItemViewHolder itemViewHold) {
            return itemViewHold.priceView;
        }

        static DmTextView getNameView(ItemViewHolder itemViewHold) {
            return itemViewHold.nameView;
        }

        @Override
        public void onClick(View view) {
            onRowClick();
        }

    }
}
