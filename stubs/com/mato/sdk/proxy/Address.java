// Stand-in for the Mato tunnel SDK (can't be had here): a proxy's host and port.
package com.mato.sdk.proxy;

public class Address {
    private final String host;
    private final int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
