package app.vehiclerepository;

import com.sg.norsalor.processor.model.VehicleRepositoryDelivery;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryContainer;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryContainerDTO;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryDTO;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryProduct;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryProductAmount;
import com.sg.norsalor.processor.model.VehicleRepositoryDeliveryProductDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a vehicle repository delivery into the flat shape the server takes: one product line per
 * product amount (unit and broker), quantities as text, and the container lines as they are.
 */
public class VehicleRepositoryDeliveryMapper {

    public VehicleRepositoryDeliveryDTO toDeliveryDto(VehicleRepositoryDelivery delivery) {
        VehicleRepositoryDeliveryDTO dto = new VehicleRepositoryDeliveryDTO();
        dto.setDeliveryId(delivery.getId());
        dto.setTourId(delivery.getTourId());
        dto.setDeliveryDate(delivery.getDeliveryDate());
        dto.setPlantId(delivery.getPlantId());
        dto.setVehicleNumber(delivery.getVehicleNumber());
        dto.setVehicleId(delivery.getVehicleId());

        List<VehicleRepositoryDeliveryProductDTO> products = new ArrayList<>();
        if (delivery.getVehicleRepositoryDeliveryProducts() != null) {
            for (VehicleRepositoryDeliveryProduct product : delivery.getVehicleRepositoryDeliveryProducts()) {
                if (product.getVehicleRepositoryDeliveryProductAmounts() == null) {
                    continue;
                }
                for (VehicleRepositoryDeliveryProductAmount amount : product.getVehicleRepositoryDeliveryProductAmounts()) {
                    VehicleRepositoryDeliveryProductDTO line = new VehicleRepositoryDeliveryProductDTO();
                    line.setProductId(product.getProductId());
                    line.setTrackingFactorCollection(product.getTrackingFactorCollection());
                    line.setUnitId(amount.getUnitId());
                    line.setMainBrokerId(amount.getMainBrokerId());
                    line.setHealthyQuantity(text(amount.getHealthyQuantity()));
                    line.setWasteQuantity(text(amount.getWasteQuantity()));
                    line.setHealthyDeliveryQuantity(text(amount.getHealthyDeliveryQuantity()));
                    products.add(line);
                }
            }
        }
        dto.setRepository(products);

        List<VehicleRepositoryDeliveryContainerDTO> containers = new ArrayList<>();
        if (delivery.getVehicleRepositoryDeliveryContainers() != null) {
            for (VehicleRepositoryDeliveryContainer container : delivery.getVehicleRepositoryDeliveryContainers()) {
                VehicleRepositoryDeliveryContainerDTO line = new VehicleRepositoryDeliveryContainerDTO();
                line.setContainerId(id(container.getContainerId()));
                line.setUnitId(id(container.getUnitId()));
                line.setMainBrokerId(id(container.getMainBrokerId()));
                line.setDeliveryQuantity(container.getDeliveryQuantity());
                line.setTotalQuantity(container.getTotalQuantity());
                containers.add(line);
            }
        }
        dto.setContainerRepository(containers);
        return dto;
    }

    private static String text(Double quantity) {
        return quantity != null ? String.valueOf(quantity) : null;
    }

    private static long id(Long id) {
        return id != null ? id : 0L;
    }
}
