/*
 * Fills a taxed receipt for a SalesDocument through the ReceiptPrinter append methods, in the same
 * sections as the plain sale receipt. Amounts are either copied from values stored on the sale,
 * when the receipt is simplified or the sale is approved, or computed from unit prices with
 * PriceHelper fallbacks and the default tax and charge percentages from settings. printItems runs
 * before printTotal and may set taxExempt, which makes printTotal print the total labels without
 * amounts.
 */
package app.print.receipt;

import app.model2.Account2;
import app.model2.OrderData;
import app.model2.Customer2;
import app.model2.ListContainer;
import app.model2.MeasurementRecord;
import app.model2.ProductUnit;
import app.model2.Product2;
import app.model2.ReturnInvoiceData;
import app.model2.DrataNoItem;
import app.model2.SalesDocument;
import app.model2.Settings2;
import app.model2.DocumentRecord;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.SessionManager;

import app.service.AttachmentService;
import app.service.SettingsService;
import app.product.expiry.PriceHelper;
import app.sales.ServiceLocator;
import app.norrilia.DrataNoEditorApi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.data.UserData;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TaxedSaleReceiptPrinter extends ReceiptPrinter {

    /**
     * Set only through the five-argument constructor; isSimplified also treats an approved sale as
     * simplified.
     */
    private boolean simplified = false;
    /**
     * Becomes true in printItems when any item's product and unit have a PriceHelper conflict;
     * printTotal depends on printItems having run first.
     */
    private boolean taxExempt = false;
    private AttachmentService invoiceService = ServiceLocator.getAttachmentService();
    private SettingsService settingService = ServiceLocator.getSettingsService();
    protected SalesDocument sale;
    protected DrataNoEditorApi printer;

    public TaxedSaleReceiptPrinter(@NonNull Context context, SalesDocument sale, DrataNoEditorApi printer, @NonNull PrintCallback callback) {
        super(context, callback);
        this.sale = sale;
        this.printer = printer;
    }

    /**
     * Uses the sale's state, else the customer's first stored state; when neither exists, province
     * and city print as dashes.
     */
    private void printCustomer() {
        Customer2 customer = sale.getCustomer();
        Settings2 state = sale.getStateLookup();
        if (state == null) {
            List<Settings2> states = invoiceService.getCustomerStates(customer.getId());
            if (!states.isEmpty()) {
                state = states.get(0);
            }
        }

        appendText(getContext().getString(R.string.customer) + customer.getName());
        appendRow(getContext().getString(R.string.phone_number) + customer.getPhone(),
                getContext().getString(R.string.province) + (state == null || state.getSummary() == null ? "-" : state.getSummary()));
        appendText(getContext().getString(R.string.city) + (state != null && state.getCode() != null ? state.getCode() : "-"));
    }

    /**
     * Besides the numbered title line, an item may print its discount summary and, when gratis, an
     * extra gratis line. Simplified receipts print the item's stored unit and total price strings.
     * Otherwise the total is recomputed as unit price times quantity, or 0 for gratis items.
     */
    private void printItems() {
        int rowNumber = 0;
        String quantityRemaining = getContext().getString(R.string.quantity_remaining) + "%s %s";
        String quantity = getContext().getString(R.string.quantity);
        String total = getContext().getString(R.string.total);
        Product2 product;
        MeasurementRecord group;
        int itemCount = sale.getDrataNoItems().size();
        for (DrataNoItem item : sale.getDrataNoItems()) {
            ProductUnit productUnit = item.getProductUnit();
            product = productUnit.getProduct();
            group = productUnit.getUnit();
            rowNumber++;
            appendText(String.format("-%s %s )%s(", rowNumber, product.getName(), product.getCode()));
            DocumentRecord disc = item.getDiscount();
            if(disc!=null){
                appendText(disc.formatSummary());
            }
            appendText(String.format(quantityRemaining, AppUtils.formatDecimal(Double.toString(item.getQuantity())), group.getName()));
            if (isSimplified()) {
                appendRow(quantity + AppUtils.formatDecimal(item.getUnitPrice()), total + AppUtils.formatDecimal(item.getTotalPrice()));
            } else {
                Double unitPrice = 0.0;
                // An empty or null unit price string counts as 0 instead of being parsed, since
                // parsing an empty string throws.
                if (item.getUnitPrice() != null && !item.getUnitPrice().equals(""))
                    unitPrice = Double.parseDouble(item.getUnitPrice());
                // taxExempt is set once any item conflicts and stays set for the rest of the
                // loop.
                Double productPrice = PriceHelper.getPrice(product, group);
                taxExempt = taxExempt || PriceHelper.hasConflict(product, group);
                // without an entered price fall back to the product's price
                if (unitPrice == 0)
                    unitPrice = productPrice;

                // The fallback product price may be null, in which case the total column is left
                // blank.
                if (unitPrice != null)
                    appendRow(quantity + AppUtils.formatDecimal(Double.toString(unitPrice)),
                            total + AppUtils.formatDecimal(Double.toString(((item.isGratis() ? 0 : (unitPrice) * item.getQuantity())))));
                else
                    appendRow(quantity, total + "          ");
            }
            if(item.isGratis()){
                appendText(String.format(")%s(", getContext().getString(R.string.gratis)));
            }
            // No underline after the last item: with 3 items, only items 1 and 2 get one.
            if (rowNumber <= itemCount - 1)
                appendUnderline();
        }
    }


    private void printSeller() {
        UserData user = SessionManager.getInstance().getCurrentUser();
        Account2 office = SessionManager.getInstance().getCurrentSalesOffice();
        appendRow(getContext().getString(R.string.seller) + user.getName(),
                getContext().getString(R.string.phone_number) + (office.getPhone() == null ? "-" : office.getPhone()));
    }

    /**
     * Simplified sales copy the stored price, discount, quantity and grand total, and the value
     * from getQuantity prints on the tax line. Otherwise each line amount is unit price times
     * quantity, or 0 for gratis items, and its tax and charge are rounded separately to whole
     * units. For example, 1234 at 9% tax and 3% charge adds round(111.06)=111 and round(37.02)=37,
     * so 148 goes to the tax line and 1382 to the grand total. The discount line stays 0 in this
     * path.
     */
    private void printTotal() {
        Double price = 0.0;
        Double grandPrice = 0.0;
        Double tax = 0.0;
        Double charge = 0.0;
        Double gQuantity = 0.0;

        Double g = 0.0;
        if (!taxExempt) {
            if (isSimplified()) {
                price = sale.getPrice();
                gQuantity = sale.getDiscount();
                g = sale.getQuantity();
                grandPrice = sale.getGrandTotal();
            } else {
                // A missing setting leaves its percentage at 0.
                String taxStr = settingService.getSettingString("DefaultTaxPercent");
                if (taxStr != null)
                    tax = Double.valueOf(taxStr);
                String chargeStr = settingService.getSettingString("DefaultChargesPercent");
                if (chargeStr != null)
                    charge = Double.valueOf(chargeStr);

                for (DrataNoItem item : sale.getDrataNoItems()) {
                    ProductUnit productUnit = item.getProductUnit();
                    Product2 product = productUnit.getProduct();
                    MeasurementRecord group = productUnit.getUnit();
                    Double unitPrice = 0.0;
                    if (item.getUnitPrice() != null && !item.getUnitPrice().equals(""))
                        unitPrice = Double.parseDouble(item.getUnitPrice());
                    Double productPrice = PriceHelper.getPrice(product, group);
                    // Unlike in printItems, each item's conflict check replaces taxExempt here, so
                    // after the loop it reflects the last item.
                    taxExempt = PriceHelper.hasConflict(product, group);
                    if (unitPrice == 0)
                        unitPrice = productPrice;

                    if (unitPrice != null) {


                        Double quantity;
                        if (!item.isGratis()) {
                            quantity = (unitPrice) * item.getQuantity();
                        } else
                            quantity = 0.0;

                        price += quantity;

                        // tax and charges are rounded separately per item
                        g += Math.round(quantity * tax / 100) + Math.round(quantity * charge / 100);

                        grandPrice += quantity + (Math.round(quantity * tax / 100) + Math.round(quantity * charge / 100));
                    }
                }

            }
        }
        // When taxExempt, only the four total labels are printed, without amounts.
        if (taxExempt) {
            appendText(getContext().getString(R.string.total_price) );
            appendText(getContext().getString(R.string.total_discount));
            appendText(getContext().getString(R.string.total_tax) );
            appendText(getContext().getString(R.string.grand_total));
        } else {
            appendText(getContext().getString(R.string.total_price) + AppUtils.formatDecimal(Double.toString(price)));
            appendText(getContext().getString(R.string.total_discount) + AppUtils.formatDecimal(Double.toString(gQuantity)));
            appendText(getContext().getString(R.string.total_tax) + AppUtils.formatDecimal(Double.toString(g)));
            appendText(getContext().getString(R.string.grand_total) + AppUtils.formatDecimal(Double.toString(grandPrice)));
        }

        // Remarks and payment terms print whether or not the totals were shown.
        if (sale.getComment() != null)
            appendText(getContext().getString(R.string.remarks) + String.format(getContext().getString(R.string.remark_template), sale.getComment()));

        if (sale.getPaymentAgreement() != null)
            appendText(getContext().getString(R.string.payment_reserve_days) + sale.getPaymentAgreement().getTitle());
    }

    private void printDate() {
        Date date = new Date(DateTimeUtils.getCurrentTimeMillis());
        appendRow(getContext().getString(R.string.date) + DateTimeUtils.formatDate(date),
                getContext().getString(R.string.print_time) + DateTimeUtils.formatTimeWithPattern(date.getTime(), " mm : HH "));
    }

    /**
     * Passing true forces the simplified layout even for an unapproved sale.
     */
    public TaxedSaleReceiptPrinter(@NonNull Context context, SalesDocument sale, DrataNoEditorApi printer, @NonNull PrintCallback callback, boolean simplified) {
        this(context, sale, printer, callback);
        this.simplified = simplified;
    }

    /**
     * An approval of null counts as not approved.
     */
    private boolean isSimplified() {
        if (this.simplified)
            return true;
        return sale.getApproved() != null && sale.getApproved();
    }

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
        int resId = R.string.editor_printer_title;
        appendText(String.format(getContext().getString(resId), sale.getType().getTitle()));
        appendRow(getContext().getString(R.string.number_of_items), getContext().getString(R.string.price));
    }

    @Override
    protected void appendFooter() {
        String title = getContext().getString(printer.getTitleRes());
        if (sale instanceof OrderData ||
                sale instanceof ReturnInvoiceData ||
                sale instanceof ListContainer) {
            // Only orders, return invoices and list containers print the notice; an unset
            // approval counts as not approved.
            if (!Boolean.TRUE.equals(sale.getApproved())) {
                // the not-approved notice is printed on two lines: the first four words, then the rest
                String[] boldNotApproved = getContext().getString(R.string.bold_not_approved, title).split(" ");
                // With a six-word notice, words 0 to 3 form the first line and words 4 and 5 the
                // second.
                String firstLine = String.join(" ", Arrays.copyOfRange(boldNotApproved,0,4));
                String secondLine = String.join(" ", Arrays.copyOfRange(boldNotApproved, 4,boldNotApproved.length));
                appendCentered(firstLine);
                appendCentered(secondLine);
                appendBlankLine();
            }
        }
        // The printer's title and the optional bill number close every receipt, after any notice.
        appendCentered(title);
        if (sale.getNumber() != null)
            appendCentered(getContext().getString(R.string.bill_number) + sale.getNumber());
    }
}
