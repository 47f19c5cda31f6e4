package app.model4

import app.model2.Identifiable

data class PhysicalShapeLookupData(
    val id: Long? = null,
    val code: Int,
    val value: String?
) : Identifiable {
    // The code doubles as the first id.
    override fun getFirstId(): Long {
        // The code is widened to Long and serves as the first id; the optional id is never used.
        return code.toLong()
    }

    /**
     * Null because the code alone identifies a shape.
     */
    override fun getSecondId(): Long? {
        return null
    }
}
