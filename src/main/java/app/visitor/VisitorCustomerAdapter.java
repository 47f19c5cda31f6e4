/*
 * Shows VisitorCustomer rows in a swipeable list built on DelegateRecyclerAdapter. Every row uses
 * one layout, held by CustomerViewHolder. onBindViewHolder lets the base class bind first, then
 * fills in the name, code, contact number, store, address, a location icon, the last-order date
 * and the ordering-status color. The SelectableList passed in is returned as the menu. Taps on the
 * number go to the CustomerSelectionListener.
 */
package app.visitor;

import adapter.DelegateRecyclerAdapter;

import androidx.recyclerview.widget.DiffUtil;

import app.util.DateTimeUtils;

import app.ui.helpers.UiHelper;

import app.selection.SelectableList;

import app.swipe.SwipeViewHolder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;

public class VisitorCustomerAdapter extends DelegateRecyclerAdapter<VisitorCustomer, SwipeViewHolder> {
    private Context context;
    private static final DiffUtil.ItemCallback<VisitorCustomer> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<VisitorCustomer>() {
                @Override
                public boolean areItemsTheSame(@NonNull VisitorCustomer oldItem, @NonNull VisitorCustomer newItem) {
                    // Rows are treated as the same item when their ids compare equal, so DiffUtil
                    // can move rows instead of recreating them.
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull VisitorCustomer oldItem, @NonNull VisitorCustomer newItem) {
                    // Contents count as unchanged only for the very same object. A reloaded
                    // customer with the same id is a new instance, so its row is always rebound.
                    return oldItem == newItem;
                }
            };
    /**
     * Returned from getMenu for the base adapter's swipe or selection actions.
     */
    private SelectableList actionHandler;
    private CustomerSelectionListener customerSelectionListener;

    public VisitorCustomerAdapter(Context context, SelectableList actionHandler, CustomerSelectionListener customerSelectionListener) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.actionHandler = actionHandler;
        this.customerSelectionListener = customerSelectionListener;
    }

    /**
     * Inner rather than static so bind can read the adapter's context for string resources. View
     * lookups happen once per row here, not on every bind.
     */
    class CustomerViewHolder extends SwipeViewHolder {

        private TextView nameTextView;
        private TextView codeTextView;
        private TextView storeTextView;
        private TextView addressTextView;
        private TextView mobileTextView;
        private ImageButton distanceButton;
        private View orderingStatus;
        private TextView lastOrderTextView;
        private CustomerSelectionListener selectionListener;

        public CustomerViewHolder(View view, CustomerSelectionListener selectionListener) {
            super(view);
            this.selectionListener = selectionListener;
            nameTextView = (TextView) view.findViewById(R.id.txt_title_customer);
            codeTextView = (TextView) view.findViewById(R.id.txt_code_customer);
            storeTextView = (TextView) view.findViewById(R.id.txt_market_customer);
            addressTextView = (TextView) view.findViewById(R.id.txt_address_customer);
            mobileTextView = (TextView) view.findViewById(R.id.txtMobileNumber_customer);
            distanceButton = view.findViewById(R.id.img_distance);
            orderingStatus = view.findViewById(R.id.view_ordering_status);
            lastOrderTextView = view.findViewById(R.id.txt_last_order_date);
        }

        public void bind(final VisitorCustomer visitorCustomer) {
            String plainText;
            nameTextView.setText(visitorCustomer.getName());
            // Shows the related customer's code, or "--" when either the related customer or its
            // code is missing.
            if (visitorCustomer.getRelatedCustomer() != null && visitorCustomer.getRelatedCustomer().getCode() != null) {
                codeTextView.setText(visitorCustomer.getRelatedCustomer().getCode());
            } else {
                codeTextView.setText("--");
            }
            String mobile = null;
            String phone = null;
            // A number that is only whitespace counts as absent. The mobile number wins over the
            // phone number, so a blank mobile with a set phone shows the phone.
            if (visitorCustomer.getMobileNumber() != null && !visitorCustomer.getMobileNumber().trim().isEmpty()) {
                mobile = visitorCustomer.getMobileNumber();
            }
            if (visitorCustomer.getPhoneNumber() != null && !visitorCustomer.getPhoneNumber().trim().isEmpty()) {
                phone = visitorCustomer.getPhoneNumber();
            }
            if (mobile != null) {
                mobileTextView.setText(mobile);
            } else if (phone != null) {
                mobileTextView.setText(phone);
            } else {
                mobileTextView.setText("");
            }
            String storeName;
            if (visitorCustomer.getStore() != null) {
                storeName = visitorCustomer.getStore().getName();
            } else {
                // Without a store the empty_store text is shown. The colon is appended in both
                // cases.
                storeName = context.getString(R.string.empty_store);
            }
            storeName += ":";
            storeTextView.setText(storeName);
            // The address is set only when present; otherwise the text is cleared.
            if (visitorCustomer.getStore() != null && visitorCustomer.getStore().getAddress() != null) {
                plainText = visitorCustomer.getStore().getAddress().getPlainText();
                addressTextView.setText(plainText);
            } else {
                addressTextView.setText("");
            }
            // The green icon needs both coordinates present and calls getPoint() without a null
            // check. A missing store or address gives the red icon.
            if (visitorCustomer.getStore() != null && visitorCustomer.getStore().getAddress() != null && visitorCustomer.getStore().getAddress().getPoint().getLatitude() != null &&
                    visitorCustomer.getStore().getAddress().getPoint().getLongitude() != null) {
                distanceButton.setVisibility(View.VISIBLE);
                distanceButton.setImageResource(R.drawable.ic_location_map_green);
            } else {
                distanceButton.setImageResource(R.drawable.ic_location_map_red);
            }
            // The listener is replaced on each bind, so a recycled row reports the customer it
            // currently shows.
            mobileTextView.setOnClickListener(v -> onCustomerClicked(visitorCustomer, v));
            if (visitorCustomer.getLastOrderDate() != null) {
                // The last-order text is the last_order_date prefix followed by the formatted
                // date. Both branches set the text color because recycled rows keep the previous
                // row's color.
                String lastDate = String.format("%s%s", context.getString(R.string.last_order_date), DateTimeUtils.formatDate(visitorCustomer.getLastOrderDate()));
                lastOrderTextView.setTextColor(Color.BLACK);
                lastOrderTextView.setText(lastDate);
            } else {
                lastOrderTextView.setText(R.string.no_order);
                lastOrderTextView.setTextColor(Color.RED);
            }
            UiHelper.setOrderingStatusBackground(visitorCustomer.getOrderingStatus(), orderingStatus);
        }

        private void onCustomerClicked(VisitorCustomer visitorCustomer, View v) {
            selectionListener.onCustomerSelected(visitorCustomer);
        }
    }

    @Override
    public CustomerViewHolder createViewHolder(LinearLayout itemContainer, int viewType) {
        // The item container itself is the holder's view, so the findViewById calls in the holder
        // search inside it.
        return new CustomerViewHolder(itemContainer, customerSelectionListener);
    }

    @Override
    public SelectableList getMenu() {
        return actionHandler;
    }

    @Override
    public int getLayoutRes(int position) {
        // One layout for every position, so the list has a single kind of row.
        return R.layout.pc_item_visitor_customer;
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeViewHolder holder, int position) {
        // The cast relies on every holder coming from createViewHolder above.
        super.onBindViewHolder(holder, position);
        ((CustomerViewHolder) holder).bind(getItem(position));
    }
}
