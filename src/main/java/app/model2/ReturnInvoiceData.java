package app.model2;

import androidx.annotation.Nullable;

import com.sg.norsalor.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Return invoice document whose line items live in the parent's sales document item list, so only
 * ReturnInvoiceItemData instances belong there.
 */
public class ReturnInvoiceData extends ExtendedSalesDocument {

	private static final long serialVersionUID = 8778469229092739009L;

	private UserData user;

	private PelriVoData invoiceHeader;

	private List<AdjustmentRecord> details;

	private String remark;

	@Nullable
	private Document4 payment;

	private List<ReturnInvoiceReplacedItemData> payments;

	@Nullable
	private FormSection shipment;

	private boolean sent;

	/**
	 * Boxed, so null stands for "not set", separate from true or false.
	 */
	private Boolean finished;

	/** A return invoice's code and client id are its GUID, as an order's: the key of its sending and of the server's answers. */
	@Override
	public String getCode() { return getGuid(); }
	@Override
	public void setCode(String code) { setGuid(code); }
	@Override
	public String getClientId() { return getGuid(); }
	@Override
	public void setClientId(String clientId) { setGuid(clientId); }

	private String note;

	/** A return invoice's date is its register date, else its create date, as ReturnInvoiceDao's date range reads it. */
	@Override
	public java.util.Date getIssueDate() { return getRegisterDate() != null ? getRegisterDate() : getCreateDate(); }

	/** The tour item activity (FK_TIAC); ReturnInvoiceDao2 puts only Assignment2s here. */
	@Override
	public Assignment2 getTourActivity() { return (Assignment2) super.getTourActivity(); }

	public void setFinished(Boolean finished) {
		this.finished = finished;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPayment(@Nullable Document4 payment) {
		this.payment = payment;
	}

	public void setPayments(List payments) {
		this.payments = payments;
	}

	// the items are kept in the parent's sales document item list
	public void setItems(List<ReturnInvoiceItemData> items) {
		// Copy into a new list because List<ReturnInvoiceItemData> cannot be passed as
		// List<DrataNoItem>; later changes to the caller's list are not seen here.
		List<DrataNoItem> arr = new ArrayList<>();
		arr.addAll(items);
		super.setDrataNoItems(arr);
	}

	public void setHeader(PelriVoData header) {
		this.invoiceHeader = header;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public void setShipment(@Nullable FormSection shipment) {
		this.shipment = shipment;
	}

	/**
	 * The receiver chosen on the header screens; only Suggestions are put here.
	 */
	@Override
	public Suggestion getAgent() {
		return (Suggestion) super.getAgent();
	}

	public List<AdjustmentRecord> getDetails() {
		return details;
	}

	public boolean isSent() {
		return sent;
	}

	public Boolean getFinished() {
		return finished;
	}

	public String getNote() {
		return note;
	}

	@Nullable
	public Document4 getPayment() {
		return payment;
	}

	public List<ReturnInvoiceReplacedItemData> getPayments() {
		return payments;
	}

	/**
	 * Builds a fresh list on each call, so adding to the result does not change the stored items.
	 */
	public List<ReturnInvoiceItemData> getItems() {
		List<ReturnInvoiceItemData> arr = new ArrayList<>();
		for (DrataNoItem item : super.getDrataNoItems()) {
			// Throws ClassCastException if any stored item is not a ReturnInvoiceItemData.
			arr.add((ReturnInvoiceItemData) item);
		}
		return arr;
	}

	public PelriVoData getHeader() {
		return invoiceHeader;
	}

	@Override
	public String toString() {
		return "ReturnInvoiceData " + super.toString();
	}

	public String getRemark() {
		return remark;
	}

	public UserData getUser() {
		return user;
	}

	@Nullable
	public FormSection getShipment() {
		return shipment;
	}

	public void setDetails(List<AdjustmentRecord> details) {
		this.details = details;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	/** The return permit (PelriVo) this return invoice is made from: its header. */
	public PelriVoData getPelriVo() {
		return invoiceHeader;
	}

	public void setPelriVo(PelriVoData pelriVo) {
		this.invoiceHeader = pelriVo;
	}
}
