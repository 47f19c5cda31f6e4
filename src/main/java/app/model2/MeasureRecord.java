package app.model2;

import java.math.BigDecimal;

/**
 * A measured value with its unit, as the price-quota checks read it: the owner id, the kind of
 * record (count), enabled and visible flags.
 */
public class MeasureRecord implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private int count;
	private Boolean enabled;
	private Boolean visible;
	private BigDecimal value;
	private String unit;

	public Long getId() { return id; }
	public int getCount() { return count; }
	public Boolean getEnabled() { return enabled; }
	public Boolean getVisible() { return visible; }
	public BigDecimal getValue() { return value; }
	public String getUnit() { return unit; }

	protected void setId(Long id) { this.id = id; }
	protected void setCount(int count) { this.count = count; }
	protected void setEnabled(Boolean enabled) { this.enabled = enabled; }
	protected void setVisible(Boolean visible) { this.visible = visible; }
	protected void setValue(BigDecimal value) { this.value = value; }
	protected void setUnit(String unit) { this.unit = unit; }
}
