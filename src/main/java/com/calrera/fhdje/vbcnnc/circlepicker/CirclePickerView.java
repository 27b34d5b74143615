/*
 * Draws a ring with an arc that sweeps clockwise from the top to a draggable button, and turns
 * drags into a degree value. Attributes set the maximum degree, the start degree, the ring width,
 * whether the button can be dragged and whether it breathes. The constructor reads them before
 * building the paints, because the paints need the stroke width and the animator needs the scroll
 * flag. endDegree holds the value, wrapped by maxDegree, and updateBtnFromDegree reduces it modulo
 * 360 into sweepAngle, from which the button position is found. onMeasure sets size and recomputes
 * positions, touches move the button and call the listener, and a repeating animator fades the
 * button's alpha while it is not dragged.
 */
package com.calrera.fhdje.vbcnnc.circlepicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.xy.alarm.satisfying.R;

import timerpicker.ui.widget.circle.listener.TimerChangeListener;

/**
 * Function: 可滑动时间选择器
 */
public class CirclePickerView extends View {

    /**
     * 圆点所在的坐标
     */
    public float btnX, btnY;
    /**
     * 控件尺寸
     */
    public int size;
    /**
     * 控件中心X
     */
    public int centerX;
    /**
     * 控件中心Y
     */
    public int centerY;
    /**
     * 起点坐标
     */
    public float startX;
    /**
     * Together with startX this is the top point of the ring, set by resetStartPoint and used as
     * the gradient start in onDraw.
     */
    public float startY;
    /**
     * 最大圆半径
     */
    public int radius;

    /**
     * 可滑动则圆点大小为图片大小，否则为0
     */
    public int btnSize;
    /**
     * 是否可以滑动
     */
    public boolean scrollable;
    /**
     * 最大度数
     */
    public int maxDegree;
    /**
     * 结束度数
     */
    public float endDegree;
    /**
     * 扫过的度数
     */
    public float sweepAngle;

    /**
     * 用户拖动
     */
    public boolean dragging;
    /**
     * 大圆圈画笔
     */
    public Paint trackPaint;
    /**
     * 圆点画笔
     */
    public Paint btnPaint;
    /**
     * Paints a fixed 20 pixel circle under the button, drawn only while scrollable.
     */
    public Paint shadowPaint;
    /**
     * 滑动画笔
     */
    public Paint arcPaint;
    /**
     * Only its width and height are read, to set bitmapSize.
     */
    public Bitmap thumbBitmap;
    /**
     * 圆点大小
     */
    public int bitmapSize;
    /**
     * Set once through setOnTimerChangeListener. It gets onTimeChanged on a button press and on
     * each drag step, and onTimeEnd on release.
     */
    public TimerChangeListener listener;
    /**
     * 圆点动画
     */
    public ValueAnimator animator;
    /**
     * 圆点是否一直呼吸
     */
    public boolean animating;

    /**
     * 圆环线宽
     */
    public int strokeWidth;

    public CirclePickerView(Context context) {
        this(context, null);
    }

    public CirclePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs must run first, because initPaints reads the strokeWidth and scrollable values
        // it sets.
        initAttrs(attrs, defStyleAttr);
        initPaints();
        resetDragging();
    }

    public final void initAttrs(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Circle_Picker, defStyleAttr, 0);

        // Defaults when an attribute is absent are a 720 degree maximum, a 45 degree start, no
        // scrolling, breathing on and a ring width of 10.
        maxDegree = typedArray.getInt(R.styleable.Circle_Picker_circle_max_degree, 720);
        endDegree = typedArray.getFloat(R.styleable.Circle_Picker_circle_end_degree, 45f);
        scrollable = typedArray.getBoolean(R.styleable.Circle_Picker_circle_scrollable, false);
        animating = typedArray.getBoolean(R.styleable.Circle_Picker_circle_breath, true);
        strokeWidth = typedArray.getInt(R.styleable.Circle_Picker_circle_ring_width, 10);

        // Only a start above maxDegree is wrapped, so 800 with a maximum of 720 becomes 80, while
        // a value equal to maxDegree is kept.
        if (endDegree > maxDegree) {
            endDegree = endDegree % maxDegree;
        }


        // 默认按钮图片
        int button = typedArray.getResourceId(R.styleable.Circle_Picker_circle_btn_img, R.mipmap.circle_picker_thumb);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), button);

        // The larger side of the thumb image sets the button size, so a 48 by 40 image gives 48.
        bitmapSize = Math.max(thumbBitmap.getWidth(), thumbBitmap.getHeight());
        // Space for the thumb is reserved only when scrollable; setScrollBtn(true) reserves it, and
        // makes the animator, for a view built without scrolling.
        btnSize = scrollable ? bitmapSize : 0;
        // The TypedArray is handed back once every value is read, and no field keeps it.
        typedArray.recycle();
    }


    public final void initPaints() {

        btnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btnPaint.setAntiAlias(true);
        btnPaint.setDither(false);
        // This is only the starting alpha of the button, because the breathing animator overwrites
        // it on every frame.
        btnPaint.setARGB(51, 51, 51, 51);


        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(false);
        trackPaint.setColor(Color.parseColor("#999999"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);


        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(false);
        arcPaint.setStyle(Paint.Style.STROKE);
        // No colour is set here, because onDraw gives this paint a gradient shader on each draw.
        arcPaint.setStrokeWidth(strokeWidth);


        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(false);
        shadowPaint.setARGB(51, 51, 51, 51);
        // The animator is made last because its update listener writes to btnPaint, which must
        // already exist.
        if (scrollable) {
            setupAnimator();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (scrollable) {
            // On a touch down the parent is asked not to intercept the gesture, so a scrolling
            // container does not take over a drag around the ring.
            if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // When scrollable, the ring leaves room for half a button on each side; otherwise it
        // leaves room for half the stroke. Size 400 with a 40 pixel button gives radius 180, and
        // size 400 with stroke 10 and no button gives 195.
        radius = (size - btnSize - (scrollable ? 0 : (int) trackPaint.getStrokeWidth())) / 2;
        canvas.drawCircle(centerX, centerY, radius, trackPaint);

        final float angle = sweepAngle;

        // Both gradient colours are the same, so the arc is one solid colour running from the top
        // point to the button.
        arcPaint.setShader(new LinearGradient(startX, startY, btnX, btnY, Color.parseColor("#333333"), Color.parseColor("#333333"), Shader.TileMode.CLAMP));
        // -90 degrees is the top of the circle, and a positive sweep draws clockwise, the same
        // direction in which endDegree grows during a drag.
        canvas.drawArc(
                new
                        RectF(
                        centerX - radius,
                        centerY - radius,
                        centerX + radius,
                        centerY + radius),
                -90, angle, false, arcPaint);
        if (scrollable) {
            // The shadow is drawn first and the button over it in btnPaint, whose alpha the
            // animator changes.
            canvas.drawCircle(btnX, btnY, 20, shadowPaint);
            canvas.drawCircle(btnX, btnY, btnSize / 2, btnPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height defaults to the width size, so the view is square unless the height spec is
        // constrained, and an unspecified width takes the height size. A 500 AT_MOST width with a
        // 300 EXACTLY height gives 500 by 300.
        int width = widthSize;
        int height = widthSize;
        if (widthModel == MeasureSpec.UNSPECIFIED) {
            width = heightSize;
        }
        if (heightModel != MeasureSpec.UNSPECIFIED) {
            height = heightSize;
        }

        // size follows the width only, and every ring and button measure is derived from it.
        size = width;
        setMeasuredDimension(width, height);
        // refresh reads the measured width and height, so it must come after setMeasuredDimension.
        refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable) {
            return super.onTouchEvent(event);
        }
        // Touches farther than size/2 + btnSize from the centre are left to the default handling,
        // but for the end of a touch, so that a drag which left that area still ends.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                && distance(event.getX(), event.getY(), centerX, centerY) > size / 2 + btnSize) {
            return super.onTouchEvent(event);
        }
        final float newX = event.getX();
        final float newY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands inside the button's square. Otherwise
                // the moves and the release are consumed but change nothing.
                dragging = isTouchingButton(newX, newY);
                if (dragging) {
                    stopAnimation();
                    if (listener != null) {
                        listener.onTimeChanged(endDegree);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // d1 and d2 are the cross and dot products of centre-to-button and
                    // centre-to-touch, each divided by the button's distance from the centre.
                    // atan2 therefore gives the signed angle from the button to the finger,
                    // positive clockwise on screen. With the button straight up and the finger
                    // straight right of the centre, d1 is positive, d2 is zero and moveDegree is
                    // 90.
                    double d1 = ((centerY - btnY) * newX + (btnX - centerX) * newY + (btnY * centerX - centerY * btnX)) / Math.sqrt((centerY - btnY) * (centerY - btnY) + (btnX - centerX) * (btnX - centerX));
                    double d2 = ((btnX - centerX) * newX - (centerY - btnY) * newY + (-centerX * (btnX - centerX) + centerY * (centerY - btnY))) / Math.sqrt((btnX - centerX) * (btnX - centerX) + (centerY - btnY) * (centerY - btnY));
                    double moveDegree = Math.toDegrees(Math.atan2(d1, d2));
                    // floor rounds toward negative infinity, so a step of 12.7 adds 12 and a step
                    // of -12.3 subtracts 13.
                    endDegree += Math.floor(moveDegree);
                    // With a 360 maximum, an exact 360 is kept rather than turned into 0.
                    // Otherwise a negative value gets one maxDegree added and any other value is
                    // taken modulo maxDegree: with 720, 715 plus 10 gives 5, and -3 gives 717.
                    if (maxDegree == 360) {//圆
                        if (endDegree != 360) {
                            endDegree = endDegree < 0 ? endDegree + maxDegree : endDegree % maxDegree;
                        }
                    } else {
                        endDegree = endDegree < 0 ? endDegree + maxDegree : endDegree % maxDegree;
                    }
                    // The listener hears each drag step before the button is moved and redrawn.
                    if (listener != null) {
                        listener.onTimeChanged(endDegree);
                    }
                    updateBtnFromDegree();
                    Log.d("Test", "mEndDegree==" + endDegree);
                    Log.d("Test", "d1==" + d1 + "\nd2==" + d2 + "\nmoveDegree==" + moveDegree + "\nmEndBtnAngle==" + sweepAngle + "\nmEndBtnCurX==" + btnX + "\n/mEndBtnCurY==" + btnY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On release the breathing resumes if enabled, then the listener is told the
                    // drag is over.
                    animateIfEnabled(animating);
                    if (listener != null) {
                        listener.onTimeEnd();
                    }
                    resetDragging();
                }
                break;
        }
        // Every touch that reaches this point is consumed, so the view keeps getting the move and
        // up events of the gesture.
        return true;
    }

    public void setInitialTime(float degree) {
        // A negative degree gets one maxDegree added and any other is taken modulo maxDegree. With
        // 720, -30 gives 690 and 800 gives 80, while -800 stays at -80.
        endDegree = degree < 0 ? degree + maxDegree : degree % maxDegree;
        Log.e("time", "mEndDegree" + endDegree);
        if (listener != null) {
            listener.onInitialTime(endDegree);
        }
        // The listener hears the new value before refresh moves the start point and the button to
        // it.
        refresh();
        invalidate();
    }


    public void setOnTimerChangeListener(TimerChangeListener tthread) {
        // Only the first non-null listener is kept. It is told the current degree right away.
        if (listener == null && tthread != null) {
            listener = tthread;
            listener.onInitialTime(endDegree);
        }
    }

    /**
     * 刷新起始角度（按钮的起始坐标,按钮的起始角度，坐标，角度）
     */
    public final void refresh() {
        resetStartPoint();
        updateBtnFromDegree();
    }

    public final void resetDragging() {
        dragging = false;
    }

    /**
     * 刷新起始坐标
     */
    public void resetStartPoint() {
        // cos 0 is 1, so the start point is the top of the ring: x at the centre and y half of
        // size minus btnSize above it.
        updateStartPoint(Math.cos(Math.toRadians(0)));
    }

    /**
     * 计算开始X和Y
     *
     * @param cos :cos /sin角度
     */
    public final void updateStartPoint(double cos) {
        // Angle 0 picks the right-hand branch of calcX, but the sine term there is zero.
        startX = calcX(0, cos);
        startY = calcY(cos);
    }

    public float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * 计算按钮坐标
     *
     * @param cos :cos /sin 角度弧度
     */
    public final void updateBtnPosition(double cos) {
        // sweepAngle, not the cosine, decides which half the button is on, because a cosine alone
        // cannot tell 90 degrees from 270.
        btnX = calcX(sweepAngle, cos);
        btnY = calcY(cos);
    }

    /**
     * cos/sin弧度计算Y
     *
     * @param cos :cos / sin弧度
     * @return Y坐标
     */
    public final float calcY(double cos) {
        // y rises above the centre by half of size minus btnSize, times the cosine of the angle
        // from the top. At 0 degrees the point is at the top and at 180 at the bottom.
        return (float) (getMeasuredHeight() / 2 - (size - btnSize) * cos / 2);
    }

    /**
     * cos/sin弧度计算X
     *
     * @param angle 角度
     * @param cos   cos / sin弧度
     * @return X坐标
     */
    public final float calcX(double angle, double cos) {
        // sqrt(1 - cos*cos) is the size of the sine without its sign, so angles below 180 go right
        // of the centre and the others go left. At 90 degrees x is the centre plus half of size
        // minus btnSize, and at 270 it is the centre minus that. This relies on angle lying
        // between 0 and 360.
        return (float) (angle < 180 ? getMeasuredWidth() / 2 + (size - btnSize) * Math.sqrt(1 - cos * cos) / 2 : getMeasuredWidth() / 2 - (size - btnSize) * Math.sqrt(1 - cos * cos) / 2);
    }

    public final boolean isTouchingButton(float x, float y) {
        // The hit area is a square of side btnSize around the button. Integer division makes a 41
        // pixel button a 20 pixel half side, and a btnSize of 0 never hits.
        return Math.abs(btnX - x) < btnSize / 2 && Math.abs(btnY - y) < btnSize / 2;
    }


    /**
     * 开启时启动呼吸动画
     *
     * @param enabled 是否
     */
    public void animateIfEnabled(boolean enabled) {
        // animator stays null until the view is made scrollable, so before then this does nothing.
        if (enabled && animator != null) {
            animator.start();
        }
    }

    public void updateBtnFromDegree() {
        // endDegree may run up to maxDegree, but the arc and button show only its place within one
        // turn: with maxDegree 720, 450 gives a sweepAngle of 90.
        updateBtnPosition(Math.cos(Math.toRadians(sweepAngle = endDegree % 360)));
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * 是否设置小球 可滑动
     *
     * @param scrollbar true/false
     */
    public void setScrollBtn(boolean scrollbar) {
        this.scrollable = scrollbar;
        // Only the first enable reserves button space, builds the animator and recomputes
        // positions. Turning scrolling off clears the flag and leaves btnSize as it is.
        if (scrollbar && animator == null) {
            btnSize = bitmapSize;
            setupAnimator();
            refresh();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Breathing starts again each time the view is attached, if enabled.
        animateIfEnabled(animating);
    }

    /**
     * The breathing stops with the view, and starts again if it is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public final void setupAnimator() {
        // Each one-second cycle takes the button alpha from 100 down to 0, so a quarter of the way
        // through it is 75, and every frame redraws the view.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = 100 - (int) ((float) animation.getAnimatedValue() * 100);
                btnPaint.setARGB(i, 51, 51, 51);
                invalidate();
            }
        });
        // Starts at once when breathing is enabled, even if the view is not yet attached.
        animateIfEnabled(animating);
    }
}
