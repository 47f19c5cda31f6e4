package com.sg.norsalor.common.gps;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/** A location fix, or the error message when none was had; passed in a result Bundle. */
public class LocationModel implements Parcelable {
	private Location location;
	private String errorMessage;

	public LocationModel() {
	}

	protected LocationModel(Parcel in) {
		location = in.readParcelable(Location.class.getClassLoader());
		errorMessage = in.readString();
	}

	public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
		@Override
		public LocationModel createFromParcel(Parcel in) { return new LocationModel(in); }

		@Override
		public LocationModel[] newArray(int size) { return new LocationModel[size]; }
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(location, flags);
		dest.writeString(errorMessage);
	}

	@Override
	public int describeContents() { return 0; }

	public Location getLocation() { return location; }
	public void setLocation(Location location) { this.location = location; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
