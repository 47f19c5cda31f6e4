/*
 * Wraps one accepted TCP connection, optionally through an XOpenSSLServer layer, and runs as its
 * own background thread that polls the socket for data. Call init first: it wraps the descriptor,
 * does the SSL accept when sslMethod is above zero, and starts the thread. run checks available
 * bytes every 100 ms and passes each filled queue to the registered callback. Reads and sends
 * share one synchronized path that decrypts or encrypts as needed. close tears down SSL, then the
 * socket, and only the first call does any work.
 */
package com.bixolon.commonlib.server;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XTcpSocket;
import com.bixolon.commonlib.queue.BXLQueue;

public class XSession extends Thread
{
    private final String TAG = XSession.class.getSimpleName();
    /**
     * Every callback identifies the session by the descriptor number that getSocket returns.
     */
    public interface SessionCallbackFunc {
        void sessionSendCompleted(int nSession);
        void sessionDataReceiveCompleted(int nSession, BXLQueue queue);
        void sessionTerminated(int nSession);
        void sessionDisconnected(int nSession);
    }

    private SessionCallbackFunc fnSessionCallbackFunc;
    private XTcpSocket xTcpSocket;
    private XOpenSSLServer xOpenSSLServer;
    /**
     * While false, run stops polling so another caller can read through receive without the thread
     * taking the bytes first; XWebServer clears it while pulling the rest of an incomplete
     * message.
     */
    private boolean isThreadRun;
    private String dumpTitle;
    protected boolean isClosed;
    protected boolean isConnected;
    /**
     * Any value above zero turns on encryption in sendSocket and decryption in receiveSocket; zero
     * means plain TCP.
     */
    private int sslMethod = 0;

    /**
     * Replaces the queued ciphertext with its plaintext; if decryption yields nothing the
     * ciphertext stays queued but 0 is returned, so receiveSocket reports no data.
     */
    private int getSSLDecryption(BXLQueue queue)
    {
        byte[] decrypt = xOpenSSLServer.GetDecryption(queue.getBuffer(), queue.size());

        if( (decrypt != null) && (decrypt.length > 0) ){
            queue.clearQueue();
            queue.pushBack(decrypt);
        }

        return (decrypt != null) ? decrypt.length : 0;
    }

    /**
     * A positive readSize asks for exactly that many bytes, which is what run passes; otherwise
     * reads whatever arrives within the timeout. Returns the whole queue size, counting bytes
     * queued before this call.
     */
    private int receiveNormalSocket(BXLQueue queue, int readSize, int timeoutms)
    {
        byte[] recv;
        if(readSize > 0){
            recv = xTcpSocket.recv(readSize, timeoutms);
        }else{
            recv = xTcpSocket.recv(timeoutms);
        }

        if(recv != null && recv.length > 0){
            queue.pushBack(recv);
        }

        return queue.size();
    }

    private int receiveSSLSocket(BXLQueue queue)
    {
        byte[] recv = xOpenSSLServer.ReceiveAsync();

        if( (recv != null) && (recv.length > 0) ){
            queue.clearQueue();
            queue.pushBack(recv);
        }

        return recv.length;
    }

    /**
     * Synchronized with sendSocket, so reads and writes on one session never interleave. With SSL
     * the result is the plaintext length, e.g. 48 ciphertext bytes decrypting to 32 return 32.
     */
    private synchronized int receiveSocket(BXLQueue queue, int readSize, int timeoutms)
    {
        int req_read_size = 0;

        if( (xTcpSocket == null) || (queue == null) ){
            return 0;
        }

        if(xTcpSocket.isSocketValid()){
            req_read_size = receiveNormalSocket(queue, readSize, timeoutms);

            if( (req_read_size > 0) && (sslMethod > 0) ){
                req_read_size = getSSLDecryption(queue);
            }

            if(req_read_size > 0){
                // Dumped after decryption, so the log shows plaintext.
                LogService.DumpRx("[" + dumpTitle + "->SERVER]", queue.getBuffer(), queue.size());
            }
        }

        return req_read_size;
    }

    /**
     * Returns the bytes written, or 0 with no socket, an empty buffer or an invalid socket.
     */
    private synchronized int sendSocket(byte[] buffer)
    {
        if(xTcpSocket == null){
            return 0;
        }

        if( (buffer == null) || (buffer.length == 0) ){
            return 0;
        }

        int result = 0;
        if(xTcpSocket.isSocketValid()){

            byte[] send_buffer = buffer;

            if(sslMethod > 0){
                send_buffer = xOpenSSLServer.GetEncryption(buffer, buffer.length);
            }

            result = xTcpSocket.send(send_buffer);
            // Compared with the encrypted length, since encryption can change the size of the
            // data.
            if ((result == send_buffer.length) && (fnSessionCallbackFunc != null)) {
                LogService.DumpTx("[SERVER->" + dumpTitle + "]", send_buffer, send_buffer.length);
                fnSessionCallbackFunc.sessionSendCompleted(getSocket());
            }
        }

        return result;
    }

    /**
     * A fresh queue per read makes each callback receive only the bytes of this read.
     */
    private int startDataReceive(int readSize, int timeoutms)
    {
        BXLQueue queue = new BXLQueue();
        int result = receive(queue, readSize, timeoutms);

        if ((result > 0) && (fnSessionCallbackFunc != null)) {
            fnSessionCallbackFunc.sessionDataReceiveCompleted(getSocket(), queue);
        }

        return result;
    }

    /**
     * Flags are set first so run exits at its next check, and interrupt wakes it from sleep.
     * sessionDisconnected fires before the socket is deleted because getSocket reads through
     * xTcpSocket.
     */
    public synchronized void close(boolean bShutdown)
    {
        if (isClosed){
            return;
        }

        isConnected = false;
        isClosed = true;

        this.interrupt();

        if(sslMethod > 0){
            xOpenSSLServer.Disconnect();
            xOpenSSLServer = null;
            sslMethod = 0;
        }

        if (xTcpSocket != null) {
            if (fnSessionCallbackFunc != null) {
                fnSessionCallbackFunc.sessionDisconnected(getSocket());
            }

            xTcpSocket.disconnect(bShutdown);
            xTcpSocket.deleteTcpSocket();
            xTcpSocket = null;
        }
    }

    /**
     * Valid only between a successful init and close, while xTcpSocket exists.
     */
    public int getSocket()
    {
        return xTcpSocket.getSocket();
    }

    public int getSocketLocalPort()
    {
        return xTcpSocket.getLocalPort();
    }

    public int getSocketRemotePort()
    {
        return xTcpSocket.getRemotePort();
    }

    /**
     * On any failure every object created here is released, the thread is not started and false is
     * returned. start comes last so run sees fully set state.
     */
    public boolean init(int nFd, int sslMethod)
    {
        xTcpSocket = new XTcpSocket();

        if (!xTcpSocket.init(nFd, true)) {
            xTcpSocket.deleteTcpSocket();
            xTcpSocket = null;

            return false;
        }

        this.sslMethod = sslMethod;

        isThreadRun = true;
        isConnected = true;
        isClosed = false;

        if(this.sslMethod > 0){
            xOpenSSLServer = new XOpenSSLServer();

            if(xOpenSSLServer.Accepted(xTcpSocket.getSocket()) == false){
                xOpenSSLServer.Disconnect();
                xOpenSSLServer = null;

                xTcpSocket.disconnect(false);
                xTcpSocket.deleteTcpSocket();
                xTcpSocket = null;

                return false;
            }
        }

        // The remote port labels the traffic dumps, e.g. "CLIENT(51234)".
        dumpTitle = "CLIENT(" + xTcpSocket.getRemotePort() + ")";

        this.start();
        return true;
    }

    public boolean isClosed()
    {
        return isClosed;
    }

    public boolean isConnected()
    {
        return isConnected;
    }

    public int receive(BXLQueue queue, int readSize, int timeoutms)
    {
        return receiveSocket(queue, readSize, timeoutms);
    }

    public void registerCallbackFunc(SessionCallbackFunc fnCallback) {
        fnSessionCallbackFunc = fnCallback;
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                if(xTcpSocket == null)
                    break;

                if (isClosed) {
                    break;
                }

                // A peer drop is reported once through sessionTerminated and ends the thread.
                if (isConnected && xTcpSocket.isBroken()) {
                    fnSessionCallbackFunc.sessionTerminated(getSocket());
                    break;
                }

                if (isThreadRun){
                    int readSize = 0;
                    // The bytes already waiting are read as one block with a 3-second timeout.
                    readSize = xTcpSocket.getAvailable();

					if (readSize > 0) {
						readSize = startDataReceive(readSize, 3000);
						// Reading nothing after bytes were reported available is treated as a dead
						// session.
						if (readSize <= 0) {
							LogService.LogE(2, TAG, "Read fail, Session remove : " + xTcpSocket.getSocket());
							fnSessionCallbackFunc.sessionTerminated(getSocket());
							break;
						}
					}

	                // An interrupt from close arrives here as InterruptedException, and the catch
	                // ends the loop.
	                Thread.sleep(100);
                }
            } catch (Exception e) {
                LogService.LogE(3, TAG, "SessionReadThread : " + e.toString());
                break;
            }

            if (isInterrupted()) {
                break;
            }
        }
    }

    public int send(byte[] buffer)
    {
        return sendSocket(buffer);
    }

    public void setThreadRun(boolean isThreadRun){
        this.isThreadRun = isThreadRun;
    }
}
