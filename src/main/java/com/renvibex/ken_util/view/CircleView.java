/*
 * Paints a filled oval across the view's full bounds, which is a circle when the view is square.
 * Its color comes from the circle_color layout attribute, black when unset, and can be replaced
 * later through setCircleColor.
 */
package com.renvibex.ken_util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvibex.ken_util.R;

public class CircleView extends View {
    private Paint    mPaint;
    private int      circleColor;

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context) {
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        // All three constructors end here; a null attrs from the code-only constructor is allowed
        // and leaves the color at its default.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        circleColor = mTypedArray.getColor(R.styleable.CircleView_circle_color, Color.BLACK);
        mPaint = new Paint();                          //创建画笔
        mPaint.setAntiAlias(true);               // 抗锯齿
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);  //设置为填充样式
        mPaint.setColor(circleColor);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF oval = new RectF(0, 0, getWidth(), getHeight());  //用于定义的圆弧的形状和大小的界限
        // A 360 degree sweep with useCenter true closes the shape, so the whole oval is filled.
        canvas.drawArc(oval, 0, 360, true, mPaint);                   //绘制圆弧
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        // The new color appears on the next draw; this method does not request one.
        mPaint.setColor(circleColor);
    }
}
