package app.model2;

import java.util.Date;
import java.util.List;

/**
 * A vehicle repository delivery of one tour (TBL_DM_VEHICLE_REPOSITORY_DELIVERY): party is the tour, plan
 * the plant, rates the delivered products, lines the containers, description and title the vehicle id and
 * number, quantity the delivery type, address the status lookup.
 */
public class Agreement implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Party party;
    private Date startDate;
    private Date changeDate;
    private Date createDate;
    private List<CustomerGroup> rates;
    private List<Score> lines;
    private Document4 plan;
    private String description;
    private String title;
    private int quantity;
    private NamedEntry address;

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

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public List<CustomerGroup> getRates() {
        return rates;
    }

    public void setRates(List<CustomerGroup> rates) {
        this.rates = rates;
    }

    public List<Score> getLines() {
        return lines;
    }

    public void setLines(List<Score> lines) {
        this.lines = lines;
    }

    public Document4 getPlan() {
        return plan;
    }

    public void setPlan(Document4 plan) {
        this.plan = plan;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getType() {
        return quantity;
    }

    public void setType(int quantity) {
        this.quantity = quantity;
    }

    public NamedEntry getAddress() {
        return address;
    }

    public void setAddress(NamedEntry address) {
        this.address = address;
    }
}
