/*
 * Button listener for the settlement dialog that, on click, hands the calculator it was built with
 * back to ActionModeCallback.settle(), which then validates the selection.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.receipt.SettlementCalculator;

import android.view.View;

class SettlementClickListener implements View.OnClickListener {

    final SettlementCalculator settlementCalculator;
    final ActionModeCallback callback;

    SettlementClickListener(ActionModeCallback callback, SettlementCalculator calculator) {
        this.callback = callback;
        this.settlementCalculator = calculator;
    }

    @Override
    public void onClick(final View buttonView) {
        callback.settle(settlementCalculator);
    }
}
