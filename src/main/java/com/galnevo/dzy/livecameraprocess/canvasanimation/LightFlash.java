/*
 * Draws a masked light sweep that repeats every 3000 ms: flashBitmap unrolls down from the top for
 * 400 ms, then flashBitmap2 grows up from the bottom for another 400 ms, and the view stays blank
 * for the rest of the cycle. init stores the bitmaps and starts a background thread that requests
 * a redraw about every 30 ms. Each onDraw measures the time since the previous frame and advances
 * the phase by it, so speed follows the clock rather than the frame rate. Nothing is drawn until
 * init has run.
 */
package com.galnevo.dzy.livecameraprocess.canvasanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LightFlash extends View {

    Bitmap flashBitmap;
    Bitmap flashBitmap2;
    Bitmap maskBitmap;
    Bitmap mainButton;
    ArrayList<int[]> listPath;
    String[] pathStrArr;
    Paint paint = new Paint();
    Paint paint2 = new Paint();
    /**
     * Source sizes read once in init: scan* from the first flash bitmap, pic* from the mask.
     * flashBitmap2 is cut with the scan* sizes too, so it needs the first bitmap's size.
     */
    int scanHeight;
    int scanWidth;
    int picHeight;
    int picWidth;
    boolean isInit = false;
    Thread refreshThread;
    /**
     * Zero means init has not run; onDraw draws nothing until then.
     */
    long lastFrameTime = 0;
    /**
     * View size, read on the first draw instead of in init, when layout may not yet have given the
     * view a size; later size changes are not picked up.
     */
    int thisWidth = 0;
    int thisHeight = 0;

    /**
     * Elapsed animation time in ms, wrapped by 6000 in drawFlashProcess.
     */
    int pashe1 = 0;
    int pashe2 = -230;

    public LightFlash(Context context) {
        super(context);
    }

    public LightFlash(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LightFlash(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the first call does any work; later calls, even with other bitmaps, are ignored.
     * Setting lastFrameTime starts the clock that onDraw measures against.
     */
    public void init(Bitmap sourceImg, Bitmap sourceImg2, Bitmap mask, Bitmap mainbutton) {

        if (!isInit) {
            isInit = true;

            paint.setColor(Color.argb(255, 255, 255, 255));//设置曲线画笔颜色
            paint.setStyle(Paint.Style.STROKE);//设置画笔风格
            paint.setStrokeJoin(Paint.Join.ROUND);//设置绘制时各图形的结合方式，如平滑效果等
            paint.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔刷类型
            paint.setStrokeWidth(10f);//设置画笔的宽度，单位是像素，注意：并不是dp也不是sp
            paint.setTextSize(40f);

            paint2.setColor(Color.argb(255, 255, 0, 0));//设置曲线画笔颜色
            paint2.setStyle(Paint.Style.STROKE);//设置画笔风格
            paint2.setStrokeJoin(Paint.Join.ROUND);//设置绘制时各图形的结合方式，如平滑效果等
            paint2.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔刷类型
            paint2.setStrokeWidth(20f);//设置画笔的宽度
            paint2.setTextSize(40f);

            listPath = new ArrayList<int[]>();

            picHeight = mask.getHeight();
            picWidth = mask.getWidth();
            scanHeight = sourceImg.getHeight();
            scanWidth = sourceImg.getWidth();

            maskBitmap = mask;
            flashBitmap = sourceImg;
            flashBitmap2 = sourceImg2;
            mainButton = mainbutton;

            refreshThread = new Thread(animaThread);
            refreshThread.start();

            lastFrameTime = System.currentTimeMillis();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (lastFrameTime != 0) {
            long curTime = System.currentTimeMillis();
            // A gap of 10 s or more is dropped instead of advancing the phase; lastFrameTime is
            // still reset, so the next frame advances normally.
            long deltaTime = curTime - lastFrameTime;
            lastFrameTime = System.currentTimeMillis();
            if (deltaTime < 10000) {
                drawFlashProcess(canvas, (int) deltaTime);
            }
        }

    }

    /**
     * Sleeps 30 ms between postInvalidate calls, about 33 frames a second, and ends when
     * interrupted; postInvalidate is used because this runs off the UI thread.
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
            // Interrupting first ends any loop still running, so only one thread posts redraws;
            // nothing starts before init has created the first thread.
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

    private void drawFlashProcess(Canvas canvas, int deltaTime) {
        // 每3000ms一个周期：前400ms flashBitmap从上往下展开，随后400ms flashBitmap2从下往上展开
        pashe1 += deltaTime;
        if (thisWidth == 0) {
            thisHeight = getHeight();
            thisWidth = getWidth();
        }
        // Evaluated left to right as (pashe1 % 3000) * 100 / 400, so 0..399 ms map to 0..99 and
        // 400..799 ms to 100..199. For pashe1 = 200 it is 50: beginTop is half the source height
        // and endBottom half the view height, so the lower half of flashBitmap fills the top half
        // of the view. At exactly 100, and from 200 up, neither branch draws.
        int showPct1 = pashe1 % 3000 * 100 / 400;
        if (showPct1 < 100) {
            // The layer confines the DST_IN mask to the flash drawn inside it, so content already
            // on the canvas is not cut.
            int hiddenCanvas = canvas.saveLayer(0, 0, thisWidth, thisHeight, null, Canvas.ALL_SAVE_FLAG);
            int beginTop = scanHeight * (100 - showPct1) / 100;
            int endBottom = thisHeight * showPct1 / 100;
            canvas.drawBitmap(flashBitmap, new Rect(0, beginTop, scanWidth, scanHeight), new Rect(0, 0, thisWidth, endBottom), paint);
            // DST_IN keeps the flash only where the mask is opaque, scaled by the mask's alpha;
            // the mode is cleared right after because the same paint draws the next flash.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, picWidth, picHeight), new Rect(0, 0, thisWidth, thisHeight), paint);
            paint.setXfermode(null);
            canvas.restoreToCount(hiddenCanvas);
        } else if (showPct1 > 100 && showPct1 < 200) {
            // Mirrors the value so it runs from 99 down to 1. At 700 ms it is 175, mirrored to 25:
            // the top 75% of flashBitmap2 fills the bottom 75% of the view, so the image grows
            // upward from the bottom edge.
            showPct1 = 200 - showPct1;
            int hiddenCanvas = canvas.saveLayer(0, 0, thisWidth, thisHeight, null, Canvas.ALL_SAVE_FLAG);
            int beginTop = scanHeight * (100 - showPct1) / 100;
            int endBottom = thisHeight * showPct1 / 100;
            canvas.drawBitmap(flashBitmap2, new Rect(0, 0, scanWidth, beginTop), new Rect(0, endBottom, thisWidth, thisHeight), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, picWidth, picHeight), new Rect(0, 0, thisWidth, thisHeight), paint);
            paint.setXfermode(null);
            canvas.restoreToCount(hiddenCanvas);
        }

        // 6000 is a multiple of 3000, so wrapping leaves pashe1 % 3000 unchanged while keeping the
        // int small.
        if (pashe1 > 6000) {
            pashe1 -= 6000;
        }
    }
}
