package com.dorvinix.example.action;

/**
 * Implemented by the caller of a connect action, which reports each step's result through one
 * status code.
 */
public interface ConnectCallBackHandler {
	
	/**
	 * method to process every step action
	 * 
	 * @param	nStatus				the current action error code
	 */
	public void connectMsg(int nStatus);
}
