/*
 * Keeps one TabStrip inside a horizontal scroller. setViewPager clears the strip, registers a
 * PageListener on the pager and inflates one tab per adapter page. From then on the pager drives
 * everything: scroll offsets move the underline and scroll position, page selection moves the
 * selected state, and each event is passed on to the outside listener. The tab layout, text view
 * id and width mode are read only while tabs are built, so they must be set before setViewPager.
 */
package com.norvitix.snap.activity.widget.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

/**
 * Tab strip for a ViewPager: one tab per page, built from the custom tab layout with the page
 * title in it. Tapping a tab shows its page; the current tab is selected (for state selectors)
 * and underlined, and the strip scrolls to keep it in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The scroller's only child; tabs are its children in page order, so a child index equals a
     * page position.
     */
    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mNeedFixWidth;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * A single instance, so it can be removed from the previous pager when another is attached.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new PageListener();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroller's width, which lets weighted
        // tabs share that width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Layout of one tab and the id of the TextView in it that shows the page title. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /** true: the tabs share the strip's width equally; false: each is as wide as its content. */
    public void setNeedFixWidth(boolean needFixWidth) {
        mNeedFixWidth = needFixWidth;
    }

    /** Colours of the lines between tabs, used in turn. */
    public void setDividerColors(int... colors) {
        mTabStrip.dividerColors = colors;
        mTabStrip.invalidate();
    }

    /** Gets the pager's page changes after the strip has handled them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Detaching first stops the old pager from still driving this strip.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        // Tabs are always rebuilt from scratch; a null pager leaves the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            populateTabStrip();
        }
    }

    /** The view with the given id inside the tab at position, or null. */
    public View findViewById(int position, int id) {
        View tab = mTabStrip.getChildAt(position);
        return tab == null ? null : tab.findViewById(id);
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // Without an adapter no tabs are built, and nothing here watches for one set later, so
        // setViewPager has to be called again.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // With attachToRoot false, the strip only supplies layout parameters; the tab is added
            // below with its own.
            View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            // Zero width with weight 1 splits the strip evenly; otherwise tabs keep their content
            // width and the strip may scroll.
            LinearLayout.LayoutParams lp = mNeedFixWidth
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Added before the title is asked for: adapters fill the tab through findViewById.
            mTabStrip.addView(tab, lp);
            // Each click listener captures its own copy of the loop index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            TextView title = (TextView) tab.findViewById(mTabViewTextViewId);
            // A tab layout without the text view id shows no title.
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
        }
        select(mViewPager.getCurrentItem());
        // Places the underline under the current page at once, before any scroll event arrives.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
    }

    private void select(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // Exactly the tab at position ends selected; a position outside the range deselects
            // all tabs.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by the fraction already scrolled toward the next page.
            // Example: a 1000-wide scroller and a tab at left 1200, width 200, offset 0 give 1200
            // - (1000 - 200) / 2 = 800; smoothScrollTo keeps the target within range.
            smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called on every frame of a swipe, so the underline and scroll position track the
            // finger.
            mTabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The row of tabs; draws the underline of the current tab and the lines between tabs. */
    private static class TabStrip extends LinearLayout {
        /**
         * Empty by default, so no dividers are drawn until setDividerColors.
         */
        int[] dividerColors = new int[0];
        private int position;
        private float offset;
        private final Paint paint = new Paint();
        private final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            indicatorHeight = getResources().getDimensionPixelSize(R.dimen.widgets_tab_indicator_height);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab != null) {
                float left = tab.getLeft();
                float right = tab.getRight();
                View next = getChildAt(position + 1);
                // Between pages both edges slide toward the next tab. Example: tab 0 at 0..200,
                // tab 1 at 200..500 and offset 0.5 give left 100 and right 350.
                if (next != null && offset > 0f) {
                    left += offset * (next.getLeft() - left);
                    right += offset * (next.getRight() - right);
                }
                paint.setColor(getResources().getColor(R.color.widgets_tab_indicator));
                canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
            }
            if (dividerColors.length > 0) {
                // One-pixel lines sit at the right edge of every tab but the last and cover the
                // middle half of the height; colours repeat in turn, so with two colours tabs 0, 2
                // and 4 use the first.
                for (int i = 0; i < getChildCount() - 1; i++) {
                    View child = getChildAt(i);
                    paint.setColor(dividerColors[i % dividerColors.length]);
                    canvas.drawRect(child.getRight(), getHeight() / 4f, child.getRight() + 1, getHeight() * 3 / 4f, paint);
                }
            }
        }
    }
}
