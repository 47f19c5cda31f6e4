package com.sg.norsalor.ui.print.layout;

import app.ledger.DocumentTwo;
import app.model2.Customer2;
import app.model2.Entity2;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

/**
 * Print screen of the receipts made in one collection ("RECEIPT_ID_LIST") from the customer in
 * "CUSTOMER_DATA": one printout with the items of all of them, under the first receipt.
 */
public class ReceiptPrintActivity extends ReportPrintActivity {

	@Override
	public int getLayout4Inches() {
		return R.layout.activity_receipt_print;
	}

	@Override
	public int getLayout2Inches() {
		return R.layout.activity_receipt_print;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Entity2 getPrintData() {
		List<Long> ids = (List<Long>) getIntent().getSerializableExtra("RECEIPT_ID_LIST");
		DocumentTwo document = new DocumentTwo();
		document.setStatus((Customer2) getIntent().getSerializableExtra("CUSTOMER_DATA"));
		try {
			List<ProcessRecord> receipts = ServiceLocator.getInventoryService().loadReceiptsByIds(ids);
			ProcessRecord first = receipts.get(0);
			List<Ticket> items = new ArrayList<>();
			for (ProcessRecord receipt : receipts) {
				items.addAll(receipt.getSteps());
			}
			first.setSteps(items);
			document.setProcess(first);
			document.setMeta(ServiceLocator.getStockService().getDocument());
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
		}
		return document;
	}
}
