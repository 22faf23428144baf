/*
 * Every bind of the footer can start a load, so the listener's onLoading decides whether one runs;
 * returning false skips both later steps. enableListener(false) makes binding a plain display
 * until setLoading re-arms the item.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

/**
 * Footer row of an ItemListAdapter. Each time it is bound, its Listener is asked to load more:
 * onLoading on the main thread; when that returns true, onLoadingInBackground on a worker thread
 * and, when that returns true, onFinishLoading back on the main thread.
 */
public class LoadingItem extends BaseListItem<LoadingItem.ViewHolder> {
    private final int viewId;
    private final Listener listener;
    private boolean listenerEnabled = true;
    /** The adapter this item is the footer of (set by ItemListAdapter.setLoading). */
    protected ItemListAdapter adapter;

    public LoadingItem(int viewId, Listener listener) {
        this.viewId = viewId;
        this.listener = listener;
    }

    /** While disabled, binding the footer starts no load. */
    public void enableListener(boolean enable) {
        listenerEnabled = enable;
    }

    @Override
    protected int getViewId() {
        return viewId;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Checked in this order, so a disabled item, or one without a listener, never calls
        // onLoading.
        if (listenerEnabled && listener != null && listener.onLoading(this)) {
            // A new task for each bind; the background step's result returns to the main thread in
            // onPostExecute.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return listener.onLoadingInBackground(LoadingItem.this);
                }

                @Override
                protected void onPostExecute(Boolean done) {
                    // A false result ends the load without calling onFinishLoading.
                    if (done) {
                        listener.onFinishLoading(LoadingItem.this);
                    }
                }
            }.execute();
        }
    }

    public static class ViewHolder extends ItemListAdapter.ViewHolderBase {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An abstract class whose three steps must all be given, even when a listener needs only some
     * of them.
     */
    public abstract static class Listener {
        protected abstract boolean onLoading(LoadingItem item);

        protected abstract boolean onLoadingInBackground(LoadingItem item);

        protected abstract void onFinishLoading(LoadingItem item);
    }
}
