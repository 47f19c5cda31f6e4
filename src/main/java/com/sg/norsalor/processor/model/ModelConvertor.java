/*
 * Two-way conversion contract between a model object and its record type C.
 */
package com.sg.norsalor.processor.model;

public interface ModelConvertor<C> {

	void fromData(C data);

	C toData();

}
