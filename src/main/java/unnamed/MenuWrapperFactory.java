/*
 * Wraps support-library menus, menu items and submenus as framework Menu, MenuItem and SubMenu
 * objects by delegating to appcompat's factory. Below API 14 each method throws
 * UnsupportedOperationException instead.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.internal.view.SupportSubMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

// The wrappers (MenuWrapperICS, MenuItemWrapperICS/JB, SubMenuWrapperICS) are package-private in
// appcompat 25.3.1, so they are made through its own MenuWrapperFactory.
public final class MenuWrapperFactory {

    public static Menu createMenu(Context context, SupportMenu model) {
        if (Build.VERSION.SDK_INT >= 14) {
            return android.support.v7.view.menu.MenuWrapperFactory.wrapSupportMenu(context, model);
        }
        // Callers on API levels below 14 must not call this, since no wrapper is made there.
        throw new UnsupportedOperationException();
    }

    public static MenuItem createMenuItem(Context context, SupportMenuItem callback) {
        // API 16 and up gets MenuItemWrapperJB, while 14 and 15 get MenuItemWrapperICS.
        if (Build.VERSION.SDK_INT >= 16) {
            return android.support.v7.view.menu.MenuWrapperFactory.wrapSupportMenuItem(context, callback);
        } else if (Build.VERSION.SDK_INT >= 14) {
            // Makes the same call as the branch above, so the choice between wrapper classes for
            // API 14 and 15 happens inside appcompat's factory.
            return android.support.v7.view.menu.MenuWrapperFactory.wrapSupportMenuItem(context, callback);
        } else {
            // Devices below API 14 get an exception rather than a menu item.
            throw new UnsupportedOperationException();
        }
    }

    public static SubMenu createSubMenu(Context context, SupportSubMenu model) {
        if (Build.VERSION.SDK_INT >= 14) {
            return android.support.v7.view.menu.MenuWrapperFactory.wrapSupportSubMenu(context, model);
        }

        // As with the other methods, there is no fallback wrapper below API 14.
        throw new UnsupportedOperationException();
    }
}
