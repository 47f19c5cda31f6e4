/*
 * Collects distinct non-empty strings and joins them with a spaced Arabic comma, keeping a label
 * alongside.
 */
package app.distribution.query;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextJoiner {
	private String label = "";
	
	private Set<String> items = new HashSet<String>();
	
	public void addItem(String txt) {
		if (txt != null && txt.length() > 0) {
			items.add(txt);
		}
	}
	
	public String joinItems() {
		StringBuilder sb = new StringBuilder();
		
		// The order follows HashSet iteration, not insertion order. Only the last element gets no
		// trailing separator.
		List<String> list = new ArrayList<String>(items);
		
		for (int i=0; i<items.size(); i++) {
			String part = list.get(i);
			if (part != null && part.length() > 0) {
				sb.append(part);
				if (i != list.size() -1)
					sb.append(" \u060c ");
			}
		}
		return sb.toString();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
