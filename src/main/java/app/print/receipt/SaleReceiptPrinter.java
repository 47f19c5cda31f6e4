/*
 * Fills a text receipt for an OrderGroupData through the ReceiptPrinter append methods. The header
 * holds the sale-type title and column captions. The body prints date and time, seller, customer,
 * items and total, separated by underlines. The footer centres the title from the DocumentActions
 * printer, plus the bill number when set. Amounts come from each item's unit price string times
 * its quantity.
 */
package app.print.receipt;

import app.model2.Account2;
import app.model2.AutoCompleteItemData;
import app.model2.Customer2;
import app.model2.MeasurementRecord;
import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;
import app.model2.Settings2;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.ui.container.DocumentActions;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.data.UserData;

import java.util.Date;
import java.util.List;

public class SaleReceiptPrinter extends ReceiptPrinter {

    /**
     * Used only to look up a customer's stored states when the sale carries none.
     */
    private AttachmentService invoiceService = ServiceLocator.getAttachmentService();
    protected OrderGroupData sale;
    protected DocumentActions printer;
    public SaleReceiptPrinter(@NonNull Context context, OrderGroupData sale,DocumentActions printer,@NonNull PrintCallback callback) {
        super(context,callback);
        this.sale = sale;
        this.printer = printer;

    }

    private void printCustomer() {
        Customer2 customer = sale.getCustomer();
        Settings2 state = sale.getStateLookup();
        // When the sale carries no state, the first state stored for the customer is used; if none
        // is stored, state stays null and the lines below print a dash.
        if(state==null){
            List<Settings2>   states = invoiceService.getCustomerStates(customer.getId());
            if(!states.isEmpty()){
                state = states.get(0);
            }
        }

        appendText(getContext().getString(R.string.customer) + customer.getName());
        appendRow(getContext().getString(R.string.phone_number) + customer.getPhone(),
                getContext().getString( R.string.province) + (state==null||state.getSummary()==null?"-":state.getSummary()));
        appendText(getContext().getString( R.string.city) + (state!=null&&state.getCode()!=null? state.getCode():"-"));
    }

    /**
     * Each item prints a numbered title-and-code line, a quantity-and-unit line, then a price row.
     * A null unit price counts as 0, and a zero price prints the quantity caption with a blank
     * padded total. For unit price "2.5" and quantity 4 the total is 10.0.
     */
    private void printItems() {
        String quantityRemaining =  getContext().getString(R.string.quantity_remaining) + "%s %s";
        String quantity =  getContext().getString(R.string.quantity);
        String total =  getContext().getString(R.string.total);
        int rowNumber = 0;
        int rowCount = sale.getRows().size();
        for (OrderItemGroup item : sale.getItems()) {
            AutoCompleteItemData product = item.getProduct();
            MeasurementRecord group = product.getGroup();
            rowNumber++;
            appendText(String.format("-%s %s )%s(", rowNumber, product.getTitle(), product.getCode()));
            appendText(String.format(quantityRemaining, AppUtils.formatDecimal(Double.toString(item.getQuantity())), group.getName()));
            Double unitPrice = 0.0;
            if(item.getUnitPrice()!=null)
                unitPrice = Double.parseDouble(item.getUnitPrice());
            if (unitPrice != 0)
                appendRow(quantity + AppUtils.formatDecimal(item.getUnitPrice()), total + AppUtils.formatDecimal(Double.toString(item.getQuantity()*unitPrice)));
            else
                appendRow(quantity, total + "          ");

            // rowCount comes from getRows, so with three rows items 1 and 2 get an underline and
            // the third does not.
            if(rowNumber<=rowCount-1)
                appendUnderline();
        }
    }



    /**
     * The seller name comes from the session user and the phone from the current sales office,
     * shown as a dash when missing.
     */
    private void printSeller() {
        UserData user = SessionManager.getInstance().getCurrentUser();
        Account2 office = SessionManager.getInstance().getCurrentSalesOffice();
        appendRow(getContext().getString(R.string.seller) + user.getName(),
                getContext().getString( R.string.phone_number) + (office.getPhone()==null?"-":office.getPhone()));
    }

    /**
     * Recomputes the sum with the same parsing as printItems, so items with a null or zero price
     * add nothing: (2.5 x 4) and (null x 3) total 10.0.
     */
    private void printTotal() {
        Double price = 0.0;
        for (OrderItemGroup item : sale.getItems()) {
            Double unitPrice = 0.0;
            if(item.getUnitPrice()!=null)
                unitPrice =     Double.parseDouble(item.getUnitPrice());

            if (unitPrice != 0 ) {
                price += ((unitPrice ) * item.getQuantity());
            }
        }
        appendText(getContext().getString(R.string.total_price) + AppUtils.formatDecimal(Double.toString(price)));
    }

    /**
     * The current time is formatted with the pattern " mm : HH ", minutes before hours.
     */
    private void printDate() {
        Date date = new Date(DateTimeUtils.getCurrentTimeMillis());
        appendRow(getContext().getString(R.string.date) + DateTimeUtils.formatDate(date),
                getContext().getString( R.string.print_time) + DateTimeUtils.formatTimeWithPattern(date.getTime(), " mm : HH "));
    }

    /**
     * Sections print in this fixed order, with underlines after seller and customer and a
     * separator before the total.
     */
    @Override
    protected void appendBody() {
        printDate();
        printSeller();
        appendUnderline();
        printCustomer();
        appendUnderline();
        printItems();
        appendSeparator();
        printTotal();
    }

    @Override
    protected void appendHeader() {
        appendText(String.format( getContext().getString(R.string.editor_printer_title),sale.getType().getTitle()));
        appendRow(getContext().getString(R.string.number_of_items), getContext().getString(R.string.price));
    }

    @Override
    protected void appendFooter() {
        appendCentered( getContext().getString( printer.getTitleRes()));
        if (sale.getNumber() != null)
            appendCentered(getContext().getString(R.string.bill_number) + sale.getNumber());
    }
}
