/*
 * Converts a tour between this model and the Party data type through the fromData and toData pair.
 * fromData replaces the receipts, payments, unexecuted reasons and presence durations with fresh
 * lists. Each element is converted from the party's students, grades, attendance, materials and
 * payments, and the id, finish date and main broker fields are copied. toData works with a
 * different set of lists: it converts the distribution assignments into sessions and the items
 * into reviews, then writes the id, both dates, code and broker fields onto a new Party. The lists
 * that one direction fills are not read by the other.
 */
package com.sg.norsalor.processor.model;

import app.model2.Document3;
import app.model2.Section;
import app.model2.OrderDocument;
import app.model2.ProcessRecord;
import app.model2.DispatchOrder;
import app.model2.Party;
import app.model2.Booking;
import app.model2.ServiceOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Scalar fields pair with Party properties: id with the secondary id, code with name, the start
 * and finish dates with the created and updated dates, mainBrokerName with comment and
 * mainBrokerPartyId with version.
 */
public class Tour implements ModelConvertor<Party> {
	private Long id;

	private String code;

	private Date startDate;

	private Date finishDate;

	private List<DistributionAssignment> distributionAssignments;

	private List<TourItem> items;
	private String mainBrokerName;
	private Long mainBrokerPartyId;
	private List<Payment> payments;
	private List<PresenceDuration> presenceDurations;
	private List<Receipt> receipts;
	private List<TourItemActivityUnexecutedReason> unexecutedReasons;

	public Tour() {

	}

	public String getCode() {
		return this.code;
	}

	public List<DistributionAssignment> getDistributionAssignments() {
		return this.distributionAssignments;
	}

	public Date getFinishDate() {
		return this.finishDate;
	}

	public Long getId() {
		return this.id;
	}

	public List<TourItem> getItems() {
		return this.items;
	}

	public String getMainBrokerName() {
		return this.mainBrokerName;
	}

	public Long getMainBrokerPartyId() {
		return this.mainBrokerPartyId;
	}

	public List<Payment> getPayments() {
		return this.payments;
	}

	public List<PresenceDuration> getPresenceDurations() {
		return this.presenceDurations;
	}

	public List<Receipt> getReceipts() {
		return this.receipts;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public List<TourItemActivityUnexecutedReason> getUnexecutedReasons() {
		return this.unexecutedReasons;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setDistributionAssignments(final List<DistributionAssignment> distributionAssignments) {
		this.distributionAssignments = distributionAssignments;
	}

	public void setFinishDate(final Date finishDate) {
		this.finishDate = finishDate;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setItems(final List<TourItem> items) {
		this.items = items;
	}

	public void setMainBrokerName(final String mainBrokerName) {
		this.mainBrokerName = mainBrokerName;
	}

	public void setMainBrokerPartyId(final Long mainBrokerPartyId) {
		this.mainBrokerPartyId = mainBrokerPartyId;
	}

	public void setPayments(final List<Payment> payments) {
		this.payments = payments;
	}

	public void setPresenceDurations(final List<PresenceDuration> presenceDurations) {
		this.presenceDurations = presenceDurations;
	}

	public void setReceipts(final List<Receipt> receipts) {
		this.receipts = receipts;
	}

	public void setStartDate(final Date startDate) {
		this.startDate = startDate;
	}

	public void setUnexecutedReasons(final List<TourItemActivityUnexecutedReason> unexecutedReasons) {
		this.unexecutedReasons = unexecutedReasons;
	}

	/**
	 * Fills the six core fields only. The broker fields and the payment, presence, receipt and
	 * unexecuted-reason lists stay null until they are set or until fromData runs.
	 */
	public Tour(final Long id, final String code, final Date startDate, final Date finishDate, final List<DistributionAssignment> distributionAssignments, final List<TourItem> items) {
		super();
		this.id = id;
		this.code = code;
		this.startDate = startDate;
		this.finishDate = finishDate;
		this.distributionAssignments = distributionAssignments;
		this.items = items;
	}

	@Override
	public void fromData(final Party party) {
		// Only id, finishDate, the four lists below and the two broker fields are assigned. code,
		// startDate, distributionAssignments and items keep whatever they held before the call.
		this.id = party.getSecondaryId();
		this.finishDate = party.getUpdatedDate();
		// Each list is rebuilt on every call, so calling fromData twice does not accumulate
		// entries. A null source list leaves an empty list rather than null.
		this.receipts= new ArrayList<Receipt> ();
		List<ProcessRecord> studentList =party.getStudents();
		if(studentList != null) {
			for (ProcessRecord studentRecord : studentList) {
				Receipt Receipt =new Receipt ();
				Receipt.fromData(studentRecord);
				this.receipts.add(Receipt);
			}
		}
		this.payments= new ArrayList<Payment> ();
		List<Document3> gradeList = party.getGrades();
		if(gradeList != null) {
			for(Document3 gradeRecord : gradeList) {
				Payment payment = new Payment();
				payment.fromData(gradeRecord);
				this.payments.add(payment);
			}
		}
		this.unexecutedReasons = new ArrayList<TourItemActivityUnexecutedReason> ();
		List<Booking> attendanceList= party.getAttendance();
		if(attendanceList != null) {
			for(Booking attendance : attendanceList) {
				TourItemActivityUnexecutedReason unexecutedReason = new TourItemActivityUnexecutedReason();
				unexecutedReason.fromData(attendance);
				this.unexecutedReasons.add(unexecutedReason);
			}
		}
		// Materials go into the same unexecutedReasons list, after the attendance entries. Each
		// one is read into a ReceiptUnexecutedReason and then converted. For example, two
		// attendance bookings and one material give three entries, with the material last.
		List<DispatchOrder> materialList= party.getMaterials();
		if(materialList != null) {
		for(DispatchOrder materials : materialList) {
			ReceiptUnexecutedReason unexecutedReason= new ReceiptUnexecutedReason ();
			unexecutedReason.fromData(materials);
			this.unexecutedReasons.add(unexecutedReason.convertToTourItemActivityUnexecutedReason());
		}
		}
		this.presenceDurations= new ArrayList<PresenceDuration>();
		// Party payments become presence durations here, while Party grades became Tour payments
		// above.
		List<Section> paymentList= party.getPayments();
		if(paymentList != null) {
			for(Section payment : paymentList) {
				PresenceDuration presenceDuration= new PresenceDuration ();
				presenceDuration.fromData(payment);
				this.presenceDurations.add(presenceDuration);
			}
		}
		this.mainBrokerName= party.getComment();
		this.mainBrokerPartyId= party.getVersion();
	}

	@Override
	public Party toData() {
		Party party = new Party();
		List<OrderDocument> sessions = new ArrayList<>();
		// Unlike fromData, there is no null check here: distributionAssignments and items must
		// both be set, or these loops throw NullPointerException. An empty list gives an empty
		// sessions or reviews list.
		for (DistributionAssignment assignment : distributionAssignments) {
			sessions.add(assignment.toData());
		}
		party.setSessions(sessions);
		List<ServiceOrder> items = new ArrayList<>();
		for (TourItem assignment : this.items) {
			items.add(assignment.toData());
		}
		party.setReviews(items);
		// The id is written as the second id, while fromData reads it from the secondary id.
		party.setSecondId(this.id);
		party.setCreatedDate(this.startDate);
		party.setUpdatedDate(this.finishDate);
		party.setName(this.code);
		party.setReviews(items);
		party.setVersion(this.mainBrokerPartyId);
		party.setComment(this.mainBrokerName);
		return party;
	}

}
