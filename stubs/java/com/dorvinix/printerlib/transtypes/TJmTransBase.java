// Stand-in for the dorvinix printer SDK's transport base (not in the first commit, not on a
// public registry): the contract that the Wi-Fi, Bluetooth and USB transports implement.
package com.dorvinix.printerlib.transtypes;

public abstract class TJmTransBase {
    public abstract boolean OpenTrans();

    public abstract boolean CloseTrans();

    public abstract boolean IsConnected();

    public abstract int SendData(byte[] sendBuf);

    public abstract int RecvData(byte[] recBuf);

    public abstract int RecvDataII(byte[] recBuf, int len);

    public abstract int GetReadTimeOut();

    public abstract void SetReadTimeOut(int timeout);
}
