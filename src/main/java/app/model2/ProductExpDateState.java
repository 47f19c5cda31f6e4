/*
 * Collects sales documents in a list created by the constructor, so addDocument works at once; the
 * key is the id alone, with no second id.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class ProductExpDateState implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private List<SalesDocument2> documents;

	public ProductExpDateState() {

		// Created here so addDocument never meets a null list; documents are kept in the order
		// added, and duplicates are allowed.
		documents = new ArrayList<>();
	}

	public void addDocument(SalesDocument2 document) {

		documents.add(document);
	}

	@Override
	public Long getFirstId() {
		return id;
	}

	@Override
	public Long getSecondId() {
		return null;
	}
}
