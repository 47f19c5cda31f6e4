/*
 * Holds one party record on top of Enrollment: a name, several dates, an id pair, a status, a
 * version, linked people and places, and lists of related records. Every setter stores the
 * reference it is given, so lists and dates stay shared with the caller and later changes to them
 * show through. The second id is readable as getSecondId, getSecondKey and getSecondaryId, and the
 * first id as getFirstId and getId.
 */
package app.model2;

import java.util.Date;
import java.util.List;

public class Party extends Enrollment implements Identifiable {

	private String name;
	private Date startDate;
	private Date endDate;
	private Date createdDate;
	/**
	 * Read back through both getFirstId and getId.
	 */
	private Long firstId;
	private Long secondId;
	private NamedEntry status;
	private List<ProcessRecord> students;
	private Customer3 tutor;
	private String comment;
	private List<Document3> grades;
	private TextValue campus;
	/**
	 * Held as given; nothing here checks or increments it.
	 */
	private Long version;
	private List<Booking> attendance;
	private List<OrderDocument> sessions;
	private UserLocationPeriod course;
	private List<DispatchOrder> materials;
	private Date updatedDate;
	private List<ServiceOrder> reviews;
	private List<Section> payments;

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public List<Booking> getAttendance() {
		return attendance;
	}

	public UserLocationPeriod getCourse() {
		return course;
	}

	/**
	 * Stored as given with no check against the start date, so an end before the start is kept.
	 */
	public void setEndDate(final Date endDate) {
		this.endDate = endDate;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setStartDate(final Date startDate) {
		this.startDate = startDate;
	}

	public void setSessions(final List<OrderDocument> sessions) {
		this.sessions = sessions;
	}

	public void setFirstId(final Long firstId) {
		this.firstId = firstId;
	}

	public void setReviews(final List<ServiceOrder> reviews) {
		this.reviews = reviews;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public void setVersion(final Long version) {
		this.version = version;
	}

	public void setGrades(final List<Document3> grades) {
		this.grades = grades;
	}

	/**
	 * The list is kept by reference, not copied, so adding to it afterwards changes this party's
	 * payments too.
	 */
	public void setPayments(final List<Section> payments) {
		this.payments = payments;
	}

	public void setStudents(final List<ProcessRecord> students) {
		this.students = students;
	}

	public void setMaterials(final List<DispatchOrder> materials) {
		this.materials = materials;
	}

	public void setTutor(final Customer3 tutor) {
		this.tutor = tutor;
	}

	public void setCampus(final TextValue campus) {
		this.campus = campus;
	}

	public void setSecondId(final Long secondId) {
		this.secondId = secondId;
	}

	/**
	 * The Date object is kept by reference, so mutating it later through the caller's reference
	 * shifts this record's creation date as well.
	 */
	public void setCreatedDate(final Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getName() {
		return name;
	}

	public void setStatus(final NamedEntry status) {
		this.status = status;
	}

	public void setUpdatedDate(final Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setAttendance(final List<Booking> attendance) {
		this.attendance = attendance;
	}

	public void setCourse(final UserLocationPeriod course) {
		this.course = course;
	}

	public List<OrderDocument> getSessions() {
		return sessions;
	}

	public List<ServiceOrder> getReviews() {
		return reviews;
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
		return secondId;
	}

	public String getComment() {
		return comment;
	}

	public Long getVersion() {
		return version;
	}

	public List<Document3> getGrades() {
		return grades;
	}

	public List<Section> getPayments() {
		return payments;
	}

	public List<ProcessRecord> getStudents() {
		return students;
	}

	public List<DispatchOrder> getMaterials() {
		return materials;
	}

	public Customer3 getTutor() {
		return tutor;
	}

	public TextValue getCampus() {
		return campus;
	}

	public Long getSecondKey() {
		return secondId;
	}

	/** The id callers convert by: the same secondId. */
	public Long getSecondaryId() {
		return secondId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public NamedEntry getStatus() {
		return status;
	}

	private static final long serialVersionUID = 121053694847799748L;
}
