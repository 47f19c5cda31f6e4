/*
 * Edits a single delivery document in the LanriMexActivity framework, using a LanriMexHandler and
 * a LanriMexConfig item list. Started and loaded documents are marked visible, and on load the
 * document's net price is rebuilt as the sum of its items' net prices. A save first checks each
 * item's vehicle stock: any out-of-vehicle item stops the save with a message, warnings ask for
 * confirmation, and otherwise the base save runs. getMainBrokers builds the broker choices from
 * the document status, the current tour and the customer.
 */
package com.sg.norsalor.ui.container.delivery;

import app.model2.NamedEntry;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import app.ui.helpers.UiHelper;

import app.ui.vehicle.SalesItemChecker;

import ui.lanrimex.LanriMexConfig;
import ui.lanrimex.LanriMexHandler;

import app.ui.container.LanriMexItemListFragment;

import android.content.DialogInterface;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.container.LanriMexActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DeliveryLanriMexActivity extends LanriMexActivity {
    public DeliveryLanriMexActivity() {
        // The handler is assigned in the constructor before init() runs.
        docHandler = new LanriMexHandler();
        init();
    }

    @Override
    protected LanriMexItemListFragment createItemsFragment() {
        return new LanriMexConfig();
    }

    @Override
    public int getTitleRes() {
        return R.string.delivery_container_title;
    }

    /** A delivery document (IS_DELIVERY_DOC, as LanriMexSelectorDialog tells the two kinds apart). */
    @Override
    protected void startDocument(long tourItemActivityId) throws BusinessException {
        super.startDocument(tourItemActivityId);
        getDocument().setVisible(true);
    }

    @Override
    protected void onDocumentLoaded() {
        super.onDocumentLoaded();
        getDocument().setVisible(true);

        // Net prices are strings; each one is parsed into a BigDecimal and added to the total. For
        // example, "10.50" and "2.25" give "12.75". With no items the result is "0". A string that
        // is not a decimal number makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal total = BigDecimal.ZERO;
        for (OrderItemGroup item : getDocument().getItems()) {
            total = total.add(new BigDecimal(item.getNetPrice()));
        }
        getDocument().setNetPrice(total.toString());
    }

    /**
     * Yes-button callback from the warning dialog: the dialog and button arguments are ignored and
     * the base save runs.
     */
    private void proceedWithSave(boolean isEdit, DialogInterface dialogInterface, int button) {
        super.performSave(isEdit);
    }

    @Override
    protected void performSave(boolean isEdit) {
        List<OrderItemGroup> vehicleFalseItems = new ArrayList<>();
        List<OrderItemGroup> warningItems = new ArrayList<>();

        for (OrderItemGroup item : getDocument().getItems()) {
            // Each item goes into at most one list, and other check results add nothing.
            // CONTROL_NOT_SET shows an error dialog for each such item but does not block the save
            // by itself.
            switch (SalesItemChecker.checkItemStock(item)) {
                case SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE:
                    vehicleFalseItems.add(item);
                    break;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING:
                    warningItems.add(item);
                    break;
                case SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET:
                    UiHelper.showErrorDialog(this, R.string.alert_title, R.string.message_vehicle_control);
                    break;
            }
        }

        // Out-of-vehicle items take priority: their titles are listed and no save happens.
        // Warnings are considered only when there are no such items; Yes then saves, and No only
        // closes the dialog.
        if (!vehicleFalseItems.isEmpty()) {
            // Titles are listed one per line after a leading newline. For example, items "Milk"
            // and "Bread" append "\nMilk\nBread\n" to the message.
            String message = "\n";
            for (OrderItemGroup item : vehicleFalseItems) {
                message += item.getItem().getTitle() + "\n";
            }
            UiHelper.showSimpleMessageDialog(this, R.string.alert_title, getString(R.string.message_products_out_of_vehicle) + message);
        } else if (!warningItems.isEmpty()) {
            String message = "\n";
            for (OrderItemGroup item : warningItems) {
                message += item.getItem().getTitle() + "\n";
            }
            UiHelper.showMessageDialogWithCancel(this, R.string.alert_title, getString(R.string.message_products_out_of_vehicle) + message, R.string.yes,
                    (dialog, which) -> proceedWithSave(isEdit, dialog, which), R.string.no, null);
        } else {
            super.performSave(isEdit);
        }
    }

    @Override
    public List<MainBrokerData> getMainBrokers() {
        List<MainBrokerData> items = new ArrayList<>();
        OrderGroupData _doc = getDocument();
        if (_doc != null) {
            NamedEntry _status = _doc.getStatus();
            String _statusCode = null;
            String _statusValue = null;
            if (_status != null) {
                _statusCode = _doc.getStatus().getCode();
                _statusValue = _doc.getStatus().getSortKey();
            }
            // Keeps only the document's own broker when its status code is SENDING_SALES_DOC_TYPE
            // with sort key 2; otherwise offers the current tour's brokers that are among the
            // customer's brokers.
            if (_doc.getMainBroker() != null && _status != null && _statusCode.equalsIgnoreCase("SENDING_SALES_DOC_TYPE") && _statusValue
                    .equalsIgnoreCase("2")) {
                items.add(_doc.getMainBroker());
            } else {
                // When a current tour exists, customer must be non-null, because getBrokerIds is
                // called on it directly.
                Long contractId = tourService.getCurrentTourId();
                if (contractId != null) {
                    List<Long> ids = customer.getBrokerIds();
                    if (ids != null) {
                        for (MainBrokerData brokerData : brokerService.listBrokers(contractId)) {
                            // The tour's brokers are kept in their listed order, filtered by
                            // membership in the customer's id list.
                            if (ids.contains(brokerData.getId())) {
                                items.add(brokerData);
                            }
                        }
                    }
                }
            }
        }
        // Empty when there is no document, no current tour or no customer broker ids.
        return items;
    }
}
