/*
 * Implements the measurement-unit service, mostly by forwarding lookups to a container repository
 * opened on a transaction manager's session. Two price-list methods build a fresh database price
 * source per call and wrap it in a caching source when the feature flag is on. sendOrderLines is
 * the only workflow. It prepares line quantities by delivery type, and for types 2, 4 and 5 it
 * checks assignment remarks and resolves a vehicle plan. It then posts a send request through the
 * REST controller with the lines copied into an intent. Delivery types outside one to five throw.
 */
package app.sales;

import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.Plan;
import app.model2.Product2;
import app.service.MeasurementUnitService;
import app.service.ReceiptRepository;
import app.service.StockService;
import app.sales.order.OrderLine;
import app.distribution.query.ContainerRepository;
import app.distribution.query.TextJoiner;
import app.pricing2.CachingPriceSource;
import app.pricing2.DatabasePriceSource;
import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehiclePicker;
import data.ItemRepository;
import transaction.TransactionManager;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.List;

public class VehicleRepositoryDelegate implements MeasurementUnitService {
    private TransactionManager repositoryFactory;
    private ItemRepository reportService;

    protected VehicleRepositoryDelegate() {
        this.repositoryFactory = new TransactionManager();
        // The repository is built from the manager's session, so the manager must be created
        // first.
        this.reportService = new ContainerRepository(this.repositoryFactory.getSession());
    }

    // Every assigned delivery must carry a non-empty remark before the repository can be sent.
    private boolean checkAssignmentStatus(Activity activity, long loadId) {
        // Looks up the status entry with code 2 of the assignment status type, then lists the
        // tour's assignments in that status. The first assignment with a null or blank-after-trim
        // remark shows an error and returns false. A lookup failure also shows a dialog and
        // returns false. An empty list returns true.
        ReceiptRepository deliveryService = ServiceLocator.getReceiptRepository();
        StockService stockService = ServiceLocator.getStockService();
        try {
            NamedEntry loadString = stockService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");
            List<OrderDocument> list = deliveryService.listAssignmentsByTourAndStatus(loadId, loadString, false);
            for (OrderDocument delivery : list) {
                if (delivery.getRemark() == null || delivery.getRemark().trim().length() == 0) {
                    UiHelper.showErrorDialog(activity, R.string.transfer_list, R.string.min_load_amount_not_fulfilled);
                    return false;
                }
            }
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(activity, R.string.transfer_list, e);
            return false;
        }
        return true;
    }

    /**
     * Fixed to type 2; used as the vehicle dialog callback target for delivery types 2 and 4.
     */
    private void sendStandardDelivery(Activity activity, List list, Plan data) {
        sendRepositoryDelivery(activity, list, 2, data);
    }

    /**
     * Fixed to type 5; used as the vehicle dialog callback target for delivery type 5.
     */
    private void sendCustomDelivery(Activity activity, List list, Plan plantData) {
        sendRepositoryDelivery(activity, list, 5, plantData);
    }

    /**
     * The progress flag, confirm flag and type are always set, while the plan and lines are added
     * only when non-null. The lines are copied into an ArrayList so that the Serializable putExtra
     * overload applies, which a plain List parameter would not satisfy.
     */
    private void sendRepositoryDelivery(Activity activity, @Nullable List<OrderLine> data, int deliveryType, Plan plantData) {
        Intent intent = new Intent();
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("DELIVERY_TYPE", deliveryType);
        if (plantData != null) {
            intent.putExtra("PLANT_DATA", plantData);
        }
        if (data != null) {
            intent.putExtra("CONTAINER_REPO_DATA", new ArrayList<OrderLine>(data));
        }
        // The request is sent with a null final argument.
        RestServiceController.getInstance().sendRequest(activity, "ACTION_TYPE_SEND_VEHICLE_REPOSITORY_DELIVERY", intent, null);
    }

    @Override
    public TextJoiner getTextJoiner(Long containerId) throws BusinessException {
        try {
            return this.reportService.findGroup(containerId);
        } catch (FinderException e) {
            // The FinderException is kept as the cause behind a fixed message.
            throw new BusinessException("Error while retrieving vehicle info for vehicle repository report.", e);
        }
    }

    @Override
    @Nullable
    public List<OrderLine> findOrderLines(Long containerId) {
        return this.reportService.findItemsForCustomer(containerId);
    }

    @Override
    public MeasurementUnit getDefaultMeasurementUnit(Long muId) {
        return this.reportService.findMeasurementUnit(muId);
    }

    @Override
    public void sendOrderLines(Activity activity, @Nullable List<OrderLine> data, int deliveryType, long loadId) {
        // The incoming type is mapped to the type actually sent. Types 1 and 3 send as 1, types 2
        // and 4 as 2, and type 5 as 5. Only types 2, 4 and 5 run the remark check and the vehicle
        // selection.
        switch (deliveryType) {
            case 1:
            case 3: {
                // Each line's selected quantity becomes its final value, and the lines are then
                // sent without a plan and without the remark check.
                if (data != null) {
                    for (OrderLine line : data) {
                        line.selectQuantity(line.getFinalValue());
                    }
                }
                sendRepositoryDelivery(activity, data, 1, null);
                return;
            }
            case 2: {
                // Type 2 zeroes every selected quantity before joining the type 4 path; type 4
                // leaves the quantities untouched.
                if (data != null) {
                    for (OrderLine line : data) {
                        line.selectQuantity(0.0);
                    }
                }
            }
            // falls through: after clearing the quantities type 2 continues like type 4
            case 4: {
                // If the check fails, nothing is sent, because it has already shown its own
                // dialog. Exactly one plan sends at once with that plan, and zero plans shows a
                // warning. Two or more open a dialog, and the send happens later, only when a
                // vehicle is chosen.
                if (checkAssignmentStatus(activity, loadId)) {
                    final VehiclePicker vehiclePicker = new VehiclePicker(activity);
                    if (vehiclePicker.getPlanCount() == 1) {
                        sendRepositoryDelivery(activity, data, 2, vehiclePicker.getFirstPlan());
                    } else if (vehiclePicker.getPlanCount() == 0) {
                        UiHelper.showErrorDialog(activity, R.string.transfer_list, R.string.no_vehicle_warning);
                    } else {
                        vehiclePicker.showPlanDialog(new VehiclePicker.UserVehicleListener() {
                            @Override
                            public void onVehicleSelected(Plan vehicleData) {
                                // The listener captures activity and data, which works because
                                // neither parameter is reassigned in this method.
                                VehicleRepositoryDelegate.this.sendStandardDelivery(activity, data, vehicleData);
                            }
                        });
                    }
                }
                return;
            }
            case 5: {
                // Mirrors the type 2 and 4 path, but every successful send carries type 5 and
                // quantities are not changed.
                if (checkAssignmentStatus(activity, loadId)) {
                    final VehiclePicker vehiclePicker = new VehiclePicker(activity);
                    if (vehiclePicker.getPlanCount() == 1) {
                        sendRepositoryDelivery(activity, data, 5, vehiclePicker.getFirstPlan());
                    } else if (vehiclePicker.getPlanCount() == 0) {
                        UiHelper.showErrorDialog(activity, R.string.transfer_list, R.string.no_vehicle_warning);
                    } else {
                        vehiclePicker.showPlanDialog(new VehiclePicker.UserVehicleListener() {
                            @Override
                            public void onVehicleSelected(Plan vehicleData) {
                                VehicleRepositoryDelegate.this.sendCustomDelivery(activity, data, vehicleData);
                            }
                        });
                    }
                }
                return;
            }
        }

        // Reached only for types other than one to five, since every case above returns.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<OrderLine> listOrderLines(Long plantId) {
        // A new database source is created per call. With the feature flag on it is wrapped in a
        // caching source; otherwise it is queried directly.
        DatabasePriceSource source = new DatabasePriceSource();
        return AppUtils.isFeatureOneEnabled() ? new CachingPriceSource(source).findAll(plantId) : source.findAll(plantId);
    }

    @Override
    @Nullable
    public List<OrderLine> findBaseOrderLines(Long containerId) {
        return this.reportService.findItemsForOrder(containerId);
    }

    @Override
    public MeasurementUnit getMeasurementUnit(Long containerId, boolean includeCertain) {
        return this.reportService.findUnit(containerId, includeCertain);
    }

    @Override
    @Nullable
    public List<OrderLine> findOrderLinesByIds(Long priceListId, List<Long> measureIds) {
        return this.reportService.findItemsByIds(priceListId, measureIds);
    }

    @Override
    public OrderLine findLine(Long tourId, Long productId, Long centerId) {
        return this.reportService.findItem(tourId, productId, centerId);
    }

    @Override
    public MeasurementUnit findMeasurementUnitByName(Long muId, String typeId) {
        return this.reportService.findUnitByCode(muId, typeId);
    }

    @Override
    @Nullable
    public List<OrderLine> listOrderLinesForProducts(@NonNull Long id, @NonNull List<Product2> products) {
        DatabasePriceSource source = new DatabasePriceSource();
        // The two branches use different calls: resolveAll on the caching wrapper and findByItems
        // on the direct source.
        return AppUtils.isFeatureOneEnabled() ? new CachingPriceSource(source).resolveAll(id, products) : source.findByItems(id, products);
    }

    @Override
    @Nullable
    public OrderLine findOrderLineByAddress(Long containerId, Long mUnitId) {
        return this.reportService.findItemForCustomer(containerId, mUnitId);
    }

    @Override
    public List<OrderLine> listOrderLinesByPrice(Long plantId, boolean includeOrdered) {
        // The includeOrdered flag goes straight to the repository's in-route item query.
        return this.reportService.findItemsInRoute(plantId, includeOrdered);
    }

    @Override
    public boolean containsLine(Long tourId, Long itemId) {
        // Answers membership from the repository alone, without loading the line.
        return this.reportService.hasItem(tourId, itemId);
    }

    @Override
    @Nullable
    public OrderLine findOrderLine(Long id, Long productId) {
        return this.reportService.findItemByKey(id, productId);
    }

    @Override
    public List<OrderLine> listOrderLinesByIds(Long propertyId, List<Long> ids) {
        return this.reportService.findRouteItems(propertyId, ids);
    }
}
