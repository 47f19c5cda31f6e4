package com.sg.norsalor.processor.model;

import app.model2.MeasureUnit;

/**
 * Two-way mapping between this container model and a MeasureUnit record, reusing its sort order,
 * value and enabled fields.
 */
public class DistributionContainer implements ModelConvertor<MeasureUnit> {
	private Long containerId;
	private double quantity;
	private boolean vehicleRepository;

	@Override
	public void fromData(MeasureUnit measureUnit) {
		containerId = measureUnit.getSortOrder();
		// Only the value at index 0 is read back into quantity.
		quantity= measureUnit.valueAt(0);
		vehicleRepository = measureUnit.isEnabled();
	}

	@Override
	public MeasureUnit toData() {
		MeasureUnit measureUnit = new MeasureUnit();
		measureUnit.setSortOrder(containerId);
		measureUnit.setValue(quantity);
		measureUnit.setEnabled(vehicleRepository);
		return measureUnit;
	}
	
}
