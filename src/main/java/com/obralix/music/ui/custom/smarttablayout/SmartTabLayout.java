/*
 * Lays out one text tab per adapter page in a scrollable TabStrip kept in step with a ViewPager.
 * setViewPager builds the tabs and registers pageListener: page scrolling slides the underline
 * between tabs, and a settled page goes to selectTab, which marks that tab selected, snaps the
 * underline to it and centers it. A tap only sets the pager's item, so the highlight then follows
 * through that same listener.
 */
package com.obralix.music.ui.custom.smarttablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager: one title per page from the adapter, a tap selects the page, and the
 * selected tab (underlined) follows the pager.
 */
public class SmartTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * One shared listener instance, so setViewPager can remove it from the previous pager before
     * adding it to the new one.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left, and positionOffset is the fraction, from 0 to 1,
            // scrolled toward the next page.
            tabStrip.setIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs together are narrower than the view.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the tabs from the pager's adapter (call again after a new adapter is set). */
    public void setViewPager(ViewPager viewPager) {
        // This also keeps a repeated call with the same pager from registering the listener twice.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = createTab(adapter.getPageTitle(i));
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(pageListener);
        selectTab(viewPager.getCurrentItem());
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        // 16 dp in pixels; at a density of 2.0 this gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Selected tabs draw in white, and the others in the second, translucent white.
        tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, 0xB3FFFFFF}));
        tab.setText(title);
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.setIndicator(position, 0);
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Puts the tab's center at the view's center: a view 400 px wide and a tab at 500 px
            // that is 100 px wide give 500 - 150 = 350, so the tab shows from 150 to 250.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The row of tabs; draws the underline below the selected one, moving with the pager. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int thickness;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and the underline is drawn there.
            setWillNotDraw(false);
            paint.setColor(Color.WHITE);
            thickness = (int) (2 * getResources().getDisplayMetrics().density);
        }

        void setIndicator(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            // No tab exists here before the strip is filled, or when position is past the last
            // tab.
            if (tab == null) return;
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            // Moves both edges toward the next tab: with tab 0 at 0–100, tab 1 at 100–250 and an
            // offset of 0.5, the underline runs from 50 to 175.
            if (next != null && offset > 0) {
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
