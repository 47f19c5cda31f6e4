package com.pos.sdk.cardreader;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

import java.util.Arrays;

/**
 * This class represents a card reader information
 */
public class PosCardReaderInfo implements Parcelable {
    /**
     * Card category
     */
    public int mCategory = 0;

    /**
     * Card type
     */
    public int mCardType = 0;

    /**
     * Card channel
     */
    public int mCardChannel = 0;

    /**
     * Serial number of card
     */
    public byte[] mSerialNum = null;

    /**
     * Attribute of card
     */
    public byte[] mAttribute = null;

    /**
     * This constructor creates an object and original data will be set zero or null
     */
    public PosCardReaderInfo() {
    }

    /**
     * This constructor creates an object and original data will be set by parameters
     *
     * @param category
     * @param cardType
     * @param cardChannel
     * @param serialNum
     * @param attribute
     */
    public PosCardReaderInfo(int category, int cardType, int cardChannel, byte[] serialNum, byte[] attribute) {
        mCategory = category;
        mCardType = cardType;
        mCardChannel = cardChannel;

        // The arrays are stored by reference, so later changes by the caller show through this
        // object.
        mSerialNum = serialNum;
        mAttribute = attribute;
    }

    /**
     * This constructor creates an object and original data will be copied from another object
     */
    public PosCardReaderInfo(PosCardReaderInfo src) {
        mCategory = src.mCategory;
        mCardType = src.mCardType;
        mCardChannel = src.mCardChannel;

        if (null != src.mSerialNum) {
            // The copy is a new array, so changing the source afterwards leaves this object
            // unchanged.
            mSerialNum = Arrays.copyOf(src.mSerialNum, src.mSerialNum.length);
        }
        if (null != src.mAttribute) {
            mAttribute = Arrays.copyOf(src.mAttribute, src.mAttribute.length);
        }
    }

    /**
     *
     * @hide
     */
    public void copyFrom(PosCardReaderInfo src) {
        mCategory = src.mCategory;
        mCardType = src.mCardType;
        mCardChannel = src.mCardChannel;

        // A null array in the source clears this object's current array, so copyFrom always
        // produces an exact copy.
        if (null != src.mSerialNum) {
            mSerialNum = Arrays.copyOf(src.mSerialNum, src.mSerialNum.length);
        } else {
            mSerialNum = null;
        }
        if (null != src.mAttribute) {
            mAttribute = Arrays.copyOf(src.mAttribute, src.mAttribute.length);
        } else {
            mAttribute = null;
        }
    }


    public int describeContents() {
        return 0;
    }

    /**
     *
     * @hide
     */
    public void readFromParcel(Parcel source) {

        // The read order must match writeToParcel and CREATOR exactly: three ints, then serial
        // number, then attribute.
        mCategory = source.readInt();
        mCardType = source.readInt();
        mCardChannel = source.readInt();

        // createByteArray gives back null where writeByteArray wrote a null array, so null
        // survives the round trip.
        mSerialNum = source.createByteArray();
        mAttribute = source.createByteArray();
    }

    /**
     * Generate a string describing the contents of the parameters.
     *
     * @return The value of all parameters.
     */
    public String toString() {

        String strCategory = "mCategory= " + mCategory + ", ";
        String strCardType = "mCardType= " + mCardType + ", ";
        String strCardChannel = "mCardChannel= " + mCardChannel + ", ";
        String strSerialNum = "mSerialNum= " + PosUtils.bytesToHexString(mSerialNum) + ", ";
        String strAttribute = "mAttribute= " + PosUtils.bytesToHexString(mAttribute);

        return "PosCardReaderInfo:" + strCategory + strCardType + strCardChannel + strSerialNum + strAttribute;
    }

    /**
     * Store a variable-size component of a PosCardReaderInfo
     *
     * @param out     PosCardReaderInfo will be inserted Parcel
     * @param flags   Optional flags to control parcel writing
     */
    public void writeToParcel(Parcel out, int flags) {
        // The field order here sets the parcel layout; readFromParcel and CREATOR read the same
        // order, so all three must change together.
        out.writeInt(mCategory);
        out.writeInt(mCardType);
        out.writeInt(mCardChannel);

        out.writeByteArray(mSerialNum);
        out.writeByteArray(mAttribute);
    }

    // Parcelable
    public static final Parcelable.Creator<PosCardReaderInfo> CREATOR = new Parcelable.Creator<PosCardReaderInfo>() {

        public PosCardReaderInfo createFromParcel(Parcel in) {

            // These reads follow the order of writeToParcel, and the new object holds the freshly
            // created arrays directly.
            int category = in.readInt();
            int cardType = in.readInt();
            int cardChannel = in.readInt();
            byte[] serialNum = in.createByteArray();
            byte[] attribute = in.createByteArray();

            return new PosCardReaderInfo(category, cardType, cardChannel, serialNum, attribute);
        }

        public PosCardReaderInfo[] newArray(int size) {
            return new PosCardReaderInfo[size];
        }
    };
}
