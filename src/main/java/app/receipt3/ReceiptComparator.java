/*
 * Orders Edge rows for the receipt list by a sort key matched without regard to case, using the
 * key and direction fixed at construction. Each key either compares edge labels or compares a
 * number summed from the source and target nodes. The Descending case swaps the operands rather
 * than negating the result. A key that matches no branch makes every pair compare as equal (0).
 */
package app.receipt3;

import java.util.Comparator;

import model3.Edge;
import report.SortableListFragment.SortOrder;

public class ReceiptComparator implements Comparator<Edge> {

    private String sortKey;

    private SortOrder sortDirection;

    public ReceiptComparator(String sortKey, SortOrder sortDirection){
        this.sortKey = sortKey;
        this.sortDirection = sortDirection;
    }

    @Override
    public int compare(Edge lhs,Edge rhs) {
        int result = 0;
        // Labels are compared ignoring case, so "cash" and "Cash" tie.
        if(sortKey.equalsIgnoreCase("RECEIPT_TYPE")){
            String receiptType1 = lhs.getLabel();
            String receiptType2 = rhs.getLabel();

            switch (sortDirection){
                case Ascending:
                    result = receiptType1.compareToIgnoreCase(receiptType2);
                    break;
                case Descending:
                    result = receiptType2.compareToIgnoreCase(receiptType1);
                    break;
            }
        }
        else if(sortKey.equalsIgnoreCase("RECEIPT_COUNT")){
            // Node names are parsed as numbers and added: source "3" and target "2" give 5.0; a
            // non-numeric name throws NumberFormatException.
            Double edgeCount1 = Double.parseDouble(lhs.getSource().getName()) + Double.parseDouble(lhs.getTarget().getName());
            Double edgeCount2 = Double.parseDouble(rhs.getSource().getName()) + Double.parseDouble(rhs.getTarget().getName());
            switch (sortDirection){
                case Ascending:
                    result = edgeCount1.compareTo(edgeCount2);
                    break;
                case Descending:
                    result = edgeCount2.compareTo(edgeCount1);
                    break;
            }

        }
        else if(sortKey.equalsIgnoreCase("RECEIPT_TOTAL_AMOUNT")){
            // Sums the source and target descriptions, the same value the adapter shows in the
            // row's sum total view.
            Double sumAbs1 = Double.parseDouble(lhs.getSource().getDescription()) + Double.parseDouble(lhs.getTarget().getDescription());
            Double sumAbs2 = Double.parseDouble(rhs.getSource().getDescription()) + Double.parseDouble(rhs.getTarget().getDescription());
            switch (sortDirection){
                case Ascending:
                    result = sumAbs1.compareTo(sumAbs2);
                    break;
                case Descending:
                    result = sumAbs2.compareTo(sumAbs1);
                    break;
            }
        }
        else if(sortKey.equalsIgnoreCase("RECEIPT_TOTAL_AMOUNT_SUM")){
            // Computes the same sum as the RECEIPT_TOTAL_AMOUNT branch, so both keys give the same
            // order.
            Double totalSum1 = Double.parseDouble(lhs.getSource().getDescription()) + Double.parseDouble(lhs.getTarget().getDescription());
            Double totalSum2 = Double.parseDouble(rhs.getSource().getDescription()) + Double.parseDouble(rhs.getTarget().getDescription());
            switch (sortDirection){
                case Ascending:
                    result = totalSum1.compareTo(totalSum2);
                    break;
                case Descending:
                    result = totalSum2.compareTo(totalSum1);
                    break;
            }
        }
        return result;
    }
}
