/*
 * A swipe-enabled list adapter over VisibilityRecord rows, sorted once at construction by the row
 * number of each row's linked document. The caller passes in selectedIds and removedIds, and the
 * adapter changes both in place. Deleting or emptying a row drops its entry from selectedIds and,
 * for rows the repository already stores, adds the id to removedIds. Swipe actions come from
 * getItems and come back through setItemType. canDelete and canEmpty guard these actions: forceAll
 * skips every check, mandatory linked documents block the action, and at least one row or one
 * active row must remain.
 */
package com.sg.norsalor.ui.garlato;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;
import app.model2.GarlaTo2;
import app.model2.FormField;
import app.model2.UnitSelection;
import app.model2.VisibilityRecord;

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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class GarlaToAdapter extends
        DelegatingRecyclerAdapter<GarlaToAdapter.SurveyViewHolder> implements
        SelectableList {

    /**
     * The same list the caller passed in, sorted in place, so the caller sees the new order too.
     */
    private List<VisibilityRecord> items;
    private Activity activity;
    /**
     * Maps record id to its entered field values; shared with the caller.
     */
    private HashMap<Long, HashMap<FormField, Object>> selectedIds;
    /**
     * Ids of stored records that were deleted or emptied here; the adapter only ever appends to
     * it.
     */
    private List<Long> removedIds;
    private GarlaToActions actions;
    private GarlaTo2 salesArea;
    private DocumentRepository customerService;
    private DocumentService2 settingsService;
    private boolean readOnly;
    /**
     * When true, canDelete and canEmpty allow every request.
     */
    private boolean forceAll;

    private ItemSelectionListener listener;

    // Orders by the row number of the linked documents, falling back to the item ids.
    private int compareItems(VisibilityRecord lhs, VisibilityRecord rhs) {

        UnitSelection me;
        UnitSelection other;

        try {
            if ((lhs.getParentId() != null) && (rhs.getParentId() != null)) {
                me = customerService.loadDocument(lhs.getParentId());
                other = customerService.loadDocument(rhs.getParentId());
                return me.getRowNo().compareTo(other.getRowNo());
            } else {
                return lhs.getId().compareTo(rhs.getId());
            }
        } catch (BusinessException e) {
            return lhs.getId().compareTo(rhs.getId());
        }

    }

    public GarlaToAdapter(final Activity activity,
                                 final List<VisibilityRecord> items, final boolean forceAll,
                                 final HashMap<Long, HashMap<FormField, Object>> selectedIds,
                                 final List<Long> removedIds, final GarlaTo2 salesArea,
                                 final boolean readOnly) {
        this.activity = activity;

        this.selectedIds = selectedIds;
        this.removedIds = removedIds;
        this.actions = new GarlaToActions(activity);

        this.customerService = ServiceLocator.getDocumentRepository();
        this.settingsService = ServiceLocator.getDocumentService();
        this.salesArea = salesArea;
        this.readOnly = readOnly;
        // Sorting happens before the list is kept, so positions used by bind and setItemType
        // follow the sorted order.
        Collections.sort(items, (a, b) -> compareItems(a, b));
        this.items = items;
        this.forceAll = forceAll;

    }

    @Override
    public SurveyViewHolder createViewHolder(final LinearLayout parent,
                                             final int type) {
        return new SurveyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull final SurveyViewHolder viewHolder,
                                 final int position) {
        super.onBindViewHolder(viewHolder, position);
        viewHolder.bind(position);
    }

    @Override
    public int getLayoutRes(final int type) {
        return R.layout.custom_survey_list_item;
    }

    class SurveyViewHolder extends SwipeViewHolder {

        private DmTextView numberView;
        private DmTextView titleView;
        private DmTextView checkView;
        private DmTextView statusView;

        public SurveyViewHolder(final View view) {
            super(view);

            this.titleView = view.findViewById(R.id.title);
            this.checkView = view.findViewById(R.id.mandatory);
            this.statusView = view.findViewById(R.id.status);
            this.numberView = view.findViewById(R.id.number);

        }

        /**
         * A failed document load is swallowed, and the row is drawn as if it had no parent.
         */
        void bind(final int index) {
            UnitSelection document = null;
            if (items.get(index).getParentId() != null) {
                try {
                    document = customerService
                            .loadDocument(items.get(index).getParentId());
                } catch (BusinessException e) {

                }
            }

            if (document != null) {
                // Rows are numbered from 1, so index 0 shows as 1.
                this.numberView.setText(String.valueOf(index + 1));
                this.titleView.setText(document.getName());

                if (document.isMandatory()) {
                    this.checkView.setVisibility(View.VISIBLE);
                } else {
                    this.checkView.setVisibility(View.INVISIBLE);
                }

                if (document.isMandatory()) {
                    this.checkView.setVisibility(View.VISIBLE);
                } else {
                    this.checkView.setVisibility(View.INVISIBLE);
                }

                // Active rows show the valid text on green; all others show the invalid text on
                // the recall background.
                if (items.get(index).getActive()) {
                    this.statusView.setText(activity
                            .getString(R.string.status_valid));
                    this.statusView
                            .setBackgroundResource(R.drawable.status_green);
                } else {
                    this.statusView.setText(activity
                            .getString(R.string.status_invalid));
                    this.statusView
                            .setBackgroundResource(R.drawable.status_recall);
                }

            } else {
                this.numberView.setText(String.valueOf(index + 1));
                // Rows without a document get the sales area title plus their number, for example
                // "Title-3" at index 2, and are always marked.
                this.titleView.setText(GarlaToAdapter.this.salesArea.getTitle() + "-"
                        + (index + 1));

                this.checkView.setVisibility(View.VISIBLE);

                if (items.get(index).getActive()) {
                    this.statusView.setText(activity
                            .getString(R.string.status_valid));
                    this.statusView
                            .setBackgroundResource(R.drawable.status_green);
                } else {
                    this.statusView.setText(activity
                            .getString(R.string.status_invalid));
                    this.statusView
                            .setBackgroundResource(R.drawable.status_recall);
                }

            }
        }
    }

    @Override
    public void removeItem(int index) {

    }

    /**
     * Stops right after removing the row, because continuing to iterate after changing the list
     * would break the for-each loop.
     */
    void removeItem(final Long id) {
        for (VisibilityRecord visibilityRecord : items) {
            if (!Objects.equals(visibilityRecord.getId(), id)) {
                continue;
            }
            items.remove(visibilityRecord);
            if (this.selectedIds.containsKey(id)) {
                this.selectedIds.remove(id);
            }
            break;
        }
    }

    /**
     * Both id and every record id must be non-null, since they are unboxed for the comparison.
     * Only the first matching record is changed, and the whole list is redrawn.
     */
    void setItemEmpty(final Long id, final boolean on) {

        // Switching a row off discards its entered values; switching it on keeps whatever is
        // there.
        if (!on && (this.selectedIds.containsKey(id))) {
            this.selectedIds.remove(id);
        }
        for (VisibilityRecord visibilityRecord : items) {
            if (visibilityRecord.getId().longValue() == id.longValue()) {
                visibilityRecord.setActive(on);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(final ItemSelectionListener listener) {
        this.listener = listener;
    }


    @Override
    public void setItemType(final int position, final ActionType action) {
        // position indexes the current, sorted items. Any action other than these three throws.
        switch (action) {

            case DELETE_CS:
                deleteItem(items.get(position).getId());
                break;

            case EMPTY_CS:
                emptyItem(items.get(position).getId());
                break;

            case DETAIL:
                if (this.listener != null) {
                    this.listener.onDetail(position);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private void deleteItem(Long id) {

        VisibilityRecord visibilityRecord = findItem(id);
        if (visibilityRecord != null) {
            if (canDelete(visibilityRecord)) {
                // The row is removed from the list first; the id goes to removedIds only if the
                // repository already has a summary for it, so unsaved rows simply disappear. If
                // that lookup fails, the id is not recorded.
                removeItem(id);

                try {
                    VisibilityRecord garlaTo = this.customerService
                            .findSummary(id);
                    if (garlaTo != null) {
                        this.removedIds.add(id);
                    }
                } catch (BusinessException e) {

                }

                notifyDataSetChanged();
                // Rebuilds the activity's options menu, whose items may depend on the row set.
                activity.invalidateOptionsMenu();
            } else {
                UiHelper.showErrorDialog(activity,
                        R.string.error_mandatory_deletion_title,
                        R.string.error_mandatory_deletion_desc);
            }
        }
    }

    private boolean canDelete(VisibilityRecord visibilityRecord) {
        // Example: with forceAll false and two rows, one of them hidden and linked to a mandatory
        // document, that row is refused and the other is allowed.
        if (forceAll) {
            return true;
        }

        if (visibilityRecord.getParentId() != null) {
            try {
                UnitSelection us = this.customerService
                        .loadDocument(visibilityRecord.getParentId());
                if (us.isMandatory() && !visibilityRecord.getVisible()) {
                    return false;
                }
            } catch (BusinessException e) {
                // If the document cannot be loaded, a hidden row is refused, just as it would be
                // if the document were mandatory.
                if (!visibilityRecord.getVisible()) {
                    return false;
                }
            }
        }

        // The last remaining row can never be deleted unless forceAll is set.
        return items.size() > 1;
    }


    private void emptyItem(Long id) {
        if (canEmpty(id)) {
            if (this.selectedIds.containsKey(id)) {
                this.selectedIds.remove(id);
            }

            try {
                VisibilityRecord garlaTo2;
                garlaTo2 = this.customerService.findSummary(id);
                // Only a stored summary that is still active is recorded as removed; failures are
                // printed and the row is still emptied locally.
                if (garlaTo2 != null && garlaTo2.getActive()) {
                    this.removedIds.add(id);
                }
            } catch (BusinessException e) {
                e.printStackTrace();
            }
            // setItemEmpty also redraws the list, so no separate notify call is needed here.
            setItemEmpty(id, false);

            activity.invalidateOptionsMenu();
        } else {
            UiHelper.showErrorDialog(activity,
                    R.string.error_mandatory_makeinvalid_title,
                    R.string.error_mandatory_makeinvalid_desc);
        }
    }

    private boolean canEmpty(Long id) {

        if (forceAll) {
            return true;
        }

        try {
            VisibilityRecord garlaTo2 = this.customerService
                    .findSummary(id);
            // The stored summary comes first; an unsaved row falls back to the in-memory record.
            if (garlaTo2 == null) {
                garlaTo2 = findItem(id);
            }
            UnitSelection us = this.customerService
                    .loadDocument(garlaTo2.getParentId());

            if (us.isMandatory()) {
                return false;
            }

            // Counts the active rows across the whole list. With two active rows, emptying one is
            // allowed, and the one left then cannot be emptied.
            int count = 0;
            for (VisibilityRecord visibilityRecord : items) {
                if (visibilityRecord.getActive()) {
                    count++;
                }
            }

            return count > 1;
        } catch (BusinessException e) {
            // This point is reached only when forceAll is false, so any failed lookup refuses the
            // request.
            return forceAll;
        }
    }

    private VisibilityRecord findItem(Long id) {
        for (VisibilityRecord visibilityRecord : items) {
            if (Objects.equals(visibilityRecord.getId(), id)) {
                return visibilityRecord;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    @Nullable
    public SelectableList getMenu() {
        return this;
    }

    @Override
    @Nullable
    public List<ActionItem> getItems(int position) {
        // DETAIL always comes first. Other actions are added only when the adapter is editable and
        // the row is visible or active.
        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(ActionType.DETAIL, R.string.action_details_title, R.drawable.ic_detail, R.color.action_detail));

        if (!this.readOnly) {
            if ((this.items.get(position).getVisible()) || this.items.get(position).getActive()) {
                actionItems.addAll(this.actions
                        .buildActions(this.items.get(position)));
            }
        }

        return actionItems;
    }
}
