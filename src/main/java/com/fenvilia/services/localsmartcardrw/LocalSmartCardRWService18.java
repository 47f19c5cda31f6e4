/*
 * Reads card data from a local reader/writer. It sends requests through connectivityManager and
 * parses the framed reply that readerRunnable delivers into the inherited response queue, so the
 * device must be claimed before any read. getCardInfo chooses a reader by interface mode and calls
 * getKiccCardInfo, which parses the reply byte by byte, hands the payload to setKiccCardInfo to
 * fill track2, card number and due date in the shared properties, and then confirms the read. On a
 * timeout or an unaccepted result code it calls cancelKiccCardInfo, which runs the same parser
 * with a shorter deadline. Most other UnifiedPOS methods throw JPOS_E_ILLEGAL.
 */
package com.fenvilia.services.localsmartcardrw;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.log.LogService;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.JposException;

public class LocalSmartCardRWService18 extends LocalSmartCardRWBaseService implements jpos.services.LocalSmartCardRWService18 {
	private final static String TAG = LocalSmartCardRWService18.class.getSimpleName();
	
	/**
	 * The parser states follow the order in which a reply frame arrives: five skipped bytes, a
	 * start byte, a two-byte length, four single header bytes, the payload and an end byte. These
	 * are followed by the confirmation and final states. STEP_ERR ends a read with false.
	 */
	enum KICC_STEP { STEP_BXL, STEP_STX, STEP_LEN, STEP_CNT, STEP_CMD, STEP_GOC, STEP_FNC, STEP_DAT, STEP_ETX, STEP_RST, STEP_END, STEP_ERR }
	
	/**
	 * Returns true only when a reply payload starts with 0x00 and is followed by a 0x03 byte. It
	 * returns false for any other first byte, for a 0x15 in place of the start byte, once more
	 * than 3000 ms have passed, and on an interrupt or NullPointerException. The card fields are
	 * cleared first, so after any cancel they read null.
	 */
	private boolean cancelKiccCardInfo() {
		KICC_STEP step = KICC_STEP.STEP_BXL;
		int index;
		int bxlIndex = 0, stxIndex = 0;
        int dataLen = 0;
        int rcvLen = 0;
        byte[] dataBuf = null;
        
        ((LocalSmartCardRWProperties)getProperties()).setTrack2(null);
        ((LocalSmartCardRWProperties)getProperties()).setCardNumber(null);
        ((LocalSmartCardRWProperties)getProperties()).setCardDueDate(null);
        
        try {
			
        	connectivityManager.write(new byte[] {});
			long lstart = System.currentTimeMillis();
			
	        // Each pass waits up to one second for the next chunk. Parser state lives outside this
	        // loop, so a frame may be split across chunks. A null poll simply falls through to the
	        // elapsed-time check.
	        while(true) {
	        	byte[] tempBuf = getResponseQueue().poll(1000, TimeUnit.MILLISECONDS);
	        	
		        for (index = 0; tempBuf != null && index < tempBuf.length ; index++) {
		        	int bzRcv = tempBuf[index];
		        	
		        	// The first five bytes of a reply are skipped whatever their values. bxlIndex
		        	// is reset so that the same skip can happen again after three 0x06 bytes.
		        	if (step == KICC_STEP.STEP_BXL) {
		        		bxlIndex++;
		        		
		        		if (bxlIndex == 5) {
		        			step = KICC_STEP.STEP_STX;
		        			bxlIndex = 0;
		        		}
		        		
		        	}
		        	else if (step == KICC_STEP.STEP_STX) {
		        		// This state waits for 0x02 before the length. Each 0x06 is counted, and
		        		// the third sends the parser back to skip five more bytes. A 0x15 fails
		        		// the read, and any other byte is ignored.
		        		if (bzRcv == 0x02)		step = KICC_STEP.STEP_LEN;
		        		else if (bzRcv == 0x06) {
		        			stxIndex++;
		        			
		        			if (stxIndex == 3)	{
		        				step = KICC_STEP.STEP_BXL;
		        				stxIndex = 0;
		        			}
		        		}
		        		else if (bzRcv == 0x15)	step = KICC_STEP.STEP_ERR;
		        	}
		        	else if (step == KICC_STEP.STEP_LEN) {
		        		// The length is two bytes, high byte first, and rcvLen marks which byte is
		        		// due. Each byte is sign-corrected: for 0x01 then 0xFF, the -1 becomes 255
		        		// and dataLen = (1 << 8) | 255 = 511. rcvLen is then reset to 0 so that
		        		// STEP_DAT can reuse it as its write index.
		        		if (rcvLen == 0) {
		        			if (bzRcv < 0)	bzRcv += 256;
		        			dataLen = bzRcv;
		        			dataLen = dataLen << 8;
		        			rcvLen = 1;
		        		}
		        		else {
		        			if (bzRcv < 0)	bzRcv += 256;
		    				dataLen |=	bzRcv;
		    				rcvLen = 0;
		    				if (dataLen <= 6)	step = KICC_STEP.STEP_ERR;
		    				else {
		    					// The payload buffer is six bytes shorter than the length field,
		    					// so a length of 30 gives a 24-byte buffer. A length of 6 or less
		    					// fails instead.
		    					dataBuf = new byte[dataLen - 6];
		    					step = KICC_STEP.STEP_CNT;
		    				}
		        		}
		        	}
		        	else if (step == KICC_STEP.STEP_CNT) {
		        		// These four states each consume one header byte without reading it, so
		        		// the payload starts at the fifth byte after the length.
		        		step = KICC_STEP.STEP_CMD;
		        	}
		        	else if (step == KICC_STEP.STEP_CMD) {
		        		step = KICC_STEP.STEP_GOC;
		        	}
		        	else if (step == KICC_STEP.STEP_GOC) {
		        		step = KICC_STEP.STEP_FNC;
		        	}
		        	else if (step == KICC_STEP.STEP_FNC) {
		        		step = KICC_STEP.STEP_DAT;
		        	}
		        	else if (step == KICC_STEP.STEP_DAT) {
		        		// Bytes are stored until the buffer holds dataLen - 6 of them. The first
		        		// payload byte is the result code checked here.
		        		dataBuf[rcvLen++] = (byte) bzRcv;
		        		if (rcvLen == dataLen - 6) {
		        			if (dataBuf[0] == 0x00)	step = KICC_STEP.STEP_ETX;
		        			else	return false;
		        		}
		        	}
		        	else if (step == KICC_STEP.STEP_ETX) {
		        		// Bytes other than 0x03 are ignored until it arrives, so extra bytes
		        		// before the end byte do not fail the cancel.
		        		if (bzRcv == 0x03) {
		        			LogService.LogD(2, TAG, "Success card reading cancel!!");
		        			return true;
		        		}
		        	}
		        	
		            // NAK received
		            if (step == KICC_STEP.STEP_ERR) {
		            	LogService.LogE(2, TAG, "---> [KICC] Invalid card data!!");
		                return false;
		            }
		        }
		        
		        
		        // This check runs only after each poll round, so with a one-second poll the cancel
		        // can run somewhat past 3000 ms before it returns false.
		        if (System.currentTimeMillis() - lstart > 3000) {
                    break;
                }
	        }
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Waits up to aTimeout seconds for a full reply, then confirms it, and returns true only when
	 * the device answers exactly "OK". It shares the parser of cancelKiccCardInfo but accepts
	 * result codes 0x00 and 0x02 and stores the card fields mid-parse. At the end byte it breaks
	 * out of the chunk to run the confirmation exchange.
	 */
	private boolean getKiccCardInfo(int aTimeout) {
		KICC_STEP step = KICC_STEP.STEP_BXL;
		int index;
		int bxlIndex = 0, stxIndex = 0;
        int dataLen = 0;
        int rcvLen = 0;
        byte[] dataBuf = null;
        
        ((LocalSmartCardRWProperties)getProperties()).setTrack2(null);
        ((LocalSmartCardRWProperties)getProperties()).setCardNumber(null);
        ((LocalSmartCardRWProperties)getProperties()).setCardDueDate(null);
        
        try {
			
        	connectivityManager.write(new byte[] {});
			long lstart = System.currentTimeMillis();
			
	        while(true) {
	        	// Each poll waits up to two seconds, so a read can overrun aTimeout by up to that
	        	// much before the timeout check at the bottom of the loop runs.
	        	byte[] tempBuf = getResponseQueue().poll(2000, TimeUnit.MILLISECONDS);
	        	
		        for (index = 0; tempBuf != null && index < tempBuf.length ; index++) {
		        	int bzRcv = tempBuf[index];
		        	
		        	if (step == KICC_STEP.STEP_BXL) {
		        		bxlIndex++;
		        		
		        		if (bxlIndex == 5) {
		        			step = KICC_STEP.STEP_STX;
		        			bxlIndex = 0;
		        		}
		        		
		        	}
		        	else if (step == KICC_STEP.STEP_STX) {
		        		if (bzRcv == 0x02)		step = KICC_STEP.STEP_LEN;
		        		else if (bzRcv == 0x06) {
		        			stxIndex++;
		        			
		        			if (stxIndex == 3)	{
		        				stxIndex = 0;
		        				step = KICC_STEP.STEP_BXL;
		        			}
		        		}
		        		else if (bzRcv == 0x15)	step = KICC_STEP.STEP_ERR;
		        	}
		        	else if (step == KICC_STEP.STEP_LEN) {
		        		if (rcvLen == 0) {
		        			if (bzRcv < 0)	bzRcv += 256;
		        			dataLen = bzRcv;
		        			dataLen = dataLen << 8;
		        			rcvLen = 1;
		        		}
		        		else {
		        			if (bzRcv < 0)	bzRcv += 256;
		        			
		        			dataLen |=	bzRcv;
		    				rcvLen = 0;
		    				if (dataLen <= 6)	step = KICC_STEP.STEP_ERR;
		    				else {
		    					dataBuf = new byte[dataLen - 6];
		    					step = KICC_STEP.STEP_CNT;
		    				}
		        		}
		        	}
		        	else if (step == KICC_STEP.STEP_CNT) {
		        		step = KICC_STEP.STEP_CMD;
		        	}
		        	else if (step == KICC_STEP.STEP_CMD) {
		        		step = KICC_STEP.STEP_GOC;
		        	}
		        	else if (step == KICC_STEP.STEP_GOC) {
		        		step = KICC_STEP.STEP_FNC;
		        	}
		        	else if (step == KICC_STEP.STEP_FNC) {
		        		step = KICC_STEP.STEP_DAT;
		        	}
		        	else if (step == KICC_STEP.STEP_DAT) {
		        		dataBuf[rcvLen++] = (byte) bzRcv;
		        		if (rcvLen == dataLen - 6) {
		        			// Codes 0x00 and 0x02 are both accepted, and the payload is parsed
		        			// before the end byte arrives. The properties therefore hold card data
		        			// even if the later confirmation fails.
		        			if (dataBuf[0] == 0x00 || dataBuf[0] == 0x02) {
		        				setKiccCardInfo(dataBuf);
		        				step = KICC_STEP.STEP_ETX;
		        			}
		        			else if (dataBuf[0] != 243) {
		        				LogService.LogE(2, TAG, "Card FallBack!!");
		        				cancelKiccCardInfo();
		        				return false;
		        			}
		        			else
		        				return false;
		        		}
		        	}
		        	else if (step == KICC_STEP.STEP_ETX) {
		        		if (bzRcv == 0x03) {
		        			step = KICC_STEP.STEP_RST;
		        			// Breaking out drops any bytes left in this chunk, so the confirmation
		        			// reply is read as a fresh queue entry.
		        			break;
		        		}
		        	}
		        	
		            // NAK received
		            if (step == KICC_STEP.STEP_ERR) {
		            	LogService.LogE(2, TAG, "---> [KICC] Invalid card data!!");
		                return false;
		            }
		        }
		        
		        // After a full frame, the service sends a follow-up request and waits up to three
		        // seconds for a two-byte reply of 'O' then 'K'. Only that exact reply leads to
		        // STEP_END and a return of true.
		        if (step == KICC_STEP.STEP_RST) {
		        	LogService.LogD(2, TAG, "Success card reading!!");
		        	
		        	connectivityManager.write(new byte[] {});
					tempBuf = getResponseQueue().poll(3000, TimeUnit.MILLISECONDS);
					
					// A missing, longer or different reply sends one more request and fails the
					// read, but the card fields set earlier are kept.
					if (tempBuf == null || tempBuf.length != 2 || tempBuf[0] != 'O' || tempBuf[1] != 'K') {
						connectivityManager.write(new byte[] {});
						return false;
					}
					
					connectivityManager.write(new byte[] {});
					step = KICC_STEP.STEP_END;
		        }
		        
		        if (step == KICC_STEP.STEP_END)
		        	return true;
		        
		        // aTimeout is in seconds, so getCardInfo(0) becomes 10 and gives up once a check
		        // finds more than 10000 ms have passed. A timeout also cancels the pending read on
		        // the device.
		        if (System.currentTimeMillis() - lstart > aTimeout * 1000) {
                    LogService.LogE(2, TAG, "Card reading timeout!!");
                    cancelKiccCardInfo();
                    
                    return false;
                }
	        }
		} catch (InterruptedException | NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Splits the payload into parts: byte 0 is a response code, bytes 1 to 4 a separator, then up
	 * to 20 card-number bytes ending at '=', then four due-date bytes. With "1234567890123456="
	 * starting at index 5, the number is those 16 digits, the '=' at index 21 is consumed, and the
	 * due date is indexes 22 to 25. Track2 receives the whole payload. The method returns false
	 * only for a null or empty buffer.
	 */
	private boolean setKiccCardInfo(byte[] aBuf) {
		if (aBuf == null || aBuf.length == 0)	return false;

        int index = 0;
        byte responseCode;
		byte[] cardSeperator = new byte[4];
		ByteBuffer cardNumBuf = ByteBuffer.allocate(20);
		ByteBuffer cardDueDateBuf = ByteBuffer.allocate(4);
		
		try {
            responseCode = aBuf[index++];
            
            for (int i = 0 ; i < 4 ; i++)	cardSeperator[i] = aBuf[index++];
            
            // The '=' is consumed but not stored. If there is no '=' within 20 bytes, the number
            // is 20 bytes long and the due date starts right after it.
            for(int i = 0; i < 20; i++) {
            	byte t = aBuf[index++];
            	if (t == '=')	break;
            	else	cardNumBuf.put(t);
            }

            // A payload too short for these reads throws before any property is set. The fields
            // then stay null from the clearing done by the caller, and the method still returns
            // true.
            for (int i = 0 ; i < 4 ; i++)	cardDueDateBuf.put(aBuf[index++]);

            ((LocalSmartCardRWProperties)getProperties()).setTrack2(aBuf);
            ((LocalSmartCardRWProperties)getProperties()).setCardNumber(BXLHelper.Copy(cardNumBuf.array(), cardNumBuf.position()));
            ((LocalSmartCardRWProperties)getProperties()).setCardDueDate(BXLHelper.Copy(cardDueDateBuf.array(), cardDueDateBuf.position()));
            
            String msg = "ResponseCode : " + String.format("", responseCode);
            LogService.LogI(2, TAG, msg);
            
            msg = "CardSeperator : " + BXLHelper.Hex2HexStr(cardSeperator, 4, true, true);
            LogService.LogI(2, TAG, msg);
            
            // card data is sensitive, so only its length is logged
            msg = "CardNumber : " + getCardNumber().length + " bytes";
            LogService.LogI(2, TAG, msg);
            
            msg = "CardDueDate : " + getCardDueDate().length + " bytes";
            LogService.LogI(2, TAG, msg);
            
        } catch (NullPointerException e) {
        	e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
        	e.printStackTrace();
        }
		
		return true;	
	}
	
	/**
	 * This method and the others that throw JPOS_E_ILLEGAL unconditionally are unsupported here,
	 * and callers get the same exception whatever the device state.
	 */
	@Override
	public void beginInsertion(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void clearInput() {
		// Discards replies that the reader thread queued but no read consumed, so a later
		// getCardInfo does not parse a leftover frame.
		getResponseQueue().clear();
	}

	@Override
	public void clearOutput() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void endInsertion() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void endRemoval() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public boolean getCapCardErrorDetection() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getCapInterfaceMode() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getCapIsoEmvMode() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getCapPowerReporting() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getCapSCPresentSensor() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getCapSCSlots() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getCapTransmissionProtocol() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public byte[] getCardDueDate() {
		// The card getters return whatever the last read left in the shared properties. They
		// return null before any read and after a cancel, while data from a read whose
		// confirmation failed is kept.
		return ((LocalSmartCardRWProperties)getProperties()).getCardDueDate();
	}

	/**
	 * Only interface mode 1 is handled. Every other mode, and every false from getKiccCardInfo,
	 * whether from a timeout, an error code or a bad confirmation, becomes a JposException with
	 * JPOS_E_ILLEGAL.
	 */
	@Override
	public void getCardInfo(int timeout) throws JposException {
		int lInterfaceMode = ((LocalSmartCardRWProperties)getProperties()).getInterfaceMode();
		int lTimeOut = timeout;
		// A zero or negative timeout falls back to 10 seconds.
		if (lTimeOut <= 0)	lTimeOut = 10;
		
		if (lInterfaceMode == 1) {
			if (!getKiccCardInfo(lTimeOut)){
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "The response of SCR/W is invalid"); 
			}
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
		}
	}

	@Override
	public byte[] getCardNumber() {
		return ((LocalSmartCardRWProperties)getProperties()).getCardNumber();
	}

	@Override
	public int getDataCount() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public boolean getDataEventEnabled() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * The interface mode lives in the shared properties, and only the value 1 lets getCardInfo
	 * proceed.
	 */
	@Override
	public int getInterfaceMode() {
		return ((LocalSmartCardRWProperties)getProperties()).getInterfaceMode();
	}

	@Override
	public int getIsoEmvMode() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getOutputID() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getPowerNotify() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getPowerState() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getSCPresentSensor() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getSCSlot() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * Track2 is the whole parsed payload, so it includes the leading response code and the four
	 * separator bytes.
	 */
	@Override
	public byte[] getTrack2() {
		return ((LocalSmartCardRWProperties)getProperties()).getTrack2();
	}

	@Override
	public boolean getTransactionInProgress() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public int getTransmissionProtocol() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void readData(int action, int[] count, String[] data)
			throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * Any value is stored without a check, and an unsupported mode is rejected only when
	 * getCardInfo runs.
	 */
	@Override
	public void setInterfaceMode(int interfaceMode) {
		((LocalSmartCardRWProperties)getProperties()).setInterfaceMode(interfaceMode);
	}

	@Override
	public void setIsoEmvMode(int isoEmvMode) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}
	
	public void setPowerControl(boolean powerControl) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setPowerNotify(int powerNotify) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void setSCSlot(int slot) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}

	/**
	 * writeData throws like readData, so no data can be written to a card through this service.
	 */
	@Override
	public void writeData(int action, int count, String data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The specified method is not supported by the UnifiedPOS Service.");
	}
}
