/*
 * Enumerates three charge kinds, each holding the fixed type code string that getTypeCode returns.
 */
package R;

public enum ChargeType {
    DISCOUNT("discount"), TAX("tax"), FreeProductResultSetByUser("FreeProduct-ResultSetByUser");
    private String typeCode;

    ChargeType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
