package com.sg.norsalor.processor.model;

import app.model2.Reservation;

/**
 * One sales administration page the server lists for the user (title and address), kept in
 * TBL_DM_ADMINISTRATION_PAGE as a Reservation (title, guestName = URL).
 */
public class AdministrationPage implements ModelConvertor<Reservation> {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void fromData(Reservation data) {
		title = data.getTitle();
		url = data.getGuestName();
	}

	@Override
	public Reservation toData() {
		Reservation data = new Reservation();
		data.setTitle(title);
		data.setGuestName(url);
		return data;
	}
}
