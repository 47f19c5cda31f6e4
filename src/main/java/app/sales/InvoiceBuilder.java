/*
 * Turns order lines into CustomerGroup entries for an invoice, each group holding a product and
 * one Commission with the line's final, net-return and reserved values. Lines whose final and
 * net-return values are both zero or less are skipped. When the max/min vehicle menu is on and the
 * line's second and third units differ, the line is split into two groups whose quantities go
 * through VehicleQuantityFormatter; otherwise one group keeps the raw values under the first unit.
 * Suppliers and broker data are fetched per line through services from ServiceLocator.
 */
package app.sales;

import app.model2.Commission;
import app.model2.CustomerGroup;
import app.model2.MeasurementRecord;
import app.model2.Product2;
import app.service.BrokerRepository;
import app.service.SalesService;
import app.ui.helpers.UiHelper;
import app.ui.vehicle.VehicleQuantityFormatter;

import com.sg.norsalor.data.MainBrokerData;

import java.util.ArrayList;
import java.util.List;

import app.sales.order.OrderLine;

public class InvoiceBuilder {
	/**
	 * Both services are taken from ServiceLocator when the builder is created, not on each call.
	 */
	SalesService lookupService = ServiceLocator.getSalesService();

	BrokerRepository categoryService = ServiceLocator.getBrokerRepository();

	public List<CustomerGroup> buildGroups(List<OrderLine> lines) {
		List<CustomerGroup> groups = new ArrayList<CustomerGroup>();
		List<Commission> members;
		MainBrokerData brokerData;

		for (OrderLine line : lines) {
			// A line with final value 0 and net return 5 is kept; one with both at 0 is skipped
			// even if its reserved value is positive.
			if (line.getFinalValue() > 0 || line.getNetReturnValue() > 0) {
				members = new ArrayList<Commission>();
				// Broker data stays null when the line has no unit id.
				if(line.getUnitId() != null){
					brokerData = categoryService.findBroker(
							line.getUnitId());
				}
				else{
					brokerData = null;
				}

				// With the menu flag set, this branch is taken when the ids of the second and
				// third units compare unequal, so both units must be non-null here.
				if (UiHelper.isMaxMinVehicleMenu() && (!UiHelper
						.isMaxMinVehicleMenu()
						|| line.getSecondUnit().getId().compareTo(
						line.getThirdUnit().getId()) != 0)) {
					// check if item sold and returned with different packages
					// max,min
					Product2 product = new Product2(line.getProductId());
					product.setTitle(line.getProductName());
					product.setName(line.getProductTitle());
					CustomerGroup msisdnGroup = new CustomerGroup();

					// The first group converts with false and is tagged with the third unit's id;
					// the second group below converts with true and uses the second unit's id.
					Commission commission = new Commission();
					commission.setBroker(brokerData);
					commission.setRate(
							VehicleQuantityFormatter.convertQuantity(line,
									line.getFinalValue(), false));
					commission.setCeiling(
							VehicleQuantityFormatter.convertQuantity(line,
									line.getNetReturnValue(), false));
					commission.setTotal(
							VehicleQuantityFormatter.convertQuantity(line,
									line.getReservedValue(), false));

					MeasurementRecord tariff = new MeasurementRecord();
					tariff.setFirstId(line.getThirdUnit().getId());
					commission.setTariff(tariff);
					members.add(commission);

					msisdnGroup.setMembers(members);
					msisdnGroup.setSalesOffice(product);
					if (line.getSource() != null) {
						msisdnGroup
								.setCategory(lookupService.findSupplier(
										line.getSource().getId()));
					}

					if (line.getUnitId() != null) {
						// findBroker is called again for the group itself, apart from brokerData
						// held by the commission.
						msisdnGroup.setBrokerData(categoryService.findBroker(
								line.getUnitId()));
					}
					groups.add(msisdnGroup);


					members = new ArrayList<Commission>();
					commission = new Commission();
					commission.setBroker(brokerData);
					commission.setRate(
							VehicleQuantityFormatter.convertQuantity(line,
									line.getFinalValue(), true));
					commission.setCeiling(
							VehicleQuantityFormatter.convertQuantity(line,
									line.getNetReturnValue(), true));
					commission.setTotal(
							VehicleQuantityFormatter.convertQuantity(line,
									line.getReservedValue(), true));

					tariff = new MeasurementRecord();
					tariff.setFirstId(line.getSecondUnit().getId());
					commission.setTariff(tariff);
					members.add(commission);

					// This second group reuses the same Product2 instance as the first.
					msisdnGroup = new CustomerGroup();
					msisdnGroup.setMembers(members);
					msisdnGroup.setSalesOffice(product);
					if (line.getSource() != null) {
						msisdnGroup
								.setCategory(lookupService.findSupplier(
										line.getSource().getId()));
					}

					if (line.getUnitId() != null) {
						msisdnGroup.setBrokerData(categoryService.findBroker(
								line.getUnitId()));
					}
					groups.add(msisdnGroup);

				} else {

					CustomerGroup msisdnGroup = new CustomerGroup();
					Product2 product = new Product2(line.getProductId());
					product.setTitle(line.getProductName());
					product.setName(line.getProductTitle());
					if (line.getSource() != null) {
						msisdnGroup
								.setCategory(lookupService.findSupplier(
										line.getSource().getId()));
					}

					if (line.getUnitId() != null) {
						// Here the broker data fetched once for the line is reused.
						msisdnGroup.setBrokerData(brokerData);
					}

					Commission commission = new Commission();
					commission.setBroker(brokerData);
					// Values are copied without conversion, and the tariff takes the first unit's
					// id.
					commission.setRate(line.getFinalValue());
					commission.setCeiling(line.getNetReturnValue());
					commission.setTotal(line.getReservedValue());

					MeasurementRecord tariff = new MeasurementRecord();
					tariff.setFirstId(line.getFirstUnit().getId());
					commission.setTariff(tariff);
					members.add(commission);

					msisdnGroup.setMembers(members);
					msisdnGroup.setSalesOffice(product);
					groups.add(msisdnGroup);

				}
			}
		}
		return groups;
	}
}
