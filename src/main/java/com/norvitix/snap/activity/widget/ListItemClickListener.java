/*
 * Generic over the row type, so each list receives its own row class.
 */
package com.norvitix.snap.activity.widget;

/**
 * Click callback of a list row; the row passes itself.
 */
public interface ListItemClickListener<T> {
    void onClickListener(T item);
}
