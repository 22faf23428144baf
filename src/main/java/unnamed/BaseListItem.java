/*
 * Implements ListItem for rows that each inflate one layout. createViewHolder inflates getViewId
 * into a view and wraps it with onCreateViewHolder, and populateViewHolder hands the holder to
 * onPopulateViewHolder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * List row with its own layout (getViewId) and view holder type VH.
 */
public abstract class BaseListItem<VH extends RecyclerView.ViewHolder> implements ListItem {

    protected abstract int getViewId();

    protected abstract VH onCreateViewHolder(View view);

    protected abstract void onPopulateViewHolder(VH holder);

    /** Rows of one class share view holders. */
    @Override
    public int getTypeId() {
        // The type id is the class's hash code, so all instances of one class share a type id.
        return getClass().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        return onCreateViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void populateViewHolder(RecyclerView.ViewHolder holder) {
        // The cast holds because holders are shared only by rows of one class, whose
        // createViewHolder made them; a holder of another type would throw ClassCastException.
        onPopulateViewHolder((VH) holder);
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Every row passes any filter unless a subclass overrides this.
        return true;
    }
}
