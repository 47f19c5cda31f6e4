package app.model2;

import java.util.Date;
import java.util.List;

public class Address2 implements java.io.Serializable {
	private String code;
	private String name;
	private String sortKey;
	private String type;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSortKey() { return sortKey; }
	public void setSortKey(String sortKey) { this.sortKey = sortKey; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
