/*
 * Converts a unit selection to and from UnitSelection. The id, row number, name and mandatory flag
 * are copied directly. The unit id list is translated entry by entry through SalesService lookups:
 * fromData maps each id to the found unit's secondary id, and toData maps each one back to the
 * found unit's id. Ids whose unit isn't found, or whose lookup throws BusinessException, are
 * dropped from the resulting list.
 */
package com.sg.norsalor.processor.model;

import app.model2.MeasurementRecord;
import app.model2.UnitSelection;
import app.sales.ServiceLocator;
import app.service.SalesService;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class CSEntity implements ModelConvertor<UnitSelection> {

    private Long id;
    private boolean isMandatory;
    private String name;
    private Integer rowNo;
    /**
     * Starts as an empty list, so a new object never returns null here. setUnitIDs can still store
     * null, and toData handles that case.
     */
    private List<Long> unitIDs = new ArrayList<Long>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getRowNo() {
        return rowNo;
    }

    public List<Long> getUnitIDs() {
        return unitIDs;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRowNo(Integer rowNo) {
        this.rowNo = rowNo;
    }

    public void setUnitIDs(List<Long> unitIDs) {
        this.unitIDs = unitIDs;
    }

    @Override
    public void fromData(UnitSelection from) {
        id = from.getServerPk();
        rowNo = from.getRowNo();
        name = from.getName();
        isMandatory = from.isMandatory();
        // When the source list is null or empty, unitIDs is left as it was, which is an empty list
        // for a fresh object.
        if (from.getUnitIds() != null && !from.getUnitIds().isEmpty()) {
            SalesService salesService = ServiceLocator.getSalesService();
            List<Long> unitIDs = new ArrayList<Long>();
            for (Long id : from.getUnitIds()) {
                MeasurementRecord u = null;
                try {
                    // A BusinessException is swallowed and treated like a missing unit, so the id
                    // is skipped. For ids [5, 7] where only 5 resolves, the result has one entry.
                    u = salesService.findMeasurementUnit(id);
                } catch (BusinessException e) {
                }
                if (u != null) {
                    unitIDs.add(u.getSecondaryId());
                }
            }
            this.setUnitIDs(unitIDs);
        }
    }

    @Override
    public UnitSelection toData() {
        UnitSelection cat = new UnitSelection();
        cat.setServerPk(id);
        cat.setRowNo(rowNo);
        cat.setName(name);
        cat.setMandatory(isMandatory);
        // A null or empty list takes the else branch, so the record gets an empty list instead of
        // null.
        if (unitIDs != null && !unitIDs.isEmpty()) {
            SalesService salesService = ServiceLocator.getSalesService();
            List<Long> unitIDs = new ArrayList<Long>();
            for (Long id : this.unitIDs) {
                MeasurementRecord u = null;
                try {
                    // The reverse direction uses findMeasurementUnitOrNull and takes getId. fromData took
                    // getSecondaryId, so the two lookups are inverse mappings.
                    u = salesService.findMeasurementUnitOrNull(id);
                } catch (BusinessException e) {
                }
                if (u != null) {
                    // Each found unit contributes its id, which reverses the secondary-id mapping
                    // done in fromData.
                    unitIDs.add(u.getId());
                }
            }
            cat.setUnitIds(unitIDs);
        } else {
            cat.setUnitIds(new ArrayList<Long>());
        }
        return cat;
    }
}
