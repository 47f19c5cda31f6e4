/*
 * Hosts the offer list. It takes its NorriLiaListener from the activity on attach and inflates its
 * own list layout. Once the activity is created, it builds the RecyclerView with a NorriLiaAdapter
 * over the listener's holder list. The adapter therefore binds from the same list that the holder
 * owns.
 */
package app.norrilia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

/**
 * Shows the product pack items in a vertical list with dividers. The host activity must implement
 * NorriLiaListener.
 */
public class NorriLiaListFragment extends BaseFragment {
    private NorriLiaAdapter adapter;
    private NorriLiaListener listener;
    private RecyclerView recyclerView;

    private void setupRecyclerView() {
        // The list is looked up in the activity's view hierarchy, so this must run after those
        // views exist, and the listener must already be set by onAttach.
        this.recyclerView = (RecyclerView) getActivity().findViewById(R.id.product_pack_products_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        // 1 is the vertical orientation value, matching the layout manager's default vertical
        // direction.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), 1);
        this.recyclerView.addItemDecoration(itemDecoration);
        NorriLiaAdapter norriLiaAdapter = new NorriLiaAdapter(getActivity(), this.listener, this.listener.getItemsHolder().getItems());
        this.adapter = norriLiaAdapter;
        this.recyclerView.setAdapter(norriLiaAdapter);
        // Registers the list so its rows can open a context menu.
        registerForContextMenu(this.recyclerView);
    }

    @Override
    public int getTitleRes() {
        return R.string.order_item_editor_title;
    }

    public NorriLiaAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (NorriLiaListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity named, so a missing listener implementation shows up
            // clearly at attach time.
            throw new ClassCastException(activity.toString() + " must implement NorriLiaItemListListener");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_pack_list, container, false);
    }
}
