/*
 * Names the three kinds of difference that DifferenceChecker can enable and test.
 */
package app.invoice.ui;

enum Channel {
    RejectedCheques,
    UnsettledInvoices,
    NegativeBalance
}
