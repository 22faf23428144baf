/*
 * The adapter keeps one item per type id to build holders, so items sharing an id must build
 * holders of the same kind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One row of an ItemListAdapter: it names its view type, builds its view holder and fills it.
 */
public interface ListItem {
    int getTypeId();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void populateViewHolder(RecyclerView.ViewHolder holder);

    /** Whether this row stays visible under ItemListAdapter.setFilter(filter). */
    boolean matchesFilter(String filter);
}
