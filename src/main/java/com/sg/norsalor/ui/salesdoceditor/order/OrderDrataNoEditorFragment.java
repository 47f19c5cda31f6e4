package com.sg.norsalor.ui.salesdoceditor.order;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

/**
 * Header of the order editor: the common document header on the order's config
 * (OrderFeatureImpl.getEditorPresenter hands it out).
 */
public class OrderDrataNoEditorFragment extends DrataNoHeaderFragment {

    public OrderDrataNoEditorFragment() {
        // Each fragment builds its own config instance, as the other headers do.
        payerService = new OrderFeatureImpl();
    }

    @Override
    public void initializeSpinners() {
        // The payer and the payment terms of the order, then the common header spinners.
        setupPayerSpinner();
        setupPaymentAgreementSpinner(true);
        super.initializeSpinners();
    }
}
