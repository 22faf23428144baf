/*
 * Holds all rows in one list and, while a filter string is set, a second list of the rows that
 * match it; every index-based read goes to whichever list is shown. Each change to the rows
 * rebuilds the filtered list at once, so the two never disagree. RecyclerView is told of changes
 * only by setFilter and flushFilter, or else by the caller. The footer, if set, always sits one
 * position past the last shown row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * RecyclerView adapter over a list of ListItems, with an optional LoadingItem footer after them.
 * Changing the list does not notify; callers notify when they are done.
 */
public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ListItem> items = new ArrayList<>();
    /** The rows shown while a filter is set, else null. */
    private List<ListItem> filtered;
    private String filter;
    private LoadingItem loading;
    /** One item per view type, to build holders for that type. */
    private final SparseArray<ListItem> types = new SparseArray<>();

    private List<ListItem> data() {
        return filtered != null ? filtered : items;
    }

    public int getDataCount() {
        return data().size();
    }

    public ListItem get(int index) {
        return data().get(index);
    }

    public int indexOf(ListItem item) {
        return data().indexOf(item);
    }

    /**
     * Iterates every row, filtered or not, unlike get and getDataCount.
     */
    public Iterator<ListItem> getIterator() {
        return items.iterator();
    }

    public void add(ListItem item) {
        items.add(item);
        refilter();
    }

    public void add(int index, ListItem item) {
        items.add(index, item);
        refilter();
    }

    public void addAll(Collection<? extends ListItem> list) {
        items.addAll(list);
        refilter();
    }

    public void addAll(int index, Collection<? extends ListItem> list) {
        items.addAll(index, list);
        refilter();
    }

    /**
     * The index is into the shown list; the item is then removed from the full list. Example: with
     * rows [a, b, c, d] filtered to [b, d], remove(1) removes d.
     */
    public ListItem remove(int index) {
        ListItem item = data().get(index);
        remove(item);
        return item;
    }

    /**
     * Removes only the first equal row and returns false when none was there.
     */
    public boolean remove(ListItem item) {
        boolean removed = items.remove(item);
        refilter();
        return removed;
    }

    public void removeAll(Collection<? extends ListItem> list) {
        items.removeAll(list);
        refilter();
    }

    /** Removes every row of the given class. */
    public void clearTypes(Class<? extends ListItem> type) {
        for (Iterator<ListItem> it = items.iterator(); it.hasNext(); ) {
            if (type.isInstance(it.next())) {
                it.remove();
            }
        }
        refilter();
    }

    /** Removes all rows; the loading footer stays. */
    public void clear() {
        items.clear();
        refilter();
    }

    /** Sets the footer shown after the rows (re-armed to load the next page); null removes it. */
    public void setLoading(LoadingItem item) {
        loading = item;
        if (item != null) {
            item.adapter = this;
            item.enableListener(true);
        }
    }

    /** Shows only the rows whose matchesFilter(filter) is true. */
    public void setFilter(String filter) {
        this.filter = filter;
        refilter();
        notifyDataSetChanged();
    }

    public void flushFilter() {
        filter = null;
        filtered = null;
        notifyDataSetChanged();
    }

    /**
     * Does nothing without a filter; otherwise it rebuilds the shown list in the full list's
     * order.
     */
    private void refilter() {
        if (filter == null) {
            return;
        }
        filtered = new ArrayList<>();
        for (ListItem item : items) {
            if (item.matchesFilter(filter)) {
                filtered.add(item);
            }
        }
    }

    private ListItem itemAt(int position) {
        // Position getDataCount is the footer. Example: 3 shown rows plus a footer give positions
        // 0 to 2 for the rows and 3 for the footer.
        return position < getDataCount() ? get(position) : loading;
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (loading != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Records this item as the sample for its type. RecyclerView asks for a position's type
        // before it creates a holder of that type, so onCreateViewHolder always finds a sample.
        ListItem item = itemAt(position);
        types.put(item.getTypeId(), item);
        return item.getTypeId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return types.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is bound here too, which is what starts a LoadingItem's load.
        itemAt(position).populateViewHolder(holder);
    }

    /** Base of the rows' view holders. */
    public static class ViewHolderBase extends RecyclerView.ViewHolder {
        public ViewHolderBase(View itemView) {
            super(itemView);
        }
    }
}
