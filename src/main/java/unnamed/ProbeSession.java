/*
 * Tracks one request to one host: the send time, whether a reply arrived or the 3000 ms limit
 * passed, and the ProbeResult that collects the measurements. A caller marks it sent, then either
 * passes the first chunk of reply bytes to onData, which times and parses it, or marks it timed
 * out. Once it is timed out, onData ignores data. The nested parser reads the HTTP status line
 * plus two numeric headers.
 */
package unnamed;

import java.util.HashMap;

public final class ProbeSession {
    public long sentAt = 0;
    private boolean received = false;
    private boolean timedOut = false;
    private final int mode;
    private final ProbeResult result;
    private final int port;

    /**
     * The host becomes the result's node, so getHost reads it back from there.
     */
    public ProbeSession(String host, int port, int mode) {
        this.result = new ProbeResult();
        this.result.setNode(host);
        this.port = port;
        this.mode = mode;
    }

    public final void markTimeout() {
        this.timedOut = true;
        this.result.setResponseCode(-1);
    }

    public final String getHost() {
        return this.result.getNode();
    }

    public final int getPort() {
        return this.port;
    }

    public final void onData(byte[] data) {
        if (timedOut) {
            return;
        }
        this.received = true;
        ProbeResult result = this.result;
        // Elapsed time runs from markSent, which the caller invokes when the connect starts, so it
        // covers connecting, sending and the first reply.
        long timeInMilli = System.currentTimeMillis() - sentAt;
        result.setNodeResponseTime((int)timeInMilli);
        try {
            ResponseParser parser = new ResponseParser();
            if (parser.parse(data)) {
                result.setResponseCode(parser.statusCode);
                if (this.mode == 0) {
                    result.setCpuRates(parser.cpuRate);
                    result.setBackSourceTime(parser.rtt);
                }
            } else {
                result.setResponseCode(-2);
                if (this.mode == 0) {
                    result.setCpuRates(-2.0);
                    result.setBackSourceTime(-2);
                }
            }
        } catch (Throwable e) {
        }
    }

    public final ProbeResult getResult() {
        return this.result;
    }

    public final boolean isReceived() {
        return received;
    }

    public final boolean isTimedOut() {
        return timedOut;
    }

    public final boolean isSent() {
        return sentAt > 0;
    }

    public final void markSent() {
        sentAt = System.currentTimeMillis();
    }

    /**
     * Fields keep their initial values when the matching data is missing: a reply without the two
     * headers still parses, leaving cpuRate at -2.0 and rtt at -2.
     */
    final static class ResponseParser {
        public int statusCode = -1;
        public double cpuRate = -2.0;
        public int rtt = -2;

        ResponseParser() {
        }

        private static HashMap<String, String> parseHeaders(String[] lines) {
            HashMap<String, String> headers = new HashMap<>();
            // Starts at 1 to skip the status line; keys are neither trimmed nor case-folded, and a
            // repeated key keeps its last value.
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i];
                int pos = line.indexOf(':');
                if (pos == -1) {
                    // lines without a colon are skipped
                } else {
                    String key = line.substring(0, pos);
                    String value = line.substring(pos+1).trim(); //없어도 indexoutofbound 가 안난다?
                    try {
                        headers.put(key, value);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
            return headers;
        }

        public final boolean parse(byte[] data) {
            // Decodes with the platform default charset, and only a complete header block ended by
            // a blank line is accepted.
            String text = new String(data);

            // Stage 1: Parse status line and headers
            int pos = text.indexOf("\r\n\r\n");
            if (pos == -1) {
                return false;
            }

            String header;
            header = text.substring(0, pos);

            String[] lines = header.split("\r\n");
            if (lines.length == 0) {
                return false;
            }

            // For "HTTP/1.1 200 OK" the tokens are HTTP/1.1, 200 and OK, giving status 200; fewer
            // than three tokens fail.
            String[] tokens = lines[0].split(" ");
            if (tokens.length < 3) {
                return false;
            }
            if (!tokens[0].startsWith("HTTP")) {
                return false;
            }

            try {
                this.statusCode = Integer.parseInt(tokens[1]);
            } catch (NumberFormatException e) {
                return false;
            }

            HashMap<String, String> headers = parseHeaders(lines);

            // A header that is present but not numeric fails the parse even though statusCode is
            // already set; onData then records -2 instead.
            if (headers.containsKey("CPU-Rates")) {
                String cpuRatesStr = headers.get("CPU-Rates");
                try {
                    this.cpuRate = Double.parseDouble(cpuRatesStr);
                } catch (NumberFormatException e) {
                    return false;
                }
            }

            if (headers.containsKey("X-PO-RTT")) {
                String rttStr = headers.get("X-PO-RTT");
                try {
                    this.rtt = Integer.parseInt(rttStr);
                } catch (NumberFormatException e) {
                    return false;
                }
            }

            return true;
        }
    }
}
