/*
 * Lists the transaction kinds, each with a numeric type, an MTI value, a process code and Persian
 * and English display names. TransactionRequest matches its requestType against
 * getTransactionType, so the type number is what callers pass. Type numbers are not unique: ADVICE
 * and REVERSE share 1, and ISACO_PURCHASE_WITH_ID and ICCRead share 34.
 */
package ir.solvelix.externalpayment;

import java.util.Locale;

public enum TransactionType {
    PURCHASE(10, 200, 0, "خرید", "PURCHASE"),
    BALANCE(11, 100, 310000, "موجودی", "BALANCE"),
    VOUCHER(12, 200, 150000, "خرید شارژ", "VOUCHER"),
    BILL_PAYMENT(13, 200, 170000, "پرداخت قبض", "BILL_PAYMENT"),
    PURCHASE_WITH_ID(14, 200, 0, "خرید با شناسه", "PURCHASE_WITH_ID"),
    TOP_UP(17, 200, 930000, "شارژ مستقیم", "TOP_UP"),

    BILL_INQUIRY(18, 100, 190000, "پرداخت قبض", "BILL_INQUIRY"),
    TMS_OLD(19, 100, 888888, "پیکربندی", "TMS_OLD"),
    TMS(20, 100, 999990, "پیکربندی", "TMS"),
    ADVICE(1, 220, 0, "تسویه", "ADVICE"),
    REVERSE(1, 400, 0, "اصلاحیه", "REVERSE"),


    EASY_PURCHASE(21, 200, 0, "آسان خرید", "EASY_PURCHASE"),


    EASY_PURCHASE_BALANCE(22, 100, 0, "موجودی آسان خرید", "EASY_PURCHASE_BALANCE"),
    EASY_PURCHASE_REFUND(23, 300, 320000, "برگشت از خرید", "EASY_PURCHASE_REFUND"),
    MEDICAL_EASY_PURCHASE(24, 200, 1, "آسان خرید دارویی", "MEDICAL_EASY_PURCHASE"),
    ISACO_PURCHASE(25, 200, 0, "خرید ایساکو", "ISACO_PURCHASE"),
    ISACO_PURCHASE_REFUND(26, 200, 800000, "برگشت از خرید ایساکو", "ISACO_PURCHASE_REFUND"),
    ISACO_ADVICE(27, 220, 0, "تسویه ایساکو", "ISACO_ADVICE"),
    ISACO_REVERSE(28, 400, 0, "اصلاحیه ایساکو", "ISACO_REVERSE"),
    ISACO_BALANCE(29, 100, 310000, "موجودی ایساکو", "ISACO_BALANCE"),
    CARD_2_CARD(30, 200, 190036, "انتقال وجه شتابی", "CARD_2_CARD"),
    CARD_2_CARD_INQUIRY(31, 100, 190036, "استعلام انتقال وجه شتابی", "CARD_2_CARD_INQUIRY"),
    CARD_2_CARD_REVERSE(32, 400, 190036, "اصلاحیه انتقال وجه شتابی", "CARD_2_CARD_REVERSE"),
    TEST(33, 200, 0, "تراکنش نگهداری وتعمیرات", "TEST"),
    ISACO_PURCHASE_WITH_ID(34, 200, 0, "خرید با شناسه ایساکو", "ISACO_PURCHASE_WITH_ID"),
    ICCRead(34, 200, 0, "ارسال درخواست ICC", "ICC Read Data"),
    TASHIM(35, 200, 0, "خرید تسهیم", "TASHIM"),
    FMCG_GET_PLANS(36, 100, 2, "کسب نو", "FMCG_GET_PLANS"),
    FMCG_PURCHASE(37, 200, 2, "خرید کسب نو", "FMCG_PURCHASE"),
    FMCG_ADVICE(38, 220, 2, "تسویه کسب نو", "FMCG_ADVICE"),
    FMCG_REVERSE(39, 400, 2, "اصلاحیه کسب نو", "FMCG_REVERSE"),
    FMCG_REFUND(40, 300, 320000, "برگشت از خرید کسب نو", "FMCG_REFUND"),;

    private int mti;
    private int processCode;
    private int type;
    private String transactionName;
    private String transactionNameEnglish;

    /**
     * Arguments come in the order type, Mti, processCode, then the names, which differs from the
     * field order above; for example, BALANCE gets type 11, mti 100 and processCode 310000.
     */
    TransactionType(int type, int Mti, int processCode, String transactionName, String transactionNameEnglish) {
        this.mti = Mti;
        this.processCode = processCode;
        this.type = type;
        this.transactionName = transactionName;
        this.transactionNameEnglish = transactionNameEnglish;
    }

    public int getMti() {
        return mti;
    }

    /**
     * Zero-pads the process code to six digits using US digits whatever the default locale is, so
     * PURCHASE gives "000000" and MEDICAL_EASY_PURCHASE gives "000001"; longer values print in
     * full.
     */
    public String getProcessCodeString() {
        return String.format(Locale.US, "%06d", processCode);
    }


    public String getTransactionName() {
        return transactionName;
    }

    /**
     * Returns the number sent as the transactionType extra and compared in
     * TransactionRequest.send.
     */
    public int getTransactionType() {
        return type;
    }
}
