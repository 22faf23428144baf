/*
 * One test decides both the one-pixel gap reserved under a row and the line painted into it, so
 * offsets and drawing stay in step.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.cn.R;

/**
 * Draws a one-pixel divider below each row of an ItemListAdapter, except below ListItemMarker
 * (header) rows.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Rows of other adapters, and views no longer in the adapter (NO_POSITION), get no
        // divider. Positions at or past getDataCount are the loading footer, which gets none
        // either.
        if (!(parent.getAdapter() instanceof ItemListAdapter) || position == RecyclerView.NO_POSITION) {
            return false;
        }
        ItemListAdapter adapter = (ItemListAdapter) parent.getAdapter();
        return position < adapter.getDataCount() && !(adapter.get(position) instanceof ListItemMarker);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The color is looked up again on every draw.
        paint.setColor(parent.getResources().getColor(R.color.widgets_divider));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Fills the reserved gap, from the child's bottom edge down one pixel and across
                // its width.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            }
        }
    }
}
