/*
 * Sends and receives printer bytes over a plain TCP socket to the host and port given at
 * construction, with failures recorded as TErrCode codes. OpenTrans always drops any existing
 * socket and opens a new one with Nagle buffering off, so small command writes go out at once.
 * SendData and RecvData then use wifiSocket directly and set an error when it is null.
 */
package com.dorvinix.printerlib.transtypes;

import com.dorvinix.printerlib.TErrCode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 数据传输 - WiFi
 */
public class TJmTransWiFi extends TJmTransBase {

    private String IP_Addr;
    private int Port;
    Socket wifiSocket;

    public TJmTransWiFi(String s, int i) {
        IP_Addr = s;
        Port = i;
    }

    /**
     * Always returns true; a failing close only records 0x1002, and the reference is cleared
     * either way.
     */
    @Override
    public boolean CloseTrans() {
        if (wifiSocket != null) {
            try {
                wifiSocket.close();
            } catch (IOException ioexception) {
                TErrCode.SetLastErrorCode(0x1002);
                ioexception.printStackTrace();
            }
            wifiSocket = null;
        }
        return true;
    }

    public void Destroy() {
    }

    @Override
    public int GetReadTimeOut() {
        // Fixed value; SetReadTimeOut ignores its argument and no socket timeout is set, so reads
        // block.
        return 5000;
    }

    @Override
    public boolean IsConnected() {
        return wifiSocket != null;
    }

    @Override
    public boolean OpenTrans() {
        CloseTrans();
        try {
            wifiSocket = new Socket(IP_Addr, Port);
            wifiSocket.setTcpNoDelay(true);
            return true;
        } catch (UnknownHostException unknownhostexception) {
            TErrCode.SetLastErrorCode(0x1001);
            unknownhostexception.printStackTrace();
        } catch (IOException ioexception) {
            TErrCode.SetLastErrorCode(0x1001);
            ioexception.printStackTrace();
        }
        if (wifiSocket != null)
            return true;
        TErrCode.SetLastErrorCode(0x1001);
        return false;
    }

    /**
     * One blocking read of up to recBuf.length bytes; end of stream returns -1 and also sets 4101.
     * The no-socket code 4099 equals the 0x1003 used in SendData.
     */
    @Override
    public int RecvData(byte[] recBuf) {
        int i = 0;
        if (wifiSocket == null) {
            TErrCode.SetLastErrorCode(4099);
            return 0;
        }

        try {
            i = new DataInputStream(wifiSocket.getInputStream()).read(recBuf);
        } catch (IOException ioexception) {
            TErrCode.SetLastErrorCode(4101);
            ioexception.printStackTrace();
        }
        if (i <= 0) {
            TErrCode.SetLastErrorCode(4101);
        }
        return i;
    }

    public int RecvDataII(byte buffer[], int i) {
        return 0;
    }

    @Override
    public int SendData(byte sendBuf[]) {
        int i;
        DataOutputStream dataoutputstream = null;
        i = 0;

        if (wifiSocket == null) {
            TErrCode.SetLastErrorCode(0x1003);
            return 0;
        }

        try {
            dataoutputstream = new DataOutputStream(wifiSocket.getOutputStream());
            dataoutputstream.write(sendBuf);
            dataoutputstream.flush();
        } catch (IOException ioexception) {
            TErrCode.SetLastErrorCode(0x1004);
            ioexception.printStackTrace();
        } finally {
            if (dataoutputstream != null) {
                // size() counts only bytes the stream wrote, so a failed write leaves 0 and sets
                // 0x1004, while success returns sendBuf.length.
                i = dataoutputstream.size();
            }
        }

        if (i <= 0) {
            TErrCode.SetLastErrorCode(0x1004);
        }

        return i;
    }

    public void SetReadTimeOut(int i) {
    }

    protected void finalize()
            throws Throwable {
        Destroy();
        super.finalize();
    }
}
