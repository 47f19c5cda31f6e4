/*
 * Binds reminder rows in a swipeable recycler list, showing each row's pricing line, status icon,
 * colours and, for status code "3", the tour booking's approver and remark. The constructor takes
 * only the session and looks up services; activity, header, items and itemBinder are protected
 * fields that a subclass must assign before any row is bound or counted. Per-row swipe actions
 * come from getItems, and a chosen action goes through setItemType to the presenter, falling back
 * to the click listener for DETAIL. Service failures while binding a row end in an error dialog
 * rather than an exception.
 */
package app.documents.ui;

import app.action.ActionItem;
import app.model2.Assignment2;
import app.model2.NamedEntry;
import app.model2.Booking;
import app.model2.GarlaTo2;
import app.model2.Reminder;
import app.model2.ScheduledActivity;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import app.service.DocumentRepository;
import app.service.DocumentService2;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class DocumentItemAdapter extends DelegatingRecyclerAdapter<DocumentItemAdapter.ItemViewHolder>
        implements SelectableList {

    /**
     * Supplies strings, resources and the error dialog host inside bindItem; the subclass sets it.
     */
    protected Activity activity;
    protected ServiceOrder session;
    /**
     * Its status id is part of every tour item lookup in bindItem.
     */
    protected Assignment2 header;
    private Long defaultId;
    /**
     * Backing rows; getItemCount, getItems and bindItem all index into it by adapter position.
     */
    protected List<Reminder> items;

    protected DocumentRepository pricingService;
    private DocumentService2 businessService;
    /**
     * Builds a row's swipe actions and handles the chosen one; it may throw
     * UnsupportedOperationException for actions it leaves to clickListener.
     */
    protected TourSurveyPresenter itemBinder;
    protected ItemSelectionListener clickListener;

    /**
     * Status of the customer's document header, read once at construction; its sort key decides
     * which actions getItems offers.
     */
    private NamedEntry settings;
    private final int maxItems = 100;

    /**
     * Looks up both services, then loads defaultId and settings. With no current tour
     * defaultId is null, and every later findBooking lookup is skipped. If loading the customer
     * address fails, construction aborts with a RuntimeException.
     */
    public DocumentItemAdapter(ServiceOrder session) {
        this.session = session;
        this.pricingService = ServiceLocator.getDocumentRepository();
        this.businessService = ServiceLocator.getDocumentService();
        defaultId = businessService.getCurrentTourId();
        try {
            settings = businessService.findDocumentHeader(session.getCustomer().getId(), false, false).getStatus();
        } catch (BusinessException exception) {
            throw new RuntimeException("Not Valid State");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The base binding runs first, then the row content is filled from items.
        super.onBindViewHolder(holder, position);
        holder.bindItem(position);
    }

    public void setClickListener(final ItemSelectionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void removeItem(int position) {
        // Intentionally left empty.
    }

    @Override
    public void setItemType(int position, ActionItem.ActionType type) {
        // The presenter handles the action for the row's reminder; if it rejects the type, only
        // DETAIL is forwarded to the click listener by position, and any other type is dropped.
        try {
            itemBinder.onActionSelected(type, items.get(position));
        } catch (UnsupportedOperationException exception) {
            if (type == ActionItem.ActionType.DETAIL && this.clickListener != null) {
                this.clickListener.onDetail(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Requires items to be assigned; the base constructor leaves it null.
        return this.items.size();
    }

    @Override
    public SelectableList getMenu() {
        // The adapter itself serves as the source of per-row action lists.
        return this;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.row_item_reminder;
    }

    /**
     * && binds tighter than ||, so read-only items always get the binder's actions. Other items
     * get them only when the status code (sort key) is not "4" (case-insensitive) and the settings sort key
     * is "0". Every remaining item gets a single DETAIL edit action.
     */
    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {

        // This local list shadows the items field, so the reminder is read through the outer-class
        // qualifier.
        List<ActionItem> items = new ArrayList<>();
        Reminder item = DocumentItemAdapter.this.items.get(position);
        // For example, an editable reminder with status code "2" gets the binder's actions when
        // the settings sort key is "0", but only the DETAIL action when it is "1".
        if (item.isReadOnly() || !item.getStatus()
                .getSortKey()
                .equalsIgnoreCase(String.valueOf(4))
                && this.settings.getSortKey().equalsIgnoreCase("0")) {
            items.addAll(itemBinder.buildActions(item));
        } else {
            items.add(new ActionItem(ActionItem.ActionType.DETAIL, R.string.title_edit,
                    R.drawable.ic_action_edit, R.color.colorPrimary));

        }
        return items;
    }

    public Reminder getItem(int position) {
        return items.get(position);
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout v, int viewType) {
        return new ItemViewHolder(v);
    }

    /**
     * PriceRefreshAdapter implements this by refetching each reminder's status and pricing and
     * rebinding all rows.
     */
    public abstract void reloadPrices();

    /**
     * Holds the row's views, found once when the holder is created, so bindItem only sets text,
     * images, colours and visibility on recycled rows.
     */
    class ItemViewHolder extends SwipeViewHolder {

        LinearLayout container;
        ImageView icon;
        View imageRow;
        DmTextView titleText, priceText, quantityText, summaryText, detailText;
        View headerRow;
        View detailRow;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.row_reminder_layout);
            icon = (ImageView) itemView.findViewById(R.id.imageView1);
            imageRow = itemView.findViewById(R.id.row_icon_layout);
            titleText = (DmTextView) itemView.findViewById(R.id.survey_title_label_text_view);
            quantityText = (DmTextView) itemView.findViewById(R.id.survey_quantity_label_text_view);
            priceText = (DmTextView) itemView.findViewById(R.id.survey_status_label_text_view);
            headerRow = itemView.findViewById(R.id.row_header);
            detailRow = itemView.findViewById(R.id.row_detail);
            summaryText = (DmTextView) itemView.findViewById(R.id.label_detail);
            detailText = (DmTextView) itemView.findViewById(R.id.label_remark);
        }

        /**
         * Builds a parenthesised, comma-separated list with one label per activity, adding " * "
         * after scheduled ones; types 1, 2 and 3 map to the activity, survey and customer labels.
         * For example, a scheduled type 1 then an unscheduled type 2 yield "(L1 * , L2)" with each
         * label's string text. With null or empty activities the result is empty.
         */
        private String buildQuantityText(GarlaTo2 object) {
            String result = "";
            String quantityString = "";
            if (object.getActivities() != null && object.getActivities().size() > 0) {
                result += "(";
                int i = 1;
                for (ScheduledActivity scheduledActivity : object.getActivities()) {
                    if (scheduledActivity.getActivityType().intValue() == 1) {
                        quantityString = activity.getString(R.string.scheduled_activity_label);
                    } else if (scheduledActivity.getActivityType().intValue() == 2) {
                        quantityString = activity.getString(R.string.survey_label);
                    } else if (scheduledActivity.getActivityType().intValue() == 3) {
                        quantityString = activity.getString(R.string.customer_label);
                    }
                    if (scheduledActivity.isScheduled()) {
                        quantityString += " * ";
                    }
                    if (i == 1) {
                        result += quantityString;
                    } else {
                        result += ", " + quantityString;
                    }
                    // Cleared after the first activity so every later label is preceded by a
                    // comma.
                    i = 0;
                }
                result += ")";
            }
            return result;
        }

        private GarlaTo2 fetchPricing(Long id) throws BusinessException {
            try {
                // Only the error code of a failed lookup is carried into the new exception that
                // reaches bindItem.
                return pricingService.findFirstLine(id);
            } catch (BusinessException exception) {
                throw new BusinessException(exception.getErrorCode());
            }
        }

        /**
         * Yields null when there is no current tour or the lookup fails, so callers treat an error
         * like a missing booking.
         */
        private Booking findPriceRecord(Reminder source) {
            try {
                if (defaultId != null) {
                    return businessService.findTourItem(defaultId, session.getPlace().getId(),
                            header.getStatus().getId(), source);
                }
            } catch (BusinessException exception) {
                return null;
            }
            return null;
        }

        public void bindItem(int position) {
            try {
                // A failed pricing line lookup skips the rest of the row and goes straight to the
                // error dialog.
                GarlaTo2 pricingLine = fetchPricing(
                        items.get(position).getGarlaToId());
                titleText.setText(pricingLine.getTitle());
                headerRow.setVisibility(View.VISIBLE);
                // The quantity line is hidden when the pricing line has no activities, so a
                // recycled row doesn't keep an earlier label.
                if (pricingLine.getActivities() != null
                        && pricingLine.getActivities().size() > 0) {
                    quantityText.setText(buildQuantityText(pricingLine));
                    quantityText.setVisibility(View.VISIBLE);
                } else {
                    quantityText.setVisibility(View.GONE);
                }
                int iconId = UiHelper.getSendingTypeIconResId(items.get(position).getStatus());
                // A zero icon id means the status has no sending icon; INVISIBLE keeps the icon's
                // space in the layout.
                if (iconId != 0) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(iconId);
                } else {
                    icon.setVisibility(View.INVISIBLE);
                }
                // For code "3" the background colour comes from the booking's final phase, and the
                // row uses its own status colour if no booking is found. Here findBooking is called
                // directly, so its BusinessException reaches the outer catch and shows the dialog.
                // findPriceRecord would swallow it instead.
                if (!items.get(position).getStatus().getSortKey()
                        .equalsIgnoreCase(String.valueOf(3))) {
                    UiHelper.setStatusBackgroundColor(items.get(position).getStatus(), imageRow);

                } else {
                    UiHelper.setStatusBackgroundColor(items.get(position).getStatus(), imageRow);
                    if (defaultId != null) {
                        Booking booking1 = businessService
                                .findTourItem(defaultId, session.getPlace().getId(),
                                        header.getStatus().getId(), items.get(position));
                        if (booking1 != null) {
                            UiHelper.setStatusBackgroundColor(booking1.getFinalPhase(), imageRow);
                        }
                    }
                }
                // Code "0" shows the unspecified label instead of the status name; the text colour
                // comes from the status either way.
                if (items.get(position).getStatus().getSortKey()
                        .equalsIgnoreCase(String.valueOf(0))) {
                    priceText.setText(activity.getString(R.string.unspecified_label));
                } else {
                    priceText.setText(items.get(position).getStatus().getName());
                }
                priceText.setTextColor(activity.getResources()
                        .getColor(
                                UiHelper.getStatusIconColorResId(items.get(position).getStatus())));
                // Code "3" fetches the booking a second time through findPriceRecord, where errors
                // become null and just hide the summary. A booking fills the approver line, shows
                // the remark row only for a non-empty remark, and sets the background from its
                // final phase again.
                if (items.get(position).getStatus().getSortKey()
                        .equalsIgnoreCase(String.valueOf(3))) {
                    Booking booking = findPriceRecord(items.get(position));
                    if (booking != null) {
                        summaryText.setVisibility(View.VISIBLE);
                        String approver = String.format(activity.getString(R.string.approver_label),
                                booking.getApprover().getText());
                        summaryText.setText(approver);
                        if (booking.getRemark() != null && !booking.getRemark().isEmpty()) {
                            detailRow.setVisibility(View.VISIBLE);
                            detailText.setVisibility(View.VISIBLE);
                            String remark = String.format(activity.getString(R.string.remark_label),
                                    booking.getRemark());
                            detailText.setText(remark);
                        } else {
                            detailRow.setVisibility(View.GONE);
                            detailText.setVisibility(View.GONE);
                        }
                        UiHelper.setStatusBackgroundColor(booking.getFinalPhase(), imageRow);
                    } else {
                        // No booking found: the same clearing as for other codes.
                        summaryText.setVisibility(View.INVISIBLE);
                        summaryText.setText("");
                        detailRow.setVisibility(View.GONE);
                        detailText.setVisibility(View.GONE);
                    }
                } else {
                    // Every other case hides the summary and remark so values from a recycled row
                    // don't remain; INVISIBLE keeps the summary's space while GONE removes the
                    // remark row.
                    summaryText.setVisibility(View.INVISIBLE);
                    summaryText.setText("");
                    detailRow.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                }
            } catch (BusinessException exception) {
                UiHelper.showErrorDialog(activity, R.string.error_service_connect,
                        R.string.hint_error_level_info);
            }
        }
    }

}
