/*
 * Base for report fragments whose Visit lines carry a quantity as text in the note and an amount
 * as text in the comment. applyUnitForRow picks measurement units by the filter's status code (1
 * to 4). It rewrites the note into that unit and swaps the visit's payment for a ProductUnit that
 * describes the unit. Code 4 writes a two-part "whole // rest" note from the units named "maxMENU"
 * and "minMENU". addRowValues and addAmount sum notes and comments when lines are merged, and
 * selectedRows feeds rowCount, totalAmount and totalQuantity. dataService is set in onCreate, so
 * unit lookups need onCreate to have run first.
 */
package com.sg.norsalor.ui.report.dratano;

import app.model2.ProductUnit;
import app.service.MeasurementUnitService;
import app.sales.ServiceLocator;
import app.util.AppUtils;
import app.util.Pair2;
import app.workflow.Visit;

import android.os.Bundle;

import com.sg.norsalor.processor.model.MeasurementUnit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import report.FilteredReportFragment;

public abstract class DrataNoReportFragment extends FilteredReportFragment {

	protected List<Visit> rows = new ArrayList<Visit>();
	/**
	 * Lines counted into the totals through addToTotals; all three totals are recomputed from this
	 * list on each call.
	 */
	protected List<Visit> selectedRows = new ArrayList<Visit>();
	/** The fetched lines, before rows of one key are merged. */
	protected List<Visit> visits = new ArrayList<Visit>();

	protected MeasurementUnitService dataService;

	protected DrataNoReportFragment() {
	}

	/**
	 * Multiplies the note's quantity by factor * SDRatio / (divisor * DSRatio) and keeps at most
	 * two decimals, e.g. note "10" with factor 1, divisor 1, SDRatio 1 and DSRatio 12 gives
	 * 0.8333, written as "0.83".
	 */
	private void applyUnitConversion(Visit visit, MeasurementUnit unit) {
		ProductUnit pu = visit.getPayment();

		Double quantityInPrimary = Double.valueOf(visit.getNote())
				* ((pu.getFactor() * unit.getSDRatio()) / (pu.getDivisor() * unit
						.getDSRatio()));

		// DecimalFormat with English symbols always writes '.' as the decimal mark, which later
		// Double parsing needs; "#.##" drops trailing zeros, so 5.0 becomes "5".
		String quantityText = String.format(Locale.ENGLISH, "%S",
				new DecimalFormat("#.##", DecimalFormatSymbols
						.getInstance(Locale.ENGLISH))
						.format(quantityInPrimary));

		visit.setNote(quantityText);
	}

	private void applyUnitPairConversion(Visit visit,
			MeasurementUnit firstUnit, MeasurementUnit secondUnit) {
		// Reads the old payment's factor and divisor, so it must run before addCombinedUnitRow
		// replaces the payment.
		ProductUnit pu = visit.getPayment();

		// First converts the note into the second unit.
		Double quantityInPrimary = Double.valueOf(visit.getNote())
				* pu.getFactor() * secondUnit.getSDRatio()
				/ (pu.getDivisor() * secondUnit.getDSRatio());

		String quantityText = String.format(Locale.ENGLISH, "%S",
				new DecimalFormat("#.##", DecimalFormatSymbols
						.getInstance(Locale.ENGLISH))
						.format(quantityInPrimary));

		// quantityText = ([-]integer.[-]float)
		String[] tempArr = quantityText.split("\\.");

		// Whole part in the second unit; a value such as "-0.25" yields 0 here, and its sign moves
		// into decimalPart.
		int integerPart = Integer.parseInt(tempArr[0]);

		// Rebuilds the fractional digits as a number and carries the minus sign, e.g. "-3.25"
		// gives -0.25 and "30" gives 0.0.
		Double decimalPart = Double.valueOf((tempArr[0].contains("-") ? "-0"
				: "")
				+ "."
				+ ((tempArr.length > 1) ? tempArr[1] : "0"));

		// Converts the second-unit amount into the first unit by multiplying with secondDS *
		// firstSD / (secondSD * firstDS).
		quantityInPrimary = quantityInPrimary * secondUnit.getDSRatio()
				* firstUnit.getSDRatio()
				/ (secondUnit.getSDRatio() * firstUnit.getDSRatio());

		// Whole count in the first unit, taken from the text before the '.'.
		int min = Integer.parseInt(String.valueOf(quantityInPrimary)
				.split("\\.")[0]);

		// Remainder in the second unit after taking out min first units, e.g. 30 second units with
		// first DSRatio 12 and all other ratios 1: 30 / 12 = 2.5, so min = 2 and max = 30 - 24 =
		// 6.
		int max = (int) ((integerPart - ((firstUnit.getDSRatio() * min * secondUnit
				.getSDRatio()) / (firstUnit.getSDRatio() * secondUnit
				.getDSRatio()))));

		// Writes "min // remainder" with the fraction added back, giving "2 // 6" in the example
		// above.
		quantityText = formatQuantity(min)
				+ " // "
				+ String.format(
						Locale.ENGLISH,
						"%S",
						new DecimalFormat("#.##", DecimalFormatSymbols
								.getInstance(Locale.ENGLISH)).format(max
								+ decimalPart));

		visit.setNote(quantityText);
	}

	/**
	 * Replaces the payment with a unit-level ProductUnit copied from the measurement unit, keeping
	 * the original product; it must follow applyUnitConversion, which reads the old payment.
	 */
	private void addUnitRow(Visit visit, MeasurementUnit unit) {
		ProductUnit pu2 = new ProductUnit();
		pu2.setId(unit.getId());
		pu2.setName(unit.getName());
		pu2.setMain(unit.isMain());
		pu2.setDsRatio(unit.getDSRatio());
		pu2.setSdRatio(unit.getSDRatio());
		pu2.setSuspended(unit.isSuspended());
		pu2.setProduct(visit.getPayment().getProduct());
		pu2.setMeasurement(unit.toData());
		pu2.setWeight(unit.getWeight());
		pu2.setVolume(unit.getVolume());
		visit.setPayment(pu2);
	}

	private void addCombinedUnitRow(Visit visit, MeasurementUnit firstUnit,
			MeasurementUnit secondUnit) {
		ProductUnit pu2 = new ProductUnit();
		// Only id, name and product are set here; the id is the hash of the pair of unit ids,
		// widened to long.
		pu2.setId((long) new Pair2<Long, Long>(firstUnit.getId(), secondUnit
				.getId()).hashCode());
		pu2.setName(firstUnit.getName() + " // " + secondUnit.getName());
		pu2.setProduct(visit.getPayment().getProduct());
		visit.setPayment(pu2);
	}

	/**
	 * Whole values print without a decimal point, e.g. 3.0 gives "3" and 2.5 gives "2.5"; the long
	 * cast truncates toward zero.
	 */
	private String formatQuantity(double quantity) {
		long whole = (long) quantity;

		if (quantity == whole)
			return String.format(Locale.ENGLISH, "%d", whole);
		else
			return String.format(Locale.ENGLISH, "%s", quantity);
	}

	/** Counts a fetched line into the totals (rowCount, totalQuantity, totalAmount). */
	protected void addToTotals(Visit visit) {
		// Only records the line; the totals are computed on demand from selectedRows.
		selectedRows.add(visit);
	}

	protected int rowCount() {
		return selectedRows.size();
	}

	protected String totalAmount() {
		// Sums the comments as doubles; an empty selection returns "0.0".
		double total = 0;
		for (Visit v : selectedRows) {
			total += Double.valueOf(v.getComment());
		}
		return String.valueOf(total);
	}

	protected String totalQuantity() {
		Visit v = new Visit();

		// The starting note uses the layout that addRowValues parses for the current status code.
		if (filter.getStatusCode() == 4)
			v.setNote("0 // 0");
		else
			v.setNote("0");

		for (Visit v1 : selectedRows) {
			addRowValues(v, v1);
		}
		return v.getNote();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataService = ServiceLocator.getMeasurementUnitService();
	}

	protected void addAmount(Visit receiver, Visit actor) {
		// Both comments must be numeric text; the receiver's comment becomes their sum.
		receiver.setComment(String.valueOf(Double
				.valueOf(receiver.getComment())
				+ Double.valueOf(actor.getComment())));
	}

	protected void addRowValues(Visit receiver, Visit actor) {
		String receiverCount = receiver.getNote();
		String actorCount = actor.getNote();

		// Each part is summed on its own, e.g. "2 // 6" plus "1 // 9.5" gives "3 // 15.5"; only
		// the second parts pass through AppUtils.toEnglishDigits before parsing.
		if (filter.getStatusCode() == 4) {
			receiver.setNote(String
					.format(Locale.ENGLISH,
							"%S",
							new DecimalFormat("#.##", DecimalFormatSymbols
									.getInstance(Locale.ENGLISH))
									.format(Double.valueOf(receiverCount
											.substring(0, receiverCount
													.indexOf(" // ")))
											+ Double.valueOf(actorCount
													.substring(0, actorCount
															.indexOf(" // "))))
									+ " // "
									+ formatQuantity((Double
											.valueOf(AppUtils
													.toEnglishDigits(receiverCount
															.substring(receiverCount
																	.indexOf(" // ") + 4)))
											+ Double.valueOf(AppUtils
													.toEnglishDigits(actorCount
															.substring(actorCount
																	.indexOf(" // ") + 4))) + 0))));

		} else {
			// A plain sum written with String.valueOf, e.g. "4" plus "8" gives "12.0".
			receiver.setNote(String.valueOf(Double.valueOf(receiverCount)
					+ Double.valueOf(actorCount)));
		}
	}

	protected void applyUnitForRow(Visit visit) {
		MeasurementUnit unit1;
		MeasurementUnit unit2;

		int statusCode = filter.getStatusCode();
		// The product id is read before the payment is replaced further down.
		Long productId = visit.getPayment().getProduct().getId();

		// Status codes other than 1 to 4 leave the visit unchanged.
		switch (statusCode) {

		case 1:
			// The unit is looked up per row by product id and unit name.
			unit1 = dataService.findMeasurementUnitByName(productId, "defaultMENU");
			applyUnitConversion(visit, unit1);
			addUnitRow(visit, unit1);
			break;

		case 2:
			unit1 = dataService.findMeasurementUnitByName(productId, "maxMENU");
			applyUnitConversion(visit, unit1);
			addUnitRow(visit, unit1);
			break;

		case 3:
			unit2 = dataService.findMeasurementUnitByName(productId, "minMENU");
			applyUnitConversion(visit, unit2);
			addUnitRow(visit, unit2);
			break;

		case 4:
			unit1 = dataService.findMeasurementUnitByName(productId, "maxMENU");
			unit2 = dataService.findMeasurementUnitByName(productId, "minMENU");

			// Conversion runs first because addCombinedUnitRow drops the factor and divisor that
			// the conversion reads.
			applyUnitPairConversion(visit, unit1, unit2);
			addCombinedUnitRow(visit, unit1, unit2);
			break;
		}

	}

	/**
	 * Counts distinct documents by order number and route id over the fetched lines, since one
	 * document can span several lines.
	 */
	protected int countDistinctKeys() {
		Set<Pair2<?, ?>> set = new HashSet<Pair2<?, ?>>();
		// Counts over visits, not over selectedRows.
		for (Visit v : visits)
			set.add(new Pair2<Object, Object>(v.getOrderNumber(), v.getRouteId()));
		return set.size();
	}
}
