// Stand-in for the Mato acceleration SDK (can't be had here): sends its requests one at a time off the main thread, through the local proxy once its
// address is known.
package unnamed;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskDispatcher {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Proxy proxy = Proxy.NO_PROXY;

    public void setAddress(String host, int port) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public void dispatch(final ApiRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    public void stop() {
        executor.shutdownNow();
    }

    private void send(ApiRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection(proxy);
            connection.setRequestMethod(request.getMethod());
            HttpEntity body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                request.onError("HTTP " + code);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, n);
            }
            in.close();
            request.parseResponse(content.toString("UTF-8"));
        } catch (Exception e) {
            request.onError(String.valueOf(e.getMessage()));
        }
    }
}
