package app.model2;

import java.util.Date;
import java.util.List;

/** A bank (TBL_DM_BANK): the cheque's Bank field offers and reads it as an auto-complete choice, by its name. */
public class SelectableItem3 implements app.ui.numeric.AutoCompleteItem {
	private String code;
	private Long id;
	private String name;
	private Long serverPk;
	private String sortKey;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getServerPk() { return serverPk; }
	public void setServerPk(Long serverPk) { this.serverPk = serverPk; }
	public String getSortKey() { return sortKey; }
	public void setSortKey(String sortKey) { this.sortKey = sortKey; }

	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return serverPk; }
	@Override
	public String getAutoCompleteCode() { return code == null ? "" : code; }
	@Override
	public String getAutoCompleteText() { return name; }
	@Override
	public String getAutoCompleteSummary() { return null; }
	@Override
	public boolean isSelected() { return false; }

	/** The drop-down's filter matches this text: the name. */
	@Override
	public String toString() { return name; }
}
