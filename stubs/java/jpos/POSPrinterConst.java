// Stand-in for the JavaPOS contracts (jpos.*) bundled in the Bixolon SDK jar (not on a public registry).
package jpos;

public interface POSPrinterConst {
    int PTR_S_RECEIPT = 2;
    int PTR_SUE_IDLE = 2001;
}
