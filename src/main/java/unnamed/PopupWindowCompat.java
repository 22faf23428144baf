/*
 * Shows a PopupWindow as a dropdown with a gravity argument on every platform level. A static
 * initializer picks one implementation by SDK_INT: from level 19 up, calls go to the support
 * library's PopupWindowCompat, which takes gravity into account, while older levels use the
 * three-argument showAsDropDown and drop gravity. showPopupAsDropDown is the single public entry
 * point and forwards each call to that shared impl.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowCompat {

    /**
     * Set once when the class loads.
     */
    static PopupWindowImpl impl;

    static {
        final int version = Build.VERSION.SDK_INT;
        // Level 19 is KITKAT, the level that PopupWindowApi19Impl's TargetApi annotation names.
        if (version >= 19) {
            impl = new PopupWindowApi19Impl();
        } else {
            impl = new PopupWindowBaseImpl();
        }
    }

    interface PopupWindowImpl {
        void showAsDropDown(PopupWindow popupWindow, View anchor,
                int xoff, int yoff, int gravity);
    }

    static class PopupWindowBaseImpl implements PopupWindowImpl {
        @Override
        public void showAsDropDown(PopupWindow popupWindow, View anchor,
                int xoff, int yoff, int gravity) {
            // Gravity is ignored here because this overload has no gravity parameter.
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static class PopupWindowApi19Impl extends PopupWindowBaseImpl {
        @Override
        public void showAsDropDown(PopupWindow popupWindow, View anchor,
                int xoff, int yoff, int gravity) {
            android.support.v4.widget.PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);
        }
    }

    public static void showPopupAsDropDown(PopupWindow popupWindow, View anchor,   
            int xoff, int yoff, int gravity){  
        impl.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity);    
    }  
}
