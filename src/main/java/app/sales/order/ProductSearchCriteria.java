/*
 * Carries product lookup fields (ids, code, name, type, category, group and active flag) plus
 * three ratios that convertQuantity combines with a measurement unit. copy gives a new instance
 * sharing the id, parent id, code, name, type and active flag.
 */
package app.sales.order;

import com.sg.norsalor.processor.model.MeasurementUnit;

public class ProductSearchCriteria {
	private Long id;
	private Long parentId;
	private String code;
	private String name;
	private StockSummaryType type;
	private Long categoryId;
	private Double ratio1;
	private Double ratio2;
	private Double ratio3;
	private boolean active;
	private Long groupId;

	public ProductSearchCriteria() {
	}

	/**
	 * categoryId, groupId and the three ratios are not carried over, so they are null in the copy.
	 * Calling convertQuantity on the copy throws until the ratios are set again.
	 */
	public ProductSearchCriteria copy() {
		ProductSearchCriteria result = new ProductSearchCriteria();
		result.id = this.id;
		result.parentId = this.parentId;
		result.code = this.code;
		result.name = this.name;
		result.type = this.type;
		result.active = this.active;
		return result;
	}

	public Long getParentId() {
		return parentId;
	}

	/**
	 * Computes ratio1 * ratio2 * SD / (ratio3 * DS). With ratios 2, 3 and 4 and unit ratios of 1,
	 * the result is 6 / 4 = 1.5. Any null ratio throws NullPointerException on unboxing, and a
	 * zero ratio3 yields Infinity or NaN rather than an exception.
	 */
	public Double convertQuantity(MeasurementUnit unit) {
		return ratio1
				* ratio2 * unit.getSDRatio()
				/ (ratio3 * unit.getDSRatio());
	}

	public String getCode() {
		return code;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Double getRatio1() {
		return ratio1;
	}

	public StockSummaryType getType() {
		return type;
	}

	public Long getGroupId() {
		return groupId;
	}

	public boolean isActive() {
		return active;
	}

	public void setRatio2(Double ratio2) {
		this.ratio2 = ratio2;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	public void setCode(String productCode) {
		this.code = productCode;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRatio1(Double ratio1) {
		this.ratio1 = ratio1;
	}

	public void setRatio3(Double ratio3) {
		this.ratio3 = ratio3;
	}

	public void setType(StockSummaryType type) {
		this.type = type;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}
}
