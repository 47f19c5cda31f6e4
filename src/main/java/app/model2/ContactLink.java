package app.model2;

import java.util.Date;
import java.util.List;

public class ContactLink implements Identifiable {
	private Object active;
	private String code;
	private Object detail;
	private Long firstId;
	private Long id;
	private List items;
	private Object label;
	private Object note;
	private Long secondId;
	private String secondId2;
	private Object secondId3;
	private String subtitle;
	private String title;

	public ContactLink() {
	}

	/** A sales area linked to a sales office: its _id, NAME and SRV_PK, and whether it is the office's default area. */
	public ContactLink(Long firstId, String code, Long secondId, boolean active) {
		this.firstId = firstId;
		this.code = code;
		this.secondId = secondId;
		this.active = active;
	}

	public Object getActive() { return active; }
	public void setActive(Object active) { this.active = active; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Object getDetail() { return detail; }
	public void setDetail(Object detail) { this.detail = detail; }
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	/** The row id (_id): the DAOs set it as firstId, the callers read it as the id. */
	public Long getId() { return firstId; }
	public void setId(Long id) { this.firstId = id; }
	public List getItems() { return items; }
	public void setItems(List items) { this.items = items; }
	public Object getLabel() { return label; }
	public void setLabel(Object label) { this.label = label; }
	/** The sales area's NAME: the DAOs and the processor keep it as the code, the screens read it as the name. */
	public String getName() { return code; }
	public void setName(String name) { this.code = name; }
	public Object getNote() { return note; }
	public void setNote(Object note) { this.note = note; }
	public Long getSecondId() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	public String getSecondId2() { return secondId2; }
	public void setSecondId2(String secondId2) { this.secondId2 = secondId2; }
	public Object getSecondId3() { return secondId3; }
	public void setSecondId3(Object secondId3) { this.secondId3 = secondId3; }
	public String getSubtitle() { return subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public boolean isActive() { return Boolean.TRUE.equals(active); }
}
