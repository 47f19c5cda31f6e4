/*
 * Sends the current tour's latest agreement to the server as a vehicle repository delivery, then
 * records the outcome locally. The constructor takes the delivery type, container lines and plan
 * from the intent, plus the current tour id. loadInput saves the pending order documents, replaces
 * the agreement lines from the container data and computes commission totals. sendRequest posts
 * the mapped DTO and keeps the result for createResultIntent. validateResult writes the agreement
 * and assignment statuses for the server status. onServerError deletes the agreement and writes
 * back the categories captured in loadInput, so it relies on loadInput having run.
 */
package vehicle.repository.send;

import app.model2.Agreement;
import app.model2.Commission;
import app.model2.Score;
import app.model2.CustomerGroup;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.Plan;

import app.util.SessionManager;

import app.sales.order.OrderLine;

import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.VehicleRepositoryDelivery;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryDTO;
import com.sg.norsalor.processor.model.VehicleRepositorySendDeliveryResult;

import app.http.CoaAwareProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.service.DeliveryService;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.StockService;

import app.sales.ServiceLocator;

import app.session.ServerSession;
import app.session.ServerSessionProvider;

import app.vehiclerepository.VehicleRepositoryDeliveryMapper;
import app.vehiclerepository.VehicleRepositoryKey;

import app.network.ApiRequest;

public class SendVehicleRepositoryDeliveryProcessor
    extends
    CoaAwareProcessor<Agreement, VehicleRepositoryDelivery, VehicleRepositorySendDeliveryResult> {

    /**
     * This is set only by sendRequest; until then, createResultIntent returns null.
     */
    private VehicleRepositorySendDeliveryResult lastResult;
    private final ServerSession session = ServerSessionProvider.getInstance();
    private final StockService stockService = ServiceLocator.getStockService();
    private final DeliveryService deliveryService = ServiceLocator.getDeliveryService();
    private final ReceiptRepository receiptRepository = ServiceLocator.getReceiptRepository();
    private final InventoryService2 inventoryService = ServiceLocator.getInventoryService2();

    /**
     * Keys are each pending document's second-id value, and values are the categories captured
     * before saving; with duplicate keys, the last one wins.
     */
    private Map<Long, NamedEntry> itemMap;
    private List<OrderDocument> pendingItems;

    private final int deliveryType;
    private final List<OrderLine> containerData;
    private final Plan plantData;
    private final Long ownerId;

    public SendVehicleRepositoryDeliveryProcessor(Context parent, Intent data) {
        super(parent, data);

        DocumentService2 documentService2 = ServiceLocator.getDocumentService();

        intent = data;

        // The delivery type defaults to 1 when the extra is absent.
        deliveryType = data.getIntExtra(
            "DELIVERY_TYPE",
            1);
        // This is an unchecked cast; when the extra is absent it is null, and loadInput then keeps
        // the agreement's own lines.
        containerData = (List<OrderLine>) data
            .getSerializableExtra("CONTAINER_REPO_DATA");
        plantData =
            (Plan) data.getSerializableExtra("PLANT_DATA");
        // The tour id is read once at construction and used for every later lookup, save and
        // delete.
        ownerId = documentService2.getCurrentTourId();
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    @Override
    public int getStartMessageRes() {
        return 2131888874;
    }

    @Override
    public int getSuccessMessageRes() {
        return 2131888875;
    }

    @Override
    public String getProcessorName() {
        return "VehicleRepositorySendProcessor";
    }

    @Override
    public Agreement loadInput() throws BusinessException {
        // The pending documents are saved before the agreement is read, even when no agreement
        // turns out to exist.
        prepareData(ownerId);

        final Agreement agreement =
            inventoryService.getLatestAgreement(ownerId);

        if (agreement != null) {
            if (containerData != null) {
                // LongSparseArray.get returns null for a product with no delivery entry, so that
                // line's ticket id stays null.
                final LongSparseArray<Long> repositoryItemsMap = buildIdMap(containerData);
                final List<Score> lines = new ArrayList<>();
                for (OrderLine item : containerData) {
                    final Score rateLine = new Score();
                    rateLine.setFirstId(item.getProductId());
                    rateLine.setParentId(item.getUnitId());
                    rateLine.setTicketId(repositoryItemsMap.get(item.getProductId()));
                    rateLine.setScore(item.getSelectedQuantity());
                    rateLine.setWeight(item.getFinalValue());
                    // Every container line must have a first unit, or this call fails.
                    rateLine.setOwnerId(item.getFirstUnit().getId());
                    lines.add(rateLine);
                }
                // The container-derived lines replace the agreement's lines entirely.
                agreement.setLines(lines);
            }

            // Commission totals are computed whether or not container data was given.
            populateItems(agreement);
        }

        return agreement;
    }


    @NonNull
    private LongSparseArray<Long> buildIdMap(List<OrderLine> containerData) {
        return deliveryService.mapProductIdsToDeliverySrvPks(containerData);
    }

    private void updateItems(List<OrderDocument> orders) throws BusinessException {
        for (OrderDocument order : orders) {
            NamedEntry type = itemMap.get(order.getSecondIdValue());
            // A document whose captured category is null, or whose key is absent from itemMap, is
            // skipped.
            if (type != null)
                receiptRepository.updateAssignmentStatusBySrvPk(order.getSecondIdValue(), type);
        }
    }

    private void populateItems(Agreement agreement) {
        for (CustomerGroup customerGroup : agreement.getRates()) {
            for (Commission commission : customerGroup.getMembers()) {
                // Every member of one group is priced against that group's sales office id.
                Long assignmentId = customerGroup.getSalesOffice().getId();
                Double score = inventoryService.calculateCommission(assignmentId, commission, deliveryType, ownerId,
                    (commission.getBroker() != null ? commission.getBroker().getId() : SessionManager.getInstance().getBrokerId()));
                commission.setTotal(score);
            }
        }

        // Only delivery type 5 forces the agreement quantity to 2; other types leave it unchanged.
        if (deliveryType == 5) {
            agreement.setQuantity(2);
        }
    }

    /**
     * Reloads the latest agreement and sets each listed assignment of this tour to the given
     * status. A BusinessException is swallowed, so these updates do not stop validateResult from
     * returning true.
     */
    private void updateDeliveryRecords(NamedEntry type) {
        try {
            final Agreement rangeData =
                inventoryService.getLatestAgreement(ownerId);
            if (rangeData != null) {
                final List<OrderDocument> deliveries =
                    receiptRepository.listAssignmentsByTourAndDelivery(ownerId, rangeData.getId(), false);
                for (OrderDocument delivery : deliveries) {
                    receiptRepository.updateAssignmentStatusAndDelivery(delivery.getId(), rangeData.getId(), type, null);
                }
            }
        } catch (BusinessException e) {
            // ignore
        }
    }

    /**
     * Categories are captured before saveOrderDocuments runs, and onServerError writes these
     * captured values back.
     */
    private void prepareData(Long ownerId) throws BusinessException {
        pendingItems = inventoryService.listOrderDocuments();
        buildItemMap(pendingItems);
        inventoryService.saveOrderDocuments(ownerId, pendingItems, deliveryType, plantData, containerData);
    }

    private void buildItemMap(List<OrderDocument> deliveries) {
        itemMap = new HashMap<Long, NamedEntry>();
        for (OrderDocument delivery : deliveries)
            itemMap.put(delivery.getSecondIdValue(), delivery.getCategory());
    }

    @Override
    public boolean validateResult(VehicleRepositorySendDeliveryResult result) throws BusinessException {
        Long delivery = result.getDeliveryId();
        // The status is first set to "1" and then overwritten per case. For result 1 it becomes
        // "3" and assignments get "4". For 0 or 2 it stays "1" and assignments get "3". Any other
        // result leaves "1" and touches no assignments.
        inventoryService.updateAgreementStatus(delivery, "SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE", "1");
        int status = result.getStatus();
        switch (status) {
            case 1:
                inventoryService.updateAgreementStatus(delivery, "SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE", "3");
                updateDeliveryRecords(stockService.findAddress(
                    "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                    "4"));
                break;

            case 0:
            case 2:
                inventoryService.updateAgreementStatus(delivery, "SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE", "1");
                updateDeliveryRecords(stockService.findAddress(
                    "DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
                    "3"));
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public VehicleRepositoryDelivery toRequest(Agreement agreement) {
        final VehicleRepositoryDelivery delivery = new VehicleRepositoryDelivery();
        delivery.fromData(agreement);
        return delivery;
    }

    @Override
    public VehicleRepositorySendDeliveryResult sendRequest(VehicleRepositoryDelivery delivery) {

        VehicleRepositoryDeliveryDTO body = new VehicleRepositoryDeliveryMapper().toDeliveryDto(delivery);

        ApiRequest<VehicleRepositoryDeliveryDTO> request = new ApiRequest<>();
        request.setBody(body);
        request.setParams(ApiRequest.ApiOperation.SendVehicleRepositoryDelivery);
        Map<ApiRequest.RequestKey, String> extraHeaders = new HashMap<>();
        // The header value comes from the request object's delivery type, not from the
        // deliveryType field.
        extraHeaders.put(ApiRequest.RequestKey.DeliveryType, String.valueOf(
            delivery.getDeliveryType()));
        request.setHeaders(extraHeaders);

        lastResult = session.executeAs(request, VehicleRepositorySendDeliveryResult.class);

        return lastResult;
    }

    @Override
    public void onServerError(String message) throws BusinessException {
        // The message is ignored; the agreement is deleted first, then the captured categories are
        // restored.
        inventoryService.deleteLatestAgreement(ownerId);
        updateItems(pendingItems);
    }

    @Override
    public Intent createResultIntent() {

        if (lastResult == null) {
            return null;
        }

        // The key comes from the stored result of the last sendRequest call.
        VehicleRepositoryKey key = lastResult.toData();

        Intent result = new Intent();
        result.putExtra("VEHICLE_REPOSITORY_DELIVERY", key);
        return result;
    }

    @Override
    public String getTitle() {
        return "Sending vehicle repository delivery.";
    }
}
