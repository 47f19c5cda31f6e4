package app.model2;

import java.util.Date;
import java.util.List;

public class Account2 implements Identifiable {
	private Boolean active;
	private Document2 category;
	private String code;
	private Date dateFrom;
	private Date dateTo;
	private String email;
	private Long id;
	private String name;
	private String note;
	private String phone;
	private Long secondaryId;

	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Document2 getCategory() { return category; }
	public void setCategory(Document2 category) { this.category = category; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Date getDateFrom() { return dateFrom; }
	public void setDateFrom(Date dateFrom) { this.dateFrom = dateFrom; }
	public Date getDateTo() { return dateTo; }
	public void setDateTo(Date dateTo) { this.dateTo = dateTo; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	/** The server id under the name the processors and CyvoTroDaoImpl's insert use (the DAO reads it back as secondaryId). */
	public Long getReference() { return secondaryId; }
	public void setReference(Long reference) { this.secondaryId = reference; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	/** The sales office's server id. */
	public Long getServerId() { return secondaryId; }
	public String getTitle() { return name; }
	/** The local id. */
	public Long getFirstId() { return id; }
	public Long getSecondId() { return null; }
}
