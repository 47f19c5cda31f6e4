/*
 * Converts extended address details to and from Settings2. It carries the id, guid, name, details,
 * phone, fax, zip code, email and type, plus a regional division reference inside an
 * AutoCompleteItem. The coordinates go through a nested Location, mapped with the same
 * completeness rule as Address. Unlike Address, type is a primitive int, so priority is copied as
 * is in both directions with no null mapping.
 */
package com.sg.norsalor.processor.model;

import app.model2.AutoCompleteItem;
import app.model2.LocationRecord;
import app.model2.Settings2;

public class AddressExtraInfo implements ModelConvertor<Settings2> {

	private String details;

	private String email;

	private String fax;

	private String guid;

	private Long id;

	private Location location;

	private String name;

	private Long regionalDivisionRef;

	private String tel;

	/**
	 * A primitive int, so it defaults to 0 and can never be null.
	 */
	private int type;

	private String zipCode;

	public String getDetails() {
		return details;
	}

	public String getEmail() {
		return email;
	}

	public String getFax() {
		return fax;
	}

	public String getGuid() {
		return guid;
	}

	public Long getId() {
		return id;
	}

	public Location getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public Long getRegionalDivisionRef() {
		return regionalDivisionRef;
	}

	public String getTel() {
		return tel;
	}

	public int getType() {
		return type;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRegionalDivisionRef(Long regionalDivisionRef) {
		this.regionalDivisionRef = regionalDivisionRef;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	@Override
	public void fromData(Settings2 data) {
		setId(data.getOwnerId());
		setGuid(data.getTitle());
		setName(data.getReference());
		setDetails(data.getAuthor());

		AutoCompleteItem selection = data.getOptions();
		// When options is null, regionalDivisionRef keeps whatever value it already held instead
		// of being cleared.
		if (selection != null) {
			setRegionalDivisionRef(selection.getSecondaryId());
		}

		setTel(data.getSummary());
		setFax(data.getCategory());
		setZipCode(data.getDescription());
		setEmail(data.getNote());


		// A null settings record explicitly clears any earlier location.
		LocationRecord data2 = data.getSettings();
		if (data2 != null) {
			Location coordinates2 = new Location();
			coordinates2.fromData(data2);
			setLocation(coordinates2);
		} else {
			setLocation(null);
		}
		// Priority is copied directly, so 0 stays 0 here, unlike Address, which turns 0 into null.
		setType(data.getPriority());
	}

	@Override
	public Settings2 toData() {
		Settings2 data = new Settings2();
		data.setOwnerId(id);
		data.setTitle(guid);
		data.setReference(name);
		data.setAuthor(details);
		data.setPriority(type);
		// An AutoCompleteItem is always created, even when regionalDivisionRef is null. Output
		// therefore never has null options, though its secondary id may be null.
		AutoCompleteItem item = new AutoCompleteItem();
		item.setSecondaryId(regionalDivisionRef);
		data.setOptions(item);
		data.setSummary(tel);
		data.setCategory(fax);
		data.setZipCode(zipCode);
		data.setNote(email);

		// Both coordinates must be present for the location to be written. Otherwise settings is
		// set to null.
		if (location != null && location.getLatitude() != null && location.getLongitude() != null) {
			data.setSettings(location.toData());
		} else {
			data.setSettings(null);
		}

		return data;
	}

}
