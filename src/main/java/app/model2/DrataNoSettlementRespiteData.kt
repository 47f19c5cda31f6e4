/*
 * Carries a settlement respite value for one record, keyed through Identifiable by drataNoSrvPk
 * alone, since the second id is always null.
 */
package app.model2

class DrataNoSettlementRespiteData(
    val drataNoId: Long,
    val drataNoSrvPk: Long,
    val settlementRespiteValue: Int?
) : Identifiable {

    override fun getFirstId(): Long {
        return drataNoSrvPk
    }

    override fun getSecondId(): Long? {
        return null
    }

    /**
     * A copy can change only the respite value; both keys are carried over unchanged.
     */
    fun copy(settlementRespiteValue: Int? = this.settlementRespiteValue) =
        DrataNoSettlementRespiteData(drataNoId, drataNoSrvPk, settlementRespiteValue)


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrataNoSettlementRespiteData) return false

        if (drataNoId != other.drataNoId) return false
        if (drataNoSrvPk != other.drataNoSrvPk) return false
        if (settlementRespiteValue != other.settlementRespiteValue) return false

        return true
    }

    override fun hashCode(): Int {
        var result = drataNoId.hashCode()
        result = 31 * result + drataNoSrvPk.hashCode()
        // A null value hashes like 0, so null and 0 collide when hashed, but equals still tells
        // them apart.
        result = 31 * result + (settlementRespiteValue ?: 0)
        return result
    }

    override fun toString(): String {
        return "DrataNoSettlementRespiteData(drataNoId=$drataNoId, drataNoSrvPk=$drataNoSrvPk, settlementRespiteValue=$settlementRespiteValue)"
    }

}
