// Stand-in for the WeChat SDK's API object (can't be had here): WeChat counts as installed and every
// share it is handed is taken as sent; the last request is kept.
package unnamed;

public class WeChatApi {
    public SendMessageRequest.Params lastRequest;

    public boolean isInstalled() {
        return true;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendRequest(SendMessageRequest.Params request) {
        lastRequest = request;
        return true;
    }
}
