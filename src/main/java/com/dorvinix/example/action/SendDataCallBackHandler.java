package com.dorvinix.example.action;

/**
 * Implemented by the caller of a send action, which reports completion through one code.
 */
public interface SendDataCallBackHandler {
	
	/**
	 * method to process every step action
	 * 
	 * @param	nMode		the current action error code
	 */
	public void actionFinish(int nMode);
}
