package model;

import java.util.ArrayList;
import java.util.List;
import app.model2.Commission;
import app.model2.DocumentRecord;
import app.model2.Product2;

public class Rate implements java.io.Serializable {
	private DocumentRecord category;
	private ArrayList<Commission> members;
	private Product2 salesOffice;

	public DocumentRecord getCategory() { return category; }
	public void setCategory(DocumentRecord category) { this.category = category; }
	public List<Commission> getMembers() { return members; }
	public void setMembers(ArrayList<Commission> members) { this.members = members; }
	public Product2 getSalesOffice() { return salesOffice; }
	public void setSalesOffice(Product2 salesOffice) { this.salesOffice = salesOffice; }
}

