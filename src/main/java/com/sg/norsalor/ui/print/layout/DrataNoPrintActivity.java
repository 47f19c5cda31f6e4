/*
 * Builds the report name by formatting the print data's number through reportRepository, which a
 * subclass must assign before getReportName runs.
 */
package com.sg.norsalor.ui.print.layout;

import app.norrilia.DrataNoEditorApi;

public abstract class DrataNoPrintActivity extends
		PrintActivity {

	protected DrataNoEditorApi reportRepository;
	@Override
	public String getReportName() {
		String reportInfoRid = getPrintData().getNumber();
		return reportRepository.formatValue(reportInfoRid);
	}
}
