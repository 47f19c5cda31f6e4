/*
 * Remembers which view holder is bound at each adapter position, holding weak references so that
 * holders can still be garbage-collected. Lookups check that the holder is still alive and still
 * reports the same position, dropping the entry otherwise, and getAllHolders runs that check over
 * every key.
 */
package app.selection2;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class HolderRegistry {

    private SparseArray<WeakReference<SelectableHolder>> holders;

    public HolderRegistry() {
        holders = new SparseArray<>();
    }

    public void addHolder(SelectableHolder holder, int adapterPosition) {
        // A later holder bound to the same position replaces the earlier entry.
        holders.put(adapterPosition, new WeakReference<SelectableHolder>(holder));
    }

    public SelectableHolder getHolder(int adapterPosition) {
        WeakReference<SelectableHolder> ref = holders.get(adapterPosition);
        if (ref == null) {
            return null;
        }

        SelectableHolder holder = ref.get();
        // A recycled holder now bound elsewhere reports a different position; returning it would
        // update the wrong row.
        if (holder == null
                || holder.getAdapterPosition() != adapterPosition) {
            holders.remove(adapterPosition);
            holder = null;
        }

        return holder;
    }

    public List<SelectableHolder> getAllHolders() {
        List<SelectableHolder> result = new ArrayList<>();
        // getHolder may remove stale entries, so take the keys before iterating
        int[] adapterPositions = new int[holders.size()];
        for (int i = 0; i < adapterPositions.length; i++) {
            adapterPositions[i] = holders.keyAt(i);
        }
        for (int adapterPosition : adapterPositions) {

            SelectableHolder holder = getHolder(adapterPosition);
            if (holder != null) {
                result.add(holder);
            }
        }

        return result;
    }
}
