// Stand-in for the Mato tunnel SDK (can't be had here): its native proxy library is absent, so loadLibrary
// fails, the thread serves nothing and requests fail with an error code.
package com.mato.android.matoid.service.mtunnel;

import android.content.Context;

import unnamed.CodedException;

public class HttpHandler extends Thread {
    public static boolean loadLibrary(Context context) {
        return false;
    }

    // The port the proxy listens on; none, so 0.
    public static int ˋ() throws CodedException {
        return 0;
    }

    // Requests a URL through the tunnel.
    public String ˊ(String url) throws CodedException {
        throw new CodedException("tunnel not available", -2);
    }

    // Sends one setting block.
    public void ˊ(byte[] data, int type, boolean reset) throws CodedException {
    }

    // Sends the header lines.
    public void ˊ(String[] headers, int count) throws CodedException {
    }

    // Sets whether traffic bypasses the proxy.
    public void ˊ(boolean direct) throws CodedException {
    }

    // Applies the settings sent (reset: after a restart).
    public void ˋ(boolean reset) throws CodedException {
    }

    // Asks the thread to stop.
    public void ˊ() throws CodedException {
    }
}
