/*
 * Shows the children of expandable groups in a RecyclerView by handing flat positions, view types
 * and holder creation to an ExpandableRecyclerAdapter, which this class also serves as the group
 * and child callbacks. Groups are added through setItems with a ViewTypeLayout whose group id
 * picks the header caption, and each child's getDataType selects a numbered or detailed row.
 * Checking a row's box updates the Selectable and the selection map of the hosting
 * BillOfLadingActivity, while the OrderDocument's status decides whether the boxes are enabled.
 * The context comes from onAttachedToRecyclerView, so rows can only be bound after the adapter is
 * attached.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.DistributionProduct;
import app.model2.DocumentRecord;
import app.model2.OrderDocument;
import app.model2.Selectable;

import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;

import app.expandable.ChildViewHolder;
import app.expandable.ExpandableCallbacks;
import app.expandable.ExpandableGroup;
import app.expandable.ExpandableRecyclerAdapter;
import app.expandable.GroupViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class TourItemListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExpandableCallbacks<TourItemListAdapter2.SimpleItemHolder, ChildViewHolder> {
    /**
     * View type 2 is for group headers. Child types 3 and 4 must match what Selectable.getDataType
     * returns; any other child type makes onCreateChildViewHolder throw.
     */
    private final static int GROUP_VIEW_TYPE = 2;
    private final static int DETAILED_ITEM_VIEW_TYPE = 3;
    private final static int NUMBERED_ITEM_VIEW_TYPE = 4;

    /**
     * This adapter is passed twice: once as the RecyclerView adapter to notify and once as the
     * callbacks the helper calls back into.
     */
    private ExpandableRecyclerAdapter<SimpleItemHolder, ChildViewHolder, Selectable, ViewTypeLayout> helper = new ExpandableRecyclerAdapter<>(this, this);
    /**
     * Rebuilt on every child bind and shared by all holders, so it only holds the options of the
     * last bound row.
     */
    private TextItemAdapter itemsView;
    /**
     * Assignment whose status category controls whether the checkbox is enabled on every row.
     */
    private OrderDocument items;
    private ItemSelectionListener listener;
    /**
     * Set when the adapter is attached to a RecyclerView and null before that.
     */
    private Context context;

    @Override
    public void onBindGroupViewHolder(SimpleItemHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bind(flatPosition);
    }

    @Override
    public int getGroupItemViewType(int position, ExpandableGroup group) {
        return GROUP_VIEW_TYPE;
    }

    @Override
    public boolean isGroupViewType(int viewType) {
        return viewType == GROUP_VIEW_TYPE;
    }

    @Override
    public SimpleItemHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new SimpleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false));
    }

    public TourItemListAdapter2(OrderDocument items) {
        this.items = items;
    }

    /**
     * Group ids 1 and 2 select their captions; any other id leaves the text as it was.
     */
    private void bindLayout(TextView view, ViewTypeLayout layoutInfo) {
        if (layoutInfo.getGroupId() == 1) {
            view.setText(R.string.caption_grouping_alternative);
        } else if (layoutInfo.getGroupId() == 2) {
            view.setText(R.string.caption_grouping_free_items);
        }
    }

    /**
     * Clears the helper's groups; it does not change any item's selected flag itself.
     */
    public void clearSelection() {
        helper.clearGroups();
    }

    @Override
    public void onHeaderClick(View headerView, int groupIndex) {
        DmTextView header = headerView.findViewById(R.id.tour_header);
        bindLayout(header, helper.getGroupInfo(groupIndex));
    }

    /**
     * Collapses all groups through the helper; it does not set any item's selected flag.
     */
    public void selectAll() {
        helper.collapseAllGroups();
    }

    /**
     * Resolved by the helper, which the holders also call with the flat adapter position.
     */
    public Selectable getItem(int index) {
        return helper.getChild(index);
    }

    public List<Selectable> getItems() {
        return helper.getAllChildren();
    }

    /**
     * Adds the list as a group through the helper; info may be null and otherwise supplies the
     * layout and group id for the header.
     */
    public void setItems(@NonNull List<? extends Selectable> items, @Nullable ViewTypeLayout info) {
        helper.addGroup(items, info);
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }



    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType) {

        // Both child types inflate the same row layout and differ only in how they bind.
        switch (childViewType) {
            case NUMBERED_ITEM_VIEW_TYPE:
                return new NumberedItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_numbered2, parent, false));
            case DETAILED_ITEM_VIEW_TYPE:
                return new DetailedItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_numbered2, parent, false));
            default:
                throw new UnsupportedOperationException("View type is invalid");
        }
    }

    @Override
    public boolean isChildViewType(int itemViewType) {
        return (itemViewType == DETAILED_ITEM_VIEW_TYPE) || (itemViewType == NUMBERED_ITEM_VIEW_TYPE);
    }

    @Override
    public int getChildItemViewType(int groupPosition, ExpandableGroup group, int childPosition) {
        // Every child is cast to Selectable, and its data type must be 3 or 4.
        return ((Selectable) group.getChildren().get(childPosition)).getDataType();
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int positionInAdapter, ExpandableGroup group, int positionInGroup, int positionInList) {
        ((BaseItemHolder) holder).bind(positionInAdapter, group, positionInGroup);
    }

    /**
     * Row holder shared by both child types; clicking a row reports its adapter position to the
     * listener, if one is set.
     */
    class BaseItemHolder extends ChildViewHolder {
        private TextView nameView;
        private TextView codeView;
        private CheckBox checkBox;
        private LinearLayout optionsLayout;
        protected TextView positionView;
        private LinearLayout detailsLayout;

        public BaseItemHolder(View itemView) {
            super(itemView);

            detailsLayout = itemView.findViewById(R.id.listrow_details_layout);
            checkBox = itemView.findViewById(R.id.listrow_details_chkbtn);
            nameView = itemView.findViewById(R.id.caption_txt);
            codeView = itemView.findViewById(R.id.code_txt);
            positionView = itemView.findViewById(R.id.number_txt);
            optionsLayout = itemView.findViewById(R.id.options_layout);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDetail(this.getAdapterPosition());
                }
            });
        }

        /**
         * Keeps the item's selected flag, the activity's selection map keyed by id, and the row
         * highlight in step. The context must be a BillOfLadingActivity, or the cast fails.
         */
        private void onItemChecked(Selectable tmp, CompoundButton a, boolean checked) {
            tmp.setSelected(checked);
            if (checked) {
                ((BillOfLadingActivity) context).getItemsById().put(tmp.getId(), tmp);
                detailsLayout.setBackgroundResource(R.drawable.rectangle_style);

            } else {
                ((BillOfLadingActivity) context).getItemsById().remove(tmp.getId());
                detailsLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }

        public void bind(int positionInAdapter, ExpandableGroup group, int positionInGroup) {
            // The listener is removed first so that setChecked below, run on a recycled holder,
            // does not fire onItemChecked for the previously bound item.
            checkBox.setOnCheckedChangeListener(null);
            Selectable tmp = helper.getChild(positionInAdapter);
            if (tmp.isSelected()) {
                detailsLayout.setBackgroundResource(R.drawable.rectangle_style);
            } else {
                detailsLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            nameView.setText(tmp.getName());
            checkBox.setChecked(tmp.isSelected());
            String code2 = items.getCategory().getCode();
            String sortKey2 = items.getCategory().getSortKey();
            // Status 2 disables the checkboxes, and status 1 or any other status of this type
            // enables them; a category with another code leaves the enabled state as it was.
            if (code2.equals("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE")) {
                switch (sortKey2) {
                    case "1":
                        checkBox.setEnabled(true);
                        break;
                    case "2":
                        checkBox.setEnabled(false);
                        break;
                    default:
                        checkBox.setEnabled(true);
                }
            }
            checkBox.setOnCheckedChangeListener((compoundButton, checked) -> onItemChecked(tmp, compoundButton, checked));
            codeView.setText(tmp.getCode());
            // Option views are rebuilt on each bind and added from the last index down to 0, so
            // they appear in reverse adapter order.
            itemsView = new TextItemAdapter(context, tmp);
            optionsLayout.removeAllViews();
            for (int i = itemsView.getCount() - 1; i >= 0; --i) {
                optionsLayout.addView(itemsView.getView(i, null, optionsLayout));
            }
        }

    }


    /**
     * Group header holder; its caption comes from the group's ViewTypeLayout.
     */
    class SimpleItemHolder extends GroupViewHolder {
        private final TextView label;

        public SimpleItemHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tour_header);
        }

        public void bind(int index) {
            ViewTypeLayout layoutInfo = helper.getGroupInfo(index);
            bindLayout(label, layoutInfo);
        }

    }


    @Override
    public int getItemCount() {
        return helper.getFlatItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.context = recyclerView.getContext();
        helper.attachRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        return helper.getItemViewTypeAt(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        helper.bindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return helper.createViewHolder(parent, viewType);
    }

    class NumberedItemHolder extends BaseItemHolder {
        public NumberedItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int flatPosition, ExpandableGroup group, int positionInGroup) {
            super.bind(flatPosition, group, positionInGroup);

            // Shows the 1-based position within the group, so positionInGroup 0 displays "1".
            positionView.setText(String.valueOf(positionInGroup + 1));
        }
    }

    class DetailedItemHolder extends BaseItemHolder {
        private TextView detailView;
        private RelativeLayout detailContainer;

        public DetailedItemHolder(View itemView) {
            super(itemView);

            detailView = itemView.findViewById(R.id.detail_txt);
            detailContainer = itemView.findViewById(R.id.listrow_detail_layout);
        }

        /**
         * Joins a name:value pair for each non-null reference 1 to 5, with a separator before
         * every pair after the first slot. For example, only ref1 Size/L and ref3 Color/Red give
         * "Size:L", a separator, then "Color:Red". If ref1 is null but a later one is set, the
         * text starts with the separator, and a null record gives an empty string.
         */
        private String buildDetailText(DistributionProduct item) {
            DocumentRecord record = item.getRecord();
            String result = "";
            if (record != null) {
                if (record.getRef1() != null) {
                    result = record.getRef1().getName() + ":" + record.getValue1();
                }
                if (record.getRef2() != null) {
                    result += "، " + record.getRef2().getName() + ":" + record.getValue2();
                }
                if (record.getRef3() != null) {
                    result += "، " + record.getRef3().getName() + ":" + record.getValue3();
                }
                if (record.getRef4() != null) {
                    result += "، " + record.getRef4().getName() + ":" + record.getValue4();
                }
                if (record.getRef5() != null) {
                    result += "، " + record.getRef5().getName() + ":" + record.getValue5();
                }
            }
            return result;
        }

        @Override
        public void bind(int flatPosition, ExpandableGroup group, int positionInGroup) {
            super.bind(flatPosition, group, positionInGroup);

            // The child at this flat position must be a DistributionProduct, or the cast fails.
            String detailText = buildDetailText((DistributionProduct) helper.getChild(flatPosition));
            // Empty or blank detail text hides the detail row.
            if (!detailText.trim().equals("")) {
                detailContainer.setVisibility(View.VISIBLE);
                detailView.setText(detailText);
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping repeats the detail text in a snackbar on the activity's root
                        // view.
                        UiHelper.showSnackbarLong(context, ((BaseActivity) context).getContentRootView(),
                                detailView.getText().toString());
                    }
                });
            } else {
                detailContainer.setVisibility(View.GONE);
            }
            // Unlike the numbered row, this shows the raw flat adapter position, which counts
            // group headers; the first child after one header shows "1".
            positionView.setText(String.valueOf(flatPosition));
        }
    }

}
