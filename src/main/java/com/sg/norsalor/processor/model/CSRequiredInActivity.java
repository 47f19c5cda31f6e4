/*
 * Maps an activity type and two mandatory flags to and from a ScheduledActivity record. fromData
 * and toData pair the same accessors in both directions, isMandatoryInNonScheduledActivity with
 * the record's mandatory flag and isMandatoryInScheduledActivity with its scheduled flag, so
 * converting a record in and back out keeps all three values.
 */
package com.sg.norsalor.processor.model;

import app.model2.ScheduledActivity;

public class CSRequiredInActivity implements ModelConvertor<ScheduledActivity> {


    private Integer activityType;
    private boolean isMandatoryInNonScheduledActivity;
    private boolean isMandatoryInScheduledActivity;

    public Integer getActivityType() {
        return activityType;
    }

    public boolean getIsMandatoryInNonScheduledActivity() {
        return isMandatoryInNonScheduledActivity;
    }

    public boolean isMandatoryInScheduledActivity() {
        return isMandatoryInScheduledActivity;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public void setIsMandatoryInNonScheduledActivity(
            boolean isMandatoryInNonScheduledActivity) {
        this.isMandatoryInNonScheduledActivity = isMandatoryInNonScheduledActivity;
    }

    public void setMandatoryInScheduledActivity(
            boolean isMandatoryInScheduledActivity) {
        this.isMandatoryInScheduledActivity = isMandatoryInScheduledActivity;
    }

    @Override
    public void fromData(ScheduledActivity data) {
        activityType = data.getActivityType();
        isMandatoryInNonScheduledActivity = data.isMandatory();
        isMandatoryInScheduledActivity = data.isScheduled();
    }

    @Override
    public ScheduledActivity toData() {
        // A new record is built on each call, so edits to the returned ScheduledActivity do not
        // reach this object.
        ScheduledActivity scheduledActivity = new ScheduledActivity();

        scheduledActivity.setActivityType(activityType);
        scheduledActivity.setMandatory(isMandatoryInNonScheduledActivity);
        scheduledActivity.setScheduled(isMandatoryInScheduledActivity);

        return scheduledActivity;
    }
}
