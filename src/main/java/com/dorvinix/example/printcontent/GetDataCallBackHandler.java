package com.dorvinix.example.printcontent;

/**
 * @description Interface notified about errors while getting print data
 *  
 */
public interface GetDataCallBackHandler {

	/**
	 * Reports an error that occurred while getting the data
	 * @param nSeal				error code
	 */
	public void error(int nSeal);
}
