/*
 * Contract for objects that create and bind RecyclerView view holders and react when attached to a
 * RecyclerView.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterDelegate {

    RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType);

    void onBindViewHolder2(RecyclerView.ViewHolder holder, int position);

    void onAttachedToRecyclerView2(RecyclerView recyclerView);
}
