/*
 * Records a membership as a member id, a plan id, a contact and a date span. getFirstId exposes
 * memberId, and getSecondId is always null. equals and hashCode use the same three fields
 * (memberId, planId, contact), which keeps them consistent for hash-based collections. The start
 * and end dates can only be set here and do not affect equality.
 */
package app.model2;

import java.util.Date;

public class Membership implements Identifiable {

    private static final long serialVersionUID = 713502389712519124L;

    private Long memberId;
    private Long planId;
    private NamedEntry contact;
    private Date startDate;
    private Date endDate;

    public Long getPlanId() {
        return planId;
    }

    /**
     * Requires the exact same class. It then compares memberId, planId and contact in that order,
     * treating two nulls as equal, and returns false at the first difference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Membership other = (Membership) obj;
        if (memberId == null) {
            if (other.memberId != null)
                return false;
        } else if (!memberId.equals(other.memberId))
            return false;
        if (planId == null) {
            if (other.planId != null)
                return false;
        } else if (!planId.equals(other.planId))
            return false;
        if (contact == null) {
            if (other.contact != null)
                return false;
        } else if (!contact.equals(other.contact))
            return false;
        return true;
    }

    public NamedEntry getContact() {
        return contact;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public Long getFirstId() {
        // Null until setMemberId runs.
        return memberId;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    /**
     * Uses the 31-multiplier fold over the same fields as equals, with null counting as 0. With
     * all three fields null, the result is 31*(31*(31*1)) = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((memberId == null) ? 0 : memberId.hashCode());
        result = prime * result + ((planId == null) ? 0 : planId.hashCode());
        result = prime * result + ((contact == null) ? 0 : contact.hashCode());
        return result;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public void setContact(NamedEntry contact) {
        this.contact = contact;
    }
}
