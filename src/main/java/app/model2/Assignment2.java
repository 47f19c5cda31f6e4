/*
 * Carries one assignment record as plain state set through setters, and orders records by their
 * status sort key for sorting. The status entry is exposed under three getters and also feeds the
 * derived activity type, while the grade order is exposed under three names. firstId serves as
 * both the first id and getId, and the second id is always null. Lists and dates are stored by
 * reference exactly as passed in.
 */
package app.model2;

import androidx.annotation.Nullable;

import app.sync.ActivityType;

import java.util.Date;
import java.util.List;

public class Assignment2 implements Identifiable, Comparable<Assignment2> {

	private List<ProcessRecord> students;
	private Long firstId;
	private NamedEntry status;
	private Booking submission;
	private String title;
	private List<DispatchOrder> links;
	private ServiceOrder grade;
	private Date dueDate;
	private List<Document3> notes;
	private List<BaseEntity> files;
	private List<Reminder> attachments;
	private List<InvoiceSummary2> comments;
	private boolean active;

	public void setAttachments(final List<Reminder> attachments) {
		this.attachments = attachments;
	}

	public void setFirstId(final Long firstId) {
		this.firstId = firstId;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setStatus(final NamedEntry status) {
		this.status = status;
	}

	public void setNotes(final List<Document3> notes) {
		this.notes = notes;
	}

	public void setStudents(final List<ProcessRecord> students) {
		this.students = students;
	}

	public void setLinks(final List<DispatchOrder> links) {
		this.links = links;
	}

	public void setFiles(final List<BaseEntity> files) {
		this.files = files;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setGrade(final ServiceOrder grade) {
		this.grade = grade;
	}

	public void setSubmission(final Booking submission) {
		this.submission = submission;
	}

	// Descending by the status sort key; entries lacking a status go after the others.
	@Override
	public int compareTo(final Assignment2 another) {
		// A null argument counts as smaller than this record, so 1 is returned before any status
		// is read.
		if (another == null) {
			return 1;
		}
		if (status == null) {
			return another.getStatus() == null ? 0 : 1;
		}
		if (another.getStatus() == null) {
			return -1;
		}
		// Operands are swapped to get descending order: if another's sort key is greater than this
		// one's, the result is positive and this record sorts after it.
		return another.getStatus().getSortKey().compareTo(status.getSortKey());
	}

	public List<Reminder> getAttachments() {
		return attachments;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public Long getFirstId() {
		return firstId;
	}

	public Long getId() {
		return firstId;
	}

	@Override
	public Long getSecondId() {
		// Always null: this type offers only one identifier, so callers pairing the two ids get
		// null for the second.
		return null;
	}

	/** The activity's status lookup, whose code picks the status label. */
	public NamedEntry getPlace() {
		return status;
	}

	public NamedEntry getStatus() {
		return status;
	}

	@Nullable
	public ActivityType getActivityType() {
		// Computed from status on every call rather than stored, so changing the status changes
		// the result; it is marked nullable, so callers must check for null.
		return ActivityType.valueOf(status);
	}

	public List<Document3> getNotes() {
		return notes;
	}

	public List<ProcessRecord> getStudents() {
		return students;
	}

	public List<DispatchOrder> getLinks() {
		return links;
	}

	public List<BaseEntity> getFiles() {
		return files;
	}

	public String getTitle() {
		return title;
	}

	public ServiceOrder getGrade() {
		return grade;
	}

	public Booking getSubmission() {
		return submission;
	}

	public void setDueDate(final Date dueDate) {
		this.dueDate = dueDate;
	}

	public void setComments(final List<InvoiceSummary2> comments) {
		this.comments = comments;
	}

	private static final long serialVersionUID = 2932229968210091886L;

	/** The tour item this activity belongs to. */
	public ServiceOrder getServiceOrder() {
		return grade;
	}

	/**
	 * Same grade field as getGrade and getServiceOrder, so the three getters can never disagree.
	 */
	public ServiceOrder getTourItem() {
		return grade;
	}
}
