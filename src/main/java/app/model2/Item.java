/*
 * Holds one item record with ids, text fields, pricing, limits, scheduling data and links to
 * related records, including an optional parent item of the same type. Equality and hashing rest
 * on twelve of its fields, checked in the same order in both methods; label, description, weight,
 * deadline, priority, roster, slots, room, teacher, category and parent play no part. getFirstId
 * and getId read the same field, as do getSecondId and getSecondKey.
 */
package app.model2;

import java.util.List;
import java.util.Objects;

public class Item implements Identifiable {

	private String label;
	private String title;
	private Long firstId;
	private DocumentRecord schedule;
	private Long secondId;
	private NamedEntry status;
	private String code;
	private OrderItem2 priority;
	private Double price;
	private Long limit;
	private OrderCondition roster;
	private List<AbstractDocument> slots;
	private String note;
	private Long groupId;
	private Long deadline;
	private Integer sequence;
	private String description;
	private ProductUnit room;
	private ContactLink teacher;
	private Double weight;
	private Long version;
	/**
	 * A reference to another item; since equals and hashCode skip it, comparing or hashing never
	 * walks the parent chain, even if it loops back.
	 */
	private Item parent;
	private Offer category;

	public List<AbstractDocument> getSlots() {
		return slots;
	}

	/**
	 * Returns the same field as getSecondId.
	 */
	public Long getSecondKey() {
		return secondId;
	}

	public DocumentRecord getSchedule() {
		return schedule;
	}

	public String getCode() {
		return code;
	}

	public Long getVersion() {
		return version;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setRoster(final OrderCondition roster) {
		this.roster = roster;
	}

	/**
	 * Stores the value as firstId, read back through getFirstId and getId.
	 */
	public void setFirstId(final Long srvPk) {
		firstId = srvPk;
	}

	public void setSequence(final Integer sequence) {
		this.sequence = sequence;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setParent(final Item parent) {
		this.parent = parent;
	}

	public Item getParent() {
		return parent;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setDeadline(final Long deadline) {
		this.deadline = deadline;
	}

	public void setNote(final String note) {
		this.note = note;
	}

	public void setCategory(final Offer category) {
		this.category = category;
	}

	public void setPriority(final OrderItem2 priority) {
		this.priority = priority;
	}

	public void setWeight(final Double weight) {
		this.weight = weight;
	}

	public void setGroupId(final Long groupId) {
		this.groupId = groupId;
	}

	public void setStatus(final NamedEntry status) {
		this.status = status;
	}

	public String getLabel() {
		return label;
	}

	public void setRoom(final ProductUnit room) {
		this.room = room;
	}

	public void setPrice(final Double price) {
		this.price = price;
	}

	public ContactLink getTeacher() {
		return teacher;
	}

	public void setTeacher(final ContactLink teacher) {
		this.teacher = teacher;
	}

	public void setLimit(final Long limit) {
		this.limit = limit;
	}

	@Override
	public int hashCode() {
		// Objects.hash runs over the same twelve fields that equals compares, so two equal items
		// always hash alike; changing any of these fields while the item sits in a hash set or is
		// used as a map key leaves it in the wrong bucket.
		return Objects.hash(firstId, sequence, secondId, groupId, note, title, status, version, code, price,
				limit, schedule);
	}

	/**
	 * equals and hashCode use the same fields, so equal items land in the same hash bucket.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// The getClass check above means a subclass instance never equals an Item, which keeps
		// equals symmetric.
		final Item other = (Item) obj;
		if (firstId == null) {
			if (other.firstId != null) {
				return false;
			}
		} else if (!firstId.equals(other.firstId)) {
			return false;
		}
		if (sequence == null) {
			if (other.sequence != null) {
				return false;
			}
		} else if (!sequence.equals(other.sequence)) {
			return false;
		}
		if (secondId == null) {
			if (other.secondId != null) {
				return false;
			}
		} else if (!secondId.equals(other.secondId)) {
			return false;
		}
		if (groupId == null) {
			if (other.groupId != null) {
				return false;
			}
		} else if (!groupId.equals(other.groupId)) {
			return false;
		}
		if (note == null) {
			if (other.note != null) {
				return false;
			}
		} else if (!note.equals(other.note)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		// status and schedule are compared with their own equals, so their equality rules carry
		// into this one.
		if (status == null) {
			if (other.status != null) {
				return false;
			}
		} else if (!status.equals(other.status)) {
			return false;
		}
		if (version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!version.equals(other.version)) {
			return false;
		}
		if (code == null) {
			if (other.code != null) {
				return false;
			}
		} else if (!code.equals(other.code)) {
			return false;
		}
		// Double.equals compares bit patterns: two NaN prices count as equal, while 0.0 and -0.0
		// do not.
		if (price == null) {
			if (other.price != null) {
				return false;
			}
		} else if (!price.equals(other.price)) {
			return false;
		}
		if (limit == null) {
			if (other.limit != null) {
				return false;
			}
		} else if (!limit.equals(other.limit)) {
			return false;
		}
		if (schedule == null) {
			if (other.schedule != null) {
				return false;
			}
		} else if (!schedule.equals(other.schedule)) {
			return false;
		}
		return true;
	}

	public OrderCondition getRoster() {
		return roster;
	}

	public void setSlots(final List<AbstractDocument> slots) {
		this.slots = slots;
	}

	public Integer getSequence() {
		return sequence;
	}

	/**
	 * Stores the value as secondId, which getSecondId and getSecondKey both return.
	 */
	public void setSecondId(final Long compositeKey) {
		secondId = compositeKey;
	}

	@Override
	public Long getFirstId() {
		return firstId;
	}

	public Long getId() {
		return firstId;
	}

	@Override
	public Long getSecondId() {
		return secondId;
	}

	public void setSchedule(final DocumentRecord schedule) {
		this.schedule = schedule;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setVersion(final Long version) {
		this.version = version;
	}

	public Long getDeadline() {
		return deadline;
	}

	public String getNote() {
		return note;
	}

	public Offer getCategory() {
		return category;
	}

	public OrderItem2 getPriority() {
		return priority;
	}

	public Double getWeight() {
		return weight;
	}

	public Long getGroupId() {
		return groupId;
	}

	public NamedEntry getStatus() {
		return status;
	}

	public ProductUnit getRoom() {
		return room;
	}

	public Double getPrice() {
		return price;
	}

	public Long getLimit() {
		return limit;
	}

	private static final long serialVersionUID = -8645723419545606501L;
}
