/*
 * Carries the result of a sales submission: a status code, number, date, message, warnings, a
 * count, an id kept as text, optional raw bytes and an optional sales document. The constructor
 * fills every field except data and productSalesData. Those two are the only fields with setters,
 * so the rest keep their constructed values.
 */
package app.model2;

import java.util.Date;
import java.util.List;

public class SalesResponse implements Identifiable {

    private static final long serialVersionUID = -200115748975625542L;
    private int status;
    private String number;
    private boolean fromCoa;
    private List<String> warnings;
    private Date date;
    private int count;
    private byte[] data;
    private String messageResult;
    private String id;
    private SalesDocument productSalesData;

    /**
     * Stores the warnings list reference as given, so later changes to that list show through
     * getWarnings.
     */
    public SalesResponse(String id, Date date, String messageResult, String number, int status, boolean fromCoa, List<String> warnings, int count) {
        this.id = id;
        this.date = date;
        this.messageResult = messageResult;
        this.number = number;
        this.status = status;
        this.fromCoa = fromCoa;
        this.warnings = warnings;
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getMessageResult() {
        return messageResult;
    }

    @Override
    public Long getFirstId() {
        // Parses the text id on every call; a null or non-numeric id makes Long.valueOf throw
        // NumberFormatException.
        return Long.valueOf(id);
    }

    public String getNumber() {
        return number;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show in this object.
     */
    public byte[] getData() {
        return data;
    }

    public SalesDocument getProductSalesData() {
        return productSalesData;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public boolean isFromCoa() {
        return fromCoa;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // count and data do not appear in this text.
        return "[status = " + status + ", number = " + number + ", fromCoa = " + fromCoa + ", warnings = "
                + warnings + ", date = " + date + ", date = " + date + ", messageResult = "
                + messageResult + ", id = " + id + ", productDrataNoData = " + productSalesData + "]";
    }

    public void setProductSalesData(SalesDocument productSalesData) {
        this.productSalesData = productSalesData;
    }
}
