/*
 * Contract for print content: getByteData returns the complete byte stream to send.
 */
package com.dorvinix.example.printcontent;

// 打印内容接口，创建具体内容实现类需实现该接口
public interface PrinterContentInterface {
	
	byte[] getByteData(GetDataCallBackHandler callBack);
}
