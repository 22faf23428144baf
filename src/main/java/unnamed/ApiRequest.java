/*
 * Declares the hooks a request subclass fills in: the URL, the HTTP verb, the body, and the
 * handling of the reply text and of a failure reason. start stores the Callback that the subclass
 * later tells of success or failure.
 */
package unnamed;

import org.apache.http.HttpEntity;

/**
 * A request of the acceleration SDK, queued through AppEnvironment.submit. Subclasses give the URL,
 * verb and body and handle the reply text or the failure reason; callback hears the outcome.
 */
public abstract class ApiRequest {
    /**
     * Fixed at construction and returned by getId.
     */
    private final String id;
    protected Callback callback;

    public interface Callback {
        void onSuccess();

        void onFailure(String error);
    }

    protected ApiRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Only stores the callback; a second call replaces the first.
     */
    public void start(Callback callback) {
        this.callback = callback;
    }

    protected abstract String getUrl();

    protected abstract String getMethod();

    protected abstract HttpEntity getBody();

    protected abstract void parseResponse(String content);

    protected abstract void onError(String reason);
}
