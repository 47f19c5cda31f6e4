package app.workflow;

public class Contact implements app.model2.Identifiable {
	private String name;
	private String title;
	private String phone;
	private String email;
	private String address;
	private String city;
	private Long creditAmount;
	private Long invoiceAmount;
	private Long remainingAmount;
	private Long totalAmount;

	public Contact() {
	}

	public Contact(String name, String title, String phone, String email, String address, String city) {
		this.name = name;
		this.title = title;
		this.phone = phone;
		this.email = email;
		this.address = address;
		this.city = city;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public Long getCreditAmount() { return creditAmount; }
	public void setCreditAmount(Long creditAmount) { this.creditAmount = creditAmount; }
	public Long getInvoiceAmount() { return invoiceAmount; }
	public void setInvoiceAmount(Long invoiceAmount) { this.invoiceAmount = invoiceAmount; }
	public Long getRemainingAmount() { return remainingAmount; }
	public void setRemainingAmount(Long remainingAmount) { this.remainingAmount = remainingAmount; }
	public Long getTotalAmount() { return totalAmount; }
	public void setTotalAmount(Long totalAmount) { this.totalAmount = totalAmount; }

	/** A report row: no ids of its own. */
	@Override
	public Long getFirstId() { return null; }

	@Override
	public Long getSecondId() { return null; }
}
