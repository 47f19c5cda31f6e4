package com.sg.norsalor.processor.model;

import app.model2.SelectableOption;

/**
 * Two-way mapping between this container model and a SelectableOption record, reusing its sort order,
 * value and enabled fields.
 */
public class DistributionContainer implements ModelConvertor<SelectableOption> {
	private Long containerId;
	private double quantity;
	private boolean vehicleRepository;

	@Override
	public void fromData(SelectableOption measureUnit) {
		containerId = measureUnit.getSortOrder();
		// Only the value at index 0 is read back into quantity.
		quantity= measureUnit.valueAt(0);
		vehicleRepository = measureUnit.isEnabled();
	}

	@Override
	public SelectableOption toData() {
		SelectableOption measureUnit = new SelectableOption();
		measureUnit.setSortOrder(containerId);
		measureUnit.setValue(quantity);
		measureUnit.setEnabled(vehicleRepository);
		return measureUnit;
	}
	
}
