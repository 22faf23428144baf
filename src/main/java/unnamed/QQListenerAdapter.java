/*
 * Adapts QQ's untyped listener so that subclasses handle only a typed success result.
 */
package unnamed;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * IUiListener whose result arrives as the JSON object QQ answers with; error and cancel do
 * nothing unless overridden.
 */
public abstract class QQListenerAdapter implements IUiListener {

    @Override
    public void onComplete(Object response) {
        // The cast throws a ClassCastException if the response is not a JSONObject.
        doComplete((JSONObject) response);
    }

    protected abstract void doComplete(JSONObject values);

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
