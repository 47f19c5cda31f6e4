/*
 * Runs a TCP server whose listening and accepting happen in native code. StartUp opens the port,
 * and native code pushes each accepted socket into a static queue through addAcceptSocket.
 * AcceptThread drains that queue every 50 ms, asks accepted whether to keep each socket, and wraps
 * kept ones in XSession objects, which use TLS if initUpSSL set a method. Sockets that are
 * refused, or that would exceed 64 sessions, are shut down. Session events arrive through
 * SessionCallbackFunc and are passed under mutex to protected hooks that subclasses override and
 * that here only log.
 */
package com.bixolon.commonlib.server;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XNetHelper;
import com.bixolon.commonlib.network.XOpenSSL;
import com.bixolon.commonlib.queue.BXLQueue;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class XServer implements XSession.SessionCallbackFunc {
    private final String TAG = "XServer";
    private final int MAX_SESSIONS = 64;

    /**
     * Java monitors are reentrant, so hooks and methods that call one another while holding mutex,
     * such as disconnect calling getSession, do not deadlock.
     */
    protected final Object mutex = new Object();
    /**
     * Static, so every XServer in the process shares it, and any running AcceptThread may take a
     * socket pushed for another instance.
     */
    private static LinkedBlockingQueue<Integer> socketQueue = new LinkedBlockingQueue<>();

    private AcceptThread acceptThread;
    private ArrayList<XSession> xSessions;

    /**
     * An sslMethod of 0 means plain sockets; a positive value set by initUpSSL is passed into each
     * new XSession.
     */
    protected int listenPort, sslMethod;
    protected boolean isServerRunning, terminateListenThread;

    public native int StartUp(int port);
    public native void CleanUp();
    private static void addAcceptSocket(int socket) {
        LogService.LogW(2, "XServer", "AddAcceptSocket : " + socket);
        socketQueue.add(socket);
    }

    public XServer() {
        initResource();
    }

    private void initResource() {
        acceptThread = null;
        terminateListenThread = true;
        isServerRunning = false;
        listenPort = 0;
        sslMethod = 0;

        xSessions = new ArrayList<>(MAX_SESSIONS);
    }

    /**
     * Hook that decides whether to keep an accepted socket; this default keeps all of them, and
     * returning false makes AcceptThread shut the socket down.
     */
    protected boolean accepted(int socket) {
        synchronized (mutex) {
            LogService.LogW(2, "XServer", "Accepted : " + socket);
            return true;
        }
    }

    /**
     * Returns false when 64 sessions already exist or session setup fails, and the caller then
     * shuts the socket down.
     */
    protected boolean addSession(int socket) {
        synchronized (mutex) {
            if (getSessionCount() >= MAX_SESSIONS) {
                LogService.LogE(2, "XServer", "*************** Out of socket count");
                return false;
            }

            XSession xSession = null;
            if (xSessions != null) xSession = createSession(socket);

            if (xSession != null) {
                xSessions.add(xSession);
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the terminate flag and interrupts the thread so it leaves sleep or take, then closes
     * the native listener, empties the session list and resets every field so startUp can run
     * again.
     */
    public void cleanUp() {
        if (!isServerRunning) return;

        terminateListenThread = true;
        if (acceptThread != null) acceptThread.interrupt();

        CleanUp();
        removeAllSession();

        initResource();
    }

    /**
     * The native TLS libraries are cleaned up only when initUpSSL had set a method; sslMethod is
     * reset to 0 either way.
     */
    public void cleanUpSSL() {
        if (sslMethod > 0) {
            XOpenSSLServer.CleanUp();
            XOpenSSL.CleanUp();
        }
        sslMethod = 0;
    }

    protected XSession createSession(int socket) {
        synchronized (mutex) {
            XSession xSession = new XSession();
            // A session whose init fails is discarded, and the null tells addSession to refuse the
            // socket.
            if (xSession.init(socket, sslMethod)) {
                xSession.registerCallbackFunc(this);
                return xSession;
            }
            return null;
        }
    }

    /**
     * callDisconnected is passed on to XSession.close; sessionTerminated passes false for broken
     * pipes.
     */
    public void disconnect(int socket, boolean callDisconnected) {
        synchronized (mutex) {
            XSession xSession = getSession(socket);
            if (xSession != null) {
                xSession.close(callDisconnected);
                removeSession(xSession);
            }
        }
    }

    protected void disconnected(int socket) {
        synchronized (mutex) {
            LogService.LogW(2, "XServer", "Disconnected : " + socket);
        }
    }

    /**
     * A linear scan that keeps the last session whose socket matches.
     */
    protected XSession getSession(int socket) {
        synchronized (mutex) {
            XSession rtn = null;
            for (XSession xSession : xSessions) {
                if (xSession.getSocket() == socket) rtn = xSession;
            }
            return rtn;
        }
    }

    protected int getSessionCount() {
        synchronized (mutex) {
            return xSessions != null ? xSessions.size() : 0;
        }
    }

    /**
     * Does nothing unless a non-zero method and both file paths are given; sessions created before
     * this call keep the sslMethod they were built with.
     */
    public void initUpSSL(int sslMethod, String certFile, String keyFile) {
        if (sslMethod == 0) return;
        if (certFile == null || certFile.isEmpty()) return;
        if (keyFile == null || keyFile.isEmpty()) return;

        this.sslMethod = sslMethod;

        XOpenSSL.StartUp();
        XOpenSSLServer.StartUp(sslMethod, certFile, keyFile);
    }

    @Override
    public void sessionDataReceiveCompleted(int socket, BXLQueue buffer) {
        synchronized (mutex) { receiveCompleted(socket, buffer); }
    }

    @Override
    public void sessionDisconnected(int socket) {
        synchronized (mutex) { disconnected(socket); }
    }

    @Override
    public void sessionSendCompleted(int socket) {
        synchronized (mutex) { sendCompleted(socket); }
    }

    /**
     * Closes the session without the disconnect notification and removes it from the list.
     */
    @Override
    public void sessionTerminated(int socket) {
        synchronized (mutex) {
            LogService.LogE(3, "XServer", "SessionTerminated(BrokenPipe) : " + socket);
            disconnect(socket, false);
        }
    }

    protected void receiveCompleted(int socket, BXLQueue buffer) {
        synchronized (mutex) {
            LogService.LogW(2, "XServer", "ReceiveCompleted : " + socket);
        }
    }

    protected void removeAllSession() {
        synchronized (mutex) {
            if (xSessions != null) {
                if (getSessionCount() > 0) xSessions.clear();
            }
        }
    }

    protected void removeSession(int socket) {
        synchronized (mutex) {
            XSession xSession = getSession(socket);
            if (xSession != null) xSessions.remove(xSession);
        }
    }

    protected void removeSession(XSession xSession) {
        synchronized (mutex) {
            if (xSessions != null) xSessions.remove(xSession);
        }
    }

    /**
     * Returns the result of XSession.send, or 0 when no session uses that socket.
     */
    public int send(int socket, byte[] buffer) {
        synchronized (mutex) {
            XSession xSession = getSession(socket);
            if (xSession != null) return xSession.send(buffer);

            LogService.LogD(2, "XServer", "Send error : Session is null.");
        }
        return 0;
    }

    protected void sendCompleted(int socket) {
        synchronized (mutex) {
            LogService.LogW(2, "XServer", "SendCompleted : " + socket);
        }
    }

    /**
     * Returns 0 on success or when already running, and 2000 when native StartUp returns -1, after
     * clearing the running flags. The session list is emptied first, so a restart begins with no
     * sessions.
     */
    public int startUp(int port) {
        if (isServerRunning) return 0;

        terminateListenThread = false;
        isServerRunning = true;
        listenPort = port;
        removeAllSession();

        if (StartUp(port) == -1) {
            terminateListenThread = true;
            isServerRunning = false;
            return 2000;
        }

        acceptThread = new AcceptThread();
        acceptThread.start();

        return 0;
    }

    public class AcceptThread extends Thread {
        @Override
        public void run() {
            try {
                do {
                    // Sockets are queued by native code through addAcceptSocket
                    int size = socketQueue.size();
                    if (size > 0) {
                        for (int i = 0; i < size; ++i) {
                            int socket = socketQueue.take();
                            if (!accepted(socket)) {
                                XNetHelper.ShutdownSocket(socket);
                                continue;
                            }

                            if (!addSession(socket)) XNetHelper.ShutdownSocket(socket);
                        }
                    }
                    // When cleanUp interrupts the thread, sleep or take throws
                    // InterruptedException, and the catch ends the thread.
                    Thread.sleep(50);
                } while (!terminateListenThread);
            } catch (Exception e) {
                LogService.LogE(2, TAG, "AcceptThread : " + e.toString());
            }
        }
    }
}
