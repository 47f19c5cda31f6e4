package app.model2;

import com.sg.norsalor.data.MainBrokerData;
import java.util.List;

/**
 * A product (salesOffice) with its per-unit quantities (members), its tracking factors (category) and
 * broker; also used as a plain id/description pick in filters.
 */
public class CustomerGroup implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String description;
    private List<Commission> members;
    private Product2 salesOffice;
    private DocumentRecord category;
    private MainBrokerData brokerData;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFirstId() {
        return id;
    }

    public Long getSecondId() {
        return null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Commission> getMembers() {
        return members;
    }

    public void setMembers(List<Commission> members) {
        this.members = members;
    }

    public Product2 getSalesOffice() {
        return salesOffice;
    }

    public void setSalesOffice(Product2 salesOffice) {
        this.salesOffice = salesOffice;
    }

    public DocumentRecord getCategory() {
        return category;
    }

    public void setCategory(DocumentRecord category) {
        this.category = category;
    }

    public MainBrokerData getBrokerData() {
        return brokerData;
    }

    public void setBrokerData(MainBrokerData brokerData) {
        this.brokerData = brokerData;
    }

    public List<Commission> getCommissions() {
        return members;
    }
}
