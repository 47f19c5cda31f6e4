/*
 * Carries a start and an end date fixed at construction, with no setters; both Identifiable ids
 * are null, so it has no key of its own.
 */
package app.model2;

import java.util.Date;

public class DateRange implements Identifiable {

	private Date startDate;
	private Date endDate;

	public DateRange(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	@Override
	public Long getFirstId() {
		return null;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

}
