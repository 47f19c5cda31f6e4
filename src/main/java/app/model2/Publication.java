package app.model2;

import java.util.Date;
import java.util.List;

/**
 * A server-side report (TBL_DM_REPORT): server key as revision id, name as title, display title as
 * subtitle, its sales office as cover, its parameters as chapters and its object types as pages;
 * change and create dates.
 */
public class Publication implements Identifiable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long revisionId;
	private String title;
	private String subtitle;
	private Account2 cover;
	private List<Contract> chapters;
	private List<NamedEntry> pages;
	/** CHANGE_DATE */
	private Date publishDate;
	/** CREATE_DATE */
	private Date printDate;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getFirstId() { return id; }
	public Long getSecondId() { return null; }
	public Long getRevisionId() { return revisionId; }
	public void setRevisionId(Long revisionId) { this.revisionId = revisionId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSubtitle() { return subtitle; }
	public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
	public Account2 getCover() { return cover; }
	public void setCover(Account2 cover) { this.cover = cover; }
	/** The report's sales office (FK_SLOF), kept as its cover. */
	public void setSalesOffice(Account2 salesOffice) { this.cover = salesOffice; }
	public List<Contract> getChapters() { return chapters; }
	public void setChapters(List<Contract> chapters) { this.chapters = chapters; }
	public List<NamedEntry> getPages() { return pages; }
	public void setPages(List<NamedEntry> pages) { this.pages = pages; }
	public Date getPublishDate() { return publishDate; }
	public void setPublishDate(Date publishDate) { this.publishDate = publishDate; }
	public Date getPrintDate() { return printDate; }
	public void setPrintDate(Date printDate) { this.printDate = printDate; }
}
