/*
 * ViewPager that paints its own page-indicator dots after drawing the pages, one per adapter item.
 * The dots are centred horizontally at 95% of the view height, and the current item's dot is drawn
 * larger in the checked colour. Nothing is drawn when there are fewer than two items.
 */
package com.king.reading.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.king.syslearning.R;

/**
 * Description : 自定义ViewPager，实现自定义的切换小圆点，而不是用drawable
 */
public class GuideViewPager extends ViewPager {

    private Paint paint;
    private Context context;

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawCycle(canvas);
    }

    private void drawCycle(Canvas canvas) {


        //将画布平移到当前滚动位置，使圆点固定在可见区域
        canvas.save();
        // Offsetting by the scroll position pins the dots to the visible area even though the
        // pager's content has scrolled sideways.
        canvas.translate(getScrollX(), getScrollY());

        int count = 0;
        if (getAdapter() != null) {
            count = getAdapter().getCount();
        }
        if (count < 2) {
            canvas.restore();
            return;
        }
        //获得选中项
        int select = getCurrentItem();
        //获得屏幕的像素点密度
        float density = getContext().getResources().getDisplayMetrics().density;

        //得到圆点的半径
        int radius = (int) (getWidth() / 80.0f);
        int text_width = radius * 2;
        int textpap = text_width;

        // A width of 800 gives radius 10 and gap 20. With 3 items, x = (800 - 60 - 40) / 2 = 350,
        // so the dot centres fall at 360, 400 and 440.
        int x = (getWidth() - count * radius * 2 - textpap * (count - 1)) / 2;
        int y = (int) (getHeight() * 0.95f);

        //设置抗锯齿
        paint.setAntiAlias(true);
        //画笔样式为实心填充
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < count; i++) {
            if (select == i) {
                paint.setColor(context.getResources().getColor(R.color.dot_checked));
                //选中项的圆点放大1.2倍
                canvas.drawCircle(x + radius + (radius * 2 + text_width) * i, y, radius * 1.2f, paint);
            } else {
                paint.setColor(context.getResources().getColor(R.color.dot_unchecked));
                canvas.drawCircle(x + radius + (radius * 2 + text_width) * i, y, radius, paint);
            }
        }
        canvas.restore();
    }
}
