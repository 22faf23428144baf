/*
 * Shows a menu's items as a modal drop-down list anchored to a view, and acts as a presenter that
 * the menu notifies of changes and closing. The inner adapter supplies rows from the menu, hiding
 * the item whose action view is expanded. tryShow builds a fresh popup each time, measures content
 * width once until updateMenuView clears it, and listens for anchor layout changes to reposition
 * or dismiss. Dismissal closes the menu and removes that listener, and choosing a submenu opens a
 * nested helper on the same anchor.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v7.view.menu.ListMenuItemView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.view.menu.MenuView;
import android.support.v7.view.menu.SubMenuBuilder;
import android.support.v7.widget.ListPopupWindow;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class MenuPopupHelper implements AdapterView.OnItemClickListener, View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener, PopupWindow.OnDismissListener, MenuPresenter
{
    /**
     * Rows come from the non-action items when overflowOnly is set, otherwise from all visible
     * items, with the expanded item skipped by shifting positions.
     */
    class MenuAdapter extends BaseAdapter
    {
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        private MenuBuilder menu;
        /**
         * Index of the expanded item in the menu's non-action list, or -1 when none; recomputed at
         * construction and on each notifyDataSetChanged.
         */
        private int selectedIndex = -1;


        public MenuAdapter(MenuBuilder menu)
        {
            this.menu = menu;
            findSelectedIndex();
        }

        @Override
        public int getCount()
        {
            ArrayList<MenuItemImpl> items;
            if (overflowOnly)
            {
                items = menu.getNonActionItems();
            } else
            {
                items = menu.getVisibleItems();
            }

            if (selectedIndex < 0)
            {
                return items.size();
            }
            // One row is hidden while an item is expanded, so four items give a count of three.
            return items.size() - 1;
        }

        public MenuItemImpl getItemAt(int position)
        {
            ArrayList<MenuItemImpl> items;
            if (overflowOnly)
            {
                items = menu.getNonActionItems();
            } else
            {
                items = menu.getVisibleItems();
            }

            // Positions at or past the hidden index move up by one: with items A, B, C, D and C at
            // index 2, positions 0, 1 and 2 return A, B and D.
            if (selectedIndex >= 0 && position >= selectedIndex)
            {
                position++;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused and only re-initialized; a new one is inflated against the
            // parent for its layout params but not attached.
            if (convertView == null)
            {
                convertView = inflater.inflate(itemLayout, parent, false);
            }
            MenuView.ItemView itemView = (MenuView.ItemView) convertView;
            // The cast requires itemLayout to inflate a ListMenuItemView whenever icons are
            // forced.
            if (forceShowIcon)
            {
                ((ListMenuItemView) convertView).setForceShowIcon(true);
            }
            itemView.initialize(getItemAt(position), 0);
            return convertView;
        }

        void findSelectedIndex()
        {
            MenuItemImpl expandedItem = menu.getExpandedItem();
            if (expandedItem != null)
            {
                ArrayList<MenuItemImpl> items = menu.getNonActionItems();
                int count = items.size();
                for (int i = 0; i < count; i++)
                {
                    MenuItemImpl item = items.get(i);
                    if (item == expandedItem)
                    {
                        selectedIndex = i;
                        return;
                    }
                }
            }
            selectedIndex = -1;
        }

        @Override
        public void notifyDataSetChanged()
        {
            // The hidden index must be refreshed before observers are told, or they would read a
            // count and positions based on the old expanded item.
            findSelectedIndex();
            super.notifyDataSetChanged();
        }
    }

    private final Context context;
    private final MenuAdapter adapter;
    private final MenuBuilder menu;
    private final LayoutInflater inflater;
    private final boolean overflowOnly;
    private final int popupStyleAttr;
    private final int popupStyleRes;
    private final int maxWidth;
    /**
     * Read by the adapter for every row; onSubMenuSelected sets it on nested helpers when a
     * visible child has an icon.
     */
    boolean forceShowIcon;
    private View anchorView;
    private ListPopupWindow popup;
    private ViewTreeObserver treeObserver;
    private MenuPresenter.Callback callback;
    private ViewGroup measureParent;
    /**
     * widthMeasured and measuredWidth cache the content width between shows; updateMenuView clears
     * the flag.
     */
    private boolean widthMeasured;
    private int measuredWidth;
    private int dropDownGravity = 0;
    static final int itemLayout = android.support.v7.appcompat.R.layout.abc_popup_menu_item_layout;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView)
    {
        this(context, menu, anchorView, false, android.support.v7.appcompat.R.attr.popupMenuStyle);
    }

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr)
    {
        this(context, menu, anchorView, overflowOnly, popupStyleAttr, 0);
    }

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.menu = menu;
        this.adapter = new MenuAdapter(menu);
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;

        final Resources res = context.getResources();
        // Caps the popup width at the larger of half the screen width and the preference dialog
        // width: a 1080-pixel screen with a 640-pixel dimension gives 640.
        maxWidth = Math.max(res.getDisplayMetrics().widthPixels / 2,
                res.getDimensionPixelSize(android.support.v7.appcompat.R.dimen.abc_config_prefDialogWidth));

        this.anchorView = anchorView;

        // Registration comes last, once every field is set, so the menu only ever reaches a fully
        // built helper through this presenter.
        menu.addMenuPresenter(this, context);
    }

    public void setAnchorView(View anchor)
    {
        anchorView = anchor;
    }

    public void setForceShowIcon(boolean forceShow)
    {
        forceShowIcon = forceShow;
    }

    public void setGravity(int gravity)
    {
        dropDownGravity = gravity;
    }

    public void show()
    {
        // Throws only when there is no anchor, the one case where tryShow returns false.
        if (!tryShow())
        {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public ListPopupWindow getPopup()
    {
        return popup;
    }

    public boolean tryShow()
    {
        // A new popup is built on every show, since onDismiss drops the old one.
        popup = new ListPopupWindow(context, null, popupStyleAttr, popupStyleRes);
        popup.setOnDismissListener(this);
        popup.setOnItemClickListener(this);
        popup.setAdapter(adapter);
        popup.setModal(true);

        View anchor = anchorView;
        if (anchor != null)
        {
            // The listener is added only when no observer is held, so repeated shows do not
            // register twice; onDismiss clears the field so the next show adds it again.
            boolean addGlobalListener = treeObserver == null;
            treeObserver = anchor.getViewTreeObserver(); // Refresh to latest
            if (addGlobalListener)
            {
                treeObserver.addOnGlobalLayoutListener(this);
            }

            popup.setAnchorView(anchor);
            popup.setDropDownGravity(dropDownGravity);

            // Measured from the adapter rows once and reused until updateMenuView marks it stale.
            if (!widthMeasured)
            {
                measuredWidth = measureContentWidth();
                widthMeasured = true;
            }
            popup.setContentWidth(measuredWidth);
            popup.setInputMethodMode(2);

            popup.show();
            // The list view exists only after show, so the key listener is attached afterwards.
            popup.getListView().setOnKeyListener(this);
            return true;
        }
        return false;
    }

    public void dismiss()
    {
        if (isShowing())
        {
            popup.dismiss();
        }
    }

    @Override
    public void onDismiss()
    {
        // popup is cleared before menu.close, so an onCloseMenu call that close may trigger finds
        // isShowing false and does not dismiss again.
        popup = null;
        menu.close();
        if (treeObserver != null)
        {
            // Listeners cannot be removed through an observer that is no longer alive, so a
            // current one is fetched from the anchor first.
            if (!treeObserver.isAlive())
            {
                treeObserver = anchorView.getViewTreeObserver();
            }
            treeObserver.removeGlobalOnLayoutListener(this);
            treeObserver = null;
        }
    }

    /**
     * These presenter hooks do nothing or report false, zero or null: this helper flags no action
     * items, expands or collapses no action views and saves no state.
     */
    @Override
    public void initForMenu(Context context, MenuBuilder menu)
    {
    }

    @Override
    public boolean flagActionItems()
    {
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menuBuilder, MenuItemImpl menuItem)
    {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menuBuilder, MenuItemImpl menuItem)
    {
        return false;
    }

    // The rows live in this helper's own popup list; there is no MenuView and no state to keep.
    @Override
    public MenuView getMenuView(ViewGroup root)
    {
        return null;
    }

    @Override
    public int getId()
    {
        return 0;
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
    }

    public boolean isShowing()
    {
        // False before the first show and after dismissal, because onDismiss sets popup to null.
        return popup != null && popup.isShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MenuAdapter adapter = this.adapter;
        // The list position goes through getItemAt, so a click below a hidden expanded item acts
        // on the right menu item.
        adapter.menu.performItemAction(adapter.getItemAt(position), 0);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        // Releasing the menu key closes the popup and consumes the event; other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU)
        {
            this.dismiss();
            return true;
        }
        return false;
    }

    private int measureContentWidth()
    {
        // itemType and itemView let one row view be reused across positions of the same view type;
        // a type change drops it so the adapter inflates a matching one.
        int itemType = 0;
        int maxWidth = 0;
        View itemView = null;
        int itemWidth = 0;
        ListAdapter listAdapter = adapter;
        // Unspecified specs let each row report its natural width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            int positionType = listAdapter.getItemViewType(i);
            if (positionType != itemType)
            {
                itemType = positionType;
                itemView = null;
            }
            if (measureParent == null)
            {
                // One FrameLayout is kept across calls as the parent for inflation.
                measureParent = new FrameLayout(context);
            }
            itemView = listAdapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            itemWidth = itemView.getMeasuredWidth();

            // The local maxWidth tracks the widest row, while this.maxWidth is the cap: with a cap
            // of 640 and rows of 200 then 700, the loop stops at the second row and returns 640.
            if (itemWidth >= this.maxWidth)
            {
                return this.maxWidth;
            } else if (itemWidth > maxWidth)
            {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    @Override
    public void updateMenuView(boolean cleared)
    {
        // Contents changed, so the width is remeasured on the next show; a popup already open
        // keeps its width.
        widthMeasured = false;
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGlobalLayout()
    {
        if (isShowing())
        {
            View anchor = anchorView;
            // A missing or hidden anchor closes the popup; otherwise show is called again so the
            // popup follows the anchor's new layout.
            if (anchor == null || !anchor.isShown())
            {
                dismiss();
            } else if (isShowing())
            {
                popup.show();
            }
        }
    }

    public void setCallback(MenuPresenter.Callback callback)
    {
        this.callback = callback;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu)
    {
        if (subMenu.hasVisibleItems())
        {
            // The nested helper shares this helper's anchor and callback and is not kept in any
            // field here.
            MenuPopupHelper subPopup = new MenuPopupHelper(context, subMenu, anchorView);
            subPopup.setCallback(callback);

            // Icons are forced on every row if any visible child has one, so all rows keep icon
            // spacing.
            boolean preserveIconSpacing = false;
            int count = subMenu.size();

            for (int i = 0; i < count; i++)
            {
                MenuItem childItem = subMenu.getItem(i);
                if (childItem.isVisible() && childItem.getIcon() != null)
                {
                    preserveIconSpacing = true;
                    break;
                }
            }

            subPopup.setForceShowIcon(preserveIconSpacing);

            // The callback hears of the submenu only when it actually shows; a submenu with no
            // visible items, or no anchor, returns false.
            if (subPopup.tryShow())
            {
                if (callback != null)
                {
                    callback.onOpenSubMenu(subMenu);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing)
    {
        // Close notices for other menus, such as a submenu, are ignored, so only this menu's close
        // dismisses this popup.
        if (menu != this.menu)
        {
            return;
        }

        dismiss();
        if (callback != null)
        {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }
}
