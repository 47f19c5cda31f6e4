package com.sg.norsalor.ui.print.layout;

import app.ui.container.DocumentActions;

/**
 * Print activity of a container (LanriMex) document: the subclass sets the document's handler,
 * whose screen name prefixes the document number in the report's name.
 */
public abstract class LanriMexPrintActivity extends
		PrintActivity {

	protected DocumentActions reportRepository;

	@Override
	public String getReportName() {
		return reportRepository.getScreenName() + "-" + getPrintData().getNumber();
	}
}
