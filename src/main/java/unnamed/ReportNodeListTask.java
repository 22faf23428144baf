/*
 * An ApiRequest that POSTs probe results to AuthConfig.serverUrl plus
 * "/frontoffice/reportNodeList". getBody builds a JSON body from app, device and network details,
 * and it encrypts the device ids and the node list. parseResponse decrypts the reply, keeps any
 * returned "node" for getNode and tells the inherited callback whether the report succeeded.
 * onError passes transport failures to that same callback.
 */
package unnamed;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportNodeListTask extends ApiRequest {

    private static final String EMPTY = "";

    private final List<ProbeResult> nodes;

    private final int probeType;

    /**
     * This is set only by parseResponse, when the reply reports success and includes "node"; until
     * then it is null.
     */
    private String node;

    /**
     * 构造函数
     * 
     * @param nodes 上报的节点列表，可为null
     * @param probeType 检测类型
     */
    public ReportNodeListTask(List<ProbeResult> nodes, int probeType) {
        super(ReportNodeListTask.class.getSimpleName());

        this.nodes = nodes;
        this.probeType = probeType;

    }


    @Override
    protected final String getUrl() {
        return AuthConfig.serverUrl + "/frontoffice/reportNodeList";
    }

    @Override
    protected final String getMethod() {
        return "POST";
    }

    @Override
    protected final HttpEntity getBody() {
        try {
            AppEnvironment appEnv = AppEnvironment.getInstance();
            if (appEnv == null) {
                // Without an app environment no body is built, and the request goes out with a
                // null entity.
                return null;
            }

            AppInfo appInfo = appEnv.getAppInfo();
            DeviceInfo deviceInfo = appEnv.getDeviceInfo();
            String sdkVersion = AppEnvironment.getVersion();

            // get key parameters
            String packageName = appInfo.getPackageName();
            String timestamp = DeviceInfoUtils.getTimeStamp();
            // The key hashes the timestamp, a fixed string and the package name joined in that
            // order, so it changes with every timestamp.
            String authKey = HashUtils.hash((timestamp + "YOUR_AUTH_KEY" + packageName).getBytes());

            // get network information
            NetworkType networkInfo = appEnv.getNetworkType();
            String networkType = networkInfo.getGenerationName();

            // get device information
            String encryptedImei = CipherUtils.encrypt(deviceInfo.getDeviceId(), "YOUR_CIPHER_KEY");
            // The subscriber id is encrypted with the same key as the device id and the node list.
            String imsi = CipherUtils.encrypt(deviceInfo.getSubscriberId(), "YOUR_CIPHER_KEY");

            final JSONObject json = new JSONObject();
            json.put("version", 2);
            json.put("imei", encryptedImei);
            json.put("packageName", packageName);
            json.put("timestamp", timestamp);
            json.put("authKey", authKey);
            json.put("sdkVersion", sdkVersion);
            json.put("platform", deviceInfo.getPlatform());
            json.put("appVersion", appInfo.getVersionName());
            json.put("networkType", networkType);
            json.put("imsi", imsi);
            json.put("probeType", probeType);
            // When nodes is null, "nodeInfoList" is left out. An empty list is still sent, as the
            // encrypted form of "[]".
            if (nodes != null) {
                JSONArray nodeInfoListJson = new JSONArray();
                for (ProbeResult nodeInfo : nodes) {
                    nodeInfoListJson.put(nodeInfo.toJson());
                }

                final String nodeInfoListStr = nodeInfoListJson.toString();
                json.put("nodeInfoList", CipherUtils.encrypt(nodeInfoListStr, "YOUR_CIPHER_KEY"));
            }

            String jsonParams = json.toString();

            return new StringEntity(jsonParams, "UTF-8");
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }

        return null;
    }

    @Override
    protected final void parseResponse(String content) {
        // Because success starts as true, a reply without a "success" field is treated as a
        // success.
        boolean success = true;
        String errorMsg = null;
        try {
            String decrypted = CipherUtils.decrypt(content, "YOUR_CIPHER_KEY");

            JSONObject json = new JSONObject(decrypted);
            if (!json.has("success")) {
                // This early return, like the one for a missing node, still runs the finally
                // block, so the callback hears onSuccess.
                return;
            }

            success = json.getBoolean("success");
            if (success) {
                if (!json.has("node")) {
                    return;
                }

                node = json.getString("node");
                
            } else if (json.has("errorMsg")) {
                errorMsg = json.getString("errorMsg");
            }
        } catch (Throwable e) {
            // A decrypt or parse failure turns into onFailure, normally with a null message.
            ErrorReporter.getInstance().reportExceptionWithExtra(e, content);
            success = false;
        } finally {
            // the callback is notified on every path, including early returns
            if (callback != null) {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(errorMsg);
                }
            }
        }
    }

    @Override
    protected final void onError(String reason) {
        if (callback != null) {
            callback.onFailure(reason);
        }
    }

    /**
     * 返回服务器返回的node
     */
    public final String getNode() {
        return node;
    }
}
