/*
 * Describes why an activity was not executed, with its activity type and two flags, and converts
 * it to and from a ProductRef. The id maps to the secondary id, the reason to text, visitingDone
 * to active and locationMet to visible, the same pairing in both directions. The activity type is
 * carried as the sort key of a NamedEntry in the kind field: toData writes it as a string and
 * fromData parses it back to a Long.
 */
package com.sg.norsalor.processor.model;

import app.model2.NamedEntry;
import app.model2.ProductRef;

public class UnexecutedActivityReason implements ModelConvertor < ProductRef >
{
    private Long id;
    private String reason;
    private Long activityType;
    private Boolean locationMet; // الزام به حضور در محل
    private Boolean visitingDone; // الزام به تکمیل عملیات ویزیت

    public UnexecutedActivityReason ( Long id, Long activity, Long activityReasonID, String reason, Boolean isVisitingDone, Boolean isLocationMet) {
        this.id = id;
        this.activityType = activity;
        this.reason = reason;
        this.visitingDone = isVisitingDone;
        this.locationMet = isLocationMet;
    }

    public Long getActivityType ( )
    {
        return activityType;
    }

    public Long getId ( )
    {
        return id;
    }

    public Boolean getIsVisitingDone ( )
    {
        return visitingDone;
    }

    public Boolean getLocationMet ( )
    {
        return locationMet;
    }

    public String getReason ( )
    {
        return reason;
    }

    public void setActivityType ( Long activityType )
    {
        this.activityType = activityType;
    }

    public void setId ( Long id )
    {
        this.id = id;
    }

    public void setLocationMet ( Boolean locationMet )
    {
        this.locationMet = locationMet;
    }

    /**
     * Despite its name this sets the reason field, and no setter called setReason exists.
     */
    public void setName ( String reason )
    {
        this.reason = reason;
    }

    public void setVisitingDone ( Boolean visitingDone )
    {
        this.visitingDone = visitingDone;
    }

    @Override
    public void fromData ( ProductRef data )
    {
        // A missing kind gives a null activity type rather than an error.
        NamedEntry activityType = data.getKind ( );

        this.id = data.getSecondaryId ( );

        // Example: a sort key of "12" becomes activity type 12, the same text toData writes for
        // 12.
        this.activityType = activityType != null ? Long.valueOf ( activityType.getSortKey ( ) ) : null;

        this.reason = data.getText ( );

        // The flags map across names: active holds visitingDone and visible holds locationMet,
        // mirroring toData.
        this.visitingDone = data.isActive ( );

        this.locationMet = data.isVisible ( );
    }

    @Override
    public ProductRef toData ( )
    {
        ProductRef _data = new ProductRef ( );

        _data.setSecondaryId( this.id );

        _data.setText( this.reason );

        NamedEntry activityType = new NamedEntry ( );

        // A null activity type leaves the kind null, matching fromData. The code
        // "ACTIVITY_TYPE" tags the entry so it can be told apart from other NamedEntry kinds.
        activityType.setSortKey ( this.activityType != null ? this.activityType.toString ( ) : null );

        activityType.setCode( "ACTIVITY_TYPE" );

        _data.setKind ( this.activityType != null ? activityType : null );

        _data.setActive ( this.visitingDone );

        _data.setVisible ( this.locationMet );

        return _data;
    }
}
