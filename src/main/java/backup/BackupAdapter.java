/*
 * Binds a list of BackupMetadata to rows of the backup_info layout and tracks a multi-selection by
 * list position. Swipe or menu actions arrive through setItemType, which maps the ActionType to
 * the matching BackupActionListener callback for that row's backup, and getItems supplies the four
 * actions offered. setItemSelected updates the selected positions and fires onSelectionStarted or
 * onSelectionEnded only when the selection turns from empty to non-empty or back. bind shows
 * checkboxes only while a selection is active, and it reads the Context captured in
 * onAttachedToRecyclerView, so rows can only be bound after the adapter is attached.
 */
package backup;

import com.sg.norsalor.R;
import app.action.ActionItem;
import app.action.ActionItem.ActionType;
import app.selection.SelectableList;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.PositionListener;
import app.util.DateTimeUtils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BackupAdapter extends DelegatingRecyclerAdapter<BackupAdapter.BackupViewHolder> implements SelectableList {

	/**
	 * Set in onAttachedToRecyclerView and used by bind to format the date, so it is null until the
	 * adapter is attached.
	 */
	private Context context;



	private BackupActionListener actionListener;

	private List<BackupMetadata> backups;

	/**
	 * Keys are list positions, not backups. Deselecting deletes the key instead of storing false,
	 * so size() equals the number of selected rows.
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();

	/**
	 * Kept equal to hasSelectedItems() by setItemSelected; bind uses it to show or hide the row
	 * checkboxes.
	 */
	private boolean selectionActive = false;
	/**
	 * Optional; when it is null, a long press is consumed and does nothing.
	 */
	private PositionListener longClickListener;



	public BackupAdapter(final BackupActionListener actionListener, final List<BackupMetadata> backups) {

		this.actionListener = actionListener;

		// The list is held by reference, so later changes to it by the caller show up here after a
		// notify.
		this.backups = backups;

	}



	/**
	 * Swaps in a new map rather than clearing the old one, so an array already returned by
	 * getSelectedItems keeps the old selection. It does not call onSelectionEnded.
	 */
	public void clearSelection() {

		selectionActive = false;

		selectedItems = new SparseBooleanArray();

		notifyDataSetChanged();

	}



	public List<BackupMetadata> getBackups() {

		return backups;

	}



	/**
	 * Returns the live array, which setItemSelected keeps changing.
	 */
	public SparseBooleanArray getSelectedItems() {

		return selectedItems;

	}


	public boolean hasSelectedItems() {

		return selectedItems.size() != 0;

	}

    @Override
    public void onBindViewHolder(@NonNull BackupViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(position);
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh it.
     */
    public void setBackups(final List<BackupMetadata> backups) {

		this.backups = backups;

	}



	/**
	 * Example: with nothing selected, selecting 2 fires onSelectionStarted; selecting 5 fires
	 * nothing; deselecting 2 fires nothing; deselecting 5 empties the map and fires
	 * onSelectionEnded.
	 */
	public void setItemSelected(final int position, final boolean selected) {

		final boolean wasSelectionActive = selectionActive;

		if (selected) {

			selectedItems.put(position, selected);

		} else {

			selectedItems.delete(position);

		}

		// Recomputed from the map after each change, so the flag cannot drift from the stored
		// positions.
		selectionActive = hasSelectedItems();

		if (wasSelectionActive != selectionActive) {

            if (selectionActive) {
                this.actionListener.onSelectionStarted();
            } else {
                this.actionListener.onSelectionEnded();
            }

        }

	}




	/**
	 * The position indexes backups directly. Any ActionType other than the four handled here
	 * throws UnsupportedOperationException.
	 */
	@Override
	public void setItemType(final int position, final ActionType actionType) {

		switch (actionType) {

		case DELETE:

			actionListener.onDelete(backups.get(position));

			break;



		case RESTORE:

			actionListener.onRestore(backups.get(position));

			break;



		case SHARE:

			actionListener.onShare(backups.get(position));

			break;



		case EMAIL:

			actionListener.onEmail(backups.get(position));

			break;



		default:

			throw new UnsupportedOperationException();

		}

	}


    @Override
    public BackupViewHolder createViewHolder(LinearLayout linearLayout, int viewType) {
        return new BackupViewHolder(linearLayout);
    }

    /**
     * Builds a new list of the same four actions on every call; the position is not used.
     */
    @Override
    @Nullable
    public List<ActionItem> getItems(final int position) {

        final List<ActionItem> items = new ArrayList<>();



        items.add(new ActionItem(ActionType.RESTORE, R.string.prompt_restore, R.drawable.ic_restore, R.color.colorLightBlue));

        items.add(new ActionItem(ActionType.DELETE, R.string.delete, R.drawable.ic_delete, R.color.colorRed));

        items.add(new ActionItem(ActionType.EMAIL, R.string.prompt_email, R.drawable.ic_email, R.color.colorGreen));

        items.add(new ActionItem(ActionType.SHARE, R.string.title_action_share, R.drawable.ic_share, R.color.colorPurple));



        return items;

    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.backup_info;
    }

    @Override
    public int getItemCount() {
        return this.backups.size();
    }


    /**
     * The adapter itself acts as the selectable list, so the menu's selection calls land in
     * setItemSelected and setItemType.
     */
    @Nullable
    @Override
    public SelectableList getMenu() {
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Captured here because view holders need a Context to read the date_time format string.
        context = recyclerView.getContext();
    }



    @Override
    public void removeItem(int position) {

    }

    public void setLongClickListener(PositionListener listener) {
        this.longClickListener = listener;
    }

    class BackupViewHolder extends SwipeViewHolder {





        private CheckBox selectCheckBox;
		private TextView titleView;
		private TextView dateView;
		private TextView userView;
		private TextView versionView;

        public BackupViewHolder(View view) {
            super(view);



            titleView = view.findViewById(R.id.backup_title);

            selectCheckBox = view.findViewById(R.id.greetCheckBox);

            dateView = view.findViewById(R.id.backup_date);

            userView = view.findViewById(R.id.backup_user);

            versionView = view.findViewById(R.id.backup_version);


            // A long press reports the holder's current adapter position to longClickListener, for
            // example to begin a selection.
            view.setOnLongClickListener(v -> onItemLongClick(v));


        }

        /**
         * Writes the checkbox state into the selection, then rebinds every row so that all
         * checkboxes appear or hide as selectionActive changes.
         */
        private void onCheckboxChanged(int position, View view) {
            BackupAdapter.this.setItemSelected(position, ((CheckBox) view).isChecked());
            notifyDataSetChanged();
        }

        private boolean onItemLongClick(View view) {

            if (BackupAdapter.this.longClickListener != null) {
                BackupAdapter.this.longClickListener.onSelect(getAdapterPosition());
            }

            return true;

        }

        public void bind(int position) {

            final BackupMetadata backup = BackupAdapter.this.backups.get(position);

            this.titleView.setText(backup.getFileName());

            // Holders are recycled, so each bind resets the checkbox from selectedItems; get
            // returns false for positions never selected. The click listener captures the position
            // bound here.
            if (BackupAdapter.this.selectionActive) {
                this.selectCheckBox.setVisibility(View.VISIBLE);
                this.selectCheckBox.setChecked(BackupAdapter.this.selectedItems.get(position));
                this.selectCheckBox.setOnClickListener(view -> onCheckboxChanged(position, view));
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space, so row layout does not
                // shift when selection mode toggles.
                this.selectCheckBox.setVisibility(View.INVISIBLE);
            }

            // The date_time resource is a format string that receives the formatted date first and
            // the formatted time second.
            String dateTime = String.format(BackupAdapter.this.context.getString(R.string.date_time), DateTimeUtils.formatDate(backup.getDate()), DateTimeUtils.formatTime(backup.getDate().getTime()));

            this.dateView.setText(dateTime);

            this.userView.setText(backup.getUser());

            this.versionView.setText(backup.getVersion());

        }
    }

}
