/*
 * Wraps a ProcessRecord with a Document2 meta and a Customer2 status behind Entity2, always
 * reporting kind code 10. The id and the date, which is the process's creation date, come straight
 * from the process, so setProcess must run before getId or getDate. The two id getters instead
 * return null while no process is set. Memo and number are always null.
 */
package app.ledger;

import app.model2.Customer2;
import app.model2.Document2;
import app.model2.Entity2;
import app.model2.ProcessRecord;

import java.util.Date;

public class DocumentTwo implements Entity2 {
	
	private static final long serialVersionUID = -5361869677968721926L;
	
	private ProcessRecord process;
	private Document2 meta;
	private Customer2 status;

	@Override
	public int getKind() {
		return 10;
	}

	@Override
	public Long getId() {
		return process.getId();
	}

	@Override
	public String getMemo() {
		return null;
	}

	public Customer2 getStatus() {
		return status;
	}
	
	public ProcessRecord getProcess() {
		return process;
	}
	
	public DocumentTwo() {
	}
	
	public void setStatus(Customer2 status) {
		this.status = status;
	}

	@Override
	public Long getFirstId() {
		return (process != null) ? process.getFirstId() : null;
	}

	@Override
	public Long getSecondId() {
		return (process != null) ? process.getSecondId() : null;
	}

	@Override
	public String getNumber() {
		return null;
	}

	public void setProcess(ProcessRecord process) {
		this.process = process;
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
		return process.getCreateDate();
	}

}
