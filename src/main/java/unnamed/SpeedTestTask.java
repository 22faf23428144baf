/*
 * Runs the host probes on a background thread and reports them. The download configuration
 * supplies IPs, request paths and a mode, and the resolved address of the network's host is added
 * to the IPs. For each path one SpeedProbe covers all IPs, so a host appears once per path in the
 * combined list. After execution the results are flagged for the DNS address and handed to a
 * report task, and the node it returns becomes the owner's host unless the network generation
 * changed meanwhile; a failure sets the host to null.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class SpeedTestTask extends AsyncTask {
    final AppEnvironment owner;
    private final IpList config;
    /**
     * Compared with the current network generation when the report succeeds; a mismatch discards
     * the reported node.
     */
    int selectedIndex;
    private String resolvedIp;

    public SpeedTestTask(AppEnvironment owner) {
        this.owner = owner;
        this.config = owner.getDownloadConfig().getIpList();
    }

    private List<ProbeResult> probeAll() {
        List<ProbeResult> list = null;
        try {
            List<String> ips = config.ips;
            List<String> paths = config.paths;
            String destHost = owner.getNetworkTypeInfo().getHost();
            if (null != destHost) {
                resolvedIp = DeviceInfoUtils.resolveHostAddress(destHost);
                if (null != resolvedIp) {
                    // Adds to the configuration's own IP list, so the address stays there for
                    // later runs; the contains check keeps it from being added twice.
                    if (!ips.contains(resolvedIp)) {
                        ips.add(resolvedIp);
                    }
                }
            }

            list = new ArrayList<>();

            for (String path : paths) {
                try {
                    String token;
                    token = owner.getAppInfo().getAuthToken();
                    String requestText;
                    // Mode 1 sends GET with no-cache, and other modes send HEAD; a null host or
                    // token gives an empty header value.
                    if (config.mode == 1) {
                        requestText = MessageFormat.format("GET {0} HTTP/1.1\r\n", path)
                                + MessageFormat.format("Host: {0}\r\n", destHost == null ? "" : destHost)
                                + MessageFormat.format("X-MAA-Auth: {0}\r\n", token == null ? "" : token)
                                + "Cache-Control: no-cache\r\n"
                                + "Accept: */*\r\n" + "\r\n";
                    } else {
                        requestText = MessageFormat.format("HEAD {0} HTTP/1.1\r\n", path)
                                + MessageFormat.format("Host: {0}\r\n", destHost == null ? "" : destHost)
                                + MessageFormat.format("X-MAA-Auth: {0}\r\n", token == null ? "" : token)
                                + "mato-app-id: measured\r\n"
                                + "Accept: */*\r\n"
                                + "\r\n";
                    }
                    SpeedProbe probe = null;
                    probe = new SpeedProbe(ips, requestText, config.mode);
                    // A failure for one path drops only that path's results, while a failure
                    // outside the loop makes the whole result null.
                    list.addAll(probe.probe());
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            return null;
        }
        return list;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return probeAll();
    }

    @Override
    protected final void onPostExecute(Object o) {
        List<ProbeResult> result = (List<ProbeResult>) o;
        // With no results, nothing is reported and setHost() is not called.
        if (null == result || result.isEmpty()) {
            return;
        }

        try {
            // resolvedIp was set in doInBackground, which AsyncTask completes before calling
            // onPostExecute on the main thread.
            if (!TextUtils.isEmpty(this.resolvedIp)) {
                for (ProbeResult p : result) {
                    if (p.getNode().equals(this.resolvedIp)) {
                        p.markFromDns(true);
                    }
                }
            }
            final ReportNodeListTask reportTask;
            reportTask = new ReportNodeListTask(result, this.config.mode);
            reportTask.start(new ApiRequest.Callback() {
                @Override
                public final void onSuccess() {
                    int selectedIndex = owner.getNetworkType().getGeneration();
                    // The generation read when the report finishes is compared with the index set
                    // earlier, so a network change in the meantime clears the host.
                    if (SpeedTestTask.this.selectedIndex != selectedIndex) {
                        owner.setHost(null);
                    } else {
                        String bestIp = reportTask.getNode();
                        owner.setHost(bestIp);
                    }
                }

                @Override
                public final void onFailure(String error) {
                    owner.setHost(null);
                }
            });
            this.owner.submit(reportTask);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public final void start() {
        if (config.isEnabled()) {
            super.execute(new Void[0]);
        } else {
            this.owner.setHost(null);
        }
    }

    public final void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }
}
