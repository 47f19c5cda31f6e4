/*
 * Cancels a vehicle repository delivery on the server as a CoaAwareProcessor. loadInput takes the
 * latest agreement of the current tour, records its address type and value, id and assignment
 * items, marks its status, releases the items and recalculates commissions. toRequest and
 * sendRequest turn the agreement into a DTO sent with the DeleteVehicleRepositoryDelivery
 * operation, and keep the reply for createResultIntent. onServerError uses the state saved by
 * loadInput to write back the saved status pair and each item's category, so it depends on
 * loadInput having loaded an agreement.
 */
package vehicle.delivery.processor;

import app.http.CoaAwareProcessor;
import app.model2.Agreement;
import app.model2.Commission;
import app.model2.CustomerGroup;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.network.ApiRequest;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.util.SessionManager;
import app.vehiclerepository.VehicleRepositoryDeliveryMapper;
import app.vehiclerepository.VehicleRepositoryKey;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.VehicleRepositoryDelivery;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryDTO;
import com.sg.norsalor.processor.model.VehicleRepositorySendDeliveryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleRepositoryDeliveryDeleteProcessor
		extends
		CoaAwareProcessor<Agreement, VehicleRepositoryDelivery, VehicleRepositorySendDeliveryResult> {

	private ServerSession deliveryService = ServerSessionProvider
			.getInstance();
	private ReceiptRepository itemsService = app.sales.ServiceLocator.getReceiptRepository();
	private StockService lookupService = app.sales.ServiceLocator.getStockService();
	private InventoryService2 documentService = app.sales.ServiceLocator
			.getInventoryService2();

	private Long deliveryId;
	private List<OrderDocument> deliveryItems;
	private Map<Long, NamedEntry> stockByItem;
	private VehicleRepositorySendDeliveryResult sendResult;
	protected String repositoryName;
	protected String repositoryCode;
	private DocumentService2 sessionService = app.sales.ServiceLocator.getDocumentService();

	public VehicleRepositoryDeliveryDeleteProcessor(Context context, Intent data) {
		super(context, data);
	}

	/**
	 * Looks up each item's category by its second id value in the map saved by buildItemMap, and
	 * updates the assignment by that same value as SRV_PK. Items without a saved category are
	 * skipped.
	 */
	private void applyStockUpdates(final List<OrderDocument> items)
			throws BusinessException {
		for (final OrderDocument item : items) {
			final NamedEntry type = this.stockByItem.get(item.getSecondIdValue());
			if(type != null)
			this.itemsService.updateAssignmentStatusBySrvPk(item.getSecondIdValue(), type);
		}
	}

	private void markAsSent(final Long id) throws BusinessException {
		this.documentService.updateAgreementStatus(id, "SENDING_VEHICLE_REPOSITORY_DELIVERY_TYPE", "5");
	}

	/**
	 * Recalculates each commission total from its rate's sales office, the agreement type, the
	 * current tour and the commission's broker, or the session broker when it has none. The type
	 * change from 5 to 2 comes last, so the totals are calculated with the original type.
	 */
	private void prepareItems(final Agreement assignment) {
		for (final CustomerGroup rate : assignment.getRates()) {
			for (final Commission item : rate.getCommissions()) {
				item.setTotal(this.documentService.calculateCommission(rate.getSalesOffice().getId(), item,
						assignment.getType(), this.sessionService.getCurrentTourId(),
						item.getBroker() != null ? item.getBroker().getId()
								: SessionManager.getInstance().getBrokerId()));
			}
		}
		if (assignment.getType() == 5) {
			assignment.setType(2);
		}
	}

	/**
	 * The first BusinessException ends the loop and is swallowed, so items after the failing one
	 * stay unchanged and the caller is not told.
	 */
	private void releaseItems(final List<OrderDocument> items,
			final NamedEntry type, final Long sessionId) {
		try {
			for (final OrderDocument item : items) {
				this.itemsService.updateAssignmentStatusAndDelivery(item.getId(), sessionId, type, null);
			}
		} catch (final BusinessException ignored) {
		}
	}

	/**
	 * Keys categories by second id value. If two items share a value, the later item's category is
	 * kept.
	 */
	private void buildItemMap(final List<OrderDocument> items) {
		this.stockByItem = new HashMap<>();
		for (final OrderDocument item : items) {
			this.stockByItem.put(item.getSecondIdValue(), item.getCategory());
		}
	}

	@Override
	public boolean validateResult(VehicleRepositorySendDeliveryResult result) {
		return true;
	}

	@Override
	public VehicleRepositorySendDeliveryResult sendRequest(
			VehicleRepositoryDelivery input) {
		final VehicleRepositoryDeliveryMapper mapper = new VehicleRepositoryDeliveryMapper();
		final VehicleRepositoryDeliveryDTO dto = mapper.toDeliveryDto(input);
		final ApiRequest<VehicleRepositoryDeliveryDTO> request = new ApiRequest<VehicleRepositoryDeliveryDTO>();
		request.setBody(dto);
		request.setParams(ApiRequest.ApiOperation.DeleteVehicleRepositoryDelivery);
		sendResult = this.deliveryService
				.executeAs(request,
						VehicleRepositorySendDeliveryResult.class);
		return sendResult;
	}

	/**
	 * Returns null when no reply was stored. Otherwise it puts the reply's key data into the
	 * intent under VEHICLE_REPOSITORY_DELIVERY.
	 */
	@Override
	public Intent createResultIntent() {
		if(sendResult == null)
			return null;
		final VehicleRepositoryKey model = sendResult.toData();
		final Intent intent = new Intent();
		intent.putExtra("VEHICLE_REPOSITORY_DELIVERY",model);
		return intent;
	}

	@Override
	public String getTitle() {
		return "cancelling vehicle repository delivery.";
	}

	@Override
	public String getProcessorName() {
		return "VehicleRepositoryDeliveryDeleteProcessor";
	}

	/**
	 * An empty list, so this processor requires no statuses.
	 */
	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<>();
	}

	@Override
	public int getStartMessageRes() {
		return R.string.deleting_repository_delivery_start;
	}

	@Override
	public int getSuccessMessageRes() {
		return R.string.deleting_repository_delivery_success;
	}

	/**
	 * Passes the address type and value saved in loadInput to updateAgreementStatus, in the same
	 * argument positions that markAsSent fills, then writes back the saved item categories.
	 */
	@Override
	public void onServerError(String result) throws BusinessException {
		this.documentService.updateAgreementStatus(deliveryId, repositoryName, repositoryCode);
		applyStockUpdates(deliveryItems);
	}

	@Override
	public VehicleRepositoryDelivery toRequest(Agreement input) {
		VehicleRepositoryDelivery assignment = new VehicleRepositoryDelivery();
		assignment.fromData(input);
		return assignment;
	}

	@Override
	public Agreement loadInput() throws BusinessException  {
		// With no agreement, the method returns null and changes nothing.
		final Agreement data = this.documentService.getLatestAgreement(this.sessionService.getCurrentTourId());
		if (data != null) {
			markAsSent(data.getId());
			// The pair is read from the loaded agreement after markAsSent has run, and is kept for
			// onServerError.
			this.repositoryName = data.getAddress().getType();
			this.repositoryCode = data.getAddress().getValue();
			this.deliveryId = data.getId();
			final NamedEntry paymentStatus = this.lookupService.findAddress(
					"DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
					"6");
			final Long sessionId = this.sessionService.getCurrentTourId();

			
			this.deliveryItems = this.itemsService.listAssignmentsByTourAndDelivery(sessionId, this.deliveryId, false);
			// The category map is built before releaseItems, so it holds the categories as listed,
			// for onServerError to reapply.
			buildItemMap(this.deliveryItems);
			// Passes the agreement id as releaseItems' sessionId argument, together with the
			// status looked up above.
			releaseItems(this.deliveryItems, paymentStatus, data.getId());
			prepareItems(data);
		}
		return data;
	}
}
