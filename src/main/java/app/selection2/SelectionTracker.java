/*
 * Keeps the selection state for a list by adapter position and pushes it into the row holders that
 * are bound. The adapter calls bindHolder for each row it binds so the registry can find it later.
 * setSelected updates only that row's holder, while clearSelection and setSelectionMode refresh
 * every holder still registered.
 */
package app.selection2;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker {

    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private HolderRegistry holderRegistry = new HolderRegistry();

    private boolean selectionMode;

    private void updateHolder(SelectableHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setSelectionMode(selectionMode);
        int position = holder.getAdapterPosition();
        // Uses the holder's current adapter position, not the one it was registered under;
        // positions with no entry read as false.
        holder.setSelected(selectedStates.get(position));
    }

    public void bindHolder(SelectableHolder holder, int adapterPosition) {
        holderRegistry.addHolder(holder, adapterPosition);
        updateHolder(holder);
    }

    public void clearSelection() {
        selectedStates.clear();
        refreshHolders();
    }

    /**
     * Returns keys in ascending order; setSelected(p, false) leaves an entry for p, which the
     * value check skips.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < selectedStates.size(); i++) {
            if (selectedStates.valueAt(i)) {
                int position = selectedStates.keyAt(i);
                positions.add(position);
            }
        }
        return positions;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isSelected(int position) {
        return selectedStates.get(position);
    }

    public void refreshHolders() {
        List<SelectableHolder> holders = holderRegistry.getAllHolders();
        for (SelectableHolder holder : holders) {
            updateHolder(holder);
        }
    }

    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        refreshHolders();
    }

    public void setSelected(int position, boolean selected) {
        selectedStates.put(position, selected);
        updateHolder(holderRegistry.getHolder(position));
    }
}
