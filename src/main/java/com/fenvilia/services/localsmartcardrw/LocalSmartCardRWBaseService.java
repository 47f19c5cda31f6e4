/*
 * Handles claim and release for a local smart-card reader/writer service built on CommonService,
 * and owns the queue through which replies reach the subclass. claim checks that the JPOS entry's
 * bus and address match the current connection and that the thread pool's event, input and print
 * runnables exist. It then hands this service and the queue to readerRunnable and runs
 * validateDevice, which registers the properties with a MobilePrinter. release reverses this, so
 * claim must come first.
 */
package com.fenvilia.services.localsmartcardrw;

import com.bixolon.commonlib.log.LogService;
import com.fenvilia.printer.MobilePrinter;
import com.fenvilia.services.CommonService;
import com.fenvilia.services.PrintJob;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jpos.JposConst;
import jpos.JposException;

public abstract class LocalSmartCardRWBaseService extends CommonService {
	private final static String TAG = LocalSmartCardRWBaseService.class.getSimpleName();

	/**
	 * readerRunnable fills this queue once claim registers it, and subclasses drain it through
	 * getResponseQueue. release does not clear it, so unread replies remain after a release.
	 */
	private final LinkedBlockingQueue<byte[]> responseQueue = new LinkedBlockingQueue<byte[]>();
	
	private String getCardStatusString(int aStatus) {
		String errorText = null;
		
		return errorText;
	}
	
	protected String getResponseString(int aResult) {
		String resultString = null;

		return resultString;
	}
	
	@Override
	public void checkHealth(int level) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
	}

	@Override
	public void claim(int timeout) throws JposException {
		LogService.LogI(2, TAG, "claim(" + timeout + ")");
		
		if (getClaimed())	throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is already claimed");
		
		this.timeout = timeout;
		
		String targetDeviceBus = (String)getJposEntry().getPropertyValue("deviceBus");
		String targetAddress = (String)getJposEntry().getPropertyValue("address");
		
		// For USB only the bus must match. For any other bus the address must match too, so an
		// entry with a non-USB bus whose address differs from getAddress() is refused.
		if (!targetDeviceBus.equals(getDeviceBus()) || (!targetDeviceBus.equals("USB") && !targetAddress.equals(getAddress())))
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
			
		if (getThreadPool().eventRunnable == null || getThreadPool().inputRunnable == null || getThreadPool().printRunnable == null)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
		
		// The reader is attached before validation, and the failure branch below detaches it
		// again, so a refused claim leaves readerRunnable holding no service or queue.
		readerRunnable.setLocalSmartCardRWService(this, responseQueue);
		
		if (validateDevice() == false) {
			readerRunnable.setLocalSmartCardRWService(null, null);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device cannot be claimed for exclusive access.");
		}
		
		getProperties().setClaimed(true);
		getProperties().setPowerState(JposConst.JPOS_PS_ONLINE);
	}

	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "The device is not enabled.");
	}

	protected BlockingQueue<byte[]> getResponseQueue() {
		return responseQueue;
	}

	@Override
	public void release() throws JposException {
		if (!getClaimed())  throw new JposException(JposConst.JPOS_E_ILLEGAL, "The application does not have exclusive access to the device.");
		
		setDeviceEnabled(false);
		
		getProperties().setClaimed(false);
		getProperties().setPowerState(JposConst.JPOS_PS_OFF_OFFLINE);
		
		readerRunnable.setLocalSmartCardRWService(null, null);
	}

	/**
	 * Both reset methods put the same marker job, id -1 with an empty payload, onto inputQueue. If
	 * the put is interrupted, the trace is printed and nothing is queued.
	 */
	public void resetRemainedCardDataEnd() {
		try {
			inputQueue.put(new PrintJob(-1, new byte[]{}));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void resetRemainedCardDataStart() {
		try {
			inputQueue.put(new PrintJob(-1, new byte[]{}));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean validateDevice() {
		LogService.LogD(2, TAG, "productName: " + getProductName() + ", printer: " + getPrinter());
		if (!getProductName().equals("LocalSmartCardRW") || !getPrinter().getDeviceName().contains(""))
			return false;
		
		
		// Registration happens only when the printer is a MobilePrinter, and only after every
		// earlier check has passed.
		if (!(getPrinter() instanceof MobilePrinter)) 											return false;
		
		((MobilePrinter)getPrinter()).addLocalSmartCardRW((LocalSmartCardRWProperties)getProperties());
		
		return true;
	}
}
