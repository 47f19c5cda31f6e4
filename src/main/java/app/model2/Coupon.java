/*
 * Holds a coupon's identifier, count, number, tags and label, all set only by the constructor, and
 * reports the identifier as its one id.
 */
package app.model2;

import java.util.List;

public class Coupon implements Identifiable {

    private static final long serialVersionUID = -169236238929084523L;
	private Long identifier;
    private int count;
    private String number;
    private List<String> tags;
    private String label;

	public Long getIdentifier() {
		return identifier;
	}

    public int getCount() {
        return count;
    }

	@Override
	public Long getFirstId() {
		// unboxing makes a missing identifier fail here
		return Long.valueOf(identifier);
	}

	public String getNumber() {
		return number;
	}

	@Override
	public Long getSecondId() {
		// A coupon has a single id, so the second slot is always null.
		return null;
	}

    /**
     * Keeps the tags list reference it is given, so later changes to the caller's list show
     * through here.
     */
    public Coupon(Long identifier, int count, String number, List<String> tags, String label) {
        this.identifier = identifier;
        this.count = count;
        this.number = number;
        this.tags = tags;
        this.label = label;
    }
}
