/*
 * Holds the map's overlays in order, plus one separate tiles overlay, and passes drawing and input
 * on to them. Drawing runs in two passes, shadow then normal, and each pass starts with the tiles
 * overlay and then walks the list from first to last, so later overlays paint on top. Input events
 * go the other way, last to first through reverseOverlays, and stop at the first overlay that
 * returns true. A copy-on-write list backs it, so the List methods can change the overlays while a
 * draw or dispatch loop walks its own snapshot.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osmdroid.api.IMapView;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * Extends AbstractList so callers can use it as a mutable List. Indexed get, set, add and remove
 * are overridden to forward to the overlay methods, and AbstractList builds add(e), iteration and
 * the rest on top of them.
 */
public class OverlayManager extends AbstractList<Overlay> {
	private final CopyOnWriteArrayList<Overlay> overlays;
	/**
	 * Kept out of the list: it is drawn before every listed overlay and detached first, but it
	 * never receives input events. It may be null, and drawing then skips it.
	 */
	private TilesOverlay tilesOverlay;
	
	public OverlayManager(TilesOverlay tilesOverlay) {
    setTilesOverlay(tilesOverlay);
    overlays = new CopyOnWriteArrayList<Overlay>();
  }
  public Overlay getOverlay(int index) {
    return this.overlays.get(index);
  }
	
  public int size() {
    return this.overlays.size();
  }
  
  public void addOverlay(int index, Overlay overlay) {
    this.overlays.add(index, overlay);
  }
  
  public Overlay removeOverlay(int index) {
    return this.overlays.remove(index);
  }
  
  public Overlay replaceOverlay(int index, Overlay overlay) {
    return this.overlays.set(index, overlay);
  }
  
  public void setTilesOverlay(TilesOverlay tilesOverlay) {
    this.tilesOverlay = tilesOverlay;
  }
  
  // Iterates the overlays from last to first.
  public Iterable<Overlay> reverseOverlays() {
    return new Iterable<Overlay>() {

    	public Iterator<Overlay> iterator() {
        // Starts the list iterator past the last element so that previous() walks back towards
        // index 0. On an empty list hasNext is false at once.
        final ListIterator<Overlay> i = overlays.listIterator(overlays.size());

        return new Iterator<Overlay>() {

          public boolean hasNext() {
            return i.hasPrevious();
          }

          public Overlay next() {
            return previousOverlay();
          }
          
          public Overlay previousOverlay() {
            return i.previous();
          }

          public void remove() {
            i.remove();
          }
        };
      }
    };
  }
  
  /**
   * The boolean passed to draw is the shadow flag, so all shadows, tiles included, are painted
   * before any normal pass.
   */
  public void drawOverlays(Canvas canvas, MapView osmv) {
    if (tilesOverlay != null && tilesOverlay.isEnabled()) {
        tilesOverlay.draw(canvas, osmv, true);
    }

    if (tilesOverlay != null && tilesOverlay.isEnabled()) {
        tilesOverlay.draw(canvas, osmv, false);
    }

    // isEnabled is read again in each pass, so an overlay disabled between the two passes gets its
    // shadow drawn but not its body.
    for (Overlay overlay : overlays) {
      if (overlay.isEnabled()) {
          overlay.draw(canvas, osmv, true);
      }
    }

    for (Overlay overlay : overlays) {
        if (overlay.isEnabled()) {
            overlay.draw(canvas, osmv, false);
        }
    }
  }
  
  /**
   * Detaches the tiles overlay, then the listed overlays in reverse order. The list itself is left
   * unchanged, so the overlays are still present afterwards.
   */
  public void detach(MapView mapView) {
    if (tilesOverlay != null) {
        tilesOverlay.onDetach(mapView);
    }

    for (Overlay overlay : reverseOverlays()) {
      overlay.onDetach(mapView);
    }
    
  }
  
  /**
   * Returns true as soon as one overlay handles the key, and overlays below it are not asked. With
   * no overlays it returns false. The other boolean event handlers below follow the same pattern.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
    
    for (Overlay overlay :reverseOverlays()) {
      if (overlay.onKeyDown(keyCode, event, mapView)) {
        return true;
      }
    }

    return false;
  }
  
  public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
    
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onKeyUp(keyCode, event, mapView)) {
        return true;
      }
    }

    return false;
  }
  
  public boolean onDown(MotionEvent e, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onDown(e, mapView)) {
        return true;
      }
    }

    return false;
  }
  
  public boolean onLongPress(final MotionEvent e, final MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onLongPress(e, mapView)) {
        return true;
      }
    }

    return false;
  }
  
  /**
   * The same snapPoint object is passed to each Snappable overlay in turn, so anything one overlay
   * writes into it before returning false is still there for the next.
   */
  public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      // Only Snappable overlays take part. Others are skipped without being asked.
      if (overlay instanceof Overlay.Snappable) {
        if (((Overlay.Snappable) overlay).onSnapToItem(x, y, snapPoint, mapView)) {
          return true;
        }
      }
    }

    return false;
  }
  
  public boolean onSingleTapUp(final MotionEvent e, final MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onSingleTapUp(e, mapView)) {
        return true;
      }
    }

    return false;
  }
  
  public boolean onSingleTapConfirmed(final MotionEvent e, final MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onSingleTapConfirmed(e, mapView)) {
        return true;
      }
    }

    return false;
  }
  
  public boolean onDoubleTap(MotionEvent e, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onDoubleTap(e, mapView)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean onDoubleTapEvent(MotionEvent e, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onDoubleTapEvent(e, mapView)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onFling(e1, e2, velocityX, velocityY, mapView)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean onTouchEvent(MotionEvent e, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onTouchEvent(e, mapView)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onScroll(e1, e2, distanceX, distanceY, mapView)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Unlike the other handlers there is no result to stop on, so every overlay is told about the
   * press, last to first.
   */
  public void onShowPress(MotionEvent e, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      overlay.onShowPress(e, mapView);
    }
  }
  
  public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
    for (Overlay overlay : reverseOverlays()) {
      if (overlay.onTrackballEvent(event, mapView)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Overlay get(int i) {
    return getOverlay(i);
  }

  @Override
  public Overlay remove(int index) {
    return removeOverlay(index);
  }

  @Override
  public Overlay set(int index, Overlay element) {
    return replaceOverlay(index, element);
  }

  /**
   * AbstractList's add(e) calls this with index size(), so appending puts the new overlay on top
   * for drawing and first in line for events.
   */
  @Override
  public void add(int index, Overlay element) {
    addOverlay(index, element);
  }
	
}
