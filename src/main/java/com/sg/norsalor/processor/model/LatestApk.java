/*
 * Plain holder for the latest version string and a partOfAPK string. It is filled either through
 * setters after the no-argument constructor or all at once through the two-argument constructor.
 */
package com.sg.norsalor.processor.model;

public class LatestApk {

	private String latestVersion;
	private String partOfAPK;

	public LatestApk() {
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getPartOfAPK() {
		return partOfAPK;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public void setPartOfAPK(String partOfAPK) {
		this.partOfAPK = partOfAPK;
	}

	public LatestApk(String latestVersion, String partOfAPK) {
		this.latestVersion = latestVersion;
		this.partOfAPK = partOfAPK;
	}
}
