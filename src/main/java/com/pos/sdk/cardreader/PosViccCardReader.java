package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.PosLog;
import com.pos.sdk.utils.PosByteArray;

public class PosViccCardReader {
	private static final String TAG = "PosViccCardReader" ;
        public static final int MODE_ISO15693 = 5; 
        private IPosViccCardReaderImpl mCardReader;
        private IBinder mCb;
        // Mode set by the last inventory call (MODE_ISO15693 until then), used by the overloads without a mode argument
        private int mMode = MODE_ISO15693;
        private boolean mDeviceOpened;
        
        /**
         * 
         * @param who IBinder of the card reader service
         */
        protected PosViccCardReader(IBinder who) {
            // mCardReader can be null if asInterface gets a null binder. Every public operation
            // then throws NullPointerException rather than returning an error code.
            mCardReader = IPosViccCardReaderImpl.Stub.asInterface(who);
            mDeviceOpened = false;
            // One Binder is created per reader object and kept for its whole life as the open and
            // close token. If it were replaced between open and close, the two calls would not be
            // paired.
            mCb = new Binder();
        }
        
        
        /**
         * Get Multi-Block Security Status<BR>
         * <br>[format] getMultiBlockSecurityStatus(int, byte[], int, int, BOLBytes)<BR>
	 * <br>[Description] <BR>
	 * Get security status of multi-block(more than two blocks) in the selected card but the UID of the card is not needed in the inputted parameters. (Compact command)<BR>
	 * <br>[Parameter] <br>
	 * (1) int mode :Set the value PosVicc.MODE_ISO15693 in the first argument.<BR>
	 * (2) byte[] uid :Set the null in the second argument because the UID of the card is not needed to input.<BR>
	 * (3) int firstBlockNum :Set the first block number to read in the third argument.(0-28 for Mifare/0-65535 for ISO15693)<BR>
	 * (4) int blockCnt :Set the count of block you want to get the security status in the forth argument.(1-29 for Mifare/1-65536 for ISO15693)<BR>
	 * [Return] BOLBytes : When it ends successfully,the security status of all blocks will be returned as BOLBytes.<BR>
	 * (0= Unlock,1=Lock). For example, the parameter 1 will contain the security status
	 * of block 1 (The parameter can have values 0=Unlock,1=Lock)<BR>
	 * int : When it ends successfully, return value will be 0.
	 * Or return value will be -1.<BR>
         * @param firstBlockNum: firstBlockNum.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blockCnt: blockCnt.(1-29 for Mifare/1-65536 for ISO15693)
         * @param dataReturn: dataReturn
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int getMultiBlockSecurityStatus(int firstBlockNum, int blockCnt, PosByteArray dataReturn) {
            // The uid is null here, which makes this the compact form that acts on the selected
            // card. The mode comes from the last inventory call.
            return getMultiBlockSecurityStatus(mMode, null, firstBlockNum, blockCnt, dataReturn);
        }


        /**
         * Get System Information<BR>
         * <br>[format] getSystemInfo(int, byte[], BOLBytes)<BR>
	 * <br>[Description] <BR>
	 * Get the system information of a card which support ISO15693 protocol.<BR>
	 * (Compact command)<BR>
	 * <br>[Parameter] <br>
	 * (1) int mode :Set the value PosVicc.MODE_ISO15693 in the first argument.<BR>
	 * (2) byte[] uid :Set the null in the second argument because the UID of the card is not needed to input.<BR>
	 * [Return] BOLBytes : When it ends successfully,the system information will be returned as BOLBytes.
	 * For example, the parameter 0 will contain the DSFID of the selected card and so on.<BR>
	 * int : When it ends successfully, return value will be 0.
	 * Or return value will be -1.<BR>
         * @param dataReturn: dataReturn
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int getSystemInfo(PosByteArray dataReturn) {
            // The uid is null, so this acts on the selected card, using the mode of the last
            // inventory call.
            return getSystemInfo(mMode, null, dataReturn);
        }
        
        /**
         * This API is used to detect surrounding card supporting ICODE-SLIX protocol, <br>
         * and the UID of the card will be returned. <br>
         * format: inventory(PosByteArray dataReturn)<br>
         * @param dataReturn: the UID of the card will be returned
         * @return	int:<br>
         *		0: Call interface successfully;<br>
		 *		-1: Invalid mode or the data buffer contains invalid data;<br>
         */
        public int inventory(PosByteArray dataReturn) {
            // This always uses MODE_ISO15693 and an afi of -1, so it also fixes mMode to
            // MODE_ISO15693 for the mode-less calls that follow. Any meaning the reader gives to
            // the -1 is not shown here.
            return inventory(MODE_ISO15693, -1, dataReturn);
        }    
        
        /**
         * This API is used to lock the AFI value of the card.
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockAFI() {
            // The null uid aims the lock at the selected card. A lock is normally permanent on the
            // card, so make sure the selected card is the intended one.
            return lockAFI(mMode, null);
        }
        
        
        /**
         * This API is used to lock the block of the card.
         * @param blkNum: the index of block.
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockBlock(int blkNum) {
            // The null uid aims this at the selected card. The block index is passed on without a
            // range check.
            return lockBlock(mMode, null, blkNum);
        }
        
        
        /**
         * This API is used to lock the DSFID value of the card. 
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockDSFID() {
            // The null uid aims this at the selected card, using the mode of the last inventory
            // call.
            return lockDSFID(mMode, null);
        }

        /**
         * This API is used to open the card device. 
         * @return int 0: Open the device successfully.
         * -1:Invalid Argument.
         * -2:The device handler is invalid.
         * -4:The maximum number of sessions has been reached (2).
         * -6:USB device has not been found.
         * -7:Internal error occurred.
         */
        public int open() {
            int ret = -1;
            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            // A second open is refused here, with -1, without contacting the service. The reader
            // is opened only once per instance.
            if(mDeviceOpened) {
                PosLog.e(TAG, "open:: device is already opened!");
                return ret;
            }
            
            try {
                // mCb is the same Binder for the whole life of this object, and close passes it
                // again. It is the token that pairs an open with its close on the service side.
                ret = mCardReader.open(mCb);
                // Only a return of 0 counts as opened. Any other code leaves the object closed, so
                // every card call keeps returning -1 until an open succeeds.
                if (ret == 0) {
                    mDeviceOpened = true;
                }else {
                    mDeviceOpened = false;
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            return ret;
        }

        
        /**
         * This API is used to disable the card device. 
         * When it ends successfully, all the states corresponding to this card device will be disabled (contactless card = OFF ). 
         * @return int 0: Close the device successfully.
         * -1:Invalid Argument.
         * -2:The device handler is invalid.
         * -3:The calling process did not opened the device previously.
         * -7:Internal error occurred.
         */
        public int close() {
             int ret = -1;
            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            // A close without a successful open returns -1 locally, so the service is never asked
            // to close a session this object does not hold.
            if(!mDeviceOpened) {
                PosLog.e(TAG, "close:: device is not opened!");
                return ret;
            }
            
            try {
                ret = mCardReader.close(mCb);
                // A failed close keeps the object marked open, so close can be tried again and
                // card calls are still allowed.
                if (ret == 0) {
                    mDeviceOpened = false;
                }else {
                    mDeviceOpened = true;
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
        
        
        /**
         * This API is used to selects the card with the input UID or the currently selected card. 
         * If uid == null, it will select the card currently selected(in Ready or Quiet state);
         * otherwise, it will select the card with the same UID as the input.
         * format: int select(int mode, byte[] uid);
         * @param uid: UID of the card
         * @return int 0: Call interface successfully.
         * -1: Other invalid parameters.
         */
        public int select(byte[] uid) {
            // The mode comes from the last inventory call. Calling this before any inventory sends
            // MODE_ISO15693.
            return select(mMode, uid);
        }

    
        /**
         * This API is used to transmit the input command to the card.<br>
         * format: int transmitRawCmd(int mode, byte[] cmd, PosByteArray response)<br>
         * @param cmd: Command bytes
         * @param response: response of the card
         * @return	int:<br>
         *		0: Call interface successfully;<br>
         *		-1: Other invalid parameters;<br>
         */
        public int transmitRawCmd(byte[] cmd, PosByteArray response) {
            // The command bytes and the response buffer go to the service unchanged. No framing or
            // length check is done here.
            return transmitRawCmd(mMode, cmd, response);    
        }
    
        /**
         * This API is used to set the AFI value of a card
         * @param afi: afi
         * @return int 0: Call interface successfully.
         * -2:Internal Error.
         */
        public int writeAFI(int afi) {
            // The null uid writes the AFI of the selected card. The afi int is passed on without a
            // range check.
            return writeAFI(mMode, null, afi);
        }
    
    
        /**
         * This API is used to write the data into a specified block of the card. 
         * @param firstBlkNum: First block number.(0-28 for Mifare/0-65535 for ISO15693)
         * @param dataToWrite: Data to write.
         * @return int 0: Call interface successfully. 
         * -2:Internal Error.
         */
        public int writeBlock(int firstBlkNum, byte[] dataToWrite) {
            // The null uid writes to the selected card. The block number and the data length are
            // not checked on this side.
            return writeBlock(mMode, null, firstBlkNum, dataToWrite);
        }
    
    
        /**
         * This API is used to set the DSFID value of a card.
         * @param dsfid: DSFID value.
         * @return int 0: Call interface successfully. 
         * -2:Internal Error.
         */
        public int writeDSFID(int dsfid) {
            // The null uid writes the DSFID of the selected card. The dsfid int is not
            // range-checked here.
            return writeDSFID(mMode, null, dsfid);
        }

    
        /**
         * This API is used to write the data into a specified block of the card. 
         * @param firstBlkNum: First block number.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blkCnt: Block count(1-29 for Mifare/1-65536 for ISO15693)
         * @param dataToWrite: Data to write.
         * @return int 0: Call interface successfully.
         * -2:Internal Error.
         */
        public int writeMultiBlock(int firstBlkNum, int blkCnt, byte[] dataToWrite) {
            // The null uid writes to the selected card. Nothing here checks that dataToWrite
            // matches blkCnt blocks.
            return writeMultiBlock(mMode, null, firstBlkNum, blkCnt, dataToWrite);
        }
        
        
        /**
         * Get Multi-Block Security Status<BR>
         * <br>[format] getMultiBlockSecurityStatus(int, byte[], int, int, BOLBytes)<BR>
	 * <br>[Description] <BR>
	 * Get security status of multi-block(more than two blocks) in the selected card. (Compact command)<BR>
	 * <br>[Parameter] <br>
	 * (1) int mode :Set the value PosVicc.MODE_ISO15693 in the first argument.<BR>
	 * (2) byte[] uid :UID of the card.<BR>
	 * (3) int firstBlockNum :Set the first block number to read in the third argument.(0-28 for Mifare/0-65535 for ISO15693)<BR>
	 * (4) int blockCnt :Set the count of block you want to get the security status in the forth argument.(1-29 for Mifare/1-65536 for ISO15693)<BR>
	 * [Return] BOLBytes : When it ends successfully,the security status of all blocks will be returned as BOLBytes.<BR>
	 * (0= Unlock,1=Lock). For example, the parameter 1 will contain the security status
	 * of block 1 (The parameter can have values 0=Unlock,1=Lock)<BR>
	 * int : When it ends successfully, return value will be 0.
	 * Or return value will be -1.<BR>
	 * @param uid: UID of the card.
         * @param firstBlockNum: firstBlockNum.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blockCnt: blockCnt.(1-29 for Mifare/1-65536 for ISO15693)
         * @param dataReturn: data status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int getMultiBlockSecurityStatus(byte[] uid, int firstBlockNum, int blockCnt, PosByteArray dataReturn) {
            return getMultiBlockSecurityStatus(mMode, uid, firstBlockNum, blockCnt, dataReturn);
        }


        /**
         * Get System Information<BR>
         * <br>[format] getSystemInfo(int, byte[], BOLBytes)<BR>
	 * <br>[Description] <BR>
	 * Get the system information of a card which support ISO15693 protocol.<BR>
	 * (Compact command)<BR>
	 * <br>[Parameter] <br>
	 * (1) int mode :Set the value PosVicc.MODE_ISO15693 in the first argument.<BR>
	 * (2) byte[] uid :Set the null in the second argument because the UID of the card is not needed to input.<BR>
	 * [Return] BOLBytes : When it ends successfully,the system information will be returned as BOLBytes.
	 * For example, the parameter 0 will contain the DSFID of the selected card and so on.<BR>
	 * int : When it ends successfully, return value will be 0.
	 * Or return value will be -1.<BR>
         * @param uid: UID of the card.
         * @param dataReturn: dataReturn
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int getSystemInfo(byte[] uid, PosByteArray dataReturn) {
            return getSystemInfo(mMode, uid, dataReturn);
        }
        
        /**
         * This API is used to detect surrounding card supporting ICODE-SLIX protocol, <br>
         * and the UID of the card will be returned. <br>
         * format: int inventory(int afi, PosByteArray dataReturn);<br>
         * @param afi: AFI
         * @param dataReturn: UID of the card
         * @return	int:<br>
         *		0: Call interface successfully;<br>
		 *		-1: Invalid mode or the data buffer contains invalid data;<br>
         */
        public int inventory(int afi, PosByteArray dataReturn) {
            // This fixes the mode to MODE_ISO15693 whatever mode was used before, so it sets mMode
            // in the same way as the no-AFI inventory.
            return inventory(MODE_ISO15693, afi, dataReturn);
        }    
        
        /**
         * This API is used to lock the AFI value of the card.
         * @param uid: UID of the card
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockAFI(byte[] uid) {
            return lockAFI(mMode, uid);
        }
        
    
        /**
         * This API is used to lock the block of the card.
         * @param uid: UID of the card
         * @param blkNum: The index of block
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockBlock(byte[] uid, int blkNum) {
            return lockBlock(mMode, uid, blkNum);
        }
            
        
        /**
         * This API is used to lock the DSFID value of the card. 
         * @param uid: UID of the card
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockDSFID(byte[] uid) {
            return lockDSFID(mMode, uid);
        }
        
        /**
         * This API is used to put the card selected into the Quiet state. <br>
         * It means making the selected card to not respond any command bytes. 
         * The card selected into the Quiet state could be re-selected and restored to the Ready state by using the "Select" function(). <br>
         * @param uid: UID of the card.<br>
         * @return int:<br>
         *		0: Call interface successfully;<br>
         *		-1: Other invalid parameters.<br>
		 * 		-2: Internal Error.<br>
         */
        public int quiet(byte[] uid) {
            return quiet(mMode, uid);
        }    


        /**
         * This API is used to read the data of a specified block from the card. 
         * @param blkNumToRd: Blocks number to read. (0-28 for Mifare/0-65535 for ISO15693)
         * @param dataRead: data status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readBlock(int blkNumToRd, PosByteArray dataRead) {
            // This defaults numbBlocksOption to false and sends a null uid, so it reads from the
            // selected card.
            return readBlock(mMode, null, blkNumToRd, false, dataRead);
        }


        /**
         * This API is used to read the data of a specified block from the card. 
         * @param blkNumToRd: Blocks number to read. (0-28 for Mifare/0-65535 for ISO15693)
         * @param numbBlocksOption: option flag passed to the card reader
         * @param dataRead: data status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readBlock(int blkNumToRd, boolean numbBlocksOption, PosByteArray dataRead) {
            // The null uid reads from the selected card. The flag is passed on as given.
            return readBlock(mMode, null, blkNumToRd, numbBlocksOption, dataRead);
        }
    
    
        /**
         * This interface reads multiple blocks data.
         * @param firstBlockNum: firstBlockNum.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blkCntToRd: blocks to read out.
         * @param dataRead: data Status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readMultiBlock(int firstBlockNum, int blkCntToRd, PosByteArray dataRead) {
            // This defaults numbBlocksOption to false, so the command leaves out the
            // numberOfBlocks byte. The null uid targets the selected card.
            return readMultiBlock(mMode, null, firstBlockNum, blkCntToRd, false, dataRead);
        }


        /**
         * This interface reads multiple blocks data.
         * @param firstBlockNum: firstBlockNum.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blkCntToRd: blocks to read out.
         * @param numbBlocksOption: if numbBlocksOption is true, readMultiBlock command includes the uint8 numberOfBlocks parameter , <br>
         * otherwise it indicates readMultiBlock command does not includes the uint8 numberOfBlocks parameter.
         * @param dataRead: data Status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readMultiBlock(int firstBlockNum, int blkCntToRd, boolean numbBlocksOption, PosByteArray dataRead) {
            // The null uid targets the selected card. numbBlocksOption decides whether the
            // numberOfBlocks byte is included.
            return readMultiBlock(mMode, null, firstBlockNum, blkCntToRd, numbBlocksOption, dataRead);
        }
		
		
        /**
         * This API is used to reset the card selected.
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int reset() {
            // The null uid resets the selected card, using the mode of the last inventory call.
            return reset(mMode, null);
        }
      
        
        /**
         * This API is used to selects the card with the input UID or the currently selected card. 
         * If uid == null, it will select the card currently selected(in Ready or Quiet state);
         * otherwise, it will select the card with the same UID as the input.
         * format: int select(int mode, byte[] uid);
         * @param mode: ICRW_MODE_ISO15693
         * @param uid: UID of the card
         * @return int:<br>
         *		0: Call interface successfully;<br>
         *		-1: Other invalid parameters;<br>
         */
        public int select(int mode, byte[] uid) {
            int ret = -1;
            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            // Every card operation has this guard. Before a successful open, or after a successful
            // close, it returns -1 without a remote call, so -1 does not tell apart "not opened",
            // a remote failure and a service error.
            if(!mDeviceOpened) {
                PosLog.e(TAG, "select:: device is not opened!");
                return ret;
            }
            
            try {
                // A null uid is passed through as is. The contract above states that null selects
                // the card that is currently selected.
                ret = mCardReader.select(mode, uid);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }

    
        /**
         * This API is used to transmit the input command to the card.<br>
         * format: int transmitRawCmd(int mode, byte[] cmd, PosByteArray response)<br>
         * @param mode: Operation mode
         * @param cmd: Command bytes
         * @param response: response of the card
         * @return	int:<br>
         *		0: Call interface successfully;<br>
         *		-1: Other invalid parameters;<br>
         */
        public int transmitRawCmd(int mode, byte[] cmd, PosByteArray response) {
            
            int ret = -1;
            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "transmitRawCmd:: device is not opened!");
                return ret;
            }
            
            try {
                ret = mCardReader.transmitRawCmd(mode, cmd, response);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        
            return ret;
        }
    
        /**
         * This API is used to set the AFI value of a card
         * @param uid: UID of the card
         * @param afi: AFI value
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int writeAFI(byte[] uid, int afi) {
            return writeAFI(mMode, uid, afi);
        }
    
    
        /**
         * This API is used to write the data into a specified block of the card. 
         * @param uid: UID of the card
         * @param blkNum: Block number
         * @param writeData: Data to write
         * @return int 0: Call interface successfully. 
         * -1:Interface Error.
         */
        public int writeBlock(byte[] uid, int blkNum, byte[] writeData) {
            return writeBlock(mMode, uid, blkNum, writeData);
        }
    
    
        /**
         * This API is used to set the DSFID value of a card.
         * @param uid: UID of the card
         * @param dsfidValue: DSFID value
         * @return int 0: Call interface successfully. 
         * -1:Interface Error.
         */
        public int writeDSFID(byte[] uid, int dsfidValue) {
            return writeDSFID(mMode, uid, dsfidValue);
        }

    
        /**
         * This API is used to write the data into a specified block of the card. 
         * @param uid: UID of the card
         * @param blkNumToWr: Blocks number to write (0-28 for Mifare/0-65535 for ISO15693)
         * @param blkCntToWr: Block numbers to write. (1-29 for Mifare/1-65536 for ISO15693)
         * @param dataToWrite: Data to write.
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int writeMultiBlock(byte[] uid, int blkNumToWr, int blkCntToWr, byte[] dataToWrite) {
            return writeMultiBlock(mMode, uid, blkNumToWr, blkCntToWr, dataToWrite);
        }
        
        
        /**
         * Get Multi-Block Security Status<BR>
         * <br>[format] getMultiBlockSecurityStatus(int, byte[], int, int, BOLBytes)<BR>
	 * <br>[Description] <BR>
	 * Get security status of multi-block(more than two blocks) in the selected card. (Compact command)<BR>
	 * <br>[Parameter] <br>
	 * (1) int mode :Set the value PosVicc.MODE_ISO15693 in the first argument.<BR>
	 * (2) byte[] uid :UID of the card.<BR>
	 * (3) int firstBlockNum :Set the first block number to read in the third argument.(0-28 for Mifare/0-65535 for ISO15693)<BR>
	 * (4) int blockCnt :Set the count of block you want to get the security status in the forth argument.(1-29 for Mifare/1-65536 for ISO15693)<BR>
	 * [Return] BOLBytes : When it ends successfully,the security status of all blocks will be returned as BOLBytes.<BR>
	 * (0= Unlock,1=Lock). For example, the parameter 1 will contain the security status
	 * of block 1 (The parameter can have values 0=Unlock,1=Lock)<BR>
	 * int : When it ends successfully, return value will be 0.
	 * Or return value will be -1.<BR>
	 * @param mode: ICRW_MODE_ISO15693
	 * @param uid: UID of the card.
         * @param firstBlockNum: firstBlockNum.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blockCnt: blockCnt.(1-29 for Mifare/1-65536 for ISO15693)
         * @param dataReturn: data Status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int getMultiBlockSecurityStatus(int mode, byte[] uid, int firstBlockNum, int blockCnt, PosByteArray dataReturn) {
            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "getMultiBlockSecurityStatus:: device is not opened!");
                return ret;
            }

            try {
                // blockCnt is documented as 1 to 65536, but it is not checked here. The service
                // decides what happens with 0 or with a count that goes past the last block.
                ret = mCardReader.getMultiBlockSecurityStatus(mode, uid, firstBlockNum, blockCnt, dataReturn);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            return ret;
        }


        /**
         * Get System Information<BR>
         * <br>[format] getSystemInfo(int, byte[], BOLBytes)<BR>
	 * <br>[Description] <BR>
	 * Get the system information of a card which support ISO15693 protocol.<BR>
	 * (Compact command)<BR>
	 * <br>[Parameter] <br>
	 * (1) int mode :Set the value PosVicc.MODE_ISO15693 in the first argument.<BR>
	 * (2) byte[] uid :Set the null in the second argument because the UID of the card is not needed to input.<BR>
	 * [Return] BOLBytes : When it ends successfully,the system information will be returned as BOLBytes.
	 * For example, the parameter 0 will contain the DSFID of the selected card and so on.<BR>
	 * int : When it ends successfully, return value will be 0.
	 * Or return value will be -1.<BR>
	 * @param mode: ICRW_MODE_ISO15693
         * @param uid: UID of the card.
         * @param dataReturn: dataReturn
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int getSystemInfo(int mode, byte[] uid, PosByteArray dataReturn) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "getSystemInfo:: device is not opened!");
                return ret;
            }
            
            try {           
                ret = mCardReader.getSystemInfo(mode, uid, dataReturn);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            return ret;
        }
        
        /**
         * This API is used to detect surrounding card supporting ICODE-SLIX protocol, <br>
         * and the UID of the card will be returned. <br>
         * format: int inventory(int mode, int afi, PosByteArray dataReturn);<br>
         * @param mode: Operation mode, kept for the calls without a mode argument
         * @param afi: AFI
         * @param dataReturn: Contain UID of the card
         * @return	int:<br>
         *		0: Call interface successfully;<br>
		 *		-1: Invalid mode or the data buffer contains invalid data;<br>
         */
        public int inventory(int mode, int afi, PosByteArray dataReturn) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "inventory:: device is not opened!");
                return ret;
            }
    
            try {
                // mMode is recorded before the remote call, so it changes even when the call
                // throws or returns an error. Every later overload without a mode argument then
                // uses this value.
                mMode = mode;
                ret = mCardReader.inventory(mode, afi, dataReturn);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
    
            return ret;
    
        }    

        
        /**
         * This API is used to lock the AFI value of the card.
         * @param mode: Operation mode
         * @param uid: UID of the card
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockAFI(int mode, byte[] uid) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "lockAFI:: device is not opened!");
                return ret;
            }

            try {
                ret = mCardReader.lockAFI(mode, uid);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
        
        
        /**
         * This API is used to lock the block of the card.
         * @param mode: Operation mode.
         * @param uid: UID of the card.
         * @param blkNum: The index of block
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int lockBlock(int mode, byte[] uid, int blkNum) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "lockBlock:: device is not opened!");
                return ret;
            }

            try {
                ret = mCardReader.lockBlock(mode, uid, blkNum);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
            
        
        /**
         * This API is used to lock the DSFID value of the card. 
         * @param mode: Operation mode
         * @param uid: UID of the card
         * @return int 0: Call interface successfully.
         * -1:Internal Error.
         */
        public int lockDSFID(int mode, byte[] uid) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "lockDSFID:: device is not opened!");
                return ret;
            }

            try {
                ret = mCardReader.lockDSFID(mode, uid);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
        
        
        /**
         * This API is used to put the card selected into the Quiet state. <br>
         * It means making the selected card to not respond any command bytes. 
         * The card selected into the Quiet state could be re-selected and restored to the Ready state by using the "Select" function(). <br>
         * @param mode: ICRW_MODE_ISO15693
         * @param uid: UID of the card.<br>
         * @return int:<br>
         *		0: Call interface successfully;<br>
         *		-1: Other invalid parameters.<br>
		 * 		-2: Internal Error.<br>
         */
        public int quiet(int mode, byte[] uid) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "quiet:: device is not opened!");
                return ret;
            }

            try {
                // After this succeeds, the card no longer answers until it is selected again with
                // select.
                ret = mCardReader.quiet(mode, uid);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }    


        /**
         * This API is used to read the data of a specified block from the card. 
         * @param uid: byte[] uid.
         * @param blkNumToRd: Blocks number to read. (0-28 for Mifare/0-65535 for ISO15693)
         * @param dataRead: data status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readBlock(byte[] uid, int blkNumToRd, PosByteArray dataRead) {
            // This defaults numbBlocksOption to false for the card with the given uid.
            return readBlock(mMode, uid, blkNumToRd, false, dataRead);
        }
    
    
        /**
         * This interface reads multiple blocks data.
         * @param uid: byte[] uid.
         * @param firstBlockNum: firstBlockNum.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blkCntToRd: blocks to read out.
         * @param numbBlocksOption: if numbBlocksOption is true, readMultiBlock command includes the uint8 numberOfBlocks parameter , <br>
         * otherwise it indicates readMultiBlock command does not includes the uint8 numberOfBlocks parameter.
         * @param dataRead: data Status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readMultiBlock(byte[] uid, int firstBlockNum, int blkCntToRd, boolean numbBlocksOption, PosByteArray dataRead) {
            return readMultiBlock(mMode, uid, firstBlockNum, blkCntToRd, numbBlocksOption, dataRead);
        }
		
		
		/**
         * This API is used to reset the card selected.
		 * @param mode : ICRW_MODE_ISO15693.
         * @param uid: UID of the card.
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int reset(int mode, byte[] uid) {
			int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "reset:: device is not opened!");
                return ret;
            }

            try {
                ret = mCardReader.reset(mode, uid);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
      
     
        
        
        /**
         * This API is used to set the AFI value of a card
         * @param mode: ICRW_MODE_ISO15693
         * @param uid: UID of the card
         * @param afi: AFI value
         * @return int 0: Call interface successfully.
         * -2:Internal Error.
         */
        public int writeAFI(int mode, byte[] uid, int afi) {

            int ret = -1 ;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "writeAFI:: device is not opened!");
                return ret;
            }

            try {
                // The returned code comes straight from the service. The -2 given in the contract
                // is not produced on this side.
                ret = mCardReader.writeAFI(mode, uid, afi);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
    
    
        /**
         * This API is used to write the data into a specified block of the card. 
         * @param mode: Operation mode
         * @param uid: UID of the card
         * @param blkNum: Block number
         * @param writeData: Data to write
         * @return int 0: Call interface successfully. 
         * -2:Internal Error.
         */
        public int writeBlock(int mode, byte[] uid, int blkNum, byte[] writeData) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "writeBlock:: device is not opened!");
                return ret;
            }

            try {
                ret = mCardReader.writeBlock(mode, uid, blkNum,  writeData);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
    
    
        /**
         * This API is used to set the DSFID value of a card.
         * @param mode: Operation mode
         * @param uid: UID of the card
         * @param dsfidValue: DSFID value
         * @return int 0: Call interface successfully. 
         * -2:Internal Error.
         */
        public int writeDSFID(int mode, byte[] uid, int dsfidValue) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "writeDSFID:: device is not opened!");
                return ret;
            }

            try {
                ret =  mCardReader.writeDSFID(mode, uid, dsfidValue);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }

    
        /**
         * This API is used to write the data into a specified block of the card. 
         * @param mode: ICRW_MODE_ISO15693
         * @param uid: UID of the card
         * @param blkNumToWr: Blocks number to write (0-28 for Mifare/0-65535 for ISO15693)
         * @param blkCntToWr: Block numbers to write. (1-29 for Mifare/1-65536 for ISO15693)
         * @param dataToWrite: Data to write.
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int writeMultiBlock(int mode, byte[] uid, int blkNumToWr, int blkCntToWr, byte[] dataToWrite) {
            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "writeMultiBlock:: device is not opened!");
                return ret;
            }

            try {
                // The uid can be null to target the selected card. The write length is not checked
                // against blkCntToWr here.
                ret =  mCardReader.writeMultiBlock(mode, uid, blkNumToWr, blkCntToWr, dataToWrite);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            return ret;
        }
      
            
        /**
         * This API is used to read the data of a specified block from the card. 
         * @param uid: byte[] uid.
         * @param blkNumToRd: Blocks number to read. (0-28 for Mifare/0-65535 for ISO15693)
         * @param numbBlocksOption: option flag passed to the card reader
         * @param dataRead: data status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readBlock(byte[] uid, int blkNumToRd, boolean numbBlocksOption, PosByteArray dataRead) {
            // This uses the mode of the last inventory call. The uid and the flag are passed on as
            // given.
            return readBlock(mMode, uid, blkNumToRd, numbBlocksOption, dataRead);
        }
  
            
        /**
         * This interface reads multiple blocks data.
         * @param mode: ICRW_MODE_ISO15693
         * @param uid: byte[] uid.
         * @param firstBlockNum: firstBlockNum.(0-28 for Mifare/0-65535 for ISO15693)
         * @param blkCntToRd: blocks to read out.
         * @param numbBlocksOption: if numbBlocksOption is true, readMultiBlock command includes the uint8 numberOfBlocks parameter , <br>
         * otherwise it indicates readMultiBlock command does not includes the uint8 numberOfBlocks parameter.
         * @param dataRead: data Status of Multi-Blocks
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readMultiBlock(int mode, byte[] uid, int firstBlockNum, int blkCntToRd, boolean numbBlocksOption, PosByteArray dataRead) {
            int ret = -1;
            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }

            if(!mDeviceOpened) {
                PosLog.e(TAG, "readMultiBlock:: device is not opened!");
                return ret;
            }

            try {
                // The block count and the option flag are forwarded without checks. The size of
                // the data that comes back depends on the service.
                ret = mCardReader.readMultiBlock(mode, uid, firstBlockNum, blkCntToRd, numbBlocksOption, dataRead);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }

            return ret;
        }
		
		
		 /**
         * This API is used to read the data of a specified block from the card. 
		 * @param mode: ICRW_MODE_ISO15693.
		 * @param uid: byte[] uid..
         * @param blkNumToRd: Blocks number to read. (0-28 for Mifare/0-65535 for ISO15693)
         * @param numbBlocksOption: option flag passed to the card reader
         * @param dataRead: data status of Multi-Blocks.
         * @return int 0: Call interface successfully.
         * -1:Interface Error.
         */
        public int readBlock(int mode, byte[] uid, int blkNumToRd, boolean numbBlocksOption, PosByteArray dataRead) {

            int ret = -1;

            if (mCardReader == null) {
                throw new NullPointerException("mCardReader is null!!");
            }
            
            if(!mDeviceOpened) {
                PosLog.e(TAG, "readBlock:: device is not opened!");
                return ret;
            }

            try {
                // A null uid is allowed and means the selected card. The result is written into
                // dataRead only by the service, and here only ret is returned.
                ret = mCardReader.readBlock(mode, uid, blkNumToRd, numbBlocksOption, dataRead);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            return ret;
        }  
}
