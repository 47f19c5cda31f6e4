/*
 * Holds two dates and converts them to and from a DateRange by position: dateAndTime is the
 * range's start and installDate is its end, in both directions. The constructor takes them in that
 * same order, so swapped arguments swap the ends of the range.
 */
package com.sg.norsalor.processor.model;

import app.model2.DateRange;

import java.util.Date;

public class UserActivityLog implements ModelConvertor<DateRange> {
    private Date dateAndTime;
    private Date installDate;

    public UserActivityLog(Date dateAndTime, Date installDate) {
        this.dateAndTime = dateAndTime;
        this.installDate = installDate;
    }

    public Date getDateAndTime() {
        return dateAndTime;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setDateAndTime(Date dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    @Override
    public void fromData(DateRange data) {
        this.setDateAndTime(data.getStartDate());
        this.setInstallDate(data.getEndDate());
    }

    @Override
    public DateRange toData() {
        return new DateRange(this.dateAndTime, this.installDate);
    }
}
