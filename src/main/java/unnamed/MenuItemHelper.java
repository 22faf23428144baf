/*
 * Static pass-throughs that expand a menu item's action view and report whether it is expanded.
 */
package unnamed;

import android.view.MenuItem;

class MenuItemHelper {
    public static boolean expandMenuItem(MenuItem item) {
        return item.expandActionView();
    }

    public static boolean isMenuItemExpanded(MenuItem item) {
        return item.isActionViewExpanded();
    }
}
