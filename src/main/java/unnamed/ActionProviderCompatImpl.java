/*
 * Wraps a platform ActionProvider in a ProviderWrapper for API 16. The wrapper passes action-view
 * creation and visibility queries straight to the provider and relays the provider's visibility
 * changes to a compat listener.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

@TargetApi(16)
class ActionProviderCompatImpl extends ActionProviderCompat {

    ActionProviderCompatImpl(Context context, MenuCompatCallback callback) {
        super(context, callback);
    }

    @Override
    ProviderWrapper wrapProvider(ActionProvider provider) {
        return new VisibilityActionProvider(context, provider);
    }

    class VisibilityActionProvider extends ProviderWrapper implements ActionProvider.VisibilityListener {
        MenuCompat.VisibilityListener listener;

        public VisibilityActionProvider(Context context, ActionProvider provider) {
            super(context, provider);
        }

        @Override
        public View createActionView(MenuItem forItem) {
            return provider.onCreateActionView(forItem);
        }

        @Override
        public boolean overridesVisibility() {
            return provider.overridesItemVisibility();
        }

        @Override
        public boolean isVisible() {
            return provider.isVisible();
        }

        @Override
        public void setVisibilityListener(MenuCompat.VisibilityListener listener) {
            this.listener = listener;
            // The wrapper registers itself with the platform provider only while a compat listener
            // is set. Passing null unregisters it, so the provider then holds no reference back to
            // this wrapper.
            provider.setVisibilityListener(listener != null ? this : null);
        }

        @Override
        public void onActionProviderVisibilityChanged(boolean isVisible) {
            // A visibility change that arrives while no listener is set is dropped.
            if (listener != null) {
                listener.onVisibilityChanged(isVisible);
            }
        }
    }
}
