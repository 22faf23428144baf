package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Picks a menu implementation by platform level. Below API 14 every method throws
 * UnsupportedOperationException.
 */
public final class MenuWrapperFactory {

    public static Menu createMenu(Context context, MenuModel model) {
        if (Build.VERSION.SDK_INT >= 14) {
            return new MenuImpl(context, model);
        }
        throw new UnsupportedOperationException();
    }

    public static MenuItem createMenuItem(Context context, MenuCompatCallback callback) {
        // API 16 and up gets ActionProviderCompatImpl, while 14 and 15 get ActionProviderCompat.
        if (Build.VERSION.SDK_INT >= 16) {
            return new ActionProviderCompatImpl(context, callback);
        } else if (Build.VERSION.SDK_INT >= 14) {
            return new ActionProviderCompat(context, callback);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public static SubMenu createSubMenu(Context context, SubMenuModel model) {
        if (Build.VERSION.SDK_INT >= 14) {
            return new SubMenuWrapper(context, model);
        }

        throw new UnsupportedOperationException();
    }
}
