/*
 * Item list screen for a return container document; its picker and edit dialogs are built through
 * an InvoiceRowDialogFactory. setupButtonListener wires one button either to a popup menu or
 * straight to the picker, depending on ReadinessChecks. Menu choices act only after
 * DistributionGuard approves. showPicker keeps a single InvoiceRowDialog in currentFragment, so
 * repeated taps do not stack dialogs.
 */
package app.invoice.dialog;

import app.model2.OrderGroupData;

import app.state.ReadinessChecks;
import app.tour.DistributionGuard;

import app.ui.container.LanriMexItemListFragment;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.sg.norsalor.R;

public class ReturnLanriMexFragment extends LanriMexItemListFragment {

    public ReturnLanriMexFragment() {
        fragmentFactory = new InvoiceRowDialogFactory();
    }

    class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // When the guard fails, the click is reported as unhandled and no action runs.
            if (DistributionGuard.validateDistribution(getActivity())) {
                switch (item.getItemId()) {
                    case R.id.viewList:
                        showPicker();
                        break;
                    case R.id.add:
                        showEditFragment();
                        break;
                    default:
                        // Unknown menu ids return false, which leaves them to other handlers.
                        return false;
                }
                return true;
            }

            return false;
        }
    }

    @Override
    public OrderGroupData getDocument() {
        // The document comes from the listener on every call and is not cached here.
        return listener.findDocumentItem(20);
    }

    private void showMenu(Button button, View view) {
        PopupMenu popup = new PopupMenu(getActivity(), button,
                Gravity.RIGHT);
        popup.setOnMenuItemClickListener(new PopupMenuClickListener());
        popup.getMenuInflater().inflate(R.menu.menu_event_report_container, popup.getMenu());
        popup.show();
    }

    private void onPickerClick(View view) {
        showPicker();
    }

    @Override
    protected void setupButtonListener() {
        Button button = (Button) rootView.findViewById(R.id.buttonPopupMenu);
        // Either offers a popup menu or opens the picker directly
        if (ReadinessChecks.canSendContainerRepository()) {
            button.setOnClickListener(view -> showMenu(button, view));
        } else {
            button.setOnClickListener(view -> onPickerClick(view));
        }
    }

    protected void showPicker() {
        // Returns early while an earlier picker is still shown, so only one dialog is open at a
        // time.
        if (currentFragment != null && currentFragment.isVisible()) return;
        currentFragment = new InvoiceRowDialog(this, fragmentFactory);
        currentFragment.showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    public int getTitleRes() {
        return R.string.daily_container_return_doc;
    }
}
