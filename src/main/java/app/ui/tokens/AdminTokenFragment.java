package app.ui.tokens;

import app.messages.FragmentNavigator;
import app.model2.Reservation;
import app.model2.Tag3;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.administration.AdministrationPageFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists reservations for the current user's sales office. A tap requests an administration token,
 * and a successful reply opens the administration page for the tapped reservation.
 */
public class AdminTokenFragment extends Fragment implements ItemListAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private TokenResultReceiver resultReceiver;
    private String username;
    private List<Reservation> items;
    private ItemListAdapter adapter;
    private Reservation selectedItem;
    private Tag3 token;

    FragmentNavigator navigator;

    private List<Reservation> loadItems() throws BusinessException {
        return ServiceLocator.getStockService().listReservations(SessionManager.getInstance().getCurrentUserSalesOfficeId());
    }

    private void requestAdminToken(){
        Intent intent = new Intent();
        intent.putExtra("RAHKARAN_USERNAME", username);
        intent.putExtra("SHOW_CONFIRM_DIALOG", false);
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        RestServiceController.getInstance().sendRequest(getActivity(), "ACTION_TYPE_GET_ADMINISTRATION_TOKEN", intent, null);
    }

    private void registerResultReceiver() {
        if (resultReceiver == null) {
            resultReceiver = new TokenResultReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REQUEST_RESULT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, intentFilter);
    }

    private void populateList() {
        try {
            items = loadItems();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new ItemListAdapter(items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } catch (BusinessException ex) {
            // loading failed: show the empty view instead of the list
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentNavigator, or this cast throws
        // ClassCastException.
        navigator = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_token_selection, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
        // Read once per view creation and sent with every token request.
        username = SessionManager.getInstance().getCurrentUser().getRahkaranUsername();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the list loads so no reply to a later request is
        // missed; onPause unregisters it, so replies that arrive while paused are dropped.
        registerResultReceiver();
        // The list is reloaded on every resume and replaces the adapter.
        populateList();
    }

    @Override
    public void onItemClick(Reservation item) {
        selectedItem = item;
        requestAdminToken();
    }

    private class TokenResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast with this action arrives here, including results of other requests,
            // so the action type is checked as well.
            if (intent.getAction().equals("REQUEST_RESULT")) {
                String actionType = intent.getStringExtra("ACTION_TYPE");
                // A missing result code defaults to 2, which takes the error branch.
                int result = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
                if (actionType != null && actionType.equalsIgnoreCase("ACTION_TYPE_GET_ADMINISTRATION_TOKEN")) {
                    // result code 1 carries the token in the callback intent, 2 carries the error messages
                    if (result == 1) {
                        // Cleared first so a reply without a token does not leave the previous
                        // token in place.
                        token = null;
                        Intent callbackIntent = intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
                        if (callbackIntent != null) {
                            token = (Tag3) callbackIntent.getSerializableExtra("ADMINISTRATION_TOKEN");
                            if (token != null){
                                // selectedItem is the last reservation tapped before the reply
                                // arrived, so a second tap before a reply pairs the token with the
                                // later item.
                                navigator.openFragment(AdministrationPageFragment.newInstance(selectedItem, token), 2);
                            }
                        }
                    } else if (result == 2) {
                        String exceptionMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
                        // An empty or missing message shows no dialog, so that failure is silent.
                        if (exceptionMessage != null && !exceptionMessage.equalsIgnoreCase("")) {
                            String detailedExceptionMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showDetailedDialog(getActivity(), R.string.error, exceptionMessage, detailedExceptionMessage);
                        }
                    }
                }
            }
        }
    }
}
