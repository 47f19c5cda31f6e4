package app.model2;

import java.util.List;

/**
 * A payment services provider (TBL_DM_PAYMENT_SERVICES_PROVIDER): abbreviation as subtitle, name as
 * title, separator as detail, description template as note, and its QR-code fields as items.
 */
public class PersonName implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long secondId;
	private String subtitle;
	private String title;
	private String detail;
	private String note;
	private List<Membership> items;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return secondId; }
	/** The server key (SRV_PK). */
	public Long getSecondId3() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	public String getSubtitle() { return subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public List<Membership> getItems() { return items; }
	public void setItems(List<Membership> items) { this.items = items; }
}
