/*
 * PrinterType order matters, because RemotePrinter.open maps style codes 0 to 2 onto its ordinals.
 */
package com.dorvinix.printerlib;

public class VAR {
	public enum TransType {
		TRANS_WIFI, TRANS_BT, TRANS_USB;
	};
	public enum PrinterType {
		PT_DOT24, PT_DOT9, PT_THERMAL
	}
	
}
