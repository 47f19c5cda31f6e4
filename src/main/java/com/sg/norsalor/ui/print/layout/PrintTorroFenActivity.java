package com.sg.norsalor.ui.print.layout;

import app.torrofen.TorroFenConfig;

/**
 * Print preview of a modified invoice (TorroFen): read by SALES_DOC_ID through the hot sales
 * invoice service, which TorroFenConfig names as its service; its report names come from TorroFenConfig.
 */
public class PrintTorroFenActivity extends PrintHotSalesInvoiceActivity {

	public PrintTorroFenActivity() {
		super();
		this.reportRepository = new TorroFenConfig();
	}
}
