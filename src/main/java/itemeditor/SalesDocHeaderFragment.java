package itemeditor;

import com.sg.norsalor.ui.salesdoceditor.cdi.ColdDefinitiveSalesInvoiceFlow;
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

/**
 * Header of the cold definitive sales invoice editor: the common document header on the cold
 * definitive invoice flow, as app.dratano.itemeditor.DrataNoHeaderFragment sets it (that one, with
 * plant/store spinners, is still left out) (ColdDefinitiveSalesInvoiceFlow.getEditorPresenter hands it out).
 */
public class SalesDocHeaderFragment extends DrataNoHeaderFragment {

    public SalesDocHeaderFragment() {
        payerService = new ColdDefinitiveSalesInvoiceFlow();
    }

    @Override
    public void initializeSpinners() {
        // As app.dratano.itemeditor.DrataNoHeaderFragment, without its plant/store/account spinners.
        setupPayerSpinner();
        setupPaymentAgreementSpinner(false);
        super.initializeSpinners();
    }
}
