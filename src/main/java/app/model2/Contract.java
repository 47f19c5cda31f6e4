package app.model2;

import java.util.Date;
import java.util.List;

/**
 * A server-side report (TBL_DM_REPORT: revision id, name, title, sales office, object types, parameters,
 * publish and print dates) or one of its parameters (name in title, title in code, default value in
 * description, mandatory flag in enabled, type and reference type in the primary and secondary status,
 * lookups in items, report in agency).
 */
public class Contract implements Identifiable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long revisionId;
    private String title;
    private String subtitle;
    private String code;
    private String description;
    private Account2 cover;
    private List<NamedEntry> pages;
    private List<Contract> chapters;
    private Publication agency;
    private NamedEntry primaryStatus;
    private NamedEntry secondaryStatus;
    private Boolean enabled;
    private List<ContractItem> items;
    private Date startDate;
    private Date endDate;
    private Date publishDate;
    private Date printDate;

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

    public Long getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultValue() {
        return description;
    }

    public Account2 getCover() {
        return cover;
    }

    public void setCover(Account2 cover) {
        this.cover = cover;
    }

    public List<NamedEntry> getPages() {
        return pages;
    }

    public void setPages(List<NamedEntry> pages) {
        this.pages = pages;
    }

    public List<Contract> getChapters() {
        return chapters;
    }

    public void setChapters(List<Contract> chapters) {
        this.chapters = chapters;
    }

    public Publication getAgency() {
        return agency;
    }

    public void setAgency(Publication agency) {
        this.agency = agency;
    }

    public NamedEntry getPrimaryStatus() {
        return primaryStatus;
    }

    public void setPrimaryStatus(NamedEntry primaryStatus) {
        this.primaryStatus = primaryStatus;
    }

    public NamedEntry getDataType() {
        return primaryStatus;
    }

    public NamedEntry getSecondaryStatus() {
        return secondaryStatus;
    }

    public void setSecondaryStatus(NamedEntry secondaryStatus) {
        this.secondaryStatus = secondaryStatus;
    }

    public NamedEntry getType() {
        return secondaryStatus;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public List<ContractItem> getItems() {
        return items;
    }

    public void setItems(List<ContractItem> items) {
        this.items = items;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public Date getPrintDate() {
        return printDate;
    }

    public void setPrintDate(Date printDate) {
        this.printDate = printDate;
    }

    public boolean isRequired() {
        return Boolean.TRUE.equals(enabled);
    }
}
