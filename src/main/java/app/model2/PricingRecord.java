package app.model2;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A price of a product (TBL_DM_PRODUCT_PRICE): the product (stock id), its unit (batch id), price
 * type (item id) and currency (unit id), the fee as text (factor), and, on a document line, the
 * amount that the fee gives for the line's quantity.
 */
public class PricingRecord implements Identifiable {
	private Long id;
	private Long stockId;
	private Long batchId;
	private Long itemId;
	private Long unitId;
	private String unit;
	private String warehouse;
	private String label;
	private String comment;
	private String factor;
	private String amount;
	private Date startDate;
	private Date endDate;
	private boolean selected;
	private DocumentRecord status;
	private DocumentRecord detail;

	/** Sets the amount to fee x quantity; a missing fee counts as zero. */
	public void computeAmount(double quantity) {
		BigDecimal fee = factor == null || factor.isEmpty() ? BigDecimal.ZERO : new BigDecimal(factor);
		amount = fee.multiply(BigDecimal.valueOf(quantity)).stripTrailingZeros().toPlainString();
	}

	public Long getId() { return id; }
	// exceptions key a price by its id and its product
	@Override
	public Long getFirstId() { return id; }
	@Override
	public Long getSecondId() { return stockId; }
	public void setId(Long id) { this.id = id; }
	public Long getStockId() { return stockId; }
	public void setStockId(Long stockId) { this.stockId = stockId; }
	public Long getBatchId() { return batchId; }
	public void setBatchId(Long batchId) { this.batchId = batchId; }
	public Long getItemId() { return itemId; }
	public void setItemId(Long itemId) { this.itemId = itemId; }
	public Long getUnitId() { return unitId; }
	public void setUnitId(Long unitId) { this.unitId = unitId; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public String getWarehouse() { return warehouse; }
	public void setWarehouse(String warehouse) { this.warehouse = warehouse; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getFactor() { return factor; }
	public void setFactor(String factor) { this.factor = factor; }
	public String getAmount() { return amount; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public DocumentRecord getStatus() { return status; }
	public void setStatus(DocumentRecord status) { this.status = status; }
	/** The tax line that the price was chosen with. */
	public DocumentRecord getTax() { return detail; }
	public void setDetail(DocumentRecord detail) { this.detail = detail; }

	// A product price row (ProductDao.readProductPrices) keeps CODE in unit, NAME in warehouse,
	// DESCRIPTION in label and FEE in factor; these read them by what they hold.
	/** The price type code, e.g. "1". */
	public String getType() { return unit; }
	/** The code of the unit the price is for. */
	public String getUnitCode() { return warehouse; }
	/** The fee as text. */
	public String getPrice() { return factor; }
	public String getValue() { return factor; }
	public String getDescription() { return label; }
}
