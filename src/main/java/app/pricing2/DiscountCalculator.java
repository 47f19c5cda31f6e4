/*
 * Sums, in a product's first-unit terms, the rates attached to sales-document lines that match a
 * given product and center. sumDiscount takes one of two paths per line. When the current tour's
 * measurement-unit data contains the line id, the rate comes from the line's client note.
 * Otherwise only ColdNonDefinitiveInvoiceItemData lines count: their delivery's rate is used when
 * its zone sort key is "1", or, when there is no delivery, their status rate is used when the
 * TellaTec status code is "1".
 */
package app.pricing2;

import app.model2.AbstractRecord;
import app.model2.ColdNonDefinitiveInvoiceItemData;
import app.model2.NamedEntry;
import app.model2.Product2;
import model.SalesDocItem;
import app.model2.SortableDocument;
import app.order3.TellaTecItemData;
import app.sales.ServiceLocator;
import app.service.MeasurementUnitService;
import app.service.SaleService;
import app.service.VisitService;
import app.ui.helpers.AppUtils;

import java.util.List;

public class DiscountCalculator {

    /**
     * A null item or id counts as not flagged, so a line without a status adds nothing.
     */
    private static boolean isFlagged(TellaTecItemData item) {
        if (item == null || item.getId() == null)
            return false;

        return ServiceLocator.getTellaTecService().getTellaTecStatusByItemId2(item.getId())
                .getCode().equals("1");
    }

    /**
     * The zone is looked up by the document's id, and a missing zone counts as not flagged.
     */
    private static boolean isFlaggedLine(SortableDocument item) {
        VisitService visitDb = ServiceLocator.getVisitService();

        if (item == null || item.getId() == null)
            return false;

        NamedEntry zone = visitDb.findZone(item.getId());
        return zone != null && zone.getSortKey().equals("1");
    }

    static Double sumDiscount(List<? extends SalesDocItem> items, Product2 item, Double dsRatio, Double sdRatio, Long entityId) {
        SaleService saleDb = ServiceLocator.getSaleService();
        MeasurementUnitService db = ServiceLocator.getMeasurementUnitService();
        double result = 0.0;
        Long tourId = ServiceLocator.getTourService().getCurrentTourId();
        for (SalesDocItem curr : items) {
            Long currEntityId = null;
            if (curr.getCenter() != null)
                currEntityId = curr.getCenter().getId();

            // The product and center test is the same in both branches; center ids go through
            // AppUtils.longEquals, and a line without a center is compared as null.
            if (db.containsLine(tourId, curr.getId())) {
                if (curr.getProductUnit().getProduct().getId().longValue() == item.getId().longValue()
                        && AppUtils.longEquals(entityId, currEntityId)) {
                    AbstractRecord ds = saleDb.findClientNote(curr.getId(), true);
                    // Each matching rate is converted as rate × factor × sdRatio / (divisor ×
                    // dsRatio); e.g. rate 10, factor 12, divisor 1 and both ratios 1 add 120.
                    double amnt = ds.getRate() * curr.getProductUnit().getFactor() * sdRatio;
                    result += (amnt / (curr.getProductUnit().getDivisor() * dsRatio));
                }
            } else {
                if (curr.getProductUnit().getProduct().getId().longValue() == item.getId().longValue()
                        && AppUtils.longEquals(entityId, currEntityId)) {
                    if (curr instanceof ColdNonDefinitiveInvoiceItemData) {
                        ColdNonDefinitiveInvoiceItemData cni = (ColdNonDefinitiveInvoiceItemData) curr;
                        SortableDocument dl = cni.getDelivery();
                        TellaTecItemData oau = cni.getStatus();
                        // When a delivery is present it alone decides the outcome; the status is
                        // consulted only when there is no delivery.
                        if (dl != null) {
                            if (isFlaggedLine(dl)) {
                                double amnt = dl.getRate() * curr.getProductUnit().getFactor() * sdRatio;
                                result += (amnt / (curr.getProductUnit().getDivisor() * dsRatio));
                            }
                        } else {
                            if (isFlagged(oau)) {
                                result += ((oau.getRate() * curr.getProductUnit().getFactor() * sdRatio) / (curr.getProductUnit().getDivisor() * dsRatio));
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
