package app.model2;

import java.util.Date;
import java.util.List;

public class Suggestion implements Identifiable {
	private String code;
	private Long id;
	private String name;
	private String number;
	private Long secondaryId;
	private Long srvPk;
	private Object status;
	private String text;
	/** The sales account is marked deleted (IS_DELETED). */
	private boolean marked;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Long getId() { return id; }
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return srvPk; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public Object getStatus() { return status; }
	public void setStatus(Object status) { this.status = status; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public boolean isMarked() { return marked; }
	public void setMarked(boolean marked) { this.marked = marked; }

	/** One sales account per server key: SalesFacade2.assignCustomers drops the repeats of its invoices' accounts by it. */
	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof Suggestion && srvPk != null && srvPk.equals(((Suggestion) o).srvPk);
	}

	@Override
	public int hashCode() { return srvPk == null ? 0 : srvPk.hashCode(); }
}
