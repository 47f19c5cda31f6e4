package app.model2;

/**
 * One location-tracking record (TBL_DM_LOCATION_TRACKING): user and tour keys, device id,
 * latitude/longitude/accuracy, capture time in milliseconds, status and provider lookup ids,
 * description and the deleted flag.
 */
public class SensorReading implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/** FK_USER */
	private Long firstKey;
	/** FK_TOUR */
	private Long secondKey;
	/** DEVICE_ID */
	private String name;
	/** LATITUDE */
	private double amount;
	/** LONGITUDE */
	private double rate;
	/** ACCURACY */
	private double total;
	/** OPERATION_DATE, epoch milliseconds */
	private Long count;
	/** FK_LKP_STATUS */
	private Long ordinal;
	/** FK_LKP_PROVIDER */
	private Long quantity;
	/** DESCRIPTION */
	private String note;
	/** IS_DELETED */
	private boolean flag;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getFirstId() { return id; }
	public Long getSecondId() { return null; }
	public Long getFirstKey() { return firstKey; }
	public void setFirstKey(Long firstKey) { this.firstKey = firstKey; }
	public Long getSecondKey() { return secondKey; }
	public void setSecondKey(Long secondKey) { this.secondKey = secondKey; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }
	public double getRate() { return rate; }
	public void setRate(double rate) { this.rate = rate; }
	public double getTotal() { return total; }
	public void setTotal(double total) { this.total = total; }
	public Long getCount() { return count; }
	public void setCount(Long count) { this.count = count; }
	public Long getOrdinal() { return ordinal; }
	public void setOrdinal(Long ordinal) { this.ordinal = ordinal; }
	public Long getQuantity() { return quantity; }
	public void setQuantity(Long quantity) { this.quantity = quantity; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public boolean isFlag() { return flag; }
	public void setFlag(boolean flag) { this.flag = flag; }

	// The names the server model (processor.model.LocationTracking) reads the same values by.
	public Long getSrvpk() { return firstKey; }
	public Long getSecondaryId() { return secondKey; }
	public String getMachineId() { return name; }
	public double getLatitude() { return amount; }
	public double getLongitude() { return rate; }
	public double getAccuracy() { return total; }
	public Long getLocationProvider() { return quantity; }
	public Long getTime() { return count; }
	public String getDescription() { return note; }
}
