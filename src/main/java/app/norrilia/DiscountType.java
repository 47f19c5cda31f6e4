package app.norrilia;

/**
 * How a discount line reduces its item: by an amount or by a percentage. The type code is the
 * one discount lines carry.
 */
public enum DiscountType {
    AMOUNT(1),
    PERCENTAGE(2);

    private final int typeCode;

    DiscountType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
