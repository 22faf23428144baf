/*
 * Computes scrollbar offset, extent and range for a RecyclerView layout manager from two child
 * views, with v1 taken as the start edge and v2 as the end edge. When useScrollBar is false the
 * values are item counts. Otherwise they are pixels estimated from the average decorated size of
 * the rows laid out between v1 and v2. Each method returns 0 when there are no items or either
 * view is null.
 */
package unnamed;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerScrollUtils {

  RecyclerScrollUtils() {

  }

  public static int computeScrollOffset(RecyclerView.State state,
      OrientationHelper helper, View v1, View v2,
      RecyclerView.LayoutManager layoutManager, boolean useScrollBar,
      boolean reverseLayout) {
    if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0
        || v1 == null || v2 == null) {
      return 0;
    }
    final int minPosition = Math.min(layoutManager.getPosition(v1),
        layoutManager.getPosition(v2));
    final int maxPosition = Math.max(layoutManager.getPosition(v1),
        layoutManager.getPosition(v2));
    final int itemsBefore;
    if (reverseLayout) {
      // In reverse layout the items before are those past the larger position: with 50 items and
      // max position 39, this gives 50 - 39 - 1 = 10.
      itemsBefore = Math.max(0, state.getItemCount() - maxPosition - 1);
    } else {
      itemsBefore = Math.max(0, minPosition);
    }
    if (!useScrollBar) {
      return itemsBefore;
    }
    final int laidOutArea = Math.abs(helper.getDecoratedEnd(v2) - helper
        .getDecoratedStart(v1));
    final int itemRange = Math.abs(layoutManager.getPosition(v1)
        - layoutManager.getPosition(v2)) + 1;
    // For example, 5 rows spanning 500 px give 100 px per row; with 10 items before, and v1
    // starting 30 px above the start padding, the offset is 10 * 100 + 30 = 1030.
    final float avgSizePerRow = (float) laidOutArea / itemRange;

    return Math.round(itemsBefore * avgSizePerRow
        + (helper.getStartAfterPadding() - helper.getDecoratedStart(v1)));
  }

  public static int computeScrollExtent(RecyclerView.State state,
      OrientationHelper helper, View v1, View v2,
      RecyclerView.LayoutManager layoutManager, boolean useScrollBar) {
    if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0
        || v1 == null || v2 == null) {
      return 0;
    }
    if (!useScrollBar) {
      return Math.abs(layoutManager.getPosition(v1)
          - layoutManager.getPosition(v2)) + 1;
    }
    final int extend = helper.getDecoratedEnd(v2)
        - helper.getDecoratedStart(v1);
    // Capped at the total space, so the extent never exceeds the visible area even when v1 and v2
    // overhang its edges.
    return Math.min(helper.getTotalSpace(), extend);
  }

  public static int computeScrollRange(RecyclerView.State state,
      OrientationHelper helper, View v1, View v2,
      RecyclerView.LayoutManager layoutManager, boolean useScrollBar) {
    if (layoutManager.getItemCount() == 0 || state.getItemCount() == 0
        || v1 == null || v2 == null) {
      return 0;
    }
    if (!useScrollBar) {
      return state.getItemCount();
    }
    final int laidOutArea = helper.getDecoratedEnd(v2)
        - helper.getDecoratedStart(v1);
    final int itemRange = Math.abs(layoutManager.getPosition(v1)
        - layoutManager.getPosition(v2)) + 1;
    final float avgSizePerRow = (float) laidOutArea / itemRange;

    // Estimates the full content length from the average row size: 100 px per row times 50 items
    // gives 5000, with the fraction truncated.
    return (int) (avgSizePerRow * state.getItemCount());
  }
}
