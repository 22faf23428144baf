/*
 * Holds one drawer entry: its title, two icon resource ids and its type.
 */
package com.norvitix.snap.activity;

import unnamed.MainNavigationType;

public class MainNavigationItem {
    public String title;
    public int iconSelect;
    public int iconUnselect;
    public MainNavigationType NavigationItemType;
}
