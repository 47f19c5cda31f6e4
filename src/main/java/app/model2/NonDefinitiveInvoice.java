package app.model2;

import androidx.annotation.Nullable;

import app.order3.TellaTecData;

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
    private @Nullable Settings2 address;
    private String title;
    /**
     * Null means the payment state has not been set.
     */
    private Boolean paid = null;
    private NamedEntry status;
    /** The invoice's code is its GUID (the DAO stores and finds it by GUID, the send marks it by code). */
    public void setCode(String code) {
        setGuid(code);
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
    public NamedEntry getStatus() {
        return status;
    }
    @Nullable
    public Settings2 getAddress() {
        return address;
    }
    public Boolean getPaid() {
        return paid;
    }
    public SalesAssignment getHeader() {
        return header;
    }
    public String getCode() {
        return getGuid();
    }
    /** The client id sent to and answered by the server: the GUID, as the order's. */
    @Override
    public String getClientId() {
        return getGuid();
    }
    @Override
    public void setClientId(String clientId) {
        setGuid(clientId);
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
    public void setStatus(NamedEntry status) {
        this.status = status;
    }
    /**
     * The argument is stored as the address.
     */
    public void setAddress(@Nullable Settings2 account) {
        this.address = account;
    }
    public void setPaid(Boolean paid) {
        this.paid = paid;
    }
    public void setHeader(SalesAssignment header) {
        this.header = header;
    }

    private TellaTecData tellaTec;
    private Document4 plan;
    private List<AbstractDocument> tags;
    private Boolean locked;
    private String salesEmployeeName;
    private Long serverPk;
    private UserLocationPeriod createdBy;
    private Boolean sent;

    /** The sale request assignment (TellaTec) this invoice was made from. */
    public TellaTecData getTellaTec() {
        return tellaTec;
    }

    public void setTellaTec(TellaTecData tellaTec) {
        this.tellaTec = tellaTec;
    }

    public TellaTecData getStatus5() {
        return tellaTec;
    }

    /** The sales assignment is the invoice's header. */
    public SalesAssignment getSalesAssignment() {
        return header;
    }

    public void setSalesAssignment(SalesAssignment salesAssignment) {
        this.header = salesAssignment;
    }

    public Document4 getPlan() {
        return plan;
    }

    public void setPlan(Document4 plan) {
        this.plan = plan;
    }

    public List<AbstractDocument> getTags() {
        return tags;
    }

    public void setTags(List<AbstractDocument> tags) {
        this.tags = tags;
    }

    public Boolean getLocked() {
        return locked;
    }

    public String getSalesEmployeeName() {
        return salesEmployeeName;
    }

    public void setSalesEmployeeName(String salesEmployeeName) {
        this.salesEmployeeName = salesEmployeeName;
    }

    public void setServerPk(Long serverPk) {
        this.serverPk = serverPk;
    }

    /** The server's key (SRV_PK, as its DAO sets it) under the name the other documents keep it. */
    @Override
    public Long getSrvPk() {
        return serverPk;
    }

    @Override
    public void setSrvPk(Long srvPk) {
        this.serverPk = srvPk;
    }

    public void setCreatedBy(UserLocationPeriod createdBy) {
        this.createdBy = createdBy;
    }

    /** The invoice's total, as its row shows it: its price (PRICE), 0 while it has none. */
    public double getTotalPrice() {
        return getPrice() != null ? getPrice() : 0;
    }

    public Boolean isSent() {
        return sent;
    }

    /** The store (FK_STORE). */
    @Override
    public FormSection getStore() {
        return (FormSection) super.getStore();
    }
}
