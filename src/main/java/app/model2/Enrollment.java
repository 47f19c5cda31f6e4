package app.model2;

import java.util.Date;
import java.util.List;

public class Enrollment implements Identifiable {
	private NamedEntry address;
	private Object campus;
	private Object condition;
	private Date createdDate;
	private Object customer;
	private List<Object> details;
	private Long firstId;
	private Long id;
	private String name;
	private Object paymentAgreement;
	private Object place;
	private Object quantity;
	private List<ServiceOrder> reviews;
	private Object saleType;
	private Object salesArea;
	private Long secondId;
	private Long secondIdValue;
	private Long secondaryId;
	private NamedEntry status;
	private Customer3 tutor;
	private Date updatedDate;
	private Object userCyvoTro;
	private Object warehouse;

	public NamedEntry getAddress() { return address; }
	public void setAddress(NamedEntry address) { this.address = address; }
	public Object getCampus() { return campus; }
	public void setCampus(Object campus) { this.campus = campus; }
	public Object getCondition() { return condition; }
	public void setCondition(Object condition) { this.condition = condition; }
	public Date getCreatedDate() { return createdDate; }
	public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
	public Object getCustomer() { return customer; }
	public void setCustomer(Object customer) { this.customer = customer; }
	public List<Object> getDetails() { return details; }
	public void setDetails(List<Object> details) { this.details = details; }
	public Long getFirstId() { return firstId; }
	public void setFirstId(Long firstId) { this.firstId = firstId; }
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Object getPaymentAgreement() { return paymentAgreement; }
	public void setPaymentAgreement(Object paymentAgreement) { this.paymentAgreement = paymentAgreement; }
	public Object getPlace() { return place; }
	public void setPlace(Object place) { this.place = place; }
	public Object getQuantity() { return quantity; }
	public void setQuantity(Object quantity) { this.quantity = quantity; }
	public List<ServiceOrder> getReviews() { return reviews; }
	public void setReviews(List<ServiceOrder> reviews) { this.reviews = reviews; }
	public Object getSaleType() { return saleType; }
	public void setSaleType(Object saleType) { this.saleType = saleType; }
	public Object getSalesArea() { return salesArea; }
	public void setSalesArea(Object salesArea) { this.salesArea = salesArea; }
	public Long getSecondId() { return secondId; }
	public void setSecondId(Long secondId) { this.secondId = secondId; }
	public Long getSecondIdValue() { return secondIdValue; }
	public void setSecondIdValue(Long secondIdValue) { this.secondIdValue = secondIdValue; }
	public Long getSecondaryId() { return secondaryId; }
	public void setSecondaryId(Long secondaryId) { this.secondaryId = secondaryId; }
	/** The tour's server key (SRV_PK, its secondary id), as the payment and receipt sends take it. */
	public Long getTourId() { return secondaryId; }
	public NamedEntry getStatus() { return status; }
	public void setStatus(NamedEntry status) { this.status = status; }
	public Customer3 getTutor() { return tutor; }
	public void setTutor(Customer3 tutor) { this.tutor = tutor; }
	public Date getUpdatedDate() { return updatedDate; }
	public void setUpdatedDate(Date updatedDate) { this.updatedDate = updatedDate; }
	public Object getUserCyvoTro() { return userCyvoTro; }
	public void setUserCyvoTro(Object userCyvoTro) { this.userCyvoTro = userCyvoTro; }
	public Object getWarehouse() { return warehouse; }
	public void setWarehouse(Object warehouse) { this.warehouse = warehouse; }
}
