/*
 * Draws two translucent rings that grow from the view's centre, each repeating every 3000 ms: a
 * ring grows during the first 1000 ms of its cycle and is hidden for the other 2000 ms. The second
 * ring trails the first by 230 ms and is fainter. init reads the screen metrics, builds the paints
 * and starts a thread that requests a redraw about every 30 ms; each onDraw advances both phases
 * by the time since the previous frame.
 */
package com.galnevo.dzy.livecameraprocess.canvasanimation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class Ripple extends View {

    Paint paint;
    Paint paint2;
    Paint paint_transparent;
    Activity activity;
    /**
     * Screen width and height in pixels from the display metrics, not the view's own size.
     */
    int width;
    int height;
    float density;
    int densityDpi;
    /**
     * View size, read in init and again on the first draw if it was still zero.
     */
    int selfWidth = 0;
    int selfHeight = 0;
    int clcWdith = 1000;
    /**
     * Pixel shift of the ring centre; set on every init call, even after the first.
     */
    int centerOffsetX = 0;
    int centerOffsetY = 0;
    boolean isInit = false;
    Thread refreshThread;
    long lastFrameTime = 0;

    /**
     * Negative starts delay each ring: the first appears 700 ms after init, the second 930 ms.
     */
    int pashe1 = -700;
    int pashe2 = -930;

    public Ripple(Context context) {
        super(context);
    }

    public Ripple(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Ripple(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Activity ct) {
        init(ct, 0, 0);
    }

    /**
     * Offsets change on every call, but metrics, paints and the thread are set up only once. Ring
     * thickness is 8.7% of screen width truncated to an int, for example 93 px on a 1080 px wide
     * screen.
     */
    public void init(Activity ct, int offsetx, int offsety) {
        centerOffsetX = offsetx;
        centerOffsetY = offsety;
        if (!isInit) {
            isInit = true;
            activity = ct;

            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            width = metric.widthPixels;     // 屏幕宽度（像素）
            height = metric.heightPixels;   // 屏幕高度（像素）
            density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
            densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
            clcWdith = width * 2;
            int thick = (int) (width * 0.087);
            paint = new Paint();
            // Alpha 35 here against 25 for paint2 makes the trailing ring fainter.
            paint.setColor(Color.argb(35, 181, 229, 255));//设置曲线画笔颜色
            paint.setStyle(Paint.Style.STROKE);//设置画笔风格
            paint.setStrokeJoin(Paint.Join.ROUND);//设置绘制时各图形的结合方式，如平滑效果等
            paint.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔刷类型
            paint.setStrokeWidth(thick);//设置画笔的宽度，单位是像素，注意：并不是dp也不是sp
            paint.setTextSize(40f);

            paint2 = new Paint();
            paint2.setColor(Color.argb(25, 181, 229, 255));//设置曲线画笔颜色
            paint2.setStyle(Paint.Style.STROKE);//设置画笔风格
            paint2.setStrokeWidth(thick);//设置画笔的宽度
            paint2.setTextSize(40f);

            paint_transparent = new Paint();
            paint_transparent.setColor(Color.argb(180, 255, 0, 0));//设置曲线画笔颜色
            paint_transparent.setStrokeWidth(5);

            refreshThread = new Thread(animaThread);
            refreshThread.start();
            lastFrameTime = System.currentTimeMillis();
            // May be zero if init runs before layout; drawRippleProcess rereads the size on the
            // first draw in that case.
            selfWidth = getWidth();
            selfHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (lastFrameTime != 0) {
            long curTime = System.currentTimeMillis();
            long deltaTime = curTime - lastFrameTime;
            lastFrameTime = System.currentTimeMillis();
            // Gaps of 10 s or more are skipped, but lastFrameTime is still reset so the next frame
            // advances normally.
            if (deltaTime < 10000) {
                drawRippleProcess(canvas, (int) deltaTime);
            }
        }
    }

    /**
     * Same refresh loop as the other animated views: a postInvalidate every 30 ms until
     * interrupted.
     */
    private final Runnable animaThread = new Runnable() {

        public void run() {
            // Indicates whether continue.
            boolean isRun = true;
            while (isRun) {
                try {
                    Thread.sleep(30);
                    // Refresh main panel
                    postInvalidate();
                } catch (InterruptedException e) {
                    // Handle interruption
                    isRun = false;
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * The refresh thread stops when the view leaves its window, and a new one starts when the view
     * is shown again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshThread != null) {
            // Interrupting first keeps a single redraw thread; nothing starts before init.
            refreshThread.interrupt();
            refreshThread = new Thread(animaThread);
            refreshThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
    }

    private void drawRippleProcess(Canvas canvas, int deltaTime) {
        pashe1 += deltaTime;
        pashe2 += deltaTime;
        if (selfHeight == 0) {
            selfHeight = getHeight();
            selfWidth = getWidth();
        }

        // A ring draws nothing until its phase turns positive. At pashe1 = 1400, tmpNum1 is past
        // 1000, so the ring stays hidden until the phase reaches 3000 and restarts at radius 0.
        if (pashe1 > 0) {
            int tmpNum1 = pashe1 % 3000;
            if (tmpNum1 < 1000) {
                // The radius in pixels equals the milliseconds into the cycle, 0-999. The centre x
                // is half the screen width plus the offset, so it lines up only when the view spans
                // the screen.
                canvas.drawCircle(width / 2 + centerOffsetX, selfHeight / 2 + centerOffsetY, tmpNum1, paint);
            }
            // Subtracting 6000, a multiple of 3000, leaves the modulo result unchanged while
            // keeping the int small.
            if (pashe1 > 6000) {
                pashe1 -= 6000;
            }
        }
        if (pashe2 > 0) {
            int tmpNum2 = pashe2 % 3000;
            if (tmpNum2 < 1000) {
                // Same centre as the first ring, so both grow from one point.
                canvas.drawCircle(width / 2 + centerOffsetX, selfHeight / 2 + centerOffsetY, tmpNum2, paint2);
            }
            if (pashe2 > 6000) {
                pashe2 -= 6000;
            }
        }
    }
}
