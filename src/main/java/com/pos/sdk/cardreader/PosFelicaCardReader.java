package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.PosLog;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides operation interfaces of FeliCa card, which
 * is one kind of contactless card
 */
public class PosFelicaCardReader {
    /**
     * Length of the card id in bytes
     *
     * @see #readNoSecure
     * @see #writeNoSecure
     */
    public static final int FELICA_ID_SIZE = 8;

    /**
     * Length of the pmm in bytes
     */
    public static final int FELICA_PM_SIZE = 8;

    /**
     * Length of the system code in bytes
     */
    public static final int FELICA_SYS_CODE_SIZE = 2;

    /**
     * Length of the request data in bytes
     *
     * @see #detect
     */
    public static final int FELICA_REQ_DATA_SIZE = 2;

    /**
     * Length of the node number
     *
     * @see #requestService
     */
    public static final int FELICA_NODE_SIZE = 2;

    /**
     * Length of the blocks number
     *
     * @see #readNoSecure
     * @see #writeNoSecure
     */
    public static final int FELICA_CNT_SIZE = 1;

    /**
     * Length of the service code
     *
     * @see #readNoSecure
     * @see #writeNoSecure
     */
    public static final int FELICA_CODE_SIZE = 1;

    /**
     * Length of the service flag in bytes
     */
    public static final int FELICA_SFLAG_SIZE = 1;

    /**
     * Length of the short block number of FeliCa
     *
     * @see #readNoSecure
     * @see #writeNoSecure
     */
    public static final int FELICA_BLKN_SIZE_S = 2;

    /**
     * Length of the long block number of FeliCa
     *
     * @see #readNoSecure
     * @see #writeNoSecure
     */
    public static final int FELICA_BLKN_SIZE_L = 3;

    /**
     * Length of the block in bytes
     */
    public static final int FELICA_BLOCK_SIZE = 16;

    /**
     * mDeviceOpened tracks only what this instance has seen from open and close; every call except
     * open is refused with -1 while it is false.
     */
    private static final String TAG = "PosFelicaCardReader";
    private IPosFelicaCardReaderImpl             mCardReader;
    private IBinder                              mCb;
    private boolean                              mDeviceOpened;

    /**
     * The Binder in mCb is passed on open and close, so the service sees the same token for both
     * calls of this instance.
     */
    protected PosFelicaCardReader(IBinder binder) {
        mCardReader = IPosFelicaCardReaderImpl.Stub.asInterface(binder);
        mDeviceOpened = false;
        mCb = new Binder();
    }

    /**
     * Close FeliCa card rfid
     *
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int close() {
        // Calling close on a device not opened here returns -1 without contacting the service.
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "close:: device is not opened!");
            return res;
        }
        try {
            res = mCardReader.close(mCb);
            // Any nonzero result leaves the device marked open, so close may be retried; a
            // RemoteException leaves the flag as it was.
            if (0 == res) {
                mDeviceOpened = false;
            } else {
                mDeviceOpened = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Detect FeliCa card is in the rf field
     *
     * @return the result of function: 0 if no card detected; -1 if error occurs;
     *     otherwise the card number detected.
     * @see #detect(int)
     * @see #detect(byte[], int, int)
     */
    public int detect() {
        // With a time slot of 0, at most one card can answer the poll.
        return detect(0);
    }

    /**
     * Get the card reader info, such as the category and card type. When the next
     * time the method will check the card again, the card reader info will be reset.
     * In the general cases, the method is invoked after a card is detected.
     *
     * @return the information of card reader
     */
    public PosCardReaderInfo getCardReaderInfo() {
        PosCardReaderInfo cardReaderInfo = null;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
            return cardReaderInfo;
        }
        try {
            // A RemoteException gives null, the same result as a device that is not open.
            cardReaderInfo = mCardReader.getCardReaderInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return cardReaderInfo;
    }

    /**
     * Get current parameters
     */
    public Parameters getParameters() {
        Parameters parameters = null;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "getParameters:: device is not opened!");
            return parameters;
        }
        try {
            // A null result from the service is handed to unflatten unchanged; only a
            // RemoteException makes this method return null.
            parameters = new Parameters();
            parameters.unflatten(mCardReader.getParameters());
        } catch (RemoteException e) {
            parameters = null;
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Open FeliCa card rfid
     *
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int open() {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        // A second open on an open instance is refused with -1 instead of opening again.
        if (mDeviceOpened) {
            PosLog.e(TAG, "open:: device is already opened!");
            return res;
        }
        try {
            res = mCardReader.open(mCb);
            // The flag is set only on a 0 result; a RemoteException leaves it false and still
            // returns -1.
            if (0 == res) {
                mDeviceOpened = true;
            } else {
                mDeviceOpened = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Read block data from a service, which needs no authentication
     *
     * @param idm ID when polling
     * @param blockListEle All the block list elements to be read
     * @param serviceListEle All the service code list elements within which the block
     *     number starts from zero
     * @param blockData Data read from the FeliCa card, each frame composed of blocks is
     *     16 byte
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int readNoSecure(byte[] idm,
                            List<byte[]> blockListEle,
                            List<byte[]> serviceListEle,
                            PosByteArray blockData) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "readNoSecure:: device is not opened!");
            return res;
        }
        try {
            // Each element is wrapped with its own length; a null element throws
            // NullPointerException before any service call.
            List<PosByteArray> blockListBytearray = new ArrayList<PosByteArray>();
            for (byte[] blk : blockListEle) {
                blockListBytearray.add(new PosByteArray(blk, blk.length));
            }

            List<PosByteArray> serviceListBytearray = new ArrayList<PosByteArray>();
            for (byte[] blk : serviceListEle) {
                serviceListBytearray.add(new PosByteArray(blk, blk.length));
            }
            // blockData is an output holder that the service fills with the blocks it read.
            res = mCardReader.readNoSecure(idm, blockListBytearray,
                    serviceListBytearray, blockData);
        } catch (RemoteException e) {
            // Resetting to -1 keeps a failed IPC from returning a value set earlier.
            res = -1;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Remove card
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int removeCard() {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "removeCard:: device is not opened!");
            return res;
        }
        try {
            res = mCardReader.removeCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Confirm which service is active
     *
     * @param idm ID of card
     * @param nodeListEle All the service code list elements within which the area code
     *     contains all service code list element and the continuous service code in the
     *     area are arranged from the smallest to largest but the area code itself is not
     *     counted within which the service code starts from odd digit like 0x09, 0x11
     *     and is encoded into low-order byte and high-order byte
     * @param area_service Node list, fill in ffffh if service or area is deleted
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int requestService(byte[] idm,
                              List<byte[]> nodeListEle,
                              PosByteArray area_service) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "requestService:: device is not opened!");
            return res;
        }
        try {
            // Every node element is wrapped in the order given, since that order sets the order of
            // the returned area and service entries.
            List<PosByteArray> nodeListBytearray = new ArrayList<PosByteArray>();
            for (byte[] node : nodeListEle) {
                nodeListBytearray.add(new PosByteArray(node, node.length));
            }
            res = mCardReader.requestService(idm, nodeListBytearray, area_service);
        } catch (RemoteException e) {
            e.printStackTrace();
            res = -1;
        }
        return res;
    }

    /**
     * Set parameters
     *
     * @param params Parameters are set by calling corresponding methods.
     */
    public int setParameters(Parameters params) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "setParameters:: device is not opened!");
            return res;
        }
        try {
            // params must not be null, since flatten is called on it before the service call.
            res = mCardReader.setParameters(params.flatten());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Exchange data between FeliCa device and card. 00h means success; 01h means crc
     * error; 02h means parity error; 03h means frame error; 04h means received data
     * exceeds the rfid buffer
     *
     * @param cmdFeliCa Command packet, the first two bytes means length of data; the third
     *     bytes means cmd code; the following bytes are felica command.
     * @param resFeliCa Response packet, all bytes means felica response.
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int transmitCmd(byte[] cmdFeliCa, PosByteArray resFeliCa) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "transmitCmd:: device is not opened!");
            return res;
        }
        try {
            // A RemoteException leaves res at -1, so the caller cannot tell an IPC failure from a
            // reader error.
            res = mCardReader.transmitCmd(cmdFeliCa, resFeliCa);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Exchange raw data between FeliCa device and card.
     *
     * @param cmd The raw command.
     * @param res The returned response.
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int transmitRawCmd(byte[] cmd, PosByteArray res) {
        int ret = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "transmitRawCmd:: device is not opened!");
            return ret;
        }
        try {
            // The command is passed through as given, with no length or header added here.
            ret = mCardReader.transmitRawCmd(cmd, res);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Write block data to a service, which needs no authentication
     *
     * @param idm ID when polling
     * @param blockListEle All the block list elements to be written
     * @param serviceListEle All the service code list elements within which the block
     *     number starts from zero
     * @param blockData Data to be written to the FeliCa card, each frame composed of
     *     blocks is 16 byte
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int writeNoSecure(byte[] idm,
                             List<byte[]> blockListEle,
                             List<byte[]> serviceListEle,
                             List<byte[]> blockData,
                             PosByteArray res) {
        int ret = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "writeNoSecure:: device is not opened!");
            return ret;
        }
        try {
            // The three lists are converted separately and keep their own order; the service
            // receives them as parallel lists.
            List<PosByteArray> blockListBytearray = new ArrayList<PosByteArray>();
            for (byte[] blk : blockListEle) {
                blockListBytearray.add(new PosByteArray(blk, blk.length));
            }

            List<PosByteArray> serviceListBytearray = new ArrayList<PosByteArray>();
            for (byte[] srv : serviceListEle) {
                serviceListBytearray.add(new PosByteArray(srv, srv.length));
            }

            List<PosByteArray> dtaListBytearray = new ArrayList<PosByteArray>();
            for (byte[] dta : blockData) {
                dtaListBytearray.add(new PosByteArray(dta, dta.length));
            }

            ret = mCardReader.writeNoSecure(idm, blockListBytearray,
                    serviceListBytearray, dtaListBytearray, res);
        } catch (RemoteException e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only detect the card without identifying it. It belongs to a general jurisdiction,
     * can be invoked by the the following interface: {@link #detect()}.
     *
     * @param timeSlot time slot to be used when polling
     *     0x00 only 1 tag can be detected in return<br>
     *     0x01 maximum 16 tags can be detected in return
     * @return the result of function: 0 if success; -1 otherwise.
     */
    public int detect(int timeSlot) {
        // A request code of 0xFF 0xFF asks cards of any system to answer.
        byte[] reqData = {(byte) 0xff, (byte) 0xff};
        // timeSlot goes in as the time slot, and detectMode is always fixed at 1.
        return detect(reqData, timeSlot, 1);
    }

    /**
     * Only detect the card without identifying it. It belongs to a general jurisdiction,
     * can be invoked by the the following interface: {@link #detect()} and {@link #detect(
     * int)}.
     *
     * @param reqCode System code uniquely representing the card system, ffffh means radio
     *     recall system code to respond, while the other value represents system code of
     *     wildcard to respond
     * @param reqTimeSlot Techniques used when polling
     *     0x00 only 1 tag can be detected in return<br>
     *     0x01 maximum 16 tags can be detected in return
     * @param detectMode The returned card number
     * @return the result of function: 0 if no card detected; -1 if error occurs;
     *     otherwise the card number detected.
     */
    public int detect(byte[] reqCode, int reqTimeSlot, int detectMode) {
        int res = -1;
        if (null == mCardReader) {
            throw new NullPointerException("mCardReader is null!!");
        }
        if (!mDeviceOpened) {
            PosLog.e(TAG, "detect:: device is not opened!");
            return res;
        }
        try {
            // A result of 0 means no card, -1 an error, and any other value the number of cards
            // detected.
            res = mCardReader.detect(reqCode, reqTimeSlot, detectMode);
        } catch (RemoteException e) {
            res = -1;
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Each setter stores its value under a felica key, and flatten turns the whole set into the
     * form sent to setParameters.
     */
    public static class Parameters extends PosParameters {
        public static final String KEY_TYPE                = "felica-type";
        public static final String KEY_READER_RATE         = "felica-reader-rate";
        public static final String KEY_CARD_RATE           = "felica-card-rate";
        public static final String KEY_FRAME_SIZE          = "felica-frame-size";
        public static final String KEY_FRAME_MODE          = "felica-frame-mode";
        public static final String KEY_FRAME_GUARD_TIME    = "felica-frame-guard-time";
        public static final String KEY_FRAME_WAIT_TIME     = "felica-frame-wait-time";
        public static final String KEY_CRC_ENABLE          = "felica-crc-enable";

        /**
         * Reader rfid type
         *
         * @return the result of function:<br>
         *     0 FELICA_NFC <br>
         *     1 NFC_DEP_INI <br>
         *     2 NFC_DEP_TAG
         */
        public int getType() {
            return getInt(KEY_TYPE);
        }

        /**
         * Reader rfid transfer rate
         *
         * @return the result of function :<br>
         *     KOVIO_200K or KOVIO_424K or KOVIO_848K
         *
         */
        public int getReaderRate() {
            return getInt(KEY_READER_RATE);
        }

        /**
         * Card data rfid transfer rate
         *
         * @return the result of function :<br>
         *     KOVIO_200K or KOVIO_424K or
         *     KOVIO_848K
         *
         */
        public int getCardRate() {
            return getInt(KEY_CARD_RATE);
        }

        /**
         * Rf card frame size
         *
         * @return the result of function :<br>
         *     256 or 384
         *
         */
        public int getFrameSize() {
            return getInt(KEY_FRAME_SIZE);
        }

        /**
         * Rf card frame mode
         *
         * @return the result of function :<br>
         *     FRAME_AUTO or FRAME_THE_NORMAL or
         *     FRAME_EXTENSION_1 or FRAME_EXTENSION_2
         *
         */
        public int getFrameMode() {
            return getInt(KEY_FRAME_MODE);
        }

        /**
         * Rf card guard time
         */
        public int getFrameGuardTime() {
            return getInt(KEY_FRAME_GUARD_TIME);
        }

        /**
         * Rf card frame wait time
         */
        public int getFrameWaitTime() {
            return getInt(KEY_FRAME_WAIT_TIME);
        }

        /**
         * Don't accept receiver not with crc data: 1 shows that accept; 0 not
         *
         * @return the result of function :<br>
         *     1 or 0
         */
        public boolean getCrcEnable() {
            return getBoolean(KEY_CRC_ENABLE);
        }

        /**
         * Reader rfid type
         *
         * @param parameter value description: 0 FELICA_NFC; 1 NFC_DEP_INI; 2 NFC_DEP_TAG
         */
        public void setType(int parameter) {
            set(KEY_TYPE, parameter);
        }

        /**
         * Reader rfid transfer rate
         *
         * @param parameter value description: KOVIO_200K or KOVIO_424K or KOVIO_848K
         */
        public void setReaderRate(int parameter) {
            set(KEY_READER_RATE, parameter);
        }

        /**
         * Card data rfid transfer rate
         *
         * @param parameter value description: KOVIO_200K or KOVIO_424K or KOVIO_848K
         */
        public void setCardRate(int parameter) {
            set(KEY_CARD_RATE, parameter);
        }

        /**
         * Rf card frame size
         *
         * @param parameter value description: 256 or 384
         */
        public void setFrameSize(int parameter) {
            set(KEY_FRAME_SIZE, parameter);
        }

        /**
         * Rf card frame mode
         *
         * @param parameter value description: FRAME_AUTO or FRAME_THE_NORMAL or
         *     FRAME_EXTENSION_1 or FRAME_EXTENSION_2
         */
        public void setFrameMode(int parameter) {
            set(KEY_FRAME_MODE, parameter);
        }

        /**
         * Rf card guard time
         */
        public void setFrameGuardTime(int parameter) {
            set(KEY_FRAME_GUARD_TIME, parameter);
        }

        /**
         * Rf card frame wait time
         */
        public void setFrameWaitTime(int parameter) {
            set(KEY_FRAME_WAIT_TIME, parameter);
        }

        /**
         *
         * @param parameter value description: 1 or 0
         */
        public void setCrcEnable(boolean parameter) {
            set(KEY_CRC_ENABLE, parameter);
        }
    }
}
