/*
 * Measures a list of hosts over non-blocking sockets on port 80 with one selector: each host gets
 * a connection that sends the request text and reads the first reply chunk. A host whose reply
 * looks healthy is connected again, up to three sessions, and the final list averages each host's
 * sessions. probe drives a loop that waits up to one second for events, handles them, expires
 * sessions older than 3000 ms and stops when no session is pending. It then closes all channels
 * and the selector.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SpeedProbe {
    private final List<String> hosts;
    private final String requestText; // supports GET/HEAD
    private final int mode;
    private final Selector selector;
    /**
     * Hosts whose connect failed and hosts with a session that timed out; both are reported with
     * fixed placeholder values instead of averages.
     */
    private final ArrayList<String> failedHosts;
    private final ArrayList<String> timedOutHosts;
    /**
     * Every session opened per host, in order; the size of this list caps reconnects.
     */
    private final HashMap<String, List<ProbeSession>> connectionsByHost;

    public SpeedProbe(List<String> hosts, String requestText, int mode) throws IOException {
        this.hosts = hosts;
        this.requestText = requestText;
        this.mode = mode;
        this.selector = Selector.open();
        this.failedHosts = new ArrayList<>();
        this.timedOutHosts = new ArrayList<>();
        this.connectionsByHost = new HashMap<>();
    }

    // probe hosts using configured requestText.
    public final List<ProbeResult> probe() {
        for (String host : hosts) {
            try {
                int port = 80;
                connect(host, port);
            } catch (Throwable e) {
                failedHosts.add(host);
            }
        }
        while (true) {
            try {
                // The one-second select timeout lets checkTimeouts run even when no socket event
                // arrives.
                int n = this.selector.select(1000L);
                if(n > 0) {
                    this.readResponses();
                }
                this.checkTimeouts();
                if(allDone()) {
                    break;
                }
            } catch (Throwable e) {
            }
        }
        try {
            this.closeAll();
        } catch (IOException e) {
        }
        return collectResults();
    }

    private final List<ProbeResult> collectResults() {
        List<ProbeResult> results = new ArrayList<>();

        // A host listed as failed or timed out is left out here even if some of its sessions
        // succeeded.
        for (String host : connectionsByHost.keySet()) {
            if (!failedHosts.contains(host) && !timedOutHosts.contains(host)) {
                ProbeResult sum = null;
                List<ProbeSession> connections = connectionsByHost.get(host);
                for (ProbeSession connection : connections) {
                    if (null == sum) {
                        // The first session's own result object serves as the accumulator and is
                        // modified in place; e.g. response times 100, 120 and 140 sum to 360 and
                        // average to 120.
                        sum = connection.getResult();
                    } else {
                        sum.accumulate(connection.getResult());
                    }
                }
                sum.average(connections.size());

                results.add(sum);
            }
        }

        // Failed hosts report response time 0 and code -1 with back-source time -1, while the CPU
        // figure stays at its default of 0.
        for (String host : failedHosts) {
            ProbeResult result = new ProbeResult();
            result.setNode(host);
            result.setNodeResponseTime(0);
            result.setResponseCode(-1);
            result.setBackSourceTime(-1);
            results.add(result);
        }
        for (String host : timedOutHosts) {
            ProbeResult result = new ProbeResult();
            result.setNode(host);
            // Timed-out hosts report the 3000 ms limit as their response time; the -1 back-source
            // and CPU values are set only in mode 0.
            result.setNodeResponseTime(3000);
            result.setResponseCode(-1);
            if (this.mode == 0) {
                result.setBackSourceTime(-1);
                result.setCpuRates(-1);
            }
            results.add(result);
        }
        return results;
    }

    private void connect(String host, int port) throws IOException {
        SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(false);
        // A non-blocking connect usually returns before it completes, so the channel is registered
        // for OP_CONNECT and the connection is finished in readResponses.
        boolean connected = channel.connect(new InetSocketAddress(host, port));

        ProbeSession connection = new ProbeSession(host, port, this.mode);
        // The clock starts here, before the handshake, so both the 3000 ms timeout and the
        // measured response time include connecting.
        connection.markSent();
        if (!connectionsByHost.containsKey(host)) {
            List<ProbeSession> connections = new ArrayList<>();
            connections.add(connection);
            connectionsByHost.put(host, connections);
        } else {
            List<ProbeSession> connections = connectionsByHost.get(host);
            connections.add(connection);
        }
        channel.register(this.selector, SelectionKey.OP_CONNECT, connection);
    }

    /**
     * Opens one more session to the same host and port; an IOException marks the whole host as
     * failed.
     */
    private boolean tryConnect(ProbeSession connection) {
        final String host = connection.getHost();
        final int port = connection.getPort();
        try {
            connect(host, port);
            return true;
        } catch (IOException e) {
            failedHosts.add(host);
            return false;
        }
    }

    private void closeAll() throws IOException {
        Iterator<SelectionKey> iter = selector.keys().iterator();
        while (iter.hasNext()) {
            SelectionKey key = iter.next();
            if (key.channel().isOpen()) {
                try {
                    key.channel().close();
                } catch (IOException e) {
                }
            }
        }
        if (selector.isOpen()) {
            selector.close();
        }
    }

    private void readResponses() throws IOException {
        int n;
        Iterator<SelectionKey> iter = this.selector.selectedKeys().iterator();
        while (iter.hasNext()) {
            SelectionKey key = iter.next();
            // Removing the key from the selected set is required, or the selector would report it
            // again on the next pass.
            iter.remove();
            if (key.isValid()) {
                SocketChannel channel = (SocketChannel) key.channel();
                if (key.isConnectable()) {
                    if (channel.isConnectionPending()) {
                        boolean finished;
                        try {
                            // A failed handshake records the host as failed and skips to the next
                            // key.
                            finished = channel.finishConnect();
                        } catch (IOException e) {
                            failedHosts.add(((ProbeSession) key.attachment()).getHost());
                            continue;
                        }
                        if (finished) {
                            int wireBytes = channel.write(ByteBuffer.wrap(requestText.getBytes()));

                            ProbeSession connection = (ProbeSession) key.attachment();
                            // Registering again on the same selector switches the interest from
                            // connect to read and keeps the same session attached.
                            channel.register(selector, SelectionKey.OP_READ, connection);
                        }
                    }
                } else if (key.isReadable()) {
                    ProbeSession connection = (ProbeSession) key.attachment();
                    boolean shouldReconnect;
                    if (null != connection) {
                        SocketChannel ch = (SocketChannel) key.channel();
                        // Only what a single read of up to 1024 bytes returns is parsed, and the
                        // key is cancelled afterwards, so later bytes of the reply are never read.
                        ByteBuffer buf = ByteBuffer.allocate(1024);
                        n = ch.read(buf);
                        if (n > 0) {
                            buf.flip();
                            byte[] bytes = new byte[n];
                            System.arraycopy(buf.array(), 0, bytes, 0, n);
                            connection.onData(bytes);
                            key.cancel();

                            // reconnect
                            ProbeResult result = connection.getResult();
                            String host = result.getNode();
                            // A new session is opened only while the host has fewer than three
                            // sessions and the reply was 200, with a non-negative back-source time
                            // and CPU figure in mode 0; e.g. three healthy replies give sessions
                            // one, two and three, and the third ends the chain.
                            int connCount = connectionsByHost.get(host).size();
                            if (connCount >= 3) {
                                shouldReconnect = false;
                            } else if (result.getResponseCode() != 200) {
                                shouldReconnect = false;
                            } else if (this.mode == 0) {
                                if (result.getBackSourceTime() < 0) {
                                    shouldReconnect = false;
                                } else {
                                    if (result.getCpuRates() < 0) {
                                        shouldReconnect = false;
                                    } else {
                                        shouldReconnect = true;
                                    }
                                }
                            } else {
                                shouldReconnect = true;
                            }
                            if (shouldReconnect) {
                                tryConnect(connection);
                            }
                        }
                    }
                }
            }
        }
    }

    // find connections have no response longer than timeout, and cancel them.
    private void checkTimeouts() {
        long now = System.currentTimeMillis();
        Iterator<SelectionKey> iter = this.selector.keys().iterator();
        while (iter.hasNext()) {
            SelectionKey key = iter.next();
            Object attch = key.attachment();
            if (null != attch) {
                ProbeSession connection = (ProbeSession) attch;
                // Expires a session that was sent at least 3000 ms ago without a reply, e.g. sent
                // at 10000 and checked at 13000; its host goes to timedOutHosts and the key is
                // cancelled.
                if (!connection.isReceived() && connection.isSent() && now >= connection.sentAt + 3000L) {
                    timedOutHosts.add(connection.getHost());
                    connection.markTimeout();
                    key.cancel();
                }
            }
        }
    }

    // check any active connections to determine whether all probing has completed
    private boolean allDone() {
        // Returns false as soon as one attached session has neither received data nor timed out.
        boolean done = true;
        Iterator<SelectionKey> iter = this.selector.keys().iterator();
        while (iter.hasNext()) {
            SelectionKey key = iter.next();
            Object attch = key.attachment();
            if (null != attch) {
                ProbeSession connection = (ProbeSession) attch;
                if (!connection.isReceived() && !connection.isTimedOut()) {
                    done = false;
                    break;
                }
            }
        }
        return done;
    }
}
