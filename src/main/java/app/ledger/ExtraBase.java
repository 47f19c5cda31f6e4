/*
 * Abstract Entity2 base that holds only the Document2 meta, stored and returned as given;
 * subclasses supply the remaining methods.
 */
package app.ledger;

import app.model2.Document2;
import app.model2.Entity2;

public abstract class ExtraBase implements Entity2 {
	
	private static final long serialVersionUID = 6383014444758176141L;
	
	private Document2 meta;
	
	public ExtraBase() {
	}
	
	public void setMeta(Document2 meta) {
		this.meta = meta; 
	}

	@Override
	public Document2 getMeta() {
		return meta;
	}

}
