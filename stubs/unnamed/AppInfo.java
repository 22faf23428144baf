// Stand-in for the Mato acceleration SDK (can't be had here): what it knows of the app and where it keeps its logs.
package unnamed;

public final class AppInfo {
    private String packageName;
    private String appName;
    private String versionName;
    private String appLabel;
    private String signatureHash;
    private String filesDirPath;
    private String sdkDir;
    private String accessLogPath;
    private String crashLogPath;
    private String debugLogPath;
    private String tcpLogPath;
    // Given by the vendor's auth server, which can't be had: none.
    private String authToken;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public void setSignatureHash(String signatureHash) {
        this.signatureHash = signatureHash;
    }

    public String getFilesDirPath() {
        return filesDirPath;
    }

    public void setFilesDirPath(String filesDirPath) {
        this.filesDirPath = filesDirPath;
    }

    public void setSdkDir(String sdkDir) {
        this.sdkDir = sdkDir;
    }

    public void setAccessLogPath(String accessLogPath) {
        this.accessLogPath = accessLogPath;
    }

    public String getCrashLogPath() {
        return crashLogPath;
    }

    public void setCrashLogPath(String crashLogPath) {
        this.crashLogPath = crashLogPath;
    }

    public String getDebugLogPath() {
        return debugLogPath;
    }

    public void setDebugLogPath(String debugLogPath) {
        this.debugLogPath = debugLogPath;
    }

    public void setTcpLogPath(String tcpLogPath) {
        this.tcpLogPath = tcpLogPath;
    }

    public String getAuthToken() {
        return authToken;
    }
}
