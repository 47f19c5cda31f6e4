package app.model2;

import java.util.Date;
import java.util.List;

public class RangeRecord implements java.io.Serializable {
	private Object begin;
	private Long categoryId;
	private Object end;
	private Long id;
	private String label;
	private Long measurementId;
	private Long ownerId;
	private Object payload;
	private Long sortIndex;
	private Object start;
	private Long unitId;

	public Object getBegin() { return begin; }
	public void setBegin(Object begin) { this.begin = begin; }
	public Long getCategoryId() { return categoryId; }
	public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
	public Object getEnd() { return end; }
	public void setEnd(Object end) { this.end = end; }
	public Long getFieldId() { return (Long) start; }
	public void setFieldId(Long fieldId) { this.start = fieldId; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public Long getMeasurementId() { return measurementId; }
	public void setMeasurementId(Long measurementId) { this.measurementId = measurementId; }
	public Long getOwnerId() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public Object getPayload() { return payload; }
	public void setPayload(Object payload) { this.payload = payload; }
	public Long getSortIndex() { return sortIndex; }
	public void setSortIndex(Long sortIndex) { this.sortIndex = sortIndex; }
	public Object getStart() { return start; }
	public void setStart(Object start) { this.start = start; }
	public Long getUnitId() { return unitId; }
	public void setUnitId(Long unitId) { this.unitId = unitId; }
	public String getValue() { return label; }
	public void setValue(String value) { this.label = value; }
}
