package com.sg.norsalor.ui.print.layout;

import app.torrofen.TorroFenConfig;
import app.model2.Entity2;
import app.model2.SalesDocument;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

/**
 * Print preview of a modified invoice (TorroFen): the document of SALES_DOC_ID as TorroFenConfig loads it (a
 * latest invoice stored again), summed by the hot sales invoice service, which TorroFenConfig names as its
 * service; its report names come from TorroFenConfig.
 */
public class PrintTorroFenActivity extends PrintHotSalesInvoiceActivity {

	public PrintTorroFenActivity() {
		super();
		this.reportRepository = new TorroFenConfig();
	}

	@Override
	public Entity2 getPrintData() {
		try {
			return ServiceLocator.getHotSalesInvoiceService().findInvoiceSummary((SalesDocument) reportRepository
					.loadDocumentResult(getIntent().getLongExtra("SALES_DOC_ID", -1), true, false));
		} catch (BusinessException e) {
			UiHelper.showExceptionDialog(this, R.string.undetermined_process, e);
			return null;
		}
	}
}
