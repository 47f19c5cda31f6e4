/*
 * Holds a sales document or, when filled as a customer account summary, the account figures packed
 * into its general fields. Lines, discounts and payments are lists of AccountDetail rows, taxes
 * are DocumentHeader rows, and every list is stored as the reference given, without copying. The
 * second block of getters reads the same fields under the account screen's names, so one field,
 * such as number, serves as title, unsettled-invoices total and obligation text at once. The
 * Identifiable key is the pair (id, secondId).
 */
package app.model2;

import java.util.Date;
import java.util.List;

public class SalesDocument2 implements Identifiable {
    private static final long serialVersionUID = -6249355495778626717L;

    private Long id;

    private Long secondId;

    /**
     * These lists are kept as the reference given, so changes made by the caller afterwards show
     * through the getters.
     */
    private List<AccountDetail> lines;
    private List<AccountDetail> discounts;
    private List<AccountDetail> payments;
    private List<DocumentHeader> taxes;

    /**
     * A primitive double, so an unfilled document reads 0.0; the account view also reads it
     * through getPercentageOfExpenses.
     */
    private double discountRate;

    private Customer2 customer;

    private String note;

    private Integer paymentCount;

    private String taxNote;

    private String paymentTerms;

    private boolean printed;

    private Date dueDate;

    private String paymentTermsText;

    private String status;

    /**
     * Stored as int and widened to long by getSequence, so values stay within int range.
     */
    private int sequence;

    private int itemCount;

    private Integer statusCode;

    /**
     * Backs getTitle, getUnsettledInvoicesTotalAmount and getTotalPriceObligationText, so
     * setNumber changes all three.
     */
    private String number;

    private String reference;

    private Date issueDate;

    private String subtitle;

    /**
     * Boxed counters that stay null until set; the account getters read version as the
     * unsettled-invoice count and revision as the unreceived-cheque count.
     */
    private Integer version;
    private Integer revision;

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public List<AccountDetail> getLines() {
        return lines;
    }

    public Customer2 getCustomer() {
        return customer;
    }

    public String getNote() {
        return note;
    }

    /** RECEIVED_CHEQUES_TOTAL_AMOUNT, which the account reader keeps in note. */
    public String getReceivedChequesTotalAmount() {
        return note;
    }

    public String getPaymentTerms() {
        return paymentTerms;
    }


    public boolean isPrinted() {
        return printed;
    }

    public void setCustomer(Customer2 customer) {
        this.customer = customer;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLines(List<AccountDetail> lines) {
        this.lines = lines;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public List<AccountDetail> getPayments() {
        return payments;
    }

    public void setPayments(List<AccountDetail> payments) {
        this.payments = payments;
    }

    public void setPaymentTerms(String paymentTerms) {
        this.paymentTerms = paymentTerms;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Widening from the int field: setSequence(7) reads back as 7L.
     */
    public long getSequence() {
        return sequence;
    }

    /**
     * The key pair is (id, secondId); each part is null until its setter runs.
     */
    @Override
    public Long getFirstId() {
        return this.id;
    }

    @Override
    public Long getSecondId() {
         return secondId;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /** UNRECEIVED_CHEQUES_TOTAL_AMOUNT, which the account reader keeps in status. */
    public String getUnreceivedChequesTotalAmount() {
        return status;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<AccountDetail> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<AccountDetail> discounts) {
        this.discounts = discounts;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getReference() {
        return reference;
    }

    /** REJECTED_CHEQUES_TOTAL_AMOUNT, which the account reader keeps in reference. */
    public String getRejectedChequesTotalAmount() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public List<DocumentHeader> getTaxes() {
        return taxes;
    }

    public void setTaxes(List<DocumentHeader> taxes) {
        this.taxes = taxes;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getTitle() {
        return number;
    }

    /** UNSETTLED_INVOICES_TOTAL_AMOUNT, which the account reader keeps in number. */
    public String getUnsettledInvoicesTotalAmount() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTaxNote() {
        return taxNote;
    }

    public void setTaxNote(String taxNote) {
        this.taxNote = taxNote;
    }

    public Integer getPaymentCount() {
        return paymentCount;
    }

    public void setPaymentCount(Integer paymentCount) {
        this.paymentCount = paymentCount;
    }


    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getRevision() {
        return revision;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    public String getPaymentTermsText() {
        return paymentTermsText;
    }

    public void setPaymentTermsText(String paymentTermsText) {
        this.paymentTermsText = paymentTermsText;
    }

    /** ONCREDIT_BALANCE, which the account writer reads back as the payment terms text. */
    public void setOnCreditBalance(String onCreditBalance) {
        // Writes the same field as setPaymentTermsText, so the last of the two calls wins;
        // getPaymentTermsText and getTaxAmount both read it.
        this.paymentTermsText = onCreditBalance;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // The customer account screen's names for the account info columns (CustomerAccountInfoFragment).

    /** NUMBER_OF_UNSETTLED_INVOICES (version). */
    public Integer getTotalPriceObligation() {
        return version;
    }

    /** UNSETTLED_INVOICES_TOTAL_AMOUNT (number). */
    public String getTotalPriceObligationText() {
        return number;
    }

    /** NUMBER_OF_RECEIVED_CHEQUES (paymentCount): the cheques of receive type 1, CHEQUE_TYPE 1. */
    public Integer getNumberPayed() {
        return paymentCount;
    }

    /** RECEIVED_CHEQUES_TOTAL_AMOUNT (note). */
    public String getDescription() {
        return note;
    }

    /** NUMBER_OF_CUSTOMER_UNRECEIVED_CHEQUES (revision): the cheques of receive type 2, CHEQUE_TYPE 2. */
    public Integer getNumberReturnCheque() {
        return revision;
    }

    /** REJECTED_CHEQUES_TOTAL_AMOUNT (reference). */
    public String getLatestChanges() {
        return reference;
    }

    /** NUMBER_OF_REJECTED_CHEQUES (statusCode): the cheques of receive type 3, CHEQUE_TYPE 3. */
    public Integer getExpiredChequeNumber() {
        return statusCode;
    }

    /** BALANCE (paymentTerms). */
    public String getNumberOfGraceDays() {
        return paymentTerms;
    }

    /** ONCREDIT_BALANCE (paymentTermsText). */
    public String getTaxAmount() {
        return paymentTermsText;
    }

    /** FIRST_INVOICE_DATE (issueDate). */
    public Date getValueAddedTax() {
        return issueDate;
    }

    /** NUMBER_OF_UNSETTLED_INVOICES_PASSED_DUE_DATE (itemCount). */
    public int getNumberOfBuyers() {
        // A primitive int, so an account never filled reads 0 here, while the Integer counters
        // such as getNumberPayed read null.
        return itemCount;
    }

    /** UNSETTLED_INVOICES_TOTAL_AMOUNT_PASSED_DUE_DATE (discountRate). */
    public double getPercentageOfExpenses() {
        // Reads back whatever double setDiscountRate stored, including binary rounding, since the
        // field has no decimal form.
        return discountRate;
    }

    /** ELAPSED_TIME_SINCE_FIRST_UNSETTLED_INVOICE (sequence). */
    public int getNumberOfPer() {
        // Returns the int field directly, so it matches getSequence apart from the widening to
        // long there.
        return sequence;
    }

    /** FIRST_INVOICE_NUMBER (subtitle). */
    public String getSeller() {
        return subtitle;
    }

    /** CHANGE_DATE (dueDate): when the account was taken, shown by the latest invoices' pager. */
    public Date getRemainingCredit() {
        return dueDate;
    }

    /** FIRST_INVOICE_NET_PRICE (taxNote). */
    public String getAgent() {
        return taxNote;
    }

}
