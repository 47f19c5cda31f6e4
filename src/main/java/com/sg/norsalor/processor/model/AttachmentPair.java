package com.sg.norsalor.processor.model;

import app.model2.EventStamp;
import app.model2.Identifiable;

import android.os.Parcel;

import java.util.Date;

/**
 * An id paired with a change date. There is no second id.
 */
public class AttachmentPair implements ModelConvertor<EventStamp>,Identifiable {

	private static final long serialVersionUID = 1605708752974842421L;

	private Long id;

	private String changeDate;

	public AttachmentPair() {
		super();
	}

	public String getChangeDate() {
		return changeDate;
	}

	@Override
	public Long getFirstId() {
		return id;
	}

	public Long getId() {
		return id;
	}

	@Override
	public Long getSecondId() {
		return null;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// The parcel holds the id and the change date as a string array
	protected AttachmentPair(Parcel parcel) {
		String[] values = new String[2];
		parcel.readStringArray(values);
		id = Long.decode(values[0]);
		changeDate = values[1];
	}

	@Override
	public void fromData(EventStamp data) {
		// The date is stored as an epoch-millisecond string, which toData reads back with
		// Long.parseLong.
		setChangeDate(String.valueOf(data.getDate().getTime()));
		setId(data.getId());
	}

	@Override
	public EventStamp toData() {
		EventStamp data = new EventStamp();
		data.setDate(new Date(Long.parseLong(getChangeDate())));
		data.setId(getId());
		return data;
	}

}
