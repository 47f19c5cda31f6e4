/*
 * Holds a list of range records under an (id, secondId) Identifiable key; getSecondValue returns
 * the same second id. Both ids stay null until their setters run.
 */
package app.model2;

import java.util.List;

public class SurveyInstanceEntities implements Identifiable {

	private Long id;

	private Long secondId;

	private List<RangeRecord> ranges;

	public SurveyInstanceEntities() {}

	@Override
	public Long getFirstId() {

		return id;
	}

	@Override
	public Long getSecondId() {

		return secondId;
	}

	public void setId(Long id) {

		this.id = id;
	}

	/**
	 * Another name for getSecondId; both read the secondId field.
	 */
	public Long getSecondValue() {
		return secondId;
	}

	public void setSecondId(Long secondId) {
		this.secondId = secondId;
	}

	public List<RangeRecord> getRanges() {
		return ranges;
	}

	/**
	 * Stores the list reference as given, so later changes to it show through getRanges.
	 */
	public void setRanges(List<RangeRecord> ranges) {
		this.ranges = ranges;
	}
}
