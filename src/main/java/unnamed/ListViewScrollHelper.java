package unnamed;

import android.view.View;
import android.widget.ListView;

public class ListViewScrollHelper extends ScrollHelper {
  private final ListView listView;

  public ListViewScrollHelper(ListView listView) {
    super(listView);
    this.listView = listView;
  }

  @Override
  public boolean canScrollHorizontally(int direction) {
    // Horizontal scrolling is not supported, just return false.
    return false;
  }

  @Override
  public void adjustScrollOffset(int position, int offset) {
    ListView v = listView;
    int firstVisPos = v.getFirstVisiblePosition();
    if (firstVisPos == ListView.INVALID_POSITION) {
      return;
    }

    View firstVisView = v.getChildAt(0);
    if (firstVisView == null) {
      return;
    }

    // Keeps the first visible item. A positive offset moves it up by that many pixels.
    int top = firstVisView.getTop() - offset;

    v.setSelectionFromTop(firstVisPos, top);
  }

  @Override
  public boolean canScrollVertically(int direction) {
    ListView v = listView;
    int count = v.getCount();
    if (count == 0)
      return false;

    int childCount = v.getChildCount();
    int firstVisPos = v.getFirstVisiblePosition();
    // This is one past the last visible index.
    int lastVisPos = firstVisPos + childCount;

    if (direction > 0) {
      // Check if reach the last one
      if (lastVisPos >= count) {
        // The last one is not fully visible
        if (childCount > 0 && v.getChildAt(childCount - 1).getBottom() > v.getHeight()) {
          return true;
        }
      } else {
        // More items exist after the visible ones
        return true;
      }
    } else if (direction < 0) {
      // Check if reach the top one
      if (firstVisPos > 0) {
        // The first one is invisible
        return true;
      } else {
        // A negative top means the first item is partly scrolled off. A direction of 0 always
        // returns false.
        if (childCount > 0 && v.getChildAt(0).getTop() < 0) {
          return true;
        }
      }
    }

    return false;
  }
}
