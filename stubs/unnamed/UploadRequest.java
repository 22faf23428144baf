// Stand-in for the Mato acceleration SDK (can't be had here): POSTs one crash report to its vendor's server.
package unnamed;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public final class UploadRequest extends ApiRequest {
    private final String host;
    private final CrashPayload payload;

    public UploadRequest(String host, CrashPayload payload) {
        super(UploadRequest.class.getSimpleName());
        this.host = host;
        this.payload = payload;
    }

    @Override
    protected String getUrl() {
        return host + "/frontoffice/reportCrash";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HttpEntity getBody() {
        return new StringEntity(payload.getText(), "UTF-8");
    }

    @Override
    protected void parseResponse(String content) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    protected void onError(String reason) {
        if (callback != null) {
            callback.onFailure(reason);
        }
    }
}
