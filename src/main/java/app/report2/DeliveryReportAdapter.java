/*
 * Fills the rows of a delivery report list, one Agreement per row. Each bind shows a one-based
 * counter and the formatted start date. It also looks up the related order document through the
 * receipt repository to show its name. A status color is chosen from the agreement's address code.
 * Tapping a row starts the delivery details activity with the agreement id. The base
 * ReportListAdapter supplies the item list, the activity and the layout id used to inflate
 * DeliveryItemHolder.
 */
package app.report2;

import com.sg.norsalor.R;
import app.model2.Agreement;
import app.model2.Identifiable;
import app.model2.OrderDocument;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.sales.ServiceLocator;

import app.service.ReceiptRepository;

import app.util.DateTimeUtils;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.report.delivery.VehicleRepositoryDeliveryReportDetailsActivity;

import java.util.List;

import report.ReportListAdapter;

public class DeliveryReportAdapter extends ReportListAdapter {

    /**
     * Fetched once per adapter and queried on every bind, so each row shown costs one repository
     * lookup.
     */
    private ReceiptRepository deliveryService = ServiceLocator.getReceiptRepository();

    public DeliveryReportAdapter(Activity activity, List<? extends Identifiable> items) {
        super(activity, items);
    }
    /**
     * Maps the address code to a color resource. "1" gives the waiting color, "2" and "5" the
     * error color, "3" and "4" the done color, and any other code the default. For example, "4"
     * gives statusDone.
     */
    private int getStatusColor(Agreement d) {
        String status = d.getAddress().getCode();
        if (status.equals("1")) {
            return R.color.statusWaitingForStart;
        } else {
            if (status.equals("2") || status.equals("5")) {
                return R.color.statusError;
            } else if (status.equals("3") || status.equals("4")) {
                return R.color.statusDone;
            } else {
                return R.color.statusDefault;
            }
        }
    }

    /**
     * A new listener is set on each bind, replacing the one from the row's previous item. A
     * recycled row therefore opens the delivery it now shows, whose id travels in the "DeliveryId"
     * extra.
     */
    private void openDeliveryDetails(View row, final Long deliveryId) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent deliveryReportDetails = new Intent(activity,
                        VehicleRepositoryDeliveryReportDetailsActivity.class);
                deliveryReportDetails.putExtra("DeliveryId", deliveryId);
                activity.startActivity(deliveryReportDetails);

            }
        });
    }

    @Override
    public ItemViewHolder createViewHolder(View view) {
        return new DeliveryItemHolder(view);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.delivery_report_item;
    }

    class DeliveryItemHolder extends ItemViewHolder {
        private DmTextView indexText;
        private DmTextView valueText;
        private DmTextView detailText;
        private View statusView;

        public DeliveryItemHolder(View item) {

            super(item);
            indexText = (DmTextView)item.findViewById(R.id.delivery_row_counter);
            valueText = (DmTextView)item.findViewById(R.id.delivery_row_date_address);
            detailText = (DmTextView)item.findViewById(R.id.delivery_row_value);
            statusView = (View) item.findViewById(R.id.delivery_row_status);

        }

        @Override
        public void bind(int position)
        {
            // The cast requires that every item passed to this adapter is an Agreement.
            Agreement delivery = (Agreement) items.get(position);
            openDeliveryDetails(itemView, delivery.getId());

            OrderDocument order = null;
            // A failed load leaves order null and the detail text is cleared.
            try {
              order = deliveryService.findAssignmentByDelivery(delivery.getId(), false);
            }
            catch (BusinessException ex){

            }


            // The counter is one-based, so position 0 shows "1".
            indexText.setText(""+ (position + 1));
            valueText.setText(DateTimeUtils.formatDate(delivery.getStartDate()));

            // When there is no order the detail text is cleared, so a recycled row does not keep a
            // previous row's text.
            if (order != null) {
                detailText.setText(order.getName());
            } else {
                detailText.setText("");
            }

            // The background is set on every bind, so a recycled row never keeps the color of its
            // previous item.
            statusView.setBackgroundResource((getStatusColor(delivery)));

        }
    }


}
