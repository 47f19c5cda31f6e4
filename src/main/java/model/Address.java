package model;

import app.model2.AutoCompleteItem;

public class Address implements java.io.Serializable {
	private String author;
	private String category;
	private String city;
	private String code;
	private String description;
	private Long id;
	private String label;
	private String note;
	private AutoCompleteItem options;
	private Long ownerId;
	private Integer priority;
	private String reference;
	private Object settings;
	private String summary;
	private String zip;

	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Long getId() { return id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public AutoCompleteItem getOptions() { return options; }
	public void setOptions(AutoCompleteItem options) { this.options = options; }
	public Long getOwnerId() { return ownerId; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public Object getSettings() { return settings; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
}

