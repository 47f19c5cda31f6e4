/*
 * Decides from three text settings which difference checks are on, and whether an invoice trips
 * any of them. A setting counts as on only when its string is "true" in any letter case; a null
 * value reads as off. hasDifference runs only the enabled checks against fields of the
 * SalesDocument2 and ORs the results.
 */
package app.invoice.ui;

import app.model2.SalesDocument2;
import app.sales.ServiceLocator;
import app.service.SettingsService;

import java.util.ArrayList;
import java.util.List;

public class DifferenceChecker {

    /**
     * Fetched once, when the class loads; every later call reuses this service.
     */
    static SettingsService settings = ServiceLocator.getSettingsService();

    public static List<Channel> getEnabledDifferenceTypes() {
        List<Channel> result = new ArrayList<>();

        Boolean rejectedChequesEnabled = Boolean.valueOf(settings.getSettingString("REJECTED_CHEQUES_DIF_TYPE"));
        Boolean unsettledInvoicesEnabled = Boolean.valueOf(settings.getSettingString("UNSETTLED_INVOICES_DIF_TYPE"));
        Boolean negativeBalanceEnabled = Boolean.valueOf(settings.getSettingString("NEGATIVE_BALANCE_DIF_TYPE"));

        // Channels are added in a fixed order; an empty list means no check runs.
        if (rejectedChequesEnabled) {
            result.add(Channel.RejectedCheques);
        }
        if (unsettledInvoicesEnabled) {
            result.add(Channel.UnsettledInvoices);
        }
        if (negativeBalanceEnabled) {
            result.add(Channel.NegativeBalance);
        }

        return result;
    }

    public static boolean hasDifference(SalesDocument2 invoice) {
        boolean rejectedCheques = false;
        boolean unsettledInvoices = false;
        boolean negativeBalance = false;

        List<Channel> types = getEnabledDifferenceTypes();
        for (Channel type : types) {
            switch (type) {
                case RejectedCheques:
                    // Any positive status code trips this channel.
                    if (invoice.getStatusCode() > 0) {
                        rejectedCheques = true;
                    }
                    break;
                case UnsettledInvoices:
                    if (invoice.getVersion() > 0) {
                        unsettledInvoices = true;
                    }
                    break;
                case NegativeBalance:
                    // Payment terms are parsed as a number, with null read as 0. For example,
                    // "-150.5" trips the check, while a non-numeric string throws
                    // NumberFormatException.
                    double balance = Double.valueOf(invoice.getPaymentTerms() != null ? invoice.getPaymentTerms() : "0");
                    if (balance < 0) {
                        negativeBalance = true;
                    }
                    break;
            }
        }

        return rejectedCheques || unsettledInvoices || negativeBalance;
    }

    public static boolean isAnyDifferenceEnabled() {
        Boolean rejectedChequesEnabled = Boolean.valueOf(settings.getSettingString("REJECTED_CHEQUES_DIF_TYPE"));
        Boolean unsettledInvoicesEnabled = Boolean.valueOf(settings.getSettingString("UNSETTLED_INVOICES_DIF_TYPE"));
        Boolean negativeBalanceEnabled = Boolean.valueOf(settings.getSettingString("NEGATIVE_BALANCE_DIF_TYPE"));

        return rejectedChequesEnabled || unsettledInvoicesEnabled || negativeBalanceEnabled;
    }
}
