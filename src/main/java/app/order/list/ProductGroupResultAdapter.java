/*
 * RecyclerView adapter that shows documents grouped under status headers. Each header and child
 * row carries a check box that writes the document's visible flag. Grouping, flat positions and
 * expansion are held by an ExpandableRecyclerAdapter that receives this class as its callbacks,
 * and child rows are also routed through a SwipeAdapterWrapper whose action buttons come from
 * getItems. computeCheckState gives each document's check state and aggregateCheckState combines a
 * group's states for the header. Header clicks copy the header state to every enabled child. A
 * ResultListListener must be set before any check box is clicked, because the click handlers call
 * it.
 */
package app.order.list;

import app.action.ActionItem;
import R.ChargeType;
import app.expandable.ChildViewHolder;
import app.expandable.ExpandableCallbacks;
import app.expandable.ExpandableGroup;
import app.expandable.ExpandableRecyclerAdapter;
import app.expandable.GroupViewHolder;
import app.filter.SearchParams;
import app.model2.AbstractDocument;
import app.model2.OrderCondition;
import app.recycler.AbstractAdapterDelegate;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import app.state.ReadinessChecks;
import app.swipe.SwipeAdapterWrapper;
import app.swipe.SwipeButtonProvider;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.IndeterminateCheckBox.DmIndeterminateCheckBox;
import com.sg.norsalor.ui.orderpolicy.DrataNoChangePolicyValueDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ProductGroupResultAdapter extends RecyclerView.Adapter
        implements SelectableList, SwipeButtonProvider<ChildViewHolder>,
        ExpandableCallbacks<ProductGroupResultAdapter.ProductGroupCheckHolder, ProductGroupResultAdapter.ProductGroupItemHolder> {

    private Activity activity;

    /**
     * Both constructor arguments are this adapter, so the expandable adapter builds and binds
     * holders through the ExpandableCallbacks methods below. It holds the groups and maps flat
     * positions to groups and children.
     */
    protected ExpandableRecyclerAdapter<ProductGroupResultAdapter.ProductGroupCheckHolder, ProductGroupResultAdapter.ProductGroupItemHolder, AbstractDocument, LayoutRowItem> selectionManager =
            new ExpandableRecyclerAdapter<>(this, this);

    /**
     * When true, every check box is disabled after its computed state is applied, and getItems
     * returns an empty list.
     */
    public boolean readOnly;

    ResultListListener listener;

    RowFactory adapterFactory;

    /**
     * Read once in the constructor; stays false if the settings lookup throws. In bindItem it
     * decides whether the first extraView rule applies.
     */
    private boolean freeProductGroupMandatory = false;

    /**
     * Field initialisers run in declaration order, so this must stay below selectionManager or the
     * wrapper would receive null. It handles child-row creation, child binding and RecyclerView
     * attachment.
     */
    private AbstractAdapterDelegate bindingHelper = new SwipeAdapterWrapper(this, selectionManager);

    private ItemSelectionListener detailListener;

    private LayoutRowItem selectedItem = null;

    /**
     * checked is a Boolean so that aggregateCheckState can report a mixed group as null. enabled
     * is a plain boolean and defaults to false.
     */
    public static class ItemCheckState {
        public Boolean checked;
        public boolean enabled;
    }

    public ProductGroupResultAdapter(Activity activity, boolean readOnly) {

        this.activity = activity;
        this.readOnly = readOnly;

        // If the settings lookup fails, an error dialog is shown and construction continues with
        // the mandatory flag left false.
        try {
            freeProductGroupMandatory = ServiceLocator.getSettingService()
                    .getSettingBoolean("FreeProductGroupResultSpecificationIsMandatory");
        } catch (BusinessException exception) {
            UiHelper.showExceptionDialog(activity, R.string.ERROR, exception);
        }

    }

    /**
     * onItemCheckChanged fires before a child's visible flag is updated. onDataChanged fires after
     * a header click has updated the children and requested the redraw.
     */
    interface ResultListListener {
        void onItemCheckChanged(int position, CheckBox checkBox);

        void onDataChanged();
    }

    @Override
    @NonNull
    public View getButtonView(ChildViewHolder item) {
        // The whole child row view is used as the swipe button view.
        return item.itemView;
    }

    @Override
    public ProductGroupResultAdapter.ProductGroupItemHolder createViewHolder(LinearLayout llr, int viewType) {
        return new ProductGroupItemHolder(llr);
    }

    /**
     * Redraws the row and then its group header, because a child change can alter the header's
     * aggregate check state. The adapter position is mapped to a group index and then back to the
     * header's flat position.
     */
    public void refreshItemAt(int adapterPosition) {
        notifyItemChanged(adapterPosition);

        int groupIndex = this.selectionManager.getGroupForPosition(adapterPosition);

        notifyItemChanged(this.selectionManager.getFlatPositionForGroup(groupIndex));
    }

    @Override
    public void bindItemHolder(ProductGroupResultAdapter.ProductGroupItemHolder holder, int flatIndex,
                               ExpandableGroup group, int position, int pos) {
        holder.bindItem(flatIndex, group, position, pos);
    }

    @Override
    public void removeItem(int position) {

    }

    @Override
    public void bindCheckHolder(ProductGroupResultAdapter.ProductGroupCheckHolder checkHolder, int flatIndex,
                                ExpandableGroup group) {
        checkHolder.bind(group, flatIndex);
    }

    @Override
    public ProductGroupItemHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_item, parent, false);
        return new ProductGroupItemHolder(row);
    }

    /**
     * Child-row holder; its view references are looked up once, in the constructor, from the
     * result_item ids.
     */
    public class ProductGroupItemHolder extends ChildViewHolder {

        public CheckBox checkBox;

        private TextView titleView;

        private TextView primaryTextView;

        private TextView secondaryTextView;

        private TextView extraView;

        private RelativeLayout rowLayout;

        public ProductGroupItemHolder(View itemView) {

            super(itemView);

            checkBox = itemView.findViewById(R.id.check_box);
            titleView = itemView.findViewById(R.id.result_title);
            primaryTextView = itemView.findViewById(R.id.result_type_1_text);
            secondaryTextView = itemView.findViewById(R.id.result_type_2_text);
            extraView = itemView.findViewById(R.id.result_print_required_text);
            rowLayout = itemView.findViewById(R.id.result_item_content);
        }

        /**
         * Order: report the box's new state to the listener, copy it into the document's visible
         * flag, drop the group's cached header, then redraw the header so its aggregate check
         * updates. groupIndex is the pos value captured in bindItem.
         */
        private void onItemChecked(AbstractDocument item, int groupIndex, View view) {

            listener.onItemCheckChanged(getAdapterPosition(), checkBox);

            item.setVisible(checkBox.isChecked());

            selectionManager.invalidateHeaderCache(groupIndex);

            notifyItemChanged(selectionManager.getFlatPositionForGroup(groupIndex));
        }

        /**
         * The first argument selects the document through selectionManager.getChild and
         * buildItemInfo. pos is handed to the click handler, which uses it for the header cache
         * and header position. position is compared with the group's child count to style the last
         * row.
         */
        public void bindItem(int groupIndex, ExpandableGroup<AbstractDocument, LayoutRowItem> group,
                             int position, int pos) {

            AbstractDocument item = selectionManager.getChild(groupIndex);

            OrderCondition orderCondition = item.getStatus();

            checkBox.setTag(buildItemInfo(groupIndex));

            ItemCheckState checkState = computeStateOf(ProductGroupResultAdapter.this, item);

            checkBox.setChecked(checkState.checked);
            checkBox.setEnabled(checkState.enabled);

            if (readOnly) {
                checkBox.setEnabled(false);
            }

            // The lambda captures this bind's document and pos, so a recycled holder gets a fresh
            // listener on each bind instead of acting on a stale document.
            checkBox.setOnClickListener(v -> onItemChecked(item, pos, v));

            primaryTextView.setText(item.getDescription());

            secondaryTextView.setText(item.getDescription());

            // Archived rows show the Retoure string. Others show the FreeProducts string, a space
            // and the item count, for example the FreeProducts text followed by " 3".
            if (item.isArchived()) {
                titleView.setText(getActivity(ProductGroupResultAdapter.this).getResources().getString(R.string.Retoure));
            } else {

                titleView.setText(getActivity(ProductGroupResultAdapter.this).getResources().getString(R.string.FreeProducts) + " " + item.getCount());
            }

            // Secondary status values "2" and "3" show primaryTextView, and any other value shows
            // secondaryTextView. Both views hold the same description, so only visibility differs.
            if ("2".equalsIgnoreCase(orderCondition.getSecondary().getValue())) {
                primaryTextView.setVisibility(View.VISIBLE);
                secondaryTextView.setVisibility(View.GONE);
            } else if ("3".equalsIgnoreCase(orderCondition.getSecondary().getValue())) {
                primaryTextView.setVisibility(View.VISIBLE);
                secondaryTextView.setVisibility(View.GONE);
            } else {
                primaryTextView.setVisibility(View.GONE);
                secondaryTextView.setVisibility(View.VISIBLE);
            }

            // With the mandatory setting on, extraView is shown only when the document has a
            // delivery or non-empty payment options, is active, and has no payment selections. For
            // example, delivery set, active=true and empty selections gives visible, while
            // active=null gives hidden.
            if (isFreeProductGroupMandatory(ProductGroupResultAdapter.this)) {

                if (item.getDelivery() == null
                        && (item.getPayment() == null || item.getPayment().getOptions() == null
                        || item.getPayment().getOptions().isEmpty()))

                    extraView.setVisibility(View.GONE);

                else {
                    if (item.getActive() != null && item.getActive()) {

                        if (item.getPayment() == null
                                || item.getPayment().getSelections() == null
                                || item.getPayment().getSelections().isEmpty()) {

                            extraView.setVisibility(View.VISIBLE);

                        } else {
                            extraView.setVisibility(View.GONE);
                        }

                    } else {
                        extraView.setVisibility(View.GONE);
                    }
                }

            } else {
                extraView.setVisibility(View.GONE);
            }


            // This check runs after the mandatory rule and can override it. For user-set
            // free-product results, extraView depends only on whether payment selections are
            // missing or empty.
            if (ReadinessChecks.isFreeProductSelectionEnabled()) {

                if (item.getStatus().getDescription().equals(ChargeType.FreeProductResultSetByUser.getTypeCode())) {

                    if (item.getPayment() == null || item.getPayment().getSelections() == null
                            || item.getPayment().getSelections().isEmpty()) {

                        extraView.setVisibility(View.VISIBLE);

                    } else {
                        extraView.setVisibility(View.GONE);
                    }
                }

            }

            // The last child of a group gets the last_item_selector background, and earlier
            // children get middle_item_selector.
            if (position == group.getChildCount() - 1) {
                rowLayout.setBackgroundResource(R.drawable.last_item_selector);
            } else {
                rowLayout.setBackgroundResource(R.drawable.middle_item_selector);
            }

        }

        /**
         * The two branches differ only in the first SearchParams argument, which always equals the
         * document's isArchived value. Status id and count are passed unchanged.
         */
        private SearchParams buildItemInfo(int flatIndex) {

            if (selectionManager.getChild(flatIndex).isArchived()) {
                return new SearchParams(true, selectionManager.getChild(flatIndex).getStatus().getId(),
                        selectionManager.getChild(flatIndex).getCount());
            } else {
                return new SearchParams(false, selectionManager.getChild(flatIndex).getStatus().getId(),
                        selectionManager.getChild(flatIndex).getCount());
            }
        }
    }

    @Override
    public ProductGroupCheckHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_header, parent, false);
        return new ProductGroupCheckHolder(row);
    }

    /**
     * Header holder. onHeaderClick binds the same ids on a raw header view with the same title,
     * icon and check rules, so a change to those rules must be made in both places.
     */
    public class ProductGroupCheckHolder extends GroupViewHolder {

        public DmIndeterminateCheckBox checkBox;

        private TextView titleView, subtitleView;

        private ImageView statusIcon;

        public ProductGroupCheckHolder(View itemView) {

            super(itemView);

            checkBox = itemView.findViewById(R.id.check_box);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.result_subtitle);
            statusIcon = itemView.findViewById(R.id.status_image);
        }

        public void bind(ExpandableGroup<AbstractDocument, LayoutRowItem> group, int flatIndex) {

            // setText resets the subtitle here, so the ButtonAdopt text appended below does not
            // pile up across rebinds.
            titleView.setText(group.getGroupInfo().getStatus().getCode());
            subtitleView.setText(group.getGroupInfo().getStatus().getNote());

            // Secondary "2" gives file_detail and "3" gives doc_error. Otherwise a checked status
            // gets file_check plus the ButtonAdopt text, and an unchecked one gets
            // file_paper_black with a delivery or file_pencil_black without one.
            if ("2".equalsIgnoreCase(group.getGroupInfo().getStatus().getSecondary().getValue())) {
                statusIcon.setImageResource(R.drawable.file_detail);
            } else if ("3".equalsIgnoreCase(group.getGroupInfo().getStatus().getSecondary().getValue())) {
                statusIcon.setImageResource(R.drawable.doc_error);
            } else {
                if (group.getGroupInfo().getDelivery() != null) {
                    if (group.getGroupInfo().getStatus().isChecked()) {
                        statusIcon.setImageResource(R.drawable.file_check);
                        subtitleView.append(" " + getActivity(ProductGroupResultAdapter.this)
                                .getResources().getString(R.string.ButtonAdopt));
                    } else {
                        statusIcon.setImageResource(R.drawable.file_paper_black);
                    }
                } else {
                    if (group.getGroupInfo().getStatus().isChecked()) {
                        statusIcon.setImageResource(R.drawable.file_check);
                        subtitleView.append(" " + getActivity(ProductGroupResultAdapter.this)
                                .getResources().getString(R.string.ButtonAdopt));
                    } else {
                        statusIcon.setImageResource(R.drawable.file_pencil_black);
                    }
                }
            }

            List<ItemCheckState> list = new ArrayList<>();

            for (AbstractDocument commonDoc : group.getChildren()) {

                ItemCheckState checkState = computeStateOf(ProductGroupResultAdapter.this, commonDoc);

                list.add(checkState);
            }

            // The header box shows checked, unchecked or mixed (null) and is enabled only when all
            // children agree on enabled.
            ItemCheckState finalState = aggregateStateOf(ProductGroupResultAdapter.this, list);

            checkBox.setState(finalState.checked);
            checkBox.setEnabled(finalState.enabled);

            if (readOnly) {
                checkBox.setEnabled(false);
            }

            checkBox.setOnClickListener(view -> onCheckClicked(group, view));
        }

        /**
         * Copies the header box's new checked state into the visible flag of every enabled child;
         * disabled children, such as paid ones, keep theirs. When the group is expanded it redraws
         * the header and all children, which is child count + 1 rows from the header position;
         * otherwise only the header. Then it notifies the listener and drops the header cache.
         */
        private void onCheckClicked(ExpandableGroup<AbstractDocument, LayoutRowItem> group, View checkBox) {

            List<ItemCheckState> list = new ArrayList<>();

            for (AbstractDocument commonDoc : group.getChildren()) {

                ItemCheckState checkState = computeStateOf(ProductGroupResultAdapter.this, commonDoc);

                list.add(checkState);

                if (checkState.enabled) {
                    commonDoc.setVisible(ProductGroupResultAdapter.ProductGroupCheckHolder.this.checkBox.isChecked());
                }
            }

            if (selectionManager.isGroupExpanded(group)) {
                notifyItemRangeChanged(getAdapterPosition(), group.getChildCount() + 1);
            } else
                notifyItemChanged(getAdapterPosition());

            listener.onDataChanged();

            selectionManager.invalidateHeaderCache(selectionManager.indexOfGroup(group));
        }
    }

    /**
     * Package-level static accessors over private state; the holders call them with
     * ProductGroupResultAdapter.this.
     */
    static Activity getActivity(ProductGroupResultAdapter adapter) {
        return adapter.activity;
    }

    static boolean isFreeProductGroupMandatory(ProductGroupResultAdapter adapter) {
        return adapter.freeProductGroupMandatory;
    }

    static ItemCheckState aggregateStateOf(ProductGroupResultAdapter adapter, List<ItemCheckState> list) {
        return adapter.aggregateCheckState(list);
    }

    static ItemCheckState computeStateOf(ProductGroupResultAdapter adapter, AbstractDocument item) {
        return adapter.computeCheckState(item);
    }

    /**
     * Combines child states into a header state. The list must not be empty, since list.get(0)
     * throws IndexOutOfBoundsException on an empty list. The variable and accumulates with |= and
     * xor with &=, so after the loop they hold "any enabled" and "all enabled". enabled is set
     * only when they match, and stays false otherwise. For example, enabled [true,false] gives
     * false and [true,true] gives true. checked starts from the first child and becomes null at
     * the first child that differs, so [true,true,false] gives null.
     */
    private ItemCheckState aggregateCheckState(List<ItemCheckState> list) {

        ItemCheckState aggregateState = new ItemCheckState();

        Boolean xor, and;
        xor = and = list.get(0).enabled;
        aggregateState.checked = list.get(0).checked;

        for (ItemCheckState s : list) {

            and |= s.enabled;
            xor &= s.enabled;

            if (aggregateState.checked != null
                    && aggregateState.checked.booleanValue() != s.checked.booleanValue()) {
                aggregateState.checked = null;
            }
        }

        if (xor == and)
            aggregateState.enabled = xor;

        return aggregateState;

    }

    /**
     * Paid documents are always checked and disabled. Otherwise checked mirrors getVisible, and
     * the box is enabled only when the primary status value is not "1" and urgent is true. For
     * example, unpaid, primary "2" and urgent=true gives enabled, while primary "1" disables the
     * box even when urgent.
     */
    private ItemCheckState computeCheckState(AbstractDocument item) {

        ItemCheckState checkState = new ItemCheckState();

        if (item.getPaid() != null && item.getPaid()) {

            checkState.checked = true;
            checkState.enabled = false;

        } else {

            String statusCode = item.getStatus().getPrimary().getValue();

            checkState.checked = item.getVisible();

            if (statusCode.equals("1")) {
                checkState.enabled = false;
            } else if (item.getUrgent() != null && item.getUrgent()) {

                checkState.enabled = true;

            } else {
                checkState.enabled = false;

            }
        }

        return checkState;
    }

    /**
     * The header view type is the group's id, but isGroupViewType recognises only 2 and
     * isChildViewType only 1.
     */
    @Override
    public int getGroupItemViewType(int position, ExpandableGroup group) {
        return group.getGroupInfo().getGroupId();
    }

    @Override
    public boolean isChildViewType(int viewType) {
        return (viewType == 1);
    }

    public void saveState(Bundle b) {
        selectionManager.saveInstanceState(b);
    }

    public void restoreState(Bundle b) {
        selectionManager.restoreInstanceState(b);
    }

    /**
     * Passes the documents and their header item to selectionManager.addGroup as one group;
     * refreshAll clears all groups.
     */
    public void setItems(List<AbstractDocument> items, LayoutRowItem group) {
        selectionManager.addGroup(items, group);
    }

    public void setDetailListener(ItemSelectionListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setListener(ResultListListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        return selectionManager.getFlatItemCount();
    }

    @Override
    public int getItemViewType(int position) {

        return selectionManager.getItemViewTypeAt(position);
    }

    /**
     * Every child row uses view type 1, which is the type isChildViewType and onCreateViewHolder
     * route to the swipe wrapper.
     */
    @Override
    public int getChildItemViewType(int position, ExpandableGroup group,
                                    int pos) {

        return 1;
    }

    @Override
    public SelectableList getMenu() {
        return this;
    }

    /**
     * Handles a swipe action. DETAIL goes to the detail listener only when one is set.
     * CHANGE_POLICY_ITEM opens a policy-value dialog for the document at position through the
     * platform fragment manager. Other action types do nothing.
     */
    @Override
    public void setItemType(int position, ActionItem.ActionType action) {

        switch (action) {

            case DETAIL:
                if (detailListener != null) {
                    detailListener.onDetail(position);
                }
                break;

            case CHANGE_POLICY_ITEM:

                DrataNoChangePolicyValueDialog dialog = new DrataNoChangePolicyValueDialog(
                        selectionManager.getChild(position));

                dialog.show(this.activity.getFragmentManager(), null);

                break;

            default:
                break;
        }
    }

    /**
     * Binds a header view located by id rather than through a holder, then installs a click
     * handler that carries this flatIndex. It calls computeCheckState and aggregateCheckState
     * directly instead of through the static accessors.
     */
    @Override
    public void onHeaderClick(View header, int flatIndex) {
        DmIndeterminateCheckBox checkBox = header.findViewById(R.id.check_box);
        TextView titleView = header.findViewById(R.id.title);
        TextView subtitleView = header.findViewById(R.id.result_subtitle);
        ImageView statusIcon = header.findViewById(R.id.status_image);

        ExpandableGroup<AbstractDocument, LayoutRowItem> group =
                selectionManager.getGroup(flatIndex);

        titleView.setText(group.getGroupInfo().getStatus().getCode());
        subtitleView.setText(group.getGroupInfo().getStatus().getNote());

        if ("2".equalsIgnoreCase(group.getGroupInfo().getStatus().getSecondary().getValue())) {
            statusIcon.setImageResource(R.drawable.file_detail);
        } else if ("3".equalsIgnoreCase(group.getGroupInfo().getStatus().getSecondary().getValue())) {
            statusIcon.setImageResource(R.drawable.doc_error);
        } else {
            if (group.getGroupInfo().getDelivery() != null) {
                if (group.getGroupInfo().getStatus().isChecked()) {
                    statusIcon.setImageResource(R.drawable.file_check);
                    subtitleView.append(" " + getActivity(ProductGroupResultAdapter.this)
                            .getResources().getString(R.string.ButtonAdopt));
                } else {
                    statusIcon.setImageResource(R.drawable.file_paper_black);
                }
            } else {
                if (group.getGroupInfo().getStatus().isChecked()) {
                    statusIcon.setImageResource(R.drawable.file_check);
                    subtitleView.append(" " + getActivity(ProductGroupResultAdapter.this).getResources()
                            .getString(R.string.ButtonAdopt));
                } else {
                    statusIcon.setImageResource(R.drawable.file_pencil_black);
                }
            }
        }

        List<ItemCheckState> aggregateList = new ArrayList<>();

        for (AbstractDocument commonDoc : group.getChildren()) {

            aggregateList.add(computeCheckState(commonDoc));
        }

        ItemCheckState aggregateState = aggregateCheckState(aggregateList);

        checkBox.setState(aggregateState.checked);

        checkBox.setEnabled(aggregateState.enabled);

        if (readOnly) {
            checkBox.setEnabled(false);
        }

        checkBox.setOnClickListener(view -> onGroupCheckChanged(group, checkBox, flatIndex, view));
    }

    /**
     * Same propagation as ProductGroupCheckHolder.onCheckClicked, except that the redraw range
     * starts at the groupIndex given by onHeaderClick instead of at the holder's adapter position.
     */
    private void onGroupCheckChanged(ExpandableGroup<AbstractDocument, LayoutRowItem> group,
                                     DmIndeterminateCheckBox checkBox, int groupIndex, View checkBoxView) {

        List<ItemCheckState> aggregateList = new ArrayList<>();

        for (AbstractDocument commonDoc : group.getChildren()) {

            ItemCheckState checkState = computeCheckState(commonDoc);

            aggregateList.add(checkState);

            if (checkState.enabled) {
                commonDoc.setVisible(checkBox.isChecked());
            }
        }

        if (selectionManager.isGroupExpanded(group)) {
            notifyItemRangeChanged(groupIndex, group.getChildCount() + 1);
        } else
            notifyItemChanged(groupIndex);

        listener.onDataChanged();

        selectionManager.invalidateHeaderCache(selectionManager.indexOfGroup(group));
    }

    /**
     * Every view type gets the result_item layout.
     */
    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.result_item;
    }

    @Override
    public boolean isGroupViewType(int viewType) {
        return (viewType == 2);
    }

    /**
     * Builds the swipe actions for the child at position. When readOnly is set, the list returned
     * is always empty.
     */
    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {

        List<ActionItem> itens = new ArrayList<>();

        AbstractDocument item = selectionManager.getChild(position);

        if (!readOnly) {

            // The DETAIL branch needs a delivery or non-empty payment selections, an unpaid
            // document, either primary status "1" or urgent and active, and the mandatory setting.
            // That setting is read again here on each call rather than taken from the cached
            // field, and a lookup error shows a dialog and skips the action.
            if (item.getDelivery() != null
                    || (item.getPayment() != null && item.getPayment().getSelections() != null
                    && !item.getPayment().getSelections().isEmpty())) {

                if ((item.getPaid() == null || !item.getPaid())
                        && (item.getStatus().getPrimary().getValue().equals("1")
                        || (item.getUrgent() != null && item.getUrgent() && item.getActive() != null
                        && item.getActive()))) {

                    try {
                        if (ServiceLocator.getSettingService().getSettingBoolean("FreeProductGroupResultSpecificationIsMandatory")) {
                            itens.add(
                                    new ActionItem(ActionItem.ActionType.DETAIL, R.string.DisplayDetail,
                                            R.drawable.doc_text_image_white, R.color.DETAIL_SWIPEBUTTON_COLOR));
                        }
                    } catch (BusinessException exception) {
                        UiHelper.showExceptionDialog(activity, R.string.ERROR, exception);
                    }
                }


            } else if (item.getStatus() != null
                    && item.getStatus().getDescription().equals(ChargeType.FreeProductResultSetByUser.getTypeCode())
                    && ReadinessChecks.isFreeProductSelectionEnabled()) {
                itens.add(new ActionItem(ActionItem.ActionType.DETAIL, R.string.DisplayDetail,
                        R.drawable.doc_text_image_white, R.color.DETAIL_SWIPEBUTTON_COLOR));
            }
        }

        // CHANGE_POLICY_ITEM is added for shipped documents that are not user-set free-product
        // results, independent of the DETAIL checks above.
        if (item.getShipped() != null && item.getShipped()
                && !item.getStatus().getDescription().equals(ChargeType.FreeProductResultSetByUser.getTypeCode())
                && !readOnly) {

            itens.add(new ActionItem(ActionItem.ActionType.CHANGE_POLICY_ITEM,
                    R.string.ChangeReturnPolicyValue, R.drawable.file_edit_white_alt,
                    R.color.MODIFY_SWIPEBUTTON_COLOR));
        }

        return itens;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The swipe wrapper also needs the RecyclerView to attach its swipe handling.
        bindingHelper.onAttachedToRecyclerView2(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Child holders are passed to the swipe wrapper first, and selectionManager then binds
        // every holder, headers included.
        if (holder instanceof ChildViewHolder)
            bindingHelper.onBindViewHolder2(holder, position);

        selectionManager.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // child rows are created through the swipe wrapper, headers by the expandable adapter
        if (viewType == 1)
            return bindingHelper.onCreateViewHolder2(parent, viewType);

        return selectionManager.onCreateViewHolder(parent, viewType);
    }

    /**
     * Removes every group and the cached sticky headers so the list can be rebuilt through
     * setItems.
     */
    public void refreshAll() {

        selectionManager.clearGroups();

        selectionManager.clearStickyHeaderCache();
    }

    /**
     * Collapses every group; this method does not change any document's visible flag.
     */
    public void clearSelection() {
        selectionManager.collapseAllGroups();
    }

    public AbstractDocument getItemAt(int position) {

        // Resolves the flat position through selectionManager.getChild, the same lookup getItems
        // and setItemType use.
        return selectionManager.getChild(position);
    }
}
