package app.model2;

import androidx.annotation.Nullable;

import app.order3.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds header, contact, address, title, payment flag and status for this document.
 */
public class NonDefinitiveInvoice extends ExtendedSalesDocument {
    private static final long serialVersionUID = 1289123891729837909L;
    private SalesAssignment header;
    private String     code;
    private @Nullable FormSection   contact;
    private @Nullable AddressData address;
    private String title;
    /**
     * Null means the payment state has not been set.
     */
    private Boolean paid = null;
    private Status status;
    public void setCode(String code) {
        this.code = code;
    }
    public void setContact(@Nullable FormSection contact) {
        this.contact = contact;
    }
    public String getTitle() {
        return title;
    }
    /**
     * Each call builds a new list from the superclass items. Any item that is not a
     * ColdNonDefinitiveInvoiceItemData throws ClassCastException.
     */
    public List<ColdNonDefinitiveInvoiceItemData> getItems() {
        List<ColdNonDefinitiveInvoiceItemData> list = new ArrayList<ColdNonDefinitiveInvoiceItemData>();
        for (DrataNoItem d : super.getDrataNoItems()) {
            list.add((ColdNonDefinitiveInvoiceItemData) d);
        }
        return list;
    }
    public Status getStatus() {
        return status;
    }
    @Nullable
    public AddressData getAddress() {
        return address;
    }
    public Boolean getPaid() {
        return paid;
    }
    public SalesAssignment getHeader() {
        return header;
    }
    public String getCode() {
        return code;
    }
    @Nullable
    public FormSection getContact() {
        return contact;
    }
    @Override
    public String toString() {
        return "ColdNonDefinitiveInvoiceData " + super.toString();
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
    /**
     * The argument is stored as the address.
     */
    public void setAddress(@Nullable AddressData account) {
        this.address = account;
    }
    public void setPaid(Boolean paid) {
        this.paid = paid;
    }
    public void setHeader(SalesAssignment header) {
        this.header = header;
    }
}
