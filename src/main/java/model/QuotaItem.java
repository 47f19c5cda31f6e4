package model;

import app.model2.MeasureRecord;

import java.math.BigDecimal;

/**
 * A product quota row (TBL_DM_QUOTA_ITEMS) as ProductDao.getNorriLiaMap reads it; the price-quota
 * text (AppUtils.buildPriceText) reads it as a MeasureRecord: the type as its count, the type's
 * reference as its id, the plant and store matches as its enabled and visible flags, the amount
 * as its value and the unit's name as its unit.
 */
public class QuotaItem extends MeasureRecord {
	private String description;

	public void setAmount(Double amount) { setValue(amount == null ? null : BigDecimal.valueOf(amount)); }
	public void setDescription(String description) { this.description = description; }
	public void setPlantMatched(Boolean plantMatched) { setEnabled(plantMatched); }
	public void setStoreMatched(Boolean storeMatched) { setVisible(storeMatched); }
	public void setType(Integer type) { setCount(type == null ? 0 : type); }
	public void setTypeReference(Long typeReference) { setId(typeReference); }
	public void setUnitName(String unitName) { setUnit(unitName); }
}
