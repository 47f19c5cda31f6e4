package app.model2;

public class ChildCustomer implements Identifiable {
	private Long id;
	private Long serverId;
	private String title;
	private String value;
	private Boolean mandatory;
	private Boolean required;
	private NamedEntry type;
	private FormItem parentCustomer;
	private Object fieldRef;
	private MeasurementRecord kind;
	private Customer2 customer;

	public Long getId() { return id; }
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return serverId; }
	public void setId(Long id) { this.id = id; }
	public Long getServerId() { return serverId; }
	public void setServerId(Long serverId) { this.serverId = serverId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Boolean getMandatory() { return mandatory; }
	public void setMandatory(Boolean mandatory) { this.mandatory = mandatory; }
	public Boolean getRequired() { return required; }
	public void setRequired(Boolean required) { this.required = required; }
	public NamedEntry getType() { return type; }
	public void setType(NamedEntry type) { this.type = type; }
	public FormItem getParentCustomer() { return parentCustomer; }
	public void setParentCustomer(FormItem parentCustomer) { this.parentCustomer = parentCustomer; }
	public Object getFieldRef() { return fieldRef; }
	public void setFieldRef(Object fieldRef) { this.fieldRef = fieldRef; }
	public MeasurementRecord getKind() { return kind; }
	public void setKind(MeasurementRecord kind) { this.kind = kind; }
	public Customer2 getCustomer() { return customer; }
	public void setCustomer(Customer2 customer) { this.customer = customer; }
	public boolean isMandatory() { return Boolean.TRUE.equals(mandatory); }
	public boolean isRequired() { return Boolean.TRUE.equals(required); }
}
