/*
 * Holds an attachment's string identifier, name, count, value list, raw bytes and the order group
 * it belongs to, and exposes the identifier as its first id through Identifiable.
 */
package app.model2;

import java.util.List;

public class AttachmentData implements Identifiable {

	private static final long serialVersionUID = -200115761275625542L;
	private String identifier;
	private String name;
	private int count;
	private List<String> values;
	private OrderGroupData detail;
	private byte[] data;

	public OrderGroupData getDetail() {
		return detail;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	@Override
	public Long getFirstId() {
		// Long.valueOf parses the string on each call, so an identifier that is null or not a
		// decimal number, such as "a1", throws NumberFormatException, while "42" gives 42.
		return Long.valueOf(this.identifier);
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	public byte[] getData() {
		return data;
	}

	public int getCount() {
		return count;
	}

	public List<String> getValues() {
		return values;
	}

	public void setDetail(OrderGroupData detail) {
		this.detail = detail;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
