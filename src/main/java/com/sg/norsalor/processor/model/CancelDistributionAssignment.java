/*
 * Plain holder for a request to cancel a distribution assignment, carrying the assignment and tour
 * ids as strings plus the cancel date, with no conversion or validation of its own.
 */
package com.sg.norsalor.processor.model;

import java.util.Date;

public class CancelDistributionAssignment {

    private Date cancelDate;
    private String distributionAssignmentId;
    private String tourId;

    public Date getCancelDate() {
        return cancelDate;
    }

    public String getDistributionAssignmentId() {
        return distributionAssignmentId;
    }

    public String getTourId() {
        return tourId;
    }

    public void setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
    }

    public void setDistributionAssignmentId(String distributionAssignmentId) {
        this.distributionAssignmentId = distributionAssignmentId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }
}
