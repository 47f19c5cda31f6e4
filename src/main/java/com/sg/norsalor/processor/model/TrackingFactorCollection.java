/*
 * Both directions use each slot's id as its presence flag. fromData copies slot n only when ref n
 * exists, and toData writes slot n only when its id is non-null, so a value, title or part id set
 * without an id is dropped on output. The batch reference and the two expiration fields are copied
 * unconditionally both ways, nulls included. No date parsing or value checking happens here, and
 * the expiration value stays a plain string. fromData reads a ProductDetail, while toData builds a
 * new DocumentRecord from scratch on every call.
 */
package com.sg.norsalor.processor.model;

import app.model2.DocumentRecord;
import app.model2.KeyedReference;
import app.model2.ProductDetail;

import androidx.annotation.Nullable;

/**
 * Maps up to five tracking-factor slots onto the numbered ref/key/value/count fields of a
 * ProductDetail (toData builds a DocumentRecord), plus a batch reference and an expiration date value and title carried in the
 * record's weight, note and comment.
 */
public class TrackingFactorCollection implements ModelConvertor<ProductDetail>
{
    /**
     * Slot one's id, taken from and written to the weight of ref1. While it is null, toData skips
     * the whole slot, including the three fields below.
     */
    protected Long firstTrackingFactorId ;
    protected String firstTrackingFactorValue ;
    protected String firstTrackingFactorValueTitle ;
    /**
     * Part id of slot one, carried in count1. It may be null even when the slot id is set, and is
     * then written as null.
     */
    protected Long firstPartTrackingFactorId ;

    /**
     * Slots two to five repeat slot one's four-field pattern, each bound to the record fields of
     * the matching number.
     */
    protected Long secondTrackingFactorId ;
    protected String secondTrackingFactorValue ;
    protected String secondTrackingFactorValueTitle ;
    protected Long secondPartTrackingFactorId ;

    protected Long thirdTrackingFactorId ;
    protected String thirdTrackingFactorValue ;
    protected String thirdTrackingFactorValueTitle ;
    protected Long thirdPartTrackingFactorId ;

    protected Long fourthTrackingFactorId ;
    protected String fourthTrackingFactorValue ;
    protected String fourthTrackingFactorValueTitle ;
    protected Long fourthPartTrackingFactorId ;

    protected Long fifthTrackingFactorId ;
    protected String fifthTrackingFactorValue ;
    protected String fifthTrackingFactorValueTitle ;
    protected Long fifthPartTrackingFactorId ;

    /**
     * Kept in the record's own weight, separate from the weights of the five per-slot references.
     */
    @Nullable
    private Long batchRef;

    /**
     * Carried in the record's note as text.
     */
    @Nullable
    private String expirationDateValue ;

    /**
     * Carried in the record's comment, next to the value held in the note.
     */
    @Nullable
    private String expirationDateTitle ;


    @Nullable
    public Long getBatchRef ( )
    {
        return batchRef;
    }

    @Nullable
    public String getExpirationDateTitle ( )
    {
        return expirationDateTitle;
    }

    @Nullable
    public String getExpirationDateValue ( )
    {
        return expirationDateValue;
    }

    public Long getFifthPartTrackingFactorId ( )
    {
        return fifthPartTrackingFactorId;
    }

    public Long getFifthTrackingFactorId ( )
    {
        return fifthTrackingFactorId;
    }

    public String getFifthTrackingFactorValue ( )
    {
        return fifthTrackingFactorValue;
    }

    public String getFifthTrackingFactorValueTitle ( )
    {
        return fifthTrackingFactorValueTitle;
    }

    public Long getFirstPartTrackingFactorId ( )
    {
        return firstPartTrackingFactorId;
    }

    public Long getFirstTrackingFactorId ( )
    {
        return firstTrackingFactorId;
    }

    public String getFirstTrackingFactorValue ( )
    {
        return firstTrackingFactorValue;
    }

    public String getFirstTrackingFactorValueTitle ( )
    {
        return firstTrackingFactorValueTitle;
    }

    public Long getFourthPartTrackingFactorId ( )
    {
        return fourthPartTrackingFactorId;
    }

    public Long getFourthTrackingFactorId ( )
    {
        return fourthTrackingFactorId;
    }

    public String getFourthTrackingFactorValue ( )
    {
        return fourthTrackingFactorValue;
    }

    public String getFourthTrackingFactorValueTitle ( )
    {
        return fourthTrackingFactorValueTitle;
    }

    public Long getSecondPartTrackingFactorId ( )
    {
        return secondPartTrackingFactorId;
    }

    public Long getSecondTrackingFactorId ( )
    {
        return secondTrackingFactorId;
    }

    public String getSecondTrackingFactorValue ( )
    {
        return secondTrackingFactorValue;
    }

    public String getSecondTrackingFactorValueTitle ( )
    {
        return secondTrackingFactorValueTitle;
    }

    public Long getThirdPartTrackingFactorId ( )
    {
        return thirdPartTrackingFactorId;
    }

    public Long getThirdTrackingFactorId ( )
    {
        return thirdTrackingFactorId;
    }

    public String getThirdTrackingFactorValue ( )
    {
        return thirdTrackingFactorValue;
    }

    public String getThirdTrackingFactorValueTitle ( )
    {
        return thirdTrackingFactorValueTitle;
    }

    public void setBatchRef ( @Nullable Long batchRef )
    {
        this.batchRef = batchRef;
    }

    public void setExpirationDateTitle ( @Nullable String expirationDateTitle )
    {
        this.expirationDateTitle = expirationDateTitle;
    }

    public void setExpirationDateValue ( @Nullable String expirationDateValue )
    {
        this.expirationDateValue = expirationDateValue;
    }

    /**
     * These setters store values as given with no checks. Filling a slot's value, title or part id
     * changes nothing in toData unless that slot's id is also set.
     */
    public void setFifthPartTrackingFactorId ( Long fifthPartTrackingFactorId )
    {
        this.fifthPartTrackingFactorId = fifthPartTrackingFactorId;
    }

    public void setFifthTrackingFactorId ( Long fifthTrackingFactorId )
    {
        this.fifthTrackingFactorId = fifthTrackingFactorId;
    }

    public void setFifthTrackingFactorValue ( String fifthTrackingFactorValue )
    {
        this.fifthTrackingFactorValue = fifthTrackingFactorValue;
    }

    public void setFifthTrackingFactorValueTitle ( String fifthTrackingFactorValueTitle )
    {
        this.fifthTrackingFactorValueTitle = fifthTrackingFactorValueTitle;
    }

    public void setFirstPartTrackingFactorId ( Long firstPartTrackingFactorId )
    {
        this.firstPartTrackingFactorId = firstPartTrackingFactorId;
    }

    public void setFirstTrackingFactorId ( Long firstTrackingFactorId )
    {
        this.firstTrackingFactorId = firstTrackingFactorId;
    }

    public void setFirstTrackingFactorValue ( String firstTrackingFactorValue )
    {
        this.firstTrackingFactorValue = firstTrackingFactorValue;
    }

    public void setFirstTrackingFactorValueTitle ( String firstTrackingFactorValueTitle )
    {
        this.firstTrackingFactorValueTitle = firstTrackingFactorValueTitle;
    }

    public void setFourthPartTrackingFactorId ( Long fourthPartTrackingFactorId )
    {
        this.fourthPartTrackingFactorId = fourthPartTrackingFactorId;
    }

    public void setFourthTrackingFactorId ( Long fourthTrackingFactorId )
    {
        this.fourthTrackingFactorId = fourthTrackingFactorId;
    }

    public void setFourthTrackingFactorValue ( String fourthTrackingFactorValue )
    {
        this.fourthTrackingFactorValue = fourthTrackingFactorValue;
    }

    public void setFourthTrackingFactorValueTitle ( String fourthTrackingFactorValueTitle )
    {
        this.fourthTrackingFactorValueTitle = fourthTrackingFactorValueTitle;
    }

    public void setSecondPartTrackingFactorId ( Long secondPartTrackingFactorId )
    {
        this.secondPartTrackingFactorId = secondPartTrackingFactorId;
    }

    public void setSecondTrackingFactorId ( Long secondTrackingFactorId )
    {
        this.secondTrackingFactorId = secondTrackingFactorId;
    }

    public void setSecondTrackingFactorValue ( String secondTrackingFactorValue )
    {
        this.secondTrackingFactorValue = secondTrackingFactorValue;
    }

    public void setSecondTrackingFactorValueTitle ( String secondTrackingFactorValueTitle )
    {
        this.secondTrackingFactorValueTitle = secondTrackingFactorValueTitle;
    }

    public void setThirdPartTrackingFactorId ( Long thirdPartTrackingFactorId )
    {
        this.thirdPartTrackingFactorId = thirdPartTrackingFactorId;
    }

    public void setThirdTrackingFactorId ( Long thirdTrackingFactorId )
    {
        this.thirdTrackingFactorId = thirdTrackingFactorId;
    }

    public void setThirdTrackingFactorValue ( String thirdTrackingFactorValue )
    {
        this.thirdTrackingFactorValue = thirdTrackingFactorValue;
    }

    public void setThirdTrackingFactorValueTitle ( String thirdTrackingFactorValueTitle )
    {
        this.thirdTrackingFactorValueTitle = thirdTrackingFactorValueTitle;
    }

    /**
     * A slot whose ref is null is left untouched rather than cleared, so on a reused instance it
     * keeps the values from an earlier call.
     */
    @Override
    public void fromData ( ProductDetail data )
    {

        // Only the ref's weight is read and becomes the slot id; key, value and count supply
        // value, title and part id. Example: ref1 weight 7, key1 "A", value1 "Alpha", count1 3
        // give slot one id 7, value "A", title "Alpha", part id 3.
        if ( data.getRef1 ( ) != null )
        {
            // A ref that exists but has a null weight gives a null id, which toData then treats as
            // an empty slot.
            firstTrackingFactorId = data.getRef1 ( ).getWeight ( );

            firstTrackingFactorValue = data.getKey1 ();

            firstTrackingFactorValueTitle = data.getValue1 ( );

            firstPartTrackingFactorId = data.getCount1 ( );
        }

        if ( data.getRef2 ( ) != null )
        {
            secondTrackingFactorId = data.getRef2 ( ).getWeight ( );

            secondTrackingFactorValue = data.getKey2 ();

            secondTrackingFactorValueTitle = data.getValue2 ( );

            secondPartTrackingFactorId = data.getCount2 ( );
        }

        if ( data.getRef3 ( ) != null )
        {
            thirdTrackingFactorId = data.getRef3 ( ).getWeight ( );

            thirdTrackingFactorValue = data.getKey3 ();

            thirdTrackingFactorValueTitle = data.getValue3 ( );

            thirdPartTrackingFactorId = data.getCount3 ( );
        }

        if ( data.getRef4 ( ) != null )
        {
            fourthTrackingFactorId = data.getRef4 ( ).getWeight ( );

            fourthTrackingFactorValue = data.getKey4 ();

            fourthTrackingFactorValueTitle = data.getValue4 ( );

            fourthPartTrackingFactorId = data.getCount4 ( );
        }

        if ( data.getRef5 ( ) != null )
        {
            fifthTrackingFactorId = data.getRef5 ( ).getWeight ( );

            fifthTrackingFactorValue = data.getKey5 ();

            fifthTrackingFactorValueTitle = data.getValue5 ( );

            fifthPartTrackingFactorId = data.getCount5 ( );
        }

        // Copied whether null or not, so a null weight, note or comment clears what this object
        // held before.
        batchRef = data.getWeight ( );

        expirationDateValue = data.getNote ( );

        expirationDateTitle = data.getComment ( );
    }

    /**
     * Ref, key, value and count of an empty slot are never set on the new record. For example,
     * only slot three having an id yields a record with ref3, key3, value3 and count3 alone.
     */
    @Override
    public DocumentRecord toData ( )
    {
        DocumentRecord _data = new DocumentRecord ( );

        if ( firstTrackingFactorId != null )
        {
            // A new reference is made per slot and only its weight is filled, which is the one
            // reference field fromData reads back.
            KeyedReference ref1 = new KeyedReference ( );

            ref1.setWeight ( firstTrackingFactorId );

            _data.setRef1 ( ref1 );

            _data.setKey1( firstTrackingFactorValue );

            _data.setValue1( firstTrackingFactorValueTitle );

            _data.setCount1( firstPartTrackingFactorId );
        }

        if ( secondTrackingFactorId != null )
        {
            KeyedReference ref2 = new KeyedReference ( );

            ref2.setWeight ( secondTrackingFactorId );

            _data.setRef2 ( ref2 );

            _data.setKey2( secondTrackingFactorValue );

            _data.setValue2( secondTrackingFactorValueTitle );

            _data.setCount2( secondPartTrackingFactorId );
        }

        if ( thirdTrackingFactorId != null )
        {
            KeyedReference ref3 = new KeyedReference ( );

            ref3.setWeight ( thirdTrackingFactorId );

            _data.setRef3 ( ref3 );

            _data.setKey3( thirdTrackingFactorValue );

            _data.setValue3( thirdTrackingFactorValueTitle );

            _data.setCount3( thirdPartTrackingFactorId );
        }

        if ( fourthTrackingFactorId != null )
        {
            KeyedReference ref4 = new KeyedReference ( );

            ref4.setWeight ( fourthTrackingFactorId );

            _data.setRef4 ( ref4 );

            _data.setKey4( fourthTrackingFactorValue );

            _data.setValue4( fourthTrackingFactorValueTitle );

            _data.setCount4( fourthPartTrackingFactorId );
        }

        if ( fifthTrackingFactorId != null )
        {
            KeyedReference ref5 = new KeyedReference ( );

            ref5.setWeight ( fifthTrackingFactorId );

            _data.setRef5 ( ref5 );

            _data.setKey5( fifthTrackingFactorValue );

            _data.setValue5( fifthTrackingFactorValueTitle );

            _data.setCount5( fifthPartTrackingFactorId );
        }

        // Written even when null, matching fromData's unconditional copy.
        _data.setWeight ( batchRef );

        _data.setNote ( expirationDateValue );

        _data.setComment ( expirationDateTitle );

        return _data;
    }
}
