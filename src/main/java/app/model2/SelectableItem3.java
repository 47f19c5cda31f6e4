package app.model2;

import java.util.Date;
import java.util.List;

public class SelectableItem3 implements java.io.Serializable {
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
}
