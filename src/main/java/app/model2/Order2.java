package app.model2;

import java.util.Date;
import java.util.List;

public class Order2 implements Identifiable {
	private String code;
	private NamedEntry contact;
	private Boolean enabled;
	private Long firstId;
	private Long id;
	private String name;
	private String note;
	private Long ownerId;
	private Integer priority;
	private Long secondaryId;
	private String sortKey;
	private String symbol;
	private String text;
	private String title;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public NamedEntry getContact() { return contact; }
	public void setContact(NamedEntry contact) { this.contact = contact; }
	public Boolean getEnabled() { return enabled; }
	public void setEnabled(Boolean enabled) { this.enabled = enabled; }
	public Long getFirstId() { return firstId; }
	public Long getSecondId() { return ownerId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	/** The local id (_id), which the readers keep as the first id. */
	public Long getId() { return firstId; }
	public void setId(Long id) { this.firstId = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public Long getOwnerId() { return ownerId; }
	/** The server key (SRV_PK), which the currency reader keeps in ownerId. */
	public Long getSrvPk() { return ownerId; }
	public void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	/** A currency row keeps its PRECISION column (decimal places) in priority. */
	public Integer getPrecision() { return priority; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	public String getSortKey() { return sortKey; }
	public void setSortKey(String sortKey) { this.sortKey = sortKey; }
	public String getSymbol() { return symbol; }
	public void setSymbol(String symbol) { this.symbol = symbol; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	/**
	 * The text a list shows for it: its name; a currency has none and shows its title (TITLE, which the
	 * sales office's currency list keeps in title and note).
	 */
	@Override
	public String toString() { return name != null ? name : title != null ? title : note; }
}
