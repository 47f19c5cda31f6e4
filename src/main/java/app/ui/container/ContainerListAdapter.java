/*
 * Shows the order item groups of a LanriMexItemListView as swipeable cards and answers the swipe
 * menu with delete and edit actions. A delete runs through deleteItem, which shifts higher
 * priorities down, reports the item to the view, may offer a child row for deletion, and tells the
 * RecyclerView which rows moved. An edit hands the row to the dialog built by the factory field,
 * which this class never assigns, so a subclass must set it first. Binding reads containers, while
 * deletion indexes document.getDocument().getItems(), so both lists must keep the same order.
 */
package app.ui.container;

import app.action.ActionItem;
import app.model2.OrderItemGroup;
import app.selection.SelectableList;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerListAdapter extends DelegatingRecyclerAdapter<ContainerListAdapter.ContainerItemViewHolder> implements SelectableList {
	protected DialogFactory factory;
	List<OrderItemGroup> containers;
	Activity activity;
	protected LanriMexItemListView document;

	public ContainerListAdapter(Activity activity, LanriMexItemListView document, List<OrderItemGroup> containers) {
		this.containers = containers;
		this.activity = activity;
		this.document = document;
	}

	/**
	 * Finds the first row under the same parent whose item's parent is item's item, that is, a
	 * child entry of the row being deleted, and asks before removing it too. The break means only
	 * that first match is offered.
	 */
	private void confirmDuplicate(List<OrderItemGroup> items, OrderItemGroup item) {
		for (OrderItemGroup item1 : items) {
			if (((item1.getParent() == null && item.getParent() == null) || (item1.getParent() != null && item.getParent() != null && item1.getParent().getItem().getId().compareTo(item.getParent().getItem().getId()) == 0)) && item1.getItem().getParent() != null && item1.getItem().getParent().getId().compareTo(item.getItem().getId()) == 0) {
				UiHelper.showOptionalDialog(activity, R.string.confirm, R.string.confirm_delete, R.string.action_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The index is looked up when the user confirms, after deleteItem has
						// removed item, so it points into the shortened list.
						confirmDelete(ContainerListAdapter.this, items.indexOf(item1), item1.getPriority());
					}
				}, R.string.action_cancel, null);
				break;
			}
		}
	}

	/**
	 * Static route into the private deleteItem, used by the dialog listener above.
	 */
	static void confirmDelete(ContainerListAdapter adapter, int position, int quantity) {
		adapter.deleteItem(position, quantity);
	}

	/**
	 * Closes the numbering gap left by a deleted priority: with priorities 1, 2 and 3 and priority
	 * 2 deleted, the row numbered 3 becomes 2, and the next number becomes getMaxItemNumber() plus
	 * one. When the deleted priority is not below the maximum, nothing shifts and that same number
	 * is handed out next.
	 */
	private void renumberAfter(int position) {
		if (position < document.getMaxItemNumber()) {
			for (OrderItemGroup item : document.getDocument().getItems()) {
				if (item.getPriority() > position) {
					item.setPriority(item.getPriority() - 1);
				}
			}
			document.setItemNumber(document.getMaxItemNumber() + 1);
		} else {
			document.setItemNumber(position);
		}
	}

	/**
	 * The second argument is the deleted row's priority, not a count. Renumbering before the
	 * removal leaves this row unchanged, because only strictly higher priorities move. The range
	 * notify rebinds the rows below so their shown numbers follow: with five rows and position 1
	 * deleted, positions 1 to 3 of the remaining four are rebound.
	 */
	private void deleteItem(int position, int quantity) {
		renumberAfter(quantity);
		OrderItemGroup object = document.getDocument().getItems().get(position);
		document.onItemChosen(object);
		confirmDuplicate(document.getDocument().getItems(), object);
		document.getDocument().getItems().remove(object);
		document.refresh();
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, getItemCount() - position);
		notifyContainerChanged();
	}

	private void notifyContainerChanged() {
		document.updateEmptyView();
	}

	@Override
	public ContainerItemViewHolder createViewHolder(LinearLayout v, int viewType) {
		return new ContainerItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(@NonNull ContainerItemViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// Runs on every bind, so the empty-state view follows the list size.
		notifyContainerChanged();

		OrderItemGroup container = containers.get(position);
		ContainerItemViewHolder.getNameView(holder).setText(container.getItem().getTitle());
		ContainerItemViewHolder.getCodeView(holder).setText(container.getItem().getCode());
		// The quantity view gets the fee string, while the amount view below gets the numeric
		// quantity.
		ContainerItemViewHolder.getQuantityView(holder).setText(container.getFee());
		ContainerItemViewHolder.getPositionView(holder).setText(String.valueOf(container.getPriority()));
		ContainerItemViewHolder.getDescriptionView(holder).setText(container.getDescription());
		ContainerItemViewHolder.getAmountView(holder).setText(container.getQuantity().toString());
		ContainerItemViewHolder.getCategoryView(holder).setText(container.getItem().getGroup().getName());
	}

	@Override
	public void removeItem(int position) {
	}

	@Override
	public void setItemType(int index, ActionItem.ActionType type) {
		switch (type) {
			case EDIT_CONTAINER:
				openEditor(containers.get(index), index, false);
				break;
			case DELETE_CONTAINER:
				// Passing the priority lets renumberAfter close the gap left by this row.
				deleteItem(index, containers.get(index).getPriority());
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemCount() {
		if (containers != null) {
			return containers.size();
		}
		return 0;
	}

	@Override
	@Nullable
	public SelectableList getMenu() {
		return this;
	}

	@Override
	public int getLayoutRes(int viewType) {
		return R.layout.card_item_container;
	}

	@Override
	@Nullable
	public List<ActionItem> getItems(int index) {
		// No actions, and so no swipe menu, while the document is editable or read-only.
		if (document.isEditable() || document.isReadOnly()) return null;
		ArrayList<ActionItem> items = new ArrayList<>();
		items.add(new ActionItem(ActionItem.ActionType.DELETE_CONTAINER, R.string.operation_delete, R.drawable.delete, R.color.red));
		items.add(new ActionItem(ActionItem.ActionType.EDIT_CONTAINER, R.string.operation_edit, R.drawable.edit, R.color.blue_500));
		return items;
	}

	protected void openEditor(OrderItemGroup item, int position, boolean editable) {
		// The activity must be a FragmentActivity for this cast. show() only schedules the dialog,
		// so refresh and the empty-view update run before the user changes anything; the dialog
		// updates the list itself on save.
		factory.createEditDialog(document, item, position, editable, factory, document.getDataSource()).showDialog(((FragmentActivity) activity).getSupportFragmentManager());
		document.refresh();
		notifyContainerChanged();
	}

	/**
	 * Looks up its seven text views once; the static getters let the outer adapter read them while
	 * binding.
	 */
	protected class ContainerItemViewHolder extends SwipeViewHolder {
		private DmTextView nameView;
		private DmTextView codeView;
		private DmTextView quantityView;
		private DmTextView positionView;
		private DmTextView descriptionView;
		private DmTextView amountView;
		private DmTextView categoryView;

		public ContainerItemViewHolder(View itemView) {
			super(itemView);
			this.codeView = (DmTextView) itemView.findViewById(R.id.card_text_code);
			this.nameView = (DmTextView) itemView.findViewById(R.id.card_text_name);
			this.quantityView = (DmTextView) itemView.findViewById(R.id.card_text_quantity);
			this.descriptionView = (DmTextView) itemView.findViewById(R.id.card_text_description);
			this.amountView = (DmTextView) itemView.findViewById(R.id.card_text_amount);
			this.categoryView = (DmTextView) itemView.findViewById(R.id.card_text_category);
			this.positionView = (DmTextView) itemView.findViewById(R.id.card_number);

		}

		static DmTextView getCodeView(ContainerItemViewHolder holder) {
			return holder.codeView;
		}

		static DmTextView getNameView(ContainerItemViewHolder holder) {
			return holder.nameView;
		}

		static DmTextView getCategoryView(ContainerItemViewHolder holder) {
			return holder.categoryView;
		}

		static DmTextView getQuantityView(ContainerItemViewHolder holder) {
			return holder.quantityView;
		}

		static DmTextView getDescriptionView(ContainerItemViewHolder holder) {
			return holder.descriptionView;
		}

		static DmTextView getPositionView(ContainerItemViewHolder holder) {
			return holder.positionView;
		}

		static DmTextView getAmountView(ContainerItemViewHolder holder) {
			return holder.amountView;
		}
	}
}
