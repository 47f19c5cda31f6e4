/*
 * Holds a timestamp and a raw byte payload, each set and read directly. As an Identifiable it
 * reports no ids at all, since getFirstId and getSecondId both return null.
 */
package app.model2;

import java.util.Date;

public class AttachmentRecord implements Identifiable {
	private static final long serialVersionUID = 4367292612026135542L;
	private Date timestamp;
	private byte[] payload;
	public Date getTimestamp() {
		return timestamp;
	}
	public byte[] getPayload() {
		return payload;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	@Override
	public Long getFirstId() {
		return null;
	}
	@Override
	public Long getSecondId() {
		return null;
	}
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
}
