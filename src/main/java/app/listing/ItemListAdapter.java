/*
 * Lists a document's receipt entries as rows showing row number, code, description, quantity, unit
 * price and total; subclasses choose only the row layout through getLayoutId. The constructor
 * sorts the given list in place and keeps that same list, so the caller also sees the new order.
 * For documents of kind 1, getView computes price and total from each entry's linked sales item,
 * falling back to the listed product price. For other kinds it shows the entry's own amount and
 * total texts.
 */
package app.listing;

import app.ledger.ExtendedRecord;
import app.ledger.ReceiptBase;

import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.MeasurementRecord;
import app.model2.DrataNoItem;

import app.util.AppUtils;

import app.product.expiry.PriceHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.Collections;
import java.util.List;

public abstract class ItemListAdapter extends BaseAdapter {

    private Context context;
    private List<ReceiptBase> items;
    private ExtendedRecord document;

    public ItemListAdapter(Context context, ExtendedRecord document,List<ReceiptBase> items) {

        this.context   = context;
        this.document = document;

        // Collections.sort reorders the caller's list by the entries' natural ordering, so
        // ReceiptBase elements must be mutually comparable. A null list throws here.
        Collections.sort(items);

        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);

            holder = new ItemViewHolder();
            holder.rowNo = (TextView)convertView.findViewById(R.id.txtRowNo);
            holder.code = (TextView)convertView.findViewById(R.id.txtItemCode);
            holder.description = (TextView)convertView.findViewById(R.id.txtDescription);
            holder.quantity = (TextView)convertView.findViewById(R.id.txtQuantity);
            holder.price = (TextView)convertView.findViewById(R.id.txtPrice);
            holder.total = (TextView)convertView.findViewById(R.id.txtItemTotal);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Row numbers are one-based, so position 0 shows "1".
        holder.rowNo.setText(""+(position+1));

        ReceiptBase item = items.get(position);

        String code = item.getCode();
        // The code is shown as code-currency, for example "A1-EUR". When the entry is paid, " ("
        // plus the localized paid label plus ")" is appended.
        code += "-"+item.getCurrency();
        if( item.getPaid() )
            code += " ("+context.getString(R.string.label_paid)+")";
        holder.code.setText(code);

        holder.description.setText(item.getDescription());

        // The formatted number and the reference share the quantity view on two lines.
        holder.quantity.setText(AppUtils.formatPlainDecimal(item.getNumber()) + "\n" + item.getReference());

         if(document.getKind() == 1){
            //set the price
            DrataNoItem salesItem = item.getEntry();
            ProductUnit productUnit = salesItem.getProductUnit();
            Product2 product = productUnit.getProduct();
            MeasurementRecord measurement = productUnit.getMeasurementUnit();
            // p starts at 0.0, so an absent price value takes the same fallback as a stored zero.
            // A non-numeric string throws NumberFormatException.
            Double p=0.0;

            if (salesItem.getPriceValue()!=null) {
                p = Double.parseDouble(salesItem.getPriceValue());
            }

            //a zero unit price falls back to the listed price
            Double actualPrice = PriceHelper.getPrice(product,
                    measurement);
            // A zero price falls back to the listed price; if that is null the price and total
            // views are cleared.
            if(p==0.0) p=actualPrice;
            // p can be null here only when the stored price was zero or absent and PriceHelper
            // returned null.
            if (p!=null) {
                //set for price per unit
                holder.price.setText(AppUtils.formatDecimal(Double.toString(p)));
                //set for total price
                Double t = 0.0;
                if (!salesItem.isFreeOfCharge()) {
                    // The total is quantity times unit price; for example, 3 × 2.5 gives 7.5. A
                    // free-of-charge item keeps its unit price but shows a total of 0.
                    t = salesItem.getQuantity() * p;
                }
                holder.total.setText(AppUtils.formatDecimal(Double.toString(t)));
            } else {
                holder.price.setText("");
                holder.total.setText("");
            }
         }else {
        // Other kinds show the entry's preformatted amount and total without recomputing them.
        holder.price.setText(items.get(position).getAmount());
        holder.total.setText(items.get(position).getTotal());
         }
        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ItemViewHolder {
        public TextView rowNo;
        public TextView description;
        public TextView code;
        public TextView quantity;
        public TextView price;
        public TextView total;
    }

    protected abstract int getLayoutId();
}
