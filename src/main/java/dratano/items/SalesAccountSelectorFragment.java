/*
 * Acts as the header fragment of the hot sales invoice editor, with HotSalesInvoiceConfig as its
 * payer service. setupSpinner fills a sales-account spinner from the host HotSalesInvoiceActivity
 * and writes each selection into the document's tour activity. It calls listener.refresh when the
 * chosen id changes after the spinner's pre-load selections. initializeSpinners and
 * refreshSpinners set the order in which the spinners are built. The sales area step copies a
 * contact link from the current tour's first assignment into the original document.
 */
package dratano.items;

import app.model2.ContactLink;
import app.model2.ListContainer;
import app.model2.OrderDocument;
import app.model2.Suggestion;

import app.norrilia.NumberedItemAdapter;

import app.sales.ServiceLocator;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public class SalesAccountSelectorFragment extends DrataNoHeaderFragment {

    /**
     * This is assigned in setupSpinner. updateSpinnerEnabledState dereferences it, so setupSpinner
     * must run first.
     */
    private DmSpinner salesAccountSpinner;

    /**
     * Counts onItemSelected calls, including those caused by restoring a selection. It is not
     * reset when setupSpinner runs again.
     */
    private int selectionCount;

    public SalesAccountSelectorFragment() {
        payerService = new HotSalesInvoiceConfig();
    }

    @Override
    public int getTitleRes() {
        return 2131887334;
    }

    private void setupSpinner() {
        // The host activity must be a HotSalesInvoiceActivity, or this cast throws.
        final List<Suggestion> suggestions =
                ((HotSalesInvoiceActivity) getActivity()).getSalesAccounts();

        salesAccountSpinner = getActivity().findViewById(R.id.salesAccountSpinner);
        salesAccountSpinner.setNodeKey("SELECTED_SALES_ACCOUNT");
        salesAccountSpinner.setSaveSelectedItem(true);

        NumberedItemAdapter adapter = new NumberedItemAdapter(getActivity(), suggestions);

        salesAccountSpinner.setAdapter(adapter);

        salesAccountSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The document's tour activity is overwritten on every selection,
                        // including restored ones. Only the refresh below depends on the count.
                        Suggestion previous =
                                ((ListContainer) listener.getDocument()).getTourActivity();
                        ((ListContainer) listener.getDocument()).setTourActivity(suggestions.get(position));
                        selectionCount++;

                        // Selections made while the spinner restores its saved item are ignored.
                        if (selectionCount > salesAccountSpinner
                                .getPreLoadSelectItemTimes()) {
                            Suggestion current =
                                    ((ListContainer) listener.getDocument()).getTourActivity();
                            // A null suggestion or null id counts as 0. So going from none to id 5
                            // triggers a refresh, while going from none to id 0 does not.
                            long previousId = previous == null || previous.getId() == null ? 0L :
                                    previous.getId();
                            long currentId = current == null || current.getId() == null ? 0L :
                                    current.getId();
                            if (currentId != previousId) {
                                listener.refresh();
                            }
                        }
                    }
                });

        // A saved, unchanged document starts at the first account: if the adapter has items,
        // position 0 is selected and copied into the document.
        if (!listener.hasChanges() && !listener.isNewDocument()) {
            salesAccountSpinner.setLoadPreSelectedItem(true);
            if (salesAccountSpinner.getAdapter() != null &&
                    salesAccountSpinner.getAdapter().getCount() > 0) {
                salesAccountSpinner.setSelection(0);
                ((ListContainer) listener.getDocument()).setTourActivity(suggestions.get(0));
            }
        }

        // For new, changed or detail-view documents that have a tour activity, the spinner moves
        // to the account with the same id. With no match it stays where it is. The tour activity's
        // id must be non-null, since equals is called on it.
        if ((listener.hasChanges() || listener.isNewDocument() ||
                listener.shouldShowDetails()) &&
                ((ListContainer) listener.getDocument()).getTourActivity() != null) {
            for (int i = 0; i < suggestions.size(); i++) {
                Suggestion suggestion = suggestions.get(i);
                if (((ListContainer) listener.getDocument()).getTourActivity().getId()
                        .equals(suggestion.getId())) {
                    salesAccountSpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public void initializeSpinners() {
        // The sales-account spinner is built after the payer spinner and before the
        // payment-agreement spinner, and all three come before the superclass's own setup.
        setupPayerSpinner();
        setupSpinner();
        setupPaymentAgreementSpinner(true);
        super.initializeSpinners();
    }

    @Override
    public void refreshSpinners() {
        // The superclass runs first. The spinner is then rebuilt with a new adapter and listener,
        // and the selection count carries over.
        super.refreshSpinners();
        setupSpinner();
    }

    @Override
    public void updateSpinnerEnabledState() {
        super.updateSpinnerEnabledState();

        // The sales account can be edited only for saved, writable documents. Payment agreement
        // also requires that details are not shown. paymentAgreementSpinner comes from the
        // superclass.
        if (!listener.isNewDocument() && !listener.isReadOnly())
            salesAccountSpinner.setEnabled(true);
        else
            salesAccountSpinner.setEnabled(false);

        if (!listener.shouldShowDetails() && !listener.isNewDocument() &&
                !listener.isReadOnly())
            paymentAgreementSpinner.setEnabled(true);
        else
            paymentAgreementSpinner.setEnabled(false);
    }

    @Override
    public void setupSalesAreaSpinner() {
        super.setupSalesAreaSpinner();
        // Nothing happens when there is no current tour. Otherwise the tour's first assignment
        // supplies the contact link.
        Long assignmentId = ServiceLocator.getDocumentService().getCurrentTourId();
        if (assignmentId != null) {
            try {
                List<OrderDocument> assignments = ServiceLocator.getDistributionAssignmentService().listAssignmentsByTour(assignmentId, false);
                if (!assignments.isEmpty()) {
                    ContactLink contactLink =
                            ServiceLocator.getStockService().getContactLink(assignments.get(0).getParentId());
                    // Boolean.parseBoolean is true only for "true" in any case, and false for
                    // null. The original document's sales area is overwritten only when that
                    // setting is false and the document is saved and unchanged. A null link leaves
                    // it as it is, and service errors are swallowed.
                    if (!Boolean.parseBoolean(configService.getSettingString("SalesAreaVisible")) && !listener.hasChanges() &&
                            !listener.isNewDocument()) {
                        if (contactLink != null)
                            listener.getOriginalDocument().setSalesArea(contactLink);
                    }
                }
            } catch (BusinessException ex) {
                //Ignored
            }
        }
    }
}
