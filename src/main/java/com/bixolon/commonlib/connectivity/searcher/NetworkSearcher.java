/*
 * Finds printers on the local network by UDP broadcast and can broadcast a settings command to
 * them. Each search method builds one BroadcastThread per selected interface (wired, wireless or
 * both) and runs them together on a cached thread pool through invokeAll, bounded by the timeout.
 * The threads append parsed replies to one shared list, skipping any whose IP address is already
 * listed, and lock on that list while they do. Once every future is done, the method reads the
 * list under the same lock and turns it into a set, a JSON string or a returned list.
 * sendSetNetWorkPrintersCmd instead opens one socket per interface and keeps five SenderCallable
 * broadcasters per socket sending until invokeAll's time limit cancels them; every method then
 * shuts its executor down and waits for it to finish.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import j$.util.DesugarCollections;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkSearcher {
    /**
     * Bit flags: callers OR them together and each method tests each bit with a mask, so 0x3
     * selects both interfaces and a value with neither bit set queues no tasks at all.
     */
    public static final byte SEARCH_WIFI = 0x1;
    public static final byte SEARCH_ETHERNET = 0x2;

    private static final String TAG = "NetworkSearcher";
    private static final String WIRED_SEARCH_REQUEST = "FIND";
    private static final String WIRED_SEARCH_RESPONSE = "IMIN";
    private static final String WIRED_SET_REQUEST = "SETT";
    private static final String WIRELESS_SEARCH_REQUEST = "__[I_F]__[PRT_REG]";
    private static final String WIRELESS_SEARCH_RESPONSE = "__[I_F]__[REG_RSP]";
    private static final String WIRELESS_SET_REQUEST = "__[I_F]__[PRT_SET]";
    /**
     * Wired traffic goes from local port 48780 to remote port 48781, and wireless traffic from
     * 9000 to 3337. Because the local ports are fixed, two operations of the same kind running at
     * once both try to bind the same port.
     */
    private static final int WIRED_LOCAL_PORT = 48780;
    private static final int WIRED_REMOTE_PORT = 48781;
    private static final int WIRELESS_LOCAL_PORT = 9000;
    private static final int WIRELESS_REMOTE_PORT = 3337;

    /**
     * SLEEP_TIME is the pause between sends inside one SenderCallable; SET_BROADCAST_REPEAT_TIME
     * is how many SenderCallables are queued per socket.
     */
    private static final int SLEEP_TIME = 500; // 500ms
    private static final int SET_BROADCAST_REPEAT_TIME = 5;

    public class BroadcastThread implements Callable<Void> {

        private final String localIp;
        private final int localPort;
        private final String remoteIp;
        private final int remotePort;
        private final int timeout;
        private final int searchType;

        byte[] searchResponse;
        /**
         * Shared with the other interface's task and with the calling method; every read and write
         * of it in the search path is done while holding the list's own lock.
         */
        List<SearchResponse> searchResponseList;
        public BroadcastThread(String localIp, int localPort, String remoteIp,
                int remotePort, int timeout, int searchType, byte[] searchResponse, List<SearchResponse> searchResponseList) {
            super();
            this.localIp = localIp;
            this.localPort = localPort;
            this.remoteIp = remoteIp;
            this.remotePort = remotePort;
            this.timeout = timeout;
            this.searchType = searchType;
            this.searchResponse = searchResponse;
            this.searchResponseList = searchResponseList;
        }

        @Override
        public Void call() {
            DatagramSocket socket = null;
            long startTime = 0;
            long endTime = 0;
            try {
                socket = new DatagramSocket(localPort);
                socket.setBroadcast(true);
                if (!socket.getReuseAddress()) {
                    socket.setReuseAddress(true);
                }
                // A one-second receive timeout makes each pass either take one reply or give up
                // after 1000 ms and send again. With the default 5000 ms that means about five
                // sends, plus one extra send for each reply received.
                socket.setSoTimeout(1000);
                // The wireless request is the default; only SEARCH_ETHERNET switches to the wired
                // text. Both request strings are ASCII, so length() equals the number of bytes
                // from getBytes().
                String requestMsg = WIRELESS_SEARCH_REQUEST;
                if (searchType == SEARCH_ETHERNET) {
                    requestMsg = WIRED_SEARCH_REQUEST;
                }
                // The 1024-byte buffer is reused on every pass, which is why the reply is copied
                // out at its exact length before parsing, giving each SearchResponse its own
                // bytes.
                byte[] recvData = new byte[1024];
                DatagramPacket sendPacket = new DatagramPacket(requestMsg.getBytes(), requestMsg.length(), InetAddress.getByName(remoteIp), remotePort);
                startTime = System.currentTimeMillis();
                // The loop always sends at least once, and the clock is only checked after a
                // receive returns or times out, so the task can run up to about one second past
                // its timeout. Because invokeAll uses the same limit, its future may end up
                // reported as cancelled.
                do {
                    socket.send(sendPacket);
                    try {
                        DatagramPacket recvPacket = new DatagramPacket(recvData, 1024);
                        socket.receive(recvPacket);

                        int length = recvPacket.getLength();
                        if (length > 0) {
                            LogService.LogD(2, TAG, "RecvPacket : " + ((searchType == SEARCH_WIFI) ? "WI-FI" : "ETHERNET"));

                            byte[] replyData = new byte[length];
                            System.arraycopy(recvPacket.getData(), recvPacket.getOffset(), replyData, 0, length);
                            SearchResponse response = new SearchResponse();
                            // Replies that parser rejects are dropped silently and are not counted
                            // toward anything.
                            if (response.parser(replyData, searchType)) {
                                boolean isDupicated = false;
                                // Both interface tasks can append at the same moment. Doing the
                                // duplicate check and the add inside one synchronized block stops
                                // two tasks from both adding the same address.
                                synchronized (searchResponseList) {
                                for (SearchResponse data : searchResponseList) {
                                    // Duplicates are decided by IP address alone. A printer that
                                    // answers on both interfaces from one address is kept once,
                                    // with the port and other fields of whichever reply was locked
                                    // in first.
                                    if (data.getIpAddress().equals(response.getIpAddress())) {
                                        isDupicated = true;
                                        break;
                                    }
                                }
                                if (!isDupicated) {
                                    searchResponseList.add(response);
                                    LogService.LogD(2, TAG, "SearchResponse: " + response.getIpAddress() + ":" + response.getPort());
                                }
                                }
                            }
                        }
                    } catch (SocketTimeoutException ignore) {}
                    // A receive timeout only ends this pass. Elapsed time is measured after every
                    // send/receive attempt, whether or not a reply arrived.
                    endTime = System.currentTimeMillis();
                } while ((endTime - startTime) < timeout);
                socket.disconnect();
                socket.close();
            } catch (Exception e) {
                // Any other failure, such as a failed bind, a send error or an unresolvable
                // address, ends this task early and is reported only as a stack trace; replies
                // already added stay in the list.
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                }
            }
            LogService.LogD(2, TAG, "BroadcastThread END("+searchType+") : " + (endTime - startTime));
            return null;
        }
    }

    /**
     * Search printers with TCP/IP interface over network.
     * @param timeout timeout in mille-sec.
     * @param searchType searchType can be combination of <code>SEARCH_WIFI</code> and/or <code>SEARCH_ETHERNET</code>.
     *                  e.g. <code>SEARCH_WIFI | SEARCH_ETHERNET</code>
     * @return searched Address list in Unmodifiable Set.
     * @see NetworkSearcher#SEARCH_WIFI
     * @see NetworkSearcher#SEARCH_ETHERNET
     */
    public Set<CharSequence> search(int timeout, byte searchType) throws InterruptedException {
        // Flow: queue tasks, run them in parallel, wait for all of them, then copy the shared list
        // into the result set and into BXLNetwork under the list lock.
        List<Callable<Void>> runList = new LinkedList<Callable<Void>>();
        List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();

        byte[] wiredSearchResponse = WIRED_SEARCH_RESPONSE.getBytes();

        // A timeout of zero or less falls back to 5000 ms. The same value bounds each task's send
        // loop, the invokeAll wait and each awaitTermination call.
        int broadcastTimeout = (timeout > 0)?timeout:5000;

        if ((searchType & SEARCH_ETHERNET) == SEARCH_ETHERNET) {
            runList.add(new BroadcastThread("0.0.0.0", WIRED_LOCAL_PORT, "255.255.255.255", WIRED_REMOTE_PORT,
                    broadcastTimeout, NetworkSearcher.SEARCH_ETHERNET, wiredSearchResponse, searchResponseList));
        }

        if ((searchType & SEARCH_WIFI) == SEARCH_WIFI) {
            byte[] wirelessSearchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();
            runList.add(new BroadcastThread("0.0.0.0", WIRELESS_LOCAL_PORT, "255.255.255.255", WIRELESS_REMOTE_PORT,
                    broadcastTimeout, NetworkSearcher.SEARCH_WIFI, wirelessSearchResponse, searchResponseList));
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            // invokeAll blocks until every task finishes or the limit expires, and it cancels any
            // task still running at that point. With no bits set, runList is empty, nothing runs,
            // and an empty set is published and returned.
            List<Future<Void>> futures = executor.invokeAll(runList, broadcastTimeout, TimeUnit.MILLISECONDS);
            Set<CharSequence> searchedResult = new HashSet<CharSequence>();
            for (Future<Void> f : futures)
                try {
                    // get rethrows cancellation or a task failure. Both are only logged as
                    // warnings, so whatever replies were gathered are still returned.
                    f.get();
                } catch (CancellationException | ExecutionException e) {
                    LogService.LogW(2, TAG, e.toString());
                }

            int[] listenPorts;
            int[] sidInactivityTimes;
            // The copy is taken under the list lock because a task that invokeAll cancelled may
            // still be finishing a reply.
            synchronized (searchResponseList) {
            // The arrays are sized to the list, but an entry is written only when its address is
            // new to the set. Example: three responses where the third repeats the first address
            // give ports [9100, 9100, 0], leaving the unused trailing slot at zero. Ports and
            // inactivity times follow list order.
            listenPorts = new int[searchResponseList.size()];
            sidInactivityTimes = new int[searchResponseList.size()];
            int j = 0;
            for (SearchResponse response : searchResponseList) {
                if (searchedResult.add(response.getIpAddress())) {
                    listenPorts[j] = response.getPort();
                    sidInactivityTimes[j] = response.getInactivityTime();
                    j++;
                }
            }
            }

            // The results are stored in BXLNetwork before returning. The unmodifiable wrapper
            // returned to the caller is built over the same set object that was handed to
            // setSearchedAddress.
            BXLNetwork.setSearchedAddress(searchedResult);
            BXLNetwork.setSearchedPort(listenPorts);
            BXLNetwork.setSearchedInactivityTime(sidInactivityTimes);

            return DesugarCollections.unmodifiableSet(searchedResult);

        } finally {
            // Shutdown lets running tasks finish; the loop then waits in broadcastTimeout steps
            // until the pool terminates. If the wait is interrupted, it logs, stops waiting and
            // swallows the interrupt, so the method still returns normally.
            executor.shutdown();
            boolean forceShutdown = false;
            while (!forceShutdown) {
                try {
                    forceShutdown = executor.awaitTermination(broadcastTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    LogService.LogW(2, TAG, e.getMessage());
                    break;
                }
            }
        }
    }

    /**
     * Search printers with TCP/IP interface over network. The result is a comma-separated list of JSON objects.
     * e.g. {"macAddress":"08:00:28:CA:09:03","address":"192.168.3.24","portNumber":"9100","systemName":"SPP-R410"}
     * @param timeout timeout in mille-sec.
     * @param searchType searchType can be combination of <code>SEARCH_WIFI</code> and/or <code>SEARCH_ETHERNET</code>.
     *                  e.g. <code>SEARCH_WIFI | SEARCH_ETHERNET</code>
     * @return searched printers as comma-separated JSON objects, or an empty string.
     * @see NetworkSearcher#SEARCH_WIFI
     * @see NetworkSearcher#SEARCH_ETHERNET
     */
    public String searchNetworkPrinter(int timeout, byte searchType) throws InterruptedException {
        List<Callable<Void>> runList = new LinkedList<Callable<Void>>();
        List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();
        // Stays empty when nothing is found or no bit is set, so the method returns "" instead of
        // null.
        StringBuffer result = new StringBuffer();
        byte[] wiredSearchResponse = WIRED_SEARCH_RESPONSE.getBytes();

        int broadcastTimeout = (timeout > 0)?timeout:5000;

        if ((searchType & SEARCH_ETHERNET) == SEARCH_ETHERNET) {
            runList.add(new BroadcastThread("0.0.0.0", WIRED_LOCAL_PORT, "255.255.255.255", WIRED_REMOTE_PORT,
                    broadcastTimeout, SEARCH_ETHERNET, wiredSearchResponse, searchResponseList));
        }

        if ((searchType & SEARCH_WIFI) == SEARCH_WIFI) {
            byte[] wirelessSearchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();
            runList.add(new BroadcastThread("0.0.0.0", WIRELESS_LOCAL_PORT, "255.255.255.255", WIRELESS_REMOTE_PORT,
                    broadcastTimeout, SEARCH_WIFI, wirelessSearchResponse, searchResponseList));
        }
        ExecutorService executor = Executors.newCachedThreadPool();

        try {
            List<Future<Void>> futures = executor.invokeAll(runList, broadcastTimeout, TimeUnit.MILLISECONDS);
            JSONObject obj = new JSONObject();
            for (Future<Void> f : futures)
                try {
                    f.get();
                } catch (CancellationException | ExecutionException e) {
                    LogService.LogE(2, TAG, e.toString());
                }

            // The list is read under its lock for the same reason as in search: a cancelled task
            // may still be adding to it.
            synchronized (searchResponseList) {
            for (int i = 0; i < searchResponseList.size(); i++) {
                try {
                    obj = new JSONObject();
                    SearchResponse response = searchResponseList.get(i);
                    obj.put("macAddress", response.getMacAddress());
                    obj.put("address", response.getIpAddress());
                    // The port is written as a decimal string, as in the Javadoc example "9100",
                    // rather than as a JSON number.
                    obj.put("portNumber", Short.toString(response.getPort()));
                    obj.put("systemName", response.getSystemName());
                    String data = obj.toString();

                    // Duplicates are found by substring search over the text built so far. A
                    // response whose JSON text is identical to one already written is left out, so
                    // the output has no repeated objects.
                    if(result.indexOf(data) == -1) {
                        if(result.length() > 0) result.append(",");
                        result.append(data);
                    }

                } catch (JSONException e) { e.printStackTrace(); }
            }
            }
        }
         finally {
            executor.shutdown();
            boolean forceShutdown = false;
            while (!forceShutdown) {
                try {
                    forceShutdown = executor.awaitTermination(broadcastTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    LogService.LogE(2, TAG, e.getMessage());
                    break;
                }
            }
        }
        return result.toString();
    }

    /**
     * Runs only the wireless broadcast and returns the shared list object itself, in arrival
     * order, after the pool shuts down. A non-positive timeout falls back to 5000 ms, as in the
     * other search methods.
     */
    public List<SearchResponse> searchWirelessPrinter(int timeout) throws InterruptedException {
        List<Callable<Void>> runList = new LinkedList<Callable<Void>>();
        LinkedList<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();

        byte[] wirelessSearchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();

        int broadcastTimeout = (timeout > 0)?timeout:5000;

        runList.add(new BroadcastThread("0.0.0.0", WIRELESS_LOCAL_PORT, "255.255.255.255", WIRELESS_REMOTE_PORT,
                broadcastTimeout, SEARCH_WIFI, wirelessSearchResponse, searchResponseList));

        ExecutorService executor = Executors.newCachedThreadPool();
        List<Future<Void>> futures = executor.invokeAll(runList, broadcastTimeout, TimeUnit.MILLISECONDS);
        for (Future<Void> f : futures)
            try {
                f.get();
            } catch (CancellationException | ExecutionException e) {
                LogService.LogE(2, TAG, e.toString());
            }

        executor.shutdown();
        boolean forceShutdown = false;
        while (!forceShutdown) {
            try {
                forceShutdown = executor.awaitTermination(broadcastTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LogService.LogE(2, TAG, e.getMessage());
                break;
            }
        }
        return searchResponseList;
    }

    /**
     * Unlike the search methods, timeout is not replaced by a default here. Senders stop only when
     * interrupted, so the invokeAll limit is what decides how long the command keeps being
     * broadcast.
     */
    public void sendSetNetWorkPrintersCmd(int timeout, byte searchType, SearchResponse response) throws InterruptedException, SocketException {
        List<Callable<Void>> runList = new LinkedList<Callable<Void>>();
        List<DatagramSocket> sockets = new LinkedList<DatagramSocket>();
        boolean forceShutdown = false;

        if ((searchType & SEARCH_ETHERNET) == SEARCH_ETHERNET) {
            // If the wired socket cannot be bound, the SocketException leaves the method before
            // any task is created.
            DatagramSocket socket = new DatagramSocket(WIRED_LOCAL_PORT);
            sockets.add(socket);
            for(int i = 0; i < SET_BROADCAST_REPEAT_TIME; i++) {
                runList.add(new SenderCallable(socket, WIRED_SET_REQUEST.getBytes(), WIRED_REMOTE_PORT));
            }
        }

        if ((searchType & SEARCH_WIFI) == SEARCH_WIFI) {
            DatagramSocket socket;
            try {
                socket = new DatagramSocket(WIRELESS_LOCAL_PORT);
            } catch (SocketException e) {
                // If the wireless bind fails, the wired socket that is already open is closed
                // before the exception is rethrown, so no port is left bound.
                for (DatagramSocket s : sockets) s.close();
                throw e;
            }
            sockets.add(socket);
            // The datagram is the set-request text followed by the full capacity of the response's
            // wireless-info buffer. The buffer is allocated to exactly the sum of those two
            // lengths, so the two puts fill it completely.
            ByteBuffer bytebuffer = ByteBuffer.allocate(WIRELESS_SET_REQUEST.length() + response.getWirelessInfoToByteBuffer().capacity());
            bytebuffer.put(WIRELESS_SET_REQUEST.getBytes(), 0, WIRELESS_SET_REQUEST.length());
            bytebuffer.put(response.getWirelessInfoToByteBuffer().array(), 0, response.getWirelessInfoToByteBuffer().capacity());
            // All five senders share one socket and one byte array, and each sends every 500 ms,
            // so roughly ten datagrams per second go to the interface until they are cancelled.
            for(int i = 0; i < SET_BROADCAST_REPEAT_TIME; i++) {
                runList.add(new SenderCallable(socket, bytebuffer.array(), WIRELESS_REMOTE_PORT));
            }
        }

        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            // Cancellation at the time limit is how senders normally end, so a
            // CancellationException from get is expected here and is only logged.
            List<Future<Void>> futures = executor.invokeAll(runList, timeout, TimeUnit.MILLISECONDS);
            for (Future<Void> f : futures) {
                try {
                    f.get();
                } catch (CancellationException | ExecutionException e) {
                    LogService.LogE(2, TAG, e.toString());
                }
            }
        } finally {
            executor.shutdown();
            while (!forceShutdown) {
                try {
                    forceShutdown = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    LogService.LogE(2, TAG, e.getMessage());
                    break;
                }
            }
            // Sockets are closed only after the pool has terminated or the wait was interrupted.
            // DatagramSocket.close does nothing on a socket that is already closed.
            for (DatagramSocket s : sockets) s.close();
        }
    }

    /**
     * Sends the same datagram to the broadcast address every SLEEP_TIME ms until its thread is
     * interrupted. Cancellation then usually surfaces as an InterruptedException from sleep, and
     * the finally block closes the socket on the way out.
     */
    private class SenderCallable implements Callable<Void> {

        final DatagramSocket socket;
        final byte[] data;
        final int remotePort;

        public SenderCallable(DatagramSocket socket, byte[] data, int remotePort) {
            super();
            this.socket = socket;
            this.data = data;
            this.remotePort = remotePort;
        }

        @Override
        public Void call() throws IOException, InterruptedException {
            socket.setBroadcast(true);

            DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), remotePort);
            try {

                while (!Thread.currentThread().isInterrupted()) {
                    socket.send(sendPacket);
                    Thread.sleep(SLEEP_TIME);
                }
            } finally {
                socket.close();
            }
            return null;
        }
    }

    /**
     * Receives datagrams until interrupted and appends one SearchResponse per new IP address to
     * the given list; it closes the socket when it ends.
     */
    private class ReceiverCallable implements Callable<Void> {

        final DatagramSocket socket;
        final int timeout;
        final byte[] searchResponse;
        final List<SearchResponse> searchResponseList;

        public ReceiverCallable(DatagramSocket socket, byte[] searchResponse, int timeout, List<SearchResponse> searchResponseList) {
            super();
            this.socket = socket;
            this.searchResponse = searchResponse;
            this.timeout = timeout;
            this.searchResponseList = searchResponseList;
        }

        @Override
        public Void call() throws IOException {
            // When no datagram arrives within timeout ms, receive throws SocketTimeoutException.
            // That exception propagates out of call, and the socket is closed in finally.
            socket.setSoTimeout(timeout);

            try {
                receiveLoop:
                while (!Thread.currentThread().isInterrupted()) {
                    byte[] recvData = new byte[1024];
                    DatagramPacket recvPacket = new DatagramPacket(recvData, 1024);
                    socket.receive(recvPacket);
                    SearchResponse response = new SearchResponse();

                    // skip responses whose address is already listed
                    for (SearchResponse LocalSearchResponse : searchResponseList) {
                        // The labelled continue skips the add and goes straight back to receiving
                        // the next datagram, so a listed address is added only once.
                        if (LocalSearchResponse.getIpAddress().equals(response.getIpAddress())) {
                            continue receiveLoop;
                        }
                    }
                    searchResponseList.add(response);
                    LogService.LogD(2, TAG, "SearchResponse: " + response.getIpAddress() + ":" + response.getPort());
                }
            } finally {
                socket.close();
            }
            return null;
        }
    }
}
