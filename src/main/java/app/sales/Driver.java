/*
 * Validates a tour's customer steps and links order documents to a distribution agreement, using
 * DAOs that share one SQLite session. saveOrderDocuments creates an agreement only when none
 * exists for the tour activity, and runs checkDocumentRules first so that a failed step check
 * throws before anything is written. It then marks every given document with the agreement id and
 * status key "5". deleteLatestAgreement reverses this by setting the documents back to key "2" and
 * removing the agreement. listOrderDocuments picks documents either by the latest agreement or by
 * a status that statusForDistribution chooses.
 */
package app.sales;

import app.model2.Assignment2;
import app.model2.Agreement;
import app.model2.Booking;
import app.model2.BaseEntity;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.CustomerGroup;
import app.model2.Plan;
import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.NonDefinitiveInvoice;
import app.model2.OrderDocument;
import app.model2.ProcessRecord;
import app.model2.PelriVoData;
import app.model2.SalesAssignment;
import app.model2.SalesDocument;
import app.model2.Score;
import app.model2.ServiceOrder;
import app.model2.Ticket;
import app.model2.Commission;
import app.sales.order.OrderLine;
import app.service.BrokerRepository;
import app.service.InventoryService2;
import app.base.SqliteAccessor;
import app.dao3.DataDao;
import app.dao4.SalesDatabaseDao;
import app.dao.schema.InvoiceDao;
import app.dao.schema.OrderDao;
import app.dao.salesassignment.SalesAssignmentDao;
import app.delivery.VehicleRepositoryDeliveryDao;
import app.dal.vehicledelivery.VehicleDeliveryDaoImpl;
import app.lormelix.LormeLixDao;
import app.valdedor.ColdDefinitiveInvoiceDao;
import app.valdedor.ColdNonDefinitiveInvoiceDao;
import app.distribution.tellatec.TellaTecDao;
import app.distribution.tellatec.TellaTecDao2;
import app.distribution.query.ContainerRepository;
import app.distribution.query.ReportQueries;
import app.invoice.dao2.ReturnInvoiceDao;
import app.invoice.filter.InvoiceFilter;
import app.invoice.sql.ReturnInvoiceDao2;
import app.order3.TellaTecData;
import app.pelrivo.PelriVoDao;
import app.dratano.DistributionAssignmentDaoImpl;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import app.util.DateTimeUtils;
import data.ItemRepository;
import app.distribution.DistributionDao;
import app.dao.salesassignment.api.AssignmentProductDao;
import transaction.TransactionManager;
import data.dao.RecordDao;
import app.registry.dao.RegistryDaoImpl;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Driver implements InventoryService2 {

    /**
     * Turns the route's order lines into the customer groups that saveOrderDocuments stores as the
     * new agreement's rates.
     */
    private InvoiceBuilder mapper = new InvoiceBuilder();

    private BrokerRepository assignmentService = ServiceLocator.getBrokerRepository();

    /**
     * Field initializers run in declaration order before this empty body, including those written
     * below it.
     */
    protected Driver() {
    }

    private TransactionManager transaction = new TransactionManager();

    /**
     * Initializers run in declaration order, so this line must stay after transaction and before
     * every DAO field. Moving it above transaction would call getSession on null, and moving a DAO
     * above it would pass that DAO a null session.
     */
    private SqliteAccessor session = transaction.getSession();

    /**
     * Looks up NamedEntry rows by a type code and a sort key, for example
     * ("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "5"). Every status this class writes or compares
     * against is resolved this way.
     */
    private DataDao statusTypes = new SalesDatabaseDao(session);

    /**
     * Reads and updates order documents: their status, their linked agreement and their
     * product-type count.
     */
    private DistributionDao itemService = new DistributionAssignmentDaoImpl(session);

    /**
     * Supplies tours, tour headers, the next tour id and the visit lookups that the
     * unexecuted-reason checks use.
     */
    private TourDao drataNoService = new TourActivityDao(session);

    /**
     * Lists the sales assignments of a customer step for the first pass of checkAssignmentDocs.
     */
    private AssignmentProductDao deliveryLineService = new SalesAssignmentDao(session);

    /**
     * Lists the pre-order lines of a customer step for the second pass of checkAssignmentDocs.
     */
    private final TellaTecDao orderLineService = new TellaTecDao2(session);

    /**
     * Lists the return permits of a customer step for checkReturnPermits.
     */
    private PelriVoDao pelriVoService =
            new app.talledex.PelriVoDao(session);

    /**
     * Maps a product id to a container id in toDistributionLines.
     */
    private ReturnInvoiceDao productContainerService = new LormeLixDao(session);

    /**
     * Lists cold definitive invoices, either all of them or only those matching a status filter.
     */
    private InvoiceDao invoiceService = new ColdDefinitiveInvoiceDao(session);

    /**
     * Resolves the order document behind a sales assignment or pre-order line, and lists the order
     * items of a segment.
     */
    private OrderDao drataNoLookup = new ColdNonDefinitiveInvoiceDao(session);

    /**
     * Resolves the return document behind a return permit.
     */
    private app.invoice.InvoiceDao returnDocService = new ReturnInvoiceDao2(session);

    /**
     * Finds, creates, removes and updates agreements, and answers the container check.
     */
    private VehicleRepositoryDeliveryDao distributionService = new VehicleDeliveryDaoImpl(session);

    /**
     * Lists the order lines of a route when a new agreement is built.
     */
    private ItemRepository stockService = new ContainerRepository(session);

    /**
     * Reads configuration values by key.
     */
    private RecordDao configService = new RegistryDaoImpl(session);

    /**
     * Walks every customer step of the tour and runs the check that matches each segment's status
     * sort key. The first failed rule throws and ends the walk. Segments with a null status, a
     * null key or an unlisted key are skipped. rules holds the documents being saved, and the
     * document checks only look at sales documents whose region, period or billing id equals one
     * of their ids.
     */
    private void checkDocumentRules(Enrollment enrollment, List<OrderDocument> rules)
            throws BusinessException {
        for (ServiceOrder customerEntry : enrollment.getReviews()) {
            List<Assignment2> steps = customerEntry.getSegments();
            // Sorts the segment list returned by getSegments in place by status sort key, so the
            // checks run in key order. A missing status or key sorts as the empty string. Keys
            // compare as strings, so "10" would sort before "2".
            Collections.sort(steps, new Comparator<Assignment2>() {
                @Override
                public int compare(final Assignment2 o1, final Assignment2 o2) {
                    String k1 = o1.getStatus() != null ? o1.getStatus().getSortKey() : null;
                    String k2 = o2.getStatus() != null ? o2.getStatus().getSortKey() : null;
                    return (k1 != null ? k1 : "").compareTo(k2 != null ? k2 : "");
                }
            });
            for (Assignment2 step : steps) {
                String code = null;
                if (step.getStatus() != null) {
                    code = step.getStatus().getSortKey();
                }
                // A null key becomes "" and falls to default, so every check called here receives
                // a segment whose status is non-null.
                switch (code != null ? code : "") {
                    case "2":
                        checkSentLines(customerEntry, step);
                        break;
                    case "3":
                        checkAssignmentDocs(enrollment, customerEntry, step, rules);
                        break;
                    case "4":
                        checkInvoiceReceipts(enrollment, customerEntry, step, rules);
                        break;
                    case "5":
                        checkReturnPermits(enrollment, customerEntry, step, rules);
                        break;
                    case "8":
                        checkRecordedLines(customerEntry, step);
                        break;
                    case "9":
                        checkReturnedLines(customerEntry, step);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Requires every file of the segment to have type sort key "2", ignoring case. The first other
     * key throws recordedlines, with the customer step's count as the message argument. An empty
     * file list passes.
     */
    private void checkRecordedLines(ServiceOrder customerStep, Assignment2 businessStep)
            throws BusinessException {
        final Object[] objects = {customerStep.getCount()};
        for (BaseEntity line : businessStep.getFiles()) {
            if (!line.getType().getSortKey().equalsIgnoreCase("2")) {
                throw new BusinessException(R.string.recordedlines, objects);
            }
        }
    }

    /**
     * Runs three passes over the customer step's documents: sales assignments, pre-order lines,
     * then cold definitive invoices. Each pass only checks documents tied to a rule id. In the
     * first two passes, key "1" throws as refused, and key "3" throws when a found visit's final
     * phase is an unexecuted reason other than "2". Keys "4" and "6" require the related order
     * document, when it is of type SENDING_SALES_DOC_TYPE, to be at key "2". A FinderException in
     * any pass becomes ErrorFindingDocuments, and its cause is dropped.
     */
    private void checkAssignmentDocs(Enrollment enrollment, ServiceOrder customerStep,
                                     Assignment2 businessStep, List<OrderDocument> rules)
            throws BusinessException {
        Long parentId;
        Long statusId = null;
        List<SalesDocument> deliveries = new ArrayList<>();
        final Object[] objects = {customerStep.getCount()};

        if (businessStep.getGrade() != null) parentId = businessStep.getGrade().getId();

        try {
            // Reached through checkDocumentRules the status is non-null, so statusId is always set
            // and narrows each visit lookup to this segment's status id.
            if (businessStep.getStatus() != null) statusId = businessStep.getStatus().getId();
            // Each result is cast to SalesAssignment in the loop below.
            deliveries.addAll(deliveryLineService.findAllByTourItem(customerStep.getId(), false,
                    true));
            for (final SalesDocument sal : deliveries) {
                SalesAssignment delivery = (SalesAssignment) sal;
                // Only assignments whose region id equals a rule document id are checked. An empty
                // rules list makes the whole pass check nothing.
                if (this.containsId(delivery.getRegion().getId(), rules)) {
                    NamedEntry status = delivery.getStatus();
                    String type = status.getCode();
                    String state = status.getSortKey();

                    if (type.equals("SALES_ASSIGNMENT_STATUS_TYPE")) {
                        if (state.equals("1")) {
                            throw new BusinessException(R.string.deliverylinesrefused, objects);
                        } else if (state.equals("3")) {
                            // The visit is found by the tour's secondary id, the customer's place,
                            // the segment's status id and the assignment id. When no visit is
                            // found, the unexecuted-reason rule does not apply.
                            Booking businessVisit =
                                    drataNoService.findVisitByCodes(enrollment.getSecondaryId(), customerStep.getPlace().getId(), statusId,
                                            delivery.getId());
                            if (businessVisit != null) {
                                NamedEntry activityStatus = businessVisit.getFinalPhase();
                                String activityStatusType = activityStatus.getCode();
                                String activityStatusState = activityStatus.getSortKey();

                                if (activityStatusType.equalsIgnoreCase(
                                        "SENDING_UNEXECUTED_REASON_TYPE")) {
                                    if (!activityStatusState.equalsIgnoreCase(
                                            "2")) {
                                        throw new BusinessException(
                                                R.string.visitrelateddocscheck,
                                                objects);
                                    }
                                }
                            }
                        }

                        // This test is separate from the if/else above, but key "3" cannot match
                        // it, so at most one of the two branches runs for an assignment.
                        if (state.equals("4") || state.equals(
                                "6")) {
                            BaseEntity genuineDoc =
                                    drataNoLookup.loadOrder(delivery.getId(),
                                            false, false);
                            // The order document's type carries both the code and the sort key
                            // that are tested. With SENDING_SALES_DOC_TYPE, key "5" throws
                            // deliveryinventoried, "3" throws deliverynotsent, "7" throws
                            // deliverylinepricingnotdone, "2" passes, and any other key throws
                            // checkfactorofdeliverylines.
                            String genuineDocType = genuineDoc.getType().getCode();
                            String genuineDocStatus = genuineDoc.getType().getSortKey();
                            if (genuineDocType.equalsIgnoreCase(
                                    "SENDING_SALES_DOC_TYPE")) {
                                if (genuineDocStatus.equalsIgnoreCase(
                                        "5")) {
                                    throw new BusinessException(R.string.deliveryinventoried,
                                            objects);
                                } else if (genuineDocStatus.equalsIgnoreCase(
                                        "3")) {
                                    throw new BusinessException(R.string.deliverynotsent,
                                            objects);
                                } else if (genuineDocStatus.equalsIgnoreCase(
                                        "7")) {
                                    throw new BusinessException(
                                            R.string.deliverylinepricingnotdone,
                                            objects);
                                } else if (!genuineDocStatus.equalsIgnoreCase(
                                        "2")) {
                                    throw new BusinessException(
                                            R.string.checkfactorofdeliverylines,
                                            objects);
                                }
                            }
                        }
                    }
                }
            }
        } catch (FinderException e1) {
            throw new BusinessException(R.string.ErrorFindingDocuments);
        }

        //check pre orders' docs
        try {
            // Applies the same rules as the sales assignment pass, with three differences: lines
            // are filtered by period id, the status code is ORDER_ASSIGNMENT_STATUS_TYPE, and
            // refusal and visit failures use the pre-order messages. Order document states reuse
            // the delivery messages.
            List<TellaTecData> preorderLines = this.orderLineService
                    .findOrderAssignments(customerStep.getId(), false, true);
            for (TellaTecData preorderLine : preorderLines) {
                if (this.containsId(preorderLine.getPeriod().getId(), rules)) {
                    NamedEntry status = preorderLine.getStatus();
                    String type = status.getCode();
                    String state = status.getSortKey();
                    //check pre order status
                    if (type.equals("ORDER_ASSIGNMENT_STATUS_TYPE")) {
                        if (state.equals("1")) {
                            throw new BusinessException(R.string.preorderlinesrefused, objects);
                        } else if (state.equals("3")) {
                            //check sending unexecuted reason
                            Booking b = drataNoService
                                    .findVisitByIds(enrollment.getSecondaryId(),
                                            customerStep.getPlace().getId(), statusId,
                                            preorderLine.getId());
                            if (b != null) {
                                NamedEntry activityStatus = b.getFinalPhase();
                                String activityStatusType = activityStatus.getCode();
                                String activityStatusState = activityStatus.getSortKey();

                                if (activityStatusType.equalsIgnoreCase(
                                        "SENDING_UNEXECUTED_REASON_TYPE")) {
                                    if (!activityStatusState.equalsIgnoreCase(
                                            "2")) {
                                        throw new BusinessException(
                                                R.string.visitpreorderdoccheck,
                                                objects);
                                    }
                                }
                            }
                        }
                        //check docs of pre order lines
                        if (state.equals("4") || state.equals(
                                "6")) {
                            // Pre-order lines resolve their order document with findOrder, whereas
                            // sales assignments use loadOrder.
                            BaseEntity genuineDoc =
                                    drataNoLookup
                                            .findOrder(preorderLine.getId(),
                                                    false, false);
                            String genuineDocType = genuineDoc.getType().getCode();
                            String genuineDocStatus = genuineDoc.getType().getSortKey();
                            if (genuineDocType.equalsIgnoreCase(
                                    "SENDING_SALES_DOC_TYPE")) {
                                if (genuineDocStatus.equalsIgnoreCase(
                                        "5")) {
                                    throw new BusinessException(R.string.deliveryinventoried,
                                            objects);
                                } else if (genuineDocStatus.equalsIgnoreCase(
                                        "3")) {
                                    throw new BusinessException(R.string.deliverynotsent,
                                            objects);
                                } else if (genuineDocStatus.equalsIgnoreCase(
                                        "7")) {
                                    throw new BusinessException(
                                            R.string.deliverylinepricingnotdone,
                                            objects);
                                } else if (!genuineDocStatus.equalsIgnoreCase(
                                        "2")) {
                                    throw new BusinessException(
                                            R.string.checkfactorofdeliverylines,
                                            objects);
                                }
                            }
                        }
                    }
                }
            }
        } catch (FinderException e) {
            throw new BusinessException(R.string.ErrorFindingDocuments);
        }

        // Replacing the list makes the invoice pass iterate and cast only invoices, not the sales
        // assignments gathered earlier.
        deliveries = new ArrayList<>();

        //check cold definitive invoices
        try {
            deliveries
                    .addAll(invoiceService.listInvoices(customerStep.getId(), false, true));
            for (SalesDocument drataNo : deliveries) {
                ColdDefinitiveInvoiceData valdeVel =
                        (ColdDefinitiveInvoiceData) drataNo;
                // Invoices are tied to the rules by their billing id.
                if (this.containsId(valdeVel.getBilling().getId(), rules)) {
                    NamedEntry status = valdeVel.getStatus();
                    String type = status.getCode();
                    String state = status.getSortKey();

                    // checks cold definitive invoice status
                    if (type.equals(
                            "COLD_DEFINITIVE_INVOICE_STATUS_TYPE")) {
                        // Status key "1" throws invoicerefused, "3" applies the visit rule and "4"
                        // throws invoice_prepaid. Other keys pass this block.
                        if (state.equals("1")) {
                            throw new BusinessException(R.string.invoicerefused, objects);
                        } else if (state.equals("3")) {

                            // checks sending unexecuted reason
                            Booking businessVisit =
                                    drataNoService
                                            .findVisitDetail(enrollment.getSecondaryId(),
                                                    customerStep.getPlace().getId(),
                                                    statusId, valdeVel.getId());
                            if (businessVisit != null) {
                                NamedEntry activityStatus = businessVisit.getFinalPhase();
                                String activityStatusType = activityStatus.getCode();
                                String activityStatusState = activityStatus.getSortKey();

                                if (activityStatusType.equalsIgnoreCase(
                                        "SENDING_UNEXECUTED_REASON_TYPE")) {
                                    if (!activityStatusState.equalsIgnoreCase(
                                            "2")) {
                                        throw new BusinessException(
                                                R.string.visitinvoicecheck, objects);
                                    }
                                }
                            }
                        } else if (state.equals("4")) {
                            throw new BusinessException(R.string.invoice_prepaid, objects);
                        }
                    }

                    // This block is checked independently of the status-type block above, but a
                    // status has one code, so only one of the two can match an invoice. Under
                    // SENDING_SALES_DOC_TYPE, key "3" throws deliveryhasbeenprocessed and "6"
                    // throws invoicesettlesnotdonecheck. Other keys pass.
                    if (type.equals("SENDING_SALES_DOC_TYPE")) {
                        if (state.equalsIgnoreCase("3")) {
                            throw new BusinessException(R.string.deliveryhasbeenprocessed,
                                    objects);
                        } else if (state.equalsIgnoreCase("6")) {
                            throw new BusinessException(
                                    R.string.invoicesettlesnotdonecheck, objects);
                        }
                    }
                }
            }
        } catch (FinderException e) {
            throw new BusinessException(R.string.ErrorFindingDocuments);
        }
    }

    /**
     * Applies the same all-files rule as checkRecordedLines: any file whose type key is not "2"
     * throws sentlines, and an empty file list passes.
     */
    private void checkSentLines(ServiceOrder customerEntry, Assignment2 step)
            throws BusinessException {
        final Object[] objects = {customerEntry.getCount()};
        for (BaseEntity line : step.getFiles()) {
            if (!line.getType().getSortKey().equalsIgnoreCase("2")) {
                throw new BusinessException(R.string.sentlines, objects);
            }
        }
    }

    /**
     * Gathers the customer step's candidate invoices and, for each one tied to a rule document,
     * checks the receipt the segment records for it. The receipt, visit and status comparisons
     * here use case-sensitive equals, whereas most other checks ignore case.
     */
    private void checkInvoiceReceipts(Enrollment enrollment, ServiceOrder customerEntry,
                                      Assignment2 step, List<OrderDocument> rules)
            throws BusinessException {
        List<SalesDocument> invoices = new ArrayList<>();
        final Object[] objects = {customerEntry.getCount()};

        try {
            // Only cold definitive invoices at key "2" of COLD_DEFINITIVE_INVOICE_STATUS_TYPE are
            // listed here.
            NamedEntry status = statusTypes.findNamedEntryByCodes(
                    "COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
                    "2");
            invoices.addAll(
                    invoiceService.listItemsByFilter(customerEntry.getId(), new NamedEntry[]{status}, false, false));

            // Only the first segment whose status key is "3" adds its order items, because break
            // stops the search there.
            for (final Assignment2 sending : customerEntry.getSegments()) {
                final NamedEntry sendingStatus = sending.getStatus();
                final String sendingStatusSortKey = sendingStatus.getSortKey();
                if (sendingStatusSortKey.equals("3")) {
                    invoices.addAll(drataNoLookup
                            .listOrderItems(sending.getId(), false, false, true));
                    break;
                }
            }
            // Boolean.parseBoolean gives true only for the text true, in any letter case. A
            // missing value (null) or any other text leaves the reason optional.
            final String isMandatory =
                    configService.findValue("ReceiptUnexecutedReasonIsMandatory");
            final boolean shouldGetDesc = Boolean.parseBoolean(isMandatory);
            // These are the receipts of this segment, which findReceiptForLine searches for each
            // invoice.
            final List<ProcessRecord> receipts = step.getStudents();

            for (final SalesDocument invoice : invoices) {
                boolean shouldFindReceipt = false;
                // An invoice of any other type keeps shouldFindReceipt false and is skipped.
                if (invoice instanceof ColdDefinitiveInvoiceData) {
                    final ColdDefinitiveInvoiceData valdeVel =
                            (ColdDefinitiveInvoiceData) invoice;
                    shouldFindReceipt = this.containsId(valdeVel.getBilling().getId(), rules);
                } else if (invoice instanceof NonDefinitiveInvoice) {
                    NonDefinitiveInvoice preOrder = (NonDefinitiveInvoice) invoice;
                    final SalesAssignment salesAssignment = preOrder.getHeader();
                    final TellaTecData tellaTec = preOrder.getStatus5();
                    // A non-definitive invoice is tied to the rules through its header's region
                    // when it has a header, otherwise through status5's period. With neither, it
                    // is skipped.
                    if (salesAssignment != null) {
                        shouldFindReceipt = this.containsId(salesAssignment.getRegion().getId(), rules);
                    } else if (tellaTec != null) {
                        shouldFindReceipt =
                                this.containsId(tellaTec.getPeriod().getId(), rules);
                    }
                }
                if (shouldFindReceipt) {
                    final ProcessRecord receipt = findReceiptForLine(invoice, receipts);
                    if (receipt != null) {
                        List<Ticket> payments = receipt.getSteps();
                        // The visit is looked up for every found receipt, using the segment's
                        // status id. It feeds both the mandatory-reason rule and the final-phase
                        // rule below.
                        Booking businessVisit =
                                drataNoService.findVisitByAll(enrollment.getSecondaryId(),
                                        customerEntry.getPlace().getId(),
                                        step.getStatus().getId(), receipt.getId());
                        // The receipt-type and sending-status rules apply only to receipts with at
                        // least one payment. A null or empty payment list goes straight to the
                        // visit rule.
                        if (payments != null && !payments.isEmpty()) {
                            NamedEntry paymentStatus = receipt.getType();
                            String paymentStatusType = paymentStatus.getCode();
                            String paymentStatusState = paymentStatus.getSortKey();

                            if (paymentStatusType.equals(
                                    "RECEIPT_STATUS_TYPE")) {
                                // Example: a receipt of type RECEIPT_STATUS_TYPE with key "2", a
                                // config value of "true" and no visit throws
                                // visitinvoicereceiptcheck. With the config off, the missing visit
                                // is allowed.
                                if (paymentStatusState.equals("2")) {
                                    //if shouldGetDesc = true (isMandatory = YES)
                                    if (shouldGetDesc && businessVisit == null) {
                                        throw new BusinessException(
                                                R.string.visitinvoicereceiptcheck, objects);
                                    }
                                }
                            }

                            NamedEntry sentStatus = receipt.getStatus();
                            String sentStatusType = sentStatus.getCode();
                            String sentStatusState = sentStatus.getSortKey();

                            // A receipt whose status is SENDING_RECEIPT_TYPE must be at key "2".
                            // Receipts with other status codes pass.
                            if (sentStatusType.equals("SENDING_RECEIPT_TYPE")) {
                                if (!sentStatusState.equals("2")) {
                                    throw new BusinessException(
                                            R.string.checkfactorofinvoicereceipts, objects);
                                }
                            }
                        }

                        // Runs whether or not the receipt had payments: a visit whose final phase
                        // is an unexecuted reason other than key "2" throws.
                        if (businessVisit != null) {
                            NamedEntry activityStatus = businessVisit.getFinalPhase();
                            String activityStatusType = activityStatus.getCode();
                            String activityStatusState = activityStatus.getSortKey();
                            if (activityStatusType.equals(
                                    "SENDING_UNEXECUTED_REASON_TYPE")) {
                                if (!activityStatusState.equals("2")) {
                                    throw new BusinessException(
                                            R.string.checkfactorofvisitdesc, objects);
                                }
                            }
                        }
                    } else if (shouldGetDesc) {

                        // When no receipt matches the invoice, the check fails only if the reason
                        // is mandatory.
                        throw new BusinessException(R.string.visitreceipt, objects);
                    }
                }
            }
        } catch (FinderException e1) {
            throw new BusinessException(R.string.ErrorFindingDocuments);
        }
    }

    /**
     * Applies the same all-files rule as checkRecordedLines, throwing returnedlines for any file
     * whose type key is not "2".
     */
    private void checkReturnedLines(ServiceOrder customerEntry, Assignment2 step)
            throws BusinessException {
        final Object[] objects = {customerEntry.getCount()};
        for (BaseEntity line : step.getFiles()) {
            if (!line.getType().getSortKey().equalsIgnoreCase("2")) {
                throw new BusinessException(R.string.returnedlines, objects);
            }
        }
    }

    /**
     * Checks the return permits of the customer step that are tied to a rule document by billing
     * id, then the segment's own files. Key "1" throws, and key "3" throws when the visit's final
     * phase is an unexecuted reason other than "2". Key "4" checks the return document when it is
     * of type SENDING_SALES_DOC_TYPE: "5" throws returninventoried, "3" throws
     * returnhasbeenprocessed, "2" passes and any other key throws checkstatusofreturndoc.
     */
    private void checkReturnPermits(Enrollment enrollment, ServiceOrder customerEntry,
                                    Assignment2 step, List<OrderDocument> rules)
            throws BusinessException {
        List<SalesDocument> permits = new ArrayList<>();
        final Object[] objects = {customerEntry.getCount()};
        // statusId narrows each visit lookup to this segment's status.
        Long statusId = step.getStatus() != null ? step.getStatus().getId() : null;

        try {
            permits.addAll(
                    pelriVoService.findAdjustments(customerEntry.getId(), false, true));
            for (final SalesDocument drataNo : permits) {
                final PelriVoData pelriVo = (PelriVoData) drataNo;
                if (this.containsId(pelriVo.getBilling().getId(), rules)) {
                    final NamedEntry status = pelriVo.getStatus();
                    final String type = status.getCode();
                    final String state = status.getSortKey();
                    if (type.equals("RETURN_PERMIT_STATUS_TYPE")) {
                        if (state.equals("1")) {
                            throw new BusinessException(R.string.returnpermitrefused,
                                    objects);
                        } else if (state.equals("3")) {
                            Booking b =
                                    drataNoService.findVisitByTriple(enrollment.getSecondaryId(),
                                            customerEntry.getPlace().getId(), statusId,
                                            pelriVo.getId());
                            if (b != null) {
                                NamedEntry activityStatus = b.getFinalPhase();
                                String activityStatusType = activityStatus.getCode();
                                String activityStatusState = activityStatus.getSortKey();

                                if (activityStatusType.equalsIgnoreCase(
                                        "SENDING_UNEXECUTED_REASON_TYPE")) {
                                    if (!activityStatusState.equalsIgnoreCase(
                                            "2")) {
                                        throw new BusinessException(
                                                R.string.visitreturnpermitscheck,
                                                objects);
                                    }
                                }
                            }
                        }
                        // Unlike the sales assignment pass, only key "4" leads to the document
                        // check here; key "6" does not.
                        if (state.equals("4")) {
                            BaseEntity genuineDoc =
                                    returnDocService
                                            .findInvoiceItem(pelriVo.getId(), false,
                                                    false);
                            String genuineDocType = genuineDoc.getType().getCode();
                            String genuineDocStatus = genuineDoc.getType().getSortKey();
                            if (genuineDocType.equalsIgnoreCase(
                                    "SENDING_SALES_DOC_TYPE")) {
                                if (genuineDocStatus.equalsIgnoreCase(
                                        "5")) {
                                    throw new BusinessException(R.string.returninventoried,
                                            objects);
                                } else if (genuineDocStatus.equalsIgnoreCase(
                                        "3")) {
                                    throw new BusinessException(
                                            R.string.returnhasbeenprocessed,
                                            objects);
                                } else if (!genuineDocStatus.equalsIgnoreCase(
                                        "2")) {
                                    throw new BusinessException(
                                            R.string.checkstatusofreturndoc,
                                            objects);
                                }
                            }
                        }
                    }
                }
            }
        } catch (FinderException e) {
            throw new BusinessException(R.string.ErrorFindingDocuments);
        }
        //child of activity 5
        for (BaseEntity line : step.getFiles()) {
            // This loop runs only after every permit passes. Unlike checkSentLines, files whose
            // type code is not SENDING_SALES_DOC_TYPE are ignored, and only sending files must be
            // at key "2".
            if (line.getType().getCode().equalsIgnoreCase(
                    "SENDING_SALES_DOC_TYPE")) {
                if (!line.getType().getSortKey().equalsIgnoreCase("2")
                ) {
                    throw new BusinessException(R.string.checkstatusofreturndoc,
                            objects);
                }
            }
        }
    }

    /**
     * Returns the first receipt linked to the invoice. A cold definitive invoice matches a receipt
     * whose address id equals the invoice id, and a non-definitive invoice matches one whose
     * contact id equals it. Receipts without that link are passed over. No match, an empty list or
     * another invoice type gives null.
     */
    private ProcessRecord findReceiptForLine(SalesDocument invoice, List<ProcessRecord> receipts) {
        final Iterator<ProcessRecord> iterator = receipts.iterator();

        while (iterator.hasNext()) {
            final ProcessRecord receipt = iterator.next();

            if (invoice instanceof ColdDefinitiveInvoiceData) {
                final ColdDefinitiveInvoiceData valdeVel =
                        (ColdDefinitiveInvoiceData) invoice;
                if (receipt.getAddress() != null &&
                        receipt.getAddress().getId().equals(valdeVel.getId())) {
                    return receipt;
                }
            } else if (invoice instanceof NonDefinitiveInvoice) {
                NonDefinitiveInvoice preOrder = (NonDefinitiveInvoice) invoice;
                if (receipt.getContact() != null &&
                        receipt.getContact().getId().equals(preOrder.getId())) {
                    return receipt;
                }
            }
        }

        return null;
    }

    /**
     * Builds one Score per order line, keeping the lines' order. A custom-price line keeps its
     * product id as first id. Any other line gets the container id that productContainerService
     * returns. A missing container id throws an unchecked RuntimeException, which the catch blocks
     * of saveOrderDocuments do not handle, although its finally still runs.
     */
    private List<Score> toDistributionLines(List<OrderLine> lines) {
        List<Score> products = new ArrayList<>();
        for (OrderLine line : lines) {
            Score delivery = new Score();
            if (line.isCustomPrice()) {
                delivery.setFirstId(line.getProductId());
            } else {
                final Long productId = productContainerService.findTiacId(line.getProductId());
                if (productId == null) {
                    throw new RuntimeException("container id not found based on product id");
                }
                delivery.setFirstId(productId);
            }
            delivery.setParentId(line.getUnitId());
            delivery.setOwnerId(line.getFirstUnit().getId());
            delivery.setWeight(line.getFinalValue());
            // The enabled flag records whether first id holds a product id (custom price) rather
            // than a container id.
            delivery.setEnabled(line.isCustomPrice());
            delivery.setScore(line.getSelectedQuantity());
            products.add(delivery);
        }
        return products;
    }

    /**
     * Chooses the status that listOrderDocuments filters by when it has no agreement-linked
     * documents. With no open agreement on the next tour it returns key "2", the status
     * deleteLatestAgreement gives detached documents. With an open agreement, a last-agreement key
     * of "2" gives "5", the status saveOrderDocuments writes, and "3" gives "4". Keys "4" and "5",
     * or a null agreement, give null.
     */
    private NamedEntry statusForDistribution(Agreement lastDelivery) {
        NamedEntry entry = null;
        // hasOpenAgreement looks up the next tour's latest agreement again, independently of
        // lastDelivery.
        if (!hasOpenAgreement(drataNoService.findNextTourId())) {
            entry = statusTypes.findNamedEntryByCodes(
                    "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                    "2");
        } else {
            // the status depends on the state of the last assignment, if any
            if (lastDelivery != null) {
                if (lastDelivery.getAddress().getSortKey()
                        .equals("2")) {
                    entry = statusTypes.findNamedEntryByCodes(
                            "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                            "5");
                } else if (lastDelivery.getAddress().getSortKey()
                        .equals("3")) {
                    entry = statusTypes.findNamedEntryByCodes(
                            "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                            "4");
                }
            }
        }
        return entry;
    }

    /**
     * Searches linearly, comparing each document id with equals. An empty list returns false, so
     * the calling check skips that document.
     */
    private boolean containsId(Long id, List<OrderDocument> documents) {
        for (OrderDocument document : documents) {
            if (document.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Open means the latest agreement's address sort key is "2", "3", "4" or "5". Key "1", any
     * other key, no agreement or a failed lookup all give false.
     */
    @Override
    public boolean hasOpenAgreement(Long tourId) {
        Agreement delivery;
        try {
            delivery = getLatestAgreement(tourId);
            if (delivery == null) {
                return false;
            }
        } catch (BusinessException e) {
            // A failed lookup is reported as no open agreement instead of being passed to the
            // caller.
            return false;
        }

        final String status = delivery.getAddress().getSortKey();
        return (status.equals("2")) ||
                (status.equals("3")) ||
                (status.equals("5")) ||
                (status.equals("4"));
    }

    @Override
    public boolean hasAgreementContainers(Agreement delivery) {
        return distributionService.exists(delivery);
    }

    /**
     * Links the documents to an agreement for the tour activity, creating the agreement when none
     * exists, then commits. On the create path documents must be non-empty, because its first
     * entry supplies the agreement's title and description. The rule checks run only on the create
     * path; an existing agreement is reused without them.
     */
    @Override
    public void saveOrderDocuments(Long tourActivityId, List<OrderDocument> documents,
                                 int productTypeCount, Plan plan,
                                 @Nullable List<OrderLine> assignmentLines)
            throws BusinessException {
        try {
            // reset is called before any read or write, and init in finally runs on every exit.
            transaction.reset();

            Agreement dbDelivery = distributionService.findById(tourActivityId);
            Long as = null;

            if (dbDelivery == null) {
                List<OrderLine> products = stockService.findItemsInRoute(tourActivityId, true);
                List<CustomerGroup> rates = mapper.buildGroups(products);

                Enrollment businessTour =
                        drataNoService.findActiveTour(tourActivityId, true, false);
                // Runs before the agreement is built, so a failed rule throws before create is
                // called and before any document is updated.
                checkDocumentRules(businessTour, documents);
                //create assignment delivery
                Agreement assignment = new Agreement();
                assignment.setParty(drataNoService.findTourHeader(businessTour.getId()));
                // getLatestAgreement orders agreements by this start date to find the newest one.
                assignment.setStartDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
                assignment.setRates(rates);
                final OrderDocument document = documents.get(0);
                assignment.setPlan(plan);
                assignment.setDescription(document.getRemark());
                assignment.setTitle(document.getName());
                assignment.setQuantity(productTypeCount);
                if (assignmentLines != null) {
                    assignment.setLines(toDistributionLines(assignmentLines));
                }
                // Key "2" of the address entry is one of the keys hasOpenAgreement treats as open.
                NamedEntry for_customer = statusTypes.findNamedEntryByCodes(
                        "SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE",
                        "2");
                assignment.setAddress(for_customer);
                as = distributionService.create(assignment);
            } else {
                as = dbDelivery.getId();
            }

            // Every document gets the agreement id, key "5" and productTypeCount, whether the
            // agreement is new or reused.
            NamedEntry status = statusTypes.findNamedEntryByCodes(
                    "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                    "5");
            for (OrderDocument document : documents) {
                itemService
                        .updateStatusAndDelivery(document.getId(), as, status, productTypeCount);
            }
            transaction.commit();
        } catch (FinderException e) {
            // Each of these handlers calls commitQuietly before rethrowing, and wraps the
            // exception in BusinessException unless it already is one. Unchecked exceptions bypass
            // all of them.
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (CreateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (DataBaseException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (BusinessException e) {
            transaction.commitQuietly();
            throw e;
        } finally {
            transaction.init();
        }
    }

    /**
     * Stores the commission total and returns it, chosen by type: 1 gives the full rate, 2 gives
     * zero, and 5 subtracts the unexecuted order quantity. Any other type returns 0 without
     * setting the total.
     */
    @Override
    public Double calculateCommission(long currentTourId, Commission commission,
                                             int commissionType, long minSerial, long maxSerial) {
        Cursor curProductsDeliverySales = null;
        Cursor curProductsDeliveryOrder = null;
        Cursor curProductsDeliveryPelriVo = null;
        // These lookups and the three query strings are built for every type, although only type 5
        // runs the queries.
        final NamedEntry invoiceFailActionType = statusTypes.findNamedEntryByCodes(
                "SALES_ASSIGNMENT_FAIL_ACTION_TYPE",
                "2");
        final NamedEntry orderFailActionType = statusTypes.findNamedEntryByCodes(
                "ORDER_ASSIGNMENT_FAIL_ACTION_TYPE",
                "2");
        final NamedEntry pelriVoFailActionType = statusTypes.findNamedEntryByCodes(
                "COLD_DEFINITIVE_INVOICE_FAIL_ACTION_TYPE",
                "2");

        String commissionDeliveryProductsSalesQuantity =
                ReportQueries.salesUnexecutedQuantityQuery(currentTourId,
                        commission.getTariff().getId(),
                        invoiceFailActionType.getId(),
                        minSerial,
                        maxSerial);
        String commissionDeliveryProductsOrderQuantity =
                ReportQueries.orderUnexecutedQuantityQuery(currentTourId,
                        commission.getTariff().getId(),
                        orderFailActionType.getId(),
                        minSerial,
                        maxSerial);
        String commissionDeliveryProductsPelriVoQuantity =
                ReportQueries.coldDefinitiveUnexecutedQuantityQuery(
                        currentTourId,
                        commission.getTariff().getId(),
                        pelriVoFailActionType.getId(),
                        minSerial,
                        maxSerial);

        if (commissionType == 1) {
            commission.setTotal(commission.getRate());
            return commission.getRate();
        } else if (commissionType == 2) {
            commission.setTotal(0D);
            return 0D;
        } else if (commissionType == 5) {
            try {
            // If a later rawQuery2 fails, the later cursors stay null, which is why the finally
            // block checks each one before closing it.
            curProductsDeliverySales = session.rawQuery2(commissionDeliveryProductsSalesQuantity, null);
            curProductsDeliveryOrder = session.rawQuery2(commissionDeliveryProductsOrderQuantity, null);
            curProductsDeliveryPelriVo =
                    session.rawQuery2(commissionDeliveryProductsPelriVoQuantity, null);
            double invoiceQuantity = 0D;
            double preOrderQuantity = 0D;
            double pelriVoQuantity = 0D;
            // Each loop keeps the QUANTITY of the last row with a non-null value rather than
            // summing the rows. No rows, or only null values, leave the quantity at 0.
            while (curProductsDeliverySales.moveToNext()) {
                final String invoice =
                        curProductsDeliverySales
                                .getString(curProductsDeliverySales.getColumnIndex("QUANTITY"));
                if (invoice != null) {
                    invoiceQuantity = Double.parseDouble(invoice);
                }
            }

            while (curProductsDeliveryOrder.moveToNext()) {
                String preOrder =
                        curProductsDeliveryOrder
                                .getString(curProductsDeliveryOrder.getColumnIndex("QUANTITY"));
                if (preOrder != null) {
                    preOrderQuantity = Double.parseDouble(preOrder);
                }
            }

            while (curProductsDeliveryPelriVo.moveToNext()) {
                String pelriVo =
                        curProductsDeliveryPelriVo.getString(
                                curProductsDeliveryPelriVo.getColumnIndex("QUANTITY"));
                if (pelriVo != null) {
                    pelriVoQuantity = Double.parseDouble(pelriVo);
                }
            }

            // subtracts the unexecuted order quantity, capped by the rate and the total unexecuted quantity
            final double rate =
                    commission.getRate() - Math.min(Math.min(commission.getRate(),
                            (pelriVoQuantity + invoiceQuantity + preOrderQuantity)),
                            preOrderQuantity);
            // Worked example: rate 10, invoice 2, pre-order 3 and permit 1 give min(10, 6) = 6,
            // then min(6, 3) = 3, so the result is 7. With rate 2 and pre-order 3 the result is 0.
            // For a non-negative rate and quantities, the result is the rate minus the pre-order
            // quantity, floored at zero.
            commission.setTotal(rate);
            return rate;
            } finally {
                // Closes whichever cursors were opened, including when parsing a QUANTITY value
                // throws.
                if (curProductsDeliverySales != null) {
                    curProductsDeliverySales.close();
                }
                if (curProductsDeliveryOrder != null) {
                    curProductsDeliveryOrder.close();
                }
                if (curProductsDeliveryPelriVo != null) {
                    curProductsDeliveryPelriVo.close();
                }
            }
        }
        // Reached only for types other than 1, 2 and 5.
        return 0D;
    }

    // returns the agreement with the latest start date for the given tour
    @Override
    public Agreement getLatestAgreement(Long tourId) throws BusinessException {
        // Sorts the found list by start date, newest first, and returns its head. Collections.sort
        // is stable, so agreements with equal start dates keep the order findByTour returned. An
        // empty list gives null.
        try {
            final List<Agreement> assList = distributionService.findByTour(tourId);
            if (!assList.isEmpty()) {
                Collections.sort(assList, new Comparator<Agreement>() {
                    public int compare(final Agreement agr1, final Agreement agr2) {

                        return agr2.getStartDate().compareTo(agr1.getStartDate());
                    }
                });
                return assList.get(0);
            }

            return null;
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Delegates straight to the DAO with no reset, commit or init around it, unlike the methods
     * that write documents.
     */
    @Override
    public void updateAgreementStatus(Long agreementId, String statusType, String statusCode)
            throws BusinessException {
        try {
            distributionService.updateVehicle(agreementId, statusType, statusCode);
        } catch (UpdateException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Returns the DAO's agreements for the filter and date range, wrapping a FinderException in
     * BusinessException.
     */
    @Override
    public List<Agreement> listAgreements(InvoiceFilter filter, Date startDate, Date endDate)
            throws BusinessException {
        try {
            return distributionService
                    .findByPlantAndDateRange(filter, startDate, endDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Detaches the latest agreement's documents by setting them back to key "2" with no agreement
     * and no count. It then removes the agreement and commits. When there is no agreement, nothing
     * is written. The documents are updated first and the agreement is removed afterwards.
     */
    @Override
    public void deleteLatestAgreement(Long tourId) throws BusinessException {
        try {
            // This lookup runs before reset, so a BusinessException from it escapes without
            // commitQuietly, while finally still calls init.
            final Agreement delivery = getLatestAgreement(tourId);
            if (delivery != null) {
                transaction.reset();
                List<OrderDocument> distributionDocuments =
                        itemService.findAllByVehicleDelivery(delivery.getId(), false);
                NamedEntry status = statusTypes.findNamedEntryByCodes(
                        "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                        "2");
                for (OrderDocument distributionDocument : distributionDocuments) {
                    itemService.updateStatusAndDelivery(distributionDocument.getId(), null, status, null);
                }
                distributionService.remove(delivery.getId());
                transaction.commit();
            }
        } catch (FinderException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (UpdateException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } catch (RemoveException e) {
            transaction.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transaction.init();
        }
    }

    /**
     * Lists documents for the next tour. When the tour's latest agreement has an address key other
     * than "1", it returns the documents linked to that agreement. Otherwise it returns those
     * whose status statusForDistribution picks. A BusinessException from the agreement lookup is
     * ignored and treated as no agreement.
     */
    @Override
    public List<OrderDocument> listOrderDocuments() throws BusinessException {
        List<OrderDocument> documents = null;
        Agreement distribution = null;
        try {
            final Long nextTourId = drataNoService.findNextTourId();
            try {
                distribution = getLatestAgreement(nextTourId);
                if (distribution != null) {
                    if (!distribution.getAddress().getSortKey()
                            .equals("1")) {
                        documents =
                                itemService.findByTourAndDelivery(nextTourId,
                                        distribution.getId(), false);
                    }
                }
            } catch (BusinessException ignored) {
            }

            // documents is null here when there is no agreement, when the agreement is at key "1"
            // or when the lookup failure was ignored. The status passed on may itself be null.
            if (documents == null) {
                final NamedEntry status = statusForDistribution(distribution);
                documents = itemService.findByTourAndStatus(nextTourId, status, false);
            }
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
        return documents;
    }

    /**
     * Passes from and to unchanged to findByTourAndVehicle, in that order.
     */
    @Override
    public Agreement findAgreement(Long from, Long to) throws BusinessException {
        try {
            return distributionService.findByTourAndVehicle(from, to);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * True when the tour has more than one agreement. The method declares no checked exceptions,
     * so a FinderException is rethrown unchecked as IllegalStateException.
     */
    @Override
    public boolean hasDuplicateUnloadEntry(Long tourId) {
        try {
            return distributionService.findByTour(tourId).size() > 1;
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

}
