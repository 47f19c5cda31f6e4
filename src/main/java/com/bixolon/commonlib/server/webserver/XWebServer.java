/*
 * Serves HTTP and WebSocket clients on top of XServer sessions. Each chunk a session receives
 * reaches receiveCompleted. On a session that has completed the handshake, the chunk is read as a
 * WebSocket frame. Otherwise it is parsed as HTTP: upgrade requests get a 101 handshake reply and
 * other requests go to httpRequestReceived. Subclasses fill in that hook,
 * webSocketConnectionEstablished and webSocketFrameReceived, which are empty here. When a message
 * is incomplete, the readers pause the session's polling thread with setThreadRun(false) and pull
 * more bytes directly with 3-second timeouts. Optional Basic authentication checks Base64
 * "user:password" tokens through basicAuthorization, which receiveCompleted itself does not call.
 */
package com.bixolon.commonlib.server.webserver;

import com.bixolon.commonlib.crypto.XCrypto;
import com.bixolon.commonlib.http.XHttpRequest;
import com.bixolon.commonlib.http.XHttpResponse;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.commonlib.server.XServer;
import com.bixolon.commonlib.server.XSession;
import com.bixolon.commonlib.websocket.XWebSocketFrame;
import com.bixolon.commonlib.websocket.XWebSocketResponse;

import java.util.ArrayList;
import java.util.List;

public class XWebServer extends XServer
{
    private final String TAG = XWebServer.class.getSimpleName();

    /**
     * While false, basicAuthorization accepts every request.
     */
    private boolean enableBasicAuthorized = false;
    /**
     * Holds Base64 tokens of "user:password", matched exactly against the text after "Basic ".
     */
    private List<String> authenticationList = new ArrayList<>();

    /**
     * Returns null for sessions without a completed handshake, which sends receiveCompleted to the
     * HTTP path. When the parser asks for more data, up to 3 s of further bytes are read, appended
     * and parsed again. Ping, pong, close and unmasked frames are handled here and also yield
     * null.
     */
    private XWebSocketFrame getWebSocketFrame(int socket, BXLQueue queue)
    {
        XWebSession xWebSession = (XWebSession) getSession(socket);
        if( (xWebSession == null) || !xWebSession.isWSHandshake() ){
            return null;
        }

        //WebSocket read를 위한 세팅
        xWebSession.setThreadRun(false);

        XWebSocketFrame xWebSocketFrame = new XWebSocketFrame();
        xWebSocketFrame.InitVariable();

        BXLQueue moreQueue = new BXLQueue();
        BXLQueue receiveQueue  = new BXLQueue();
        receiveQueue.pushBack(queue);

        while (receiveQueue.size() > 0){
            xWebSocketFrame.ParseFrame(receiveQueue);

            if( xWebSocketFrame.IsMoreRead() ){
                if(xWebSession.receive(moreQueue , 0, 3000) > 0){
                    receiveQueue.pushBack(moreQueue.popAll());
                }
                continue;
            }

            //WebSocket read를 위한 세팅
            xWebSession.setThreadRun(true);

            // opcode 9: ping
            if (xWebSocketFrame.GetOpcode() == 9) {
                LogService.LogD(2, TAG, "Receive PING and send PONG");
                // The pong carries the ping's own payload back, as WebSocket requires.
                xWebSocketFrame.MakePong(0, (int)xWebSocketFrame.GetPayloadLength(), xWebSocketFrame.GetPayload());
                sendWebSocketFrame(socket, xWebSocketFrame);
                return null;
            }
            // opcode 10: pong
            else if (xWebSocketFrame.GetOpcode() == 10) {
                LogService.LogD(2, TAG, "Receive PONG");
                return null;
            }
            // opcode 8: close
            if (xWebSocketFrame.GetOpcode() == 8) {
                LogService.LogD(2, TAG, "OPCODE value is connection close");
                sendWebSocketCloseFrame(socket);
                return null;
            }
            // mask bit (0x80) must be set on client frames
            if (xWebSocketFrame.GetMask() != -128) {
                LogService.LogD(2, TAG, "Mask is off, connection close");
                sendWebSocketCloseFrame(socket);
                return null;
            }

            return xWebSocketFrame;
        }

        return null;
    }

    /**
     * A socket with no session is disconnected and reported as not handshaken.
     */
    private boolean isHandshakeCompleted(int socket)
    {
        XWebSession xWebSession = (XWebSession) getSession(socket);

        if(xWebSession == null)
        {
            disconnect(socket, false);
            return false;
        }

        return xWebSession.isWSHandshake();
    }

    /**
     * Returns false at once when the request's parse status is 5. Otherwise, while parse reports
     * incomplete, reads up to 3 s more into the same queue and reparses, stopping on success or on
     * a read of 0 bytes.
     */
    private boolean isHttpRequest(XHttpRequest xHttpRequest, int socket, BXLQueue queue)
    {
        if (xHttpRequest.GetParseStatus() == 5) {
            return false;
        }

        XWebSession xWebSession = (XWebSession) getSession(socket);
        boolean bRet = xHttpRequest.parse(queue);

        if (bRet == false && xWebSession != null) {
            //WebSocket read를 위한 세팅
            xWebSession.setThreadRun(false);

            BXLQueue moreQueue = new BXLQueue();
            int moreSize;

            do {
                LogService.LogD(2, TAG, "++xWebSession.receive(moreRead)");
                moreSize = xWebSession.receive(moreQueue, 0, 3000);

                if (moreSize > 0) {
                    queue.pushBack(moreQueue.popAll());
                    bRet = xHttpRequest.parse(queue);
                }
            }
            while (bRet == false && moreSize != 0);

            // One last parse of the whole queue when the loop ended without success.
            if (bRet == false) {
                bRet = xHttpRequest.parse(queue);
            }

            //WebSocket read를 위한 세팅
            xWebSession.setThreadRun(true);
        }

        return bRet;
    }

    /**
     * Only a GET can upgrade. The sent count is compared with the string's character count, which
     * equals its byte count for an ASCII header.
     */
    private boolean webSocketHandshake(XHttpRequest xHttpRequest, int socket)
    {
        if (!xHttpRequest.GetMethod().equals("GET")) {
            LogService.LogD(2, TAG, "Invalid Request : " + xHttpRequest.GetMethod());
            return false;
        }

        XWebSession xWebSession = (XWebSession) getSession(socket);
        if(xWebSession == null) {
            return false;
        }

        XWebSocketResponse xWebSocketResponse = new XWebSocketResponse();
        xWebSocketResponse.makeHandshakeResponse(101, xHttpRequest);
        String strResponse = xWebSocketResponse.ToString();

        int sendSize = send(socket, strResponse.getBytes());
        if (sendSize < strResponse.length()) {
            LogService.LogD(2, TAG, "WebSocket Handshake NG");
            LogService.LogD(2, TAG, "Send error : " + sendSize + " / " + strResponse.length());
            return false;
        }


        // Once set, later chunks from this session take the frame path in receiveCompleted.
        xWebSession.setWSHandshake(true);
        xWebSession.setUrl(xHttpRequest.GetUrl());

        LogService.LogD(2, TAG, "WebSocket Handshake OK");
        LogService.LogD(2, TAG, "WebSocketConnectionEstablished url : " + xHttpRequest.GetUrl());

        webSocketConnectionEstablished(socket, xHttpRequest);
        return true;
    }

    /**
     * For example, "user" and "pass" become "user:pass", stored as "dXNlcjpwYXNz".
     */
    public void addBasicAuthorizedList(String userName, String passWord)
    {
        String strAuth = String.format("%s:%s", userName, passWord);
        addBasicAuthorizedList(XCrypto.Base64Encode(strAuth.getBytes(), strAuth.getBytes().length));
    }

    /**
     * "Basic " may appear anywhere in the header. Everything after its six characters must equal a
     * stored token exactly, so case counts.
     */
    protected boolean basicAuthorization(XHttpRequest xHttpRequest)
    {
        if (enableBasicAuthorized == false) {
            return true;
        }

        String auth_value = xHttpRequest.GetHeaderValue("Authorization");
        if( (auth_value == null) || (auth_value.isEmpty() == true) ){
            return false;
        }

        int start_pos = auth_value.indexOf("Basic ");
        if(start_pos == -1){
            return false;
        }

        String parsing_val = auth_value.substring(start_pos + 6);
        LogService.LogD(2, TAG, "Req Auth received");

        return authenticationList.contains(parsing_val);
    }

    public void clearBasicAuthorizedList()
    {
        authenticationList.clear();
    }

    /**
     * Registers this server as the session's callback target, so the session's reads reach
     * receiveCompleted. Returns null when the session's init fails.
     */
    @Override
    protected XSession createSession(int socket)
    {
        synchronized (mutex) {
            XWebSession xWebSession = new XWebSession();

            if(xWebSession.init(socket, sslMethod)){
                xWebSession.registerCallbackFunc(this);
                return xWebSession;
            }
            else{
                return null;
            }
        }
    }

    /**
     * Hook for non-upgrade requests; does nothing here.
     */
    protected void httpRequestReceived(int socket, XHttpRequest httpRequestMessage)
    {

    }

    /**
     * The whole dispatch runs under the mutex, so chunks from different sessions are handled one
     * at a time.
     */
    @Override
    protected void receiveCompleted(int socket, BXLQueue queue)
    {
        synchronized (mutex) {
            // Tried as a WebSocket frame first; on a session that finished the handshake nothing
            // more is done, otherwise the same queue is parsed as HTTP.
            XWebSocketFrame xWebSocketFrame = getWebSocketFrame(socket, queue);

            // Frames with an empty payload are not dispatched, and on a handshaken session the
            // check below then discards them.
            if( (xWebSocketFrame != null) && (xWebSocketFrame.GetPayloadLength() > 0) ){
                webSocketFrameReceived(socket, xWebSocketFrame);
                return;
            }

            XWebSession xWebSession = (XWebSession) getSession(socket);
            if( (xWebSession != null) && xWebSession.isWSHandshake() ){
                return;
            }

            XHttpRequest xHttpRequest = new XHttpRequest();

            if (isHttpRequest(xHttpRequest, socket, queue)) {
                if (xHttpRequest.IsWebSocketRequest()) {
                    // If the upgrade cannot be completed, the connection is closed.
                    if ( !isHandshakeCompleted(socket) && !webSocketHandshake(xHttpRequest, socket)) {
                        disconnect(socket, false);
                    }
                }
                else {
                    httpRequestReceived(socket, xHttpRequest);
                }
            }
            else {
                // Requests that never parse are logged with their declared and received sizes,
                // then the connection is dropped.
                LogService.LogD(2, TAG, "-- Invalid Http Request --");
                LogService.LogD(2, TAG, "  -> Content-Length : " + xHttpRequest.GetContentLength());
                LogService.LogD(2, TAG, "  -> readBytes : " + queue.size());
                disconnect(socket, false);
            }
        }
    }

    /**
     * A short send is only logged; nothing is retried.
     */
    public void sendHttpResponse(int socket, XHttpResponse response)
    {
        synchronized (mutex) {
            String strResponse = response.ToString();
            int sendSize = send(socket, strResponse.getBytes());
            if (sendSize < strResponse.length()) {
                LogService.LogD(2, TAG, "-- Send error --");
                LogService.LogD(2, TAG, "  -> " + sendSize + " / " + strResponse.length());
                LogService.LogD(2, TAG, "  -> Socket : " + socket);
            }
        }
    }

    /**
     * The close frame goes out before disconnect so the peer receives it.
     */
    public void sendWebSocketCloseFrame(int socket)
    {
        XWebSocketFrame xWebSocketFrame = new XWebSocketFrame();
        xWebSocketFrame.MakeClose(0, 0, null);
        sendWebSocketFrame(socket, xWebSocketFrame);

        disconnect(socket, false);
    }

    /**
     * A frame whose buffer is empty sends nothing.
     */
    public void sendWebSocketFrame(int socket, XWebSocketFrame frame)
    {
        synchronized (mutex) {
            BXLQueue sendQueue = new BXLQueue();
            sendQueue.pushBack(frame.GetFrameBuffer());

            if (sendQueue.size() > 0) {
                int sendSize = send(socket, sendQueue.getBuffer());

                if ( sendSize < sendQueue.size() ) {
                    LogService.LogD(2, TAG, "-- Send error --");
                    LogService.LogD(2, TAG, "  -> " + sendSize + " / " + sendQueue.size());
                    LogService.LogD(2, TAG, "  -> Socket : " + socket);
                }
                sendQueue.clearQueue();
            }
        }
    }

    /**
     * The peer's pong reaches getWebSocketFrame, which only logs it.
     */
    public void sendWebSocketPingFrame(int socket)
    {
        XWebSocketFrame xWebSocketFrame = new XWebSocketFrame();
        xWebSocketFrame.MakePing(0, 0, null);
        sendWebSocketFrame(socket, xWebSocketFrame);
    }

    public void setEnableBasicAuthorized(boolean enable)
    {
        enableBasicAuthorized = enable;
    }

    /**
     * Hook run after a successful 101 reply; does nothing here.
     */
    protected void webSocketConnectionEstablished(int socket, XHttpRequest xHttpRequest)
    {

    }

    /**
     * Hook for frames with a payload; does nothing here.
     */
    protected void webSocketFrameReceived(int socket, XWebSocketFrame frame)
    {

    }

    /**
     * Expects an already-encoded token; duplicates are ignored.
     */
    public void addBasicAuthorizedList(String credential)
    {
        if (!authenticationList.contains(credential)) {
            authenticationList.add(credential);
        }
    }
}
