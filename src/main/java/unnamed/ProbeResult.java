/*
 * Holds one host's probe measurements, lets several samples be summed with accumulate and divided
 * with average, and turns the outcome into JSON. Response code and fromDNS are not touched by
 * accumulate or average, so the object receiving the sums keeps its own values for those.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProbeResult {
    private String node;      // ip
    private int nodeResponseTime;
    private int responseCode;
    private boolean fromDNS;
    private int backSourceTime;
    private double cpuRates;

    /**
     * Defaults are response code -1, all timings and the CPU figure zero, and not from DNS; the
     * node stays null until setNode is called.
     */
    public ProbeResult() {
        this.nodeResponseTime = 0;
        this.responseCode = -1;
        this.fromDNS = false;
        this.backSourceTime = 0;
        this.cpuRates = 0;
    }

    public final void setNode(String node) {
        this.node = node;
    }

    public final String getNode() {
        return this.node;
    }

    public final void setNodeResponseTime(int rtt) {
        nodeResponseTime = rtt;
    }

    public final void setResponseCode(int code) {
        responseCode = code;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final void setBackSourceTime(int time) {
        backSourceTime = time;
    }

    public final int getBackSourceTime() {
        return backSourceTime;
    }

    public final void setCpuRates(double d) {
        cpuRates = d;
    }

    public final double getCpuRates() {
        return cpuRates;
    }

    public final void accumulate(ProbeResult result) {
        this.nodeResponseTime += result.nodeResponseTime;
        this.backSourceTime += result.backSourceTime;
        this.cpuRates += result.cpuRates;
    }

    /**
     * Integer fields use integer division, e.g. response times summing to 31 over n = 3 give 10.
     */
    public final void average(int n) {
        this.nodeResponseTime = this.nodeResponseTime/n;
        this.backSourceTime = this.backSourceTime/n;
        this.cpuRates = this.cpuRates/n;
    }

    public final JSONObject toJson() throws JSONException {
        // Rounds the CPU figure to one decimal, e.g. 12.345 becomes round(123.45) = 123, then
        // 12.3.
        double cpuRate = Math.round(this.cpuRates * 10) / 10.0;
        JSONObject json = new JSONObject();
        json.put("node", this.node);
        json.put("nodeResponseTime", this.nodeResponseTime);
        json.put("backSourceTime", this.backSourceTime);
        json.put("cpuRates", cpuRate);
        json.put("responseCode", this.responseCode);
        json.put("fromDNS", this.fromDNS);
        return json;
    }

    public final void markFromDns(boolean b) {
        this.fromDNS = true;
    }
}
