/*
 * Parcelable per-button state: the page index a button was tagged with and whether it is currently
 * slid out of view. writeToParcel and the Parcel constructor both use the order int, then byte,
 * and must change together.
 */
package com.sg.norsalor.ui.general;

import android.os.Parcel;
import android.os.Parcelable;

public class FabTag implements Parcelable {
	private boolean hidden;
	private int pageIndex;

	public FabTag(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Leaves page 0 and not hidden.
	 */
	public FabTag() {
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageIndex);
		dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
	}

	protected FabTag(Parcel in) {
		this.pageIndex = in.readInt();
		this.hidden = in.readByte() != 0;
	}

	public static final Creator<FabTag> CREATOR = new Creator<FabTag>() {
		public FabTag createFromParcel(Parcel source) {
			return new FabTag(source);
		}

		public FabTag[] newArray(int size) {
			return new FabTag[size];
		}
	};

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
