package com.sg.norsalor.processor.model

class TorroFenResponseResult : DrataNoResponseResult() {

    /**
     * setDoc must be called before getDrataNo, or the lateinit access throws.
     */
    private lateinit var doc: ModifiedSaleDoc

    override fun getDrataNo(): ProductDrataNo {
        return doc
    }

    fun setDoc(doc: ModifiedSaleDoc) {
        this.doc = doc
    }
}
