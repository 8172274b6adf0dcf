/*
 * Clips normal ImageView drawing to a centered circle whose radius is half the smaller side. For a
 * 100 x 60 view the circle is centered at (50, 30) with radius 30, so the left and right strips
 * are cut off.
 */
package com.up360.newschool.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the largest circle that fits in it.
 */
public class CircleImageView extends ImageView {
    private Path circle = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Rebuilt on every draw because the view's size can change; the one Path object is reused.
        circle.reset();
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn on this canvas after the
        // view.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
