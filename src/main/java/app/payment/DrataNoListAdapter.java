/*
 * Renders each DocumentItem as a row of the payment_list_item layout for a list view. getView
 * inflates a row or reuses a recycled one, finding its child views once and keeping them in a
 * ViewHolder stored as the row's tag. It fills the shared header (tour details, due date, branch
 * number) through bindHeader. Then, by the product's sort key, it shows one of three detail blocks
 * filled with the item code and the branch order's title. Last, it writes the row's 1-based
 * position.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model2.BaseEntity;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.Order2;
import app.model2.Enrollment;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class DrataNoListAdapter extends BaseAdapter {

    /**
     * Child views found once per inflated row. The pairing is not by digit: layoutTwo is payTru02,
     * but nameTwo/valueTwo are the payTru03 views, and nameThree/valueThree belong to payTru02.
     */
    static class ViewHolder {
        public TextView labelText;
        public TextView numberText;
        public TextView detailText;
        public LinearLayout container;
        public TextView dateText;
        public RelativeLayout layoutOne;
        public TextView nameOne;
        public TextView valueOne;
        public RelativeLayout layoutTwo;
        public TextView nameTwo;
        public TextView valueTwo;
        public RelativeLayout layoutThree;
        public TextView nameThree;
        public TextView valueThree;
        public DmTextView indexText;
    }

    /**
     * Stored as given and read on every getCount and getView call, so a null list fails at the
     * first getCount.
     */
    private List<DocumentItem> items;
    private Context context;

    public DrataNoListAdapter(Context context, List<DocumentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Walks document → branch → order and returns null when there is no branch. getOrder may
     * itself return null. Either way the callers show the NA string.
     */
    private Order2 resolveDetail(Document3 document) {
        if (document.getBranch() != null) {
            return document.getBranch().getOrder();
        } else {
            return null;
        }
    }

    /**
     * Sort key "1": shows only the payTru01 block, with the formatted item code and the order
     * title or NA.
     */
    private void bindStatusOne(ViewHolder holder, int position, DocumentItem docItem) {
        holder.layoutOne.setVisibility(View.VISIBLE);
        holder.layoutTwo.setVisibility(View.GONE);
        holder.layoutThree.setVisibility(View.GONE);

        holder.nameOne.setText(AppUtils.formatDecimal(docItem.getCode()));

        Order2 rowy = resolveDetail(docItem.getDocument());
        if (rowy != null) {
            holder.valueOne.setText(rowy.getTitle());
        } else {
            holder.valueOne.setText(R.string.NA);
        }
    }

    /**
     * Sort key "3": makes layoutTwo (payTru02) visible and writes nameThree/valueThree. Those are
     * payTru02's own views, so the shown block is the one that gets filled.
     */
    private void bindStatusThree(ViewHolder holder, int position, DocumentItem docItem) {
        holder.layoutOne.setVisibility(View.GONE);
        holder.layoutTwo.setVisibility(View.VISIBLE);
        holder.layoutThree.setVisibility(View.GONE);

        holder.nameThree.setText(AppUtils.formatDecimal(docItem.getCode()));

        Order2 rowy = resolveDetail(docItem.getDocument());
        if (rowy != null) {
            holder.valueThree.setText(rowy.getTitle());
        } else {
            holder.valueThree.setText(R.string.NA);
        }
    }

    /**
     * Sort key "2": makes layoutThree (payTru03) visible and writes nameTwo/valueTwo, which are
     * the payTru03 views.
     */
    private void bindStatusTwo(ViewHolder holder, int position, DocumentItem paymentItem) {
        holder.layoutOne.setVisibility(View.GONE);
        holder.layoutTwo.setVisibility(View.GONE);
        holder.layoutThree.setVisibility(View.VISIBLE);

        holder.nameTwo.setText(AppUtils.formatDecimal(paymentItem.getCode()));

        Order2 rowy = resolveDetail(paymentItem.getDocument());
        if (rowy != null) {
            holder.valueTwo.setText(rowy.getTitle());
        } else {
            holder.valueTwo.setText(R.string.NA);
        }
    }

    private void bindHeader(ViewHolder holder, int position, Document3 document) {
        // Hidden first on every bind, so a recycled row does not keep an earlier item's tour text
        // when this document has no full contact → grade → tour chain.
        holder.detailText.setVisibility(View.GONE);
        if (document.getContact() != null && document.getContact().getGrade() != null && document.getContact().getGrade().getTour() != null) {
            holder.detailText.setVisibility(View.VISIBLE);
            Enrollment party = document.getContact().getGrade().getTour();
            // The adapter's context must be an Activity here, or this cast throws
            // ClassCastException.
            String sd = ((Activity) context).getString(R.string.payment_info);
            // Fills the payment_info format with the tour name, its created date and its created
            // time. getCreatedDate must be non-null, since getTime() is called on it.
            holder.detailText.setText(String.format(sd, party.getName(), DateTimeUtils.formatDate(party.getCreatedDate()), DateTimeUtils.formatTime(party.getCreatedDate().getTime())));
        }

        holder.dateText.setText(DateTimeUtils.formatDate(document.getDueDate()));

        // Set visible on each bind, whatever state a recycled row had.
        holder.container.setVisibility(View.VISIBLE);

        // Without a branch the number text is cleared, so a recycled row does not keep an
        // earlier item's number.
        if (document.getBranch() != null) {
            BaseEntity branch = document.getBranch();
            holder.numberText.setText(branch.getNumber());
        } else {
            holder.numberText.setText("");
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DocumentItem docItem = items.get(position);

        ViewHolder holder;
        View myView = convertView;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views looked up.
        if (myView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the list view adds the row itself; parent is passed
            // only for layout parameters.
            myView = inflater.inflate(R.layout.payment_list_item, parent, false);

            holder.container = myView.findViewById(R.id.payment_tracking_container);
            holder.numberText = myView.findViewById(R.id.pay_detail);
            holder.detailText = myView.findViewById(R.id.payer_name_info);
            holder.labelText = myView.findViewById(R.id.payment_label);
            holder.dateText = myView.findViewById(R.id.id_card_due_date);

            holder.layoutOne = myView.findViewById(R.id.payTru01);
            holder.nameOne = myView.findViewById(R.id.pa_tru_01);
            holder.valueOne = myView.findViewById(R.id.pa_tru_01_result);

            holder.layoutThree = myView.findViewById(R.id.payTru03);
            holder.nameTwo = myView.findViewById(R.id.pa_tru_03);
            holder.valueTwo = myView.findViewById(R.id.pa_tru_03_result);

            holder.layoutTwo = myView.findViewById(R.id.payTru02);
            holder.nameThree = myView.findViewById(R.id.pa_tru_02);
            holder.valueThree = myView.findViewById(R.id.pa_tru_02_result);

            holder.indexText = myView.findViewById(R.id.docCount);

            // Keeping the holder in the tag lets the else branch skip findViewById for recycled
            // rows.
            myView.setTag(holder);

        } else {
            holder = (ViewHolder) myView.getTag();
        }

        bindHeader(holder, position, docItem.getDocument());

        // getProduct() and its sort key must be non-null. For a key other than "1", "2" or "3", no
        // bind method runs, and the three blocks keep the visibility and text the row already had.
        if (docItem.getProduct().getSortKey().equals("1")) {
            bindStatusOne(holder, position, docItem);

        } else if (docItem.getProduct().getSortKey().equals("2")) {
            bindStatusTwo(holder, position, docItem);

        } else if (docItem.getProduct().getSortKey().equals("3")) {
            bindStatusThree(holder, position, docItem);

        }

        // Shows a 1-based count: position 0 displays "1", position 4 displays "5".
        holder.indexText.setText(position + 1 + "");

        return myView;
    }
}
