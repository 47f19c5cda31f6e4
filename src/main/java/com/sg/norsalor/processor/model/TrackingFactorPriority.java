/*
 * Holds one priority rule for a part tracking factor: its id, priority type, priority order, an
 * index and a list of values. It converts this to and from an InvoiceSearch. The id travels in the
 * weight of the type reference, and the type and order travel as the numeric values of the
 * category and sort-order enums. toData turns those ints back into constants with getByValue.
 */
package com.sg.norsalor.processor.model;

import app.model2.InvoiceSearch;
import app.model2.KeyedReference;

import java.util.List;

public class TrackingFactorPriority implements ModelConvertor < InvoiceSearch >
{
    private long partTrackingFactorId ;
    private int priorityType ;
    private int priorityOrder ;
    private int index ;
    private List < String > trackingFactorValues;

    public int getIndex ( )
    {
        return index;
    }

    public long getPartTrackingFactorId ( )
    {
        return partTrackingFactorId;
    }

    public int getPriorityOrder ( )
    {
        return priorityOrder;
    }

    public int getPriorityType ( )
    {
        return priorityType;
    }

    public List < String > getTrackingFactorValues ( )
    {
        return trackingFactorValues;
    }

    public void setIndex ( int index )
    {
        this.index = index;
    }

    public void setPartTrackingFactorID ( long partTrackingFactorID )
    {
        this.partTrackingFactorId = partTrackingFactorID;
    }

    public void setPriorityOrder ( int priorityOrder )
    {
        this.priorityOrder = priorityOrder;
    }

    public void setPriorityType ( int priorityType )
    {
        this.priorityType = priorityType;
    }

    public void setTrackingFactorValues ( List <String > trackingFactorValues )
    {
        this.trackingFactorValues = trackingFactorValues;
    }

    @Override
    public void fromData ( InvoiceSearch data )
    {

        // Each nested getter is dereferenced directly, so fromData needs type, category and sort
        // order to be present; if one is null it throws a NullPointerException.
        this.partTrackingFactorId = data.getType ( ).getWeight ( );

        this.priorityType = data.getCategory ( ).getValue ( );

        this.priorityOrder = data.getSortOrder ( ).getValue ( );

        // Keeps whatever list getTags returns without copying it, and toData hands that same list
        // to the new search.
        this.trackingFactorValues = data.getTags ( );

        // The index rides in the search's limit field, and toData writes it back there.
        this.index = data.getLimit ( );
    }

    @Override
    public InvoiceSearch toData ( )
    {
        InvoiceSearch _data = new InvoiceSearch ( );

        KeyedReference type = new KeyedReference ( );

        type.setWeight ( this.partTrackingFactorId );

        _data.setType ( type );

        _data.setCategory ( InvoiceSearch.Category2.getByValue ( priorityType ) );

        _data.setSortOrder ( InvoiceSearch.SortOrder.getByValue ( priorityOrder ) );

        _data.setTags ( trackingFactorValues );

        _data.setLimit ( index );

        return _data;
    }
}
