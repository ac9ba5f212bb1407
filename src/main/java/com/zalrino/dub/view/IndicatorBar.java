/*
 * Tab strip kept in step with a ViewPager. setTitles builds one equal-width TextView per title,
 * and setViewPager registers a page listener. Scroll callbacks update current and offset so that
 * dispatchDraw slides the underline between tabs, while a selected page recolours the tabs and
 * resets the offset. setViewPager has to be called before a tab can be tapped, since the click
 * handler calls viewPager directly.
 */
package com.zalrino.dub.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab bar above a ViewPager: one tab per title, built in code. A tap shows that page; the selected
 * tab is coloured and underlined, following the pager as it scrolls.
 */
public class IndicatorBar extends LinearLayout {
    private static final int COLOR_NORMAL = Color.GRAY;
    /**
     * Used both for the selected tab's text and for the underline paint.
     */
    private static final int COLOR_SELECTED = 0xFF33B5E5;

    private ViewPager viewPager;
    /**
     * The page at the left edge while scrolling, or the selected page. offset is the 0 to 1
     * fraction of the way toward the next page.
     */
    private int current = 0;
    private float offset = 0;
    private Paint paint = new Paint();

    public IndicatorBar(Context context) {
        this(context, null);
    }

    public IndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(COLOR_SELECTED);
    }

    public void setTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Recolours the new tabs for the page already stored in current.
        select(current);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                current = position;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Starts in step with the page the pager already shows.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        //选中标签下的横线
        float tabWidth = (float) getWidth() / getChildCount();
        // The line is one tab wide and moves with the scroll. For example, 3 tabs on a 900 px bar
        // with page 0 at offset 0.5 puts its left edge at 150.
        float left = (current + offset) * tabWidth;
        // 4 dp converted to pixels by screen density, drawn along the bottom edge.
        float lineHeight = 4 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), paint);
    }
}
