/*
 * Wraps a Document3 with a Document2 meta and a Customer2 status behind Entity2, always reporting
 * kind code 15. The id and the date come straight from the wrapped document, so setDocument must
 * run before getId or getDate. The two id getters instead return null while no document is set.
 * Memo and number are always null, and meta and status are stored and returned as given.
 */
package app.ledger;

import app.model2.Customer2;
import app.model2.Document2;
import app.model2.Document3;
import app.model2.Entity2;

import java.util.Date;

public class DocumentOne implements Entity2 {
	
	private static final long serialVersionUID = 7341278618972891926L;
	
	private Document3 document;
	private Document2 meta;
	private Customer2 status;

	@Override
	public int getKind() {
		return 15;
	}

	@Override
	public Long getId() {
		return document.getId();
	}

	@Override
	public String getMemo() {
		return null;
	}

	public Customer2 getStatus() {
		return status;
	}
	
	public Document3 getDocument() {
		return document;
	}
	
	public DocumentOne() {
	}
	
	public void setStatus(Customer2 status) {
		this.status = status;
	}

	@Override
	public Long getFirstId() {
		return (document != null) ? document.getFirstId() : null;
	}

	@Override
	public Long getSecondId() {
		return (document != null) ? document.getSecondId() : null;
	}

	@Override
	public String getNumber() {
		return null;
	}

	public void setDocument(Document3 document) {
		this.document = document;
	}

	public void setMeta(Document2 meta) {
		this.meta = meta;
	}

	@Override
	public Document2 getMeta() {
		return meta;
	}

	@Override
	public Date getDate() {
		return document.getIssueDate();
	}

}
