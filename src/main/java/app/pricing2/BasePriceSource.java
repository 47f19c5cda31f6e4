/*
 * Shared base for price sources: fetches the measurement-unit service once at construction and
 * keeps an optional delegate PriceSource for subclasses.
 */
package app.pricing2;

import androidx.annotation.Nullable;

import app.sales.ServiceLocator;
import app.service.MeasurementUnitService;

public abstract class BasePriceSource implements PriceSource {
    protected MeasurementUnitService db;

    @Nullable
    protected PriceSource delegate;

    public BasePriceSource(@Nullable PriceSource delegate) {
        db = ServiceLocator.getMeasurementUnitService();
        this.delegate = delegate;
    }
}
