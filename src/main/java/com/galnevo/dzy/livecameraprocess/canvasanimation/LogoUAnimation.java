/*
 * Animates a U-shaped stroke that draws itself along a fixed list of points, holds, then erases
 * from its start, repeating every 2000 ms; the stroke acts as a mask that reveals a background
 * bitmap. init parses the points, scales them to fit the view and starts a thread that requests a
 * redraw about every 30 ms. Each onDraw advances the phase by the time since the previous frame
 * and rebuilds the path for that phase. init must run after layout, because it reads the view's
 * size to compute the scale.
 */
package com.galnevo.dzy.livecameraprocess.canvasanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LogoUAnimation extends View {
    /**
     * x,y pairs, one per line, in path order; the largest x and y set the logo's bounds for
     * scaling.
     */
    String pathstr = "309,338\n304,354\n290,377\n268,399\n237,420\n205,433\n170,435\n138,433\n98,420\n67,399\n50,377\n35,354\n27,331\n19,308\n19,290\n19,263\n19,234\n19,207\n19,181\n19,158\n19,131\n19,105\n19,78\n19,51\n19,23\n40,23\n67,23\n95,23\n121,23\n130,35\n130,51\n130,78\n130,105\n130,131\n130,158\n130,181\n130,207\n130,234\n130,263\n130,290\n136,308\n149,320\n170,327\n190,320\n203,308\n210,290\n210,263\n210,234\n210,207\n210,181\n210,158\n210,131\n210,105\n210,78\n210,51\n210,35\n223,23\n247,23\n272,23\n297,23\n320,23\n320,51\n320,78\n320,105\n320,131\n320,158\n320,181\n320,207\n320,234\n320,263\n320,280";
    ArrayList<int[]> listPath;
    Paint paint = new Paint();
    boolean isInit = false;
    Thread refreshThread;
    String[] pathStrArr;
    /**
     * Milliseconds of animation played, not wrapped here; drawUPath takes it modulo 2000.
     */
    int phase_logo = 0;
    Bitmap logoBackground = null;
    /**
     * Scale and offsets from init that map path coordinates into the view.
     */
    float finalScale;
    int offsetX = 0;
    int offsetY = 0;
    long lastFrameTime = 0;
    int logoBgWidth = 0;
    int logoBgHeight = 0;
    int thisWidth = 0;
    int thisHeight = 0;

    public LogoUAnimation(Context context) {
        super(context);
    }

    public LogoUAnimation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoUAnimation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the first call does any work. The stroke width set below is replaced by 30 times the
     * scale once that is known.
     */
    public void init(Bitmap bg) {

        if (!isInit) {
            isInit = true;
            paint.setColor(Color.argb(255, 255, 255, 255));//设置曲线画笔颜色
            paint.setStyle(Paint.Style.STROKE);//设置画笔风格
            paint.setStrokeJoin(Paint.Join.ROUND);//设置绘制时各图形的结合方式，如平滑效果等
            paint.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔刷类型
            paint.setStrokeWidth(18f);//设置画笔的宽度，单位是像素，注意：并不是dp也不是sp
            paint.setTextSize(40f);

            logoBackground = bg;
            logoBgWidth = logoBackground.getWidth();
            logoBgHeight = logoBackground.getHeight();

            listPath = new ArrayList<int[]>();
            pathStrArr = pathstr.split("\n");
            int u_Width = 0;
            int u_Height = 0;

            for (int i = 0; i < pathStrArr.length; i++) {
                String[] curArr = pathStrArr[i].split(",");
                int x = Integer.parseInt(curArr[0]);
                int y = Integer.parseInt(curArr[1]);
                listPath.add(new int[]{x, y});
                // Only maxima are tracked and points are not shifted, so the fit covers the span
                // from the origin to the largest x and y.
                if (x > u_Width) {
                    u_Width = x;
                }
                if (y > u_Height) {
                    u_Height = y;
                }
            }
            // The logo is fitted into 95% of the view with one uniform scale and centred along the
            // axis with room left. For a 400x600 view the targets are 380x570; with a maximum x of
            // 320 and y of 435, scaleX 1.1875 beats scaleY of about 1.31, so offsetY = round((570
            // - 516.56) / 2) = 27. With no view size yet, the scale is 0 and the path collapses to
            // a point.
            int targetWidth = getWidth() * 95 / 100;
            int targetHeight = getHeight() * 95 / 100;
            float scaleX = (float) targetWidth / u_Width;
            float scaleY = (float) targetHeight / u_Height;
            finalScale = Math.min(scaleX, scaleY);
            paint.setStrokeWidth(30 * finalScale);
            if (scaleX < scaleY) {
                offsetY = Math.round((targetHeight - u_Height * finalScale) / 2);
            } else {
                offsetX = Math.round((targetWidth - u_Width * finalScale) / 2);
            }

            refreshThread = new Thread(animaThread);
            refreshThread.start();
            lastFrameTime = System.currentTimeMillis();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No upper limit is put on the gap here, so a long pause jumps the phase ahead by its
        // whole length.
        if (lastFrameTime != 0) {
            long curTime = System.currentTimeMillis();
            long deltaTime = curTime - lastFrameTime;
            lastFrameTime = System.currentTimeMillis();
            drawUPath(canvas, (int) deltaTime);
        }
    }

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

    private void drawUPath(Canvas canvas, int deltaTime) {
        int deltai = 10;
        if (thisWidth == 0) {
            thisHeight = getHeight();
            thisWidth = getWidth();
        }

        // incFactor counts 10 ms steps, 0..199 per cycle. start_index = 200 - size, 129 for the 71
        // points in pathstr, so the highest incFactor, 199, starts the erase at index 70, the last
        // point, and never indexes past the list.
        int repeatTime = 2000;
        int start_index = 200 - listPath.size();
        phase_logo = phase_logo + deltaTime;
        int tmpNum = phase_logo % repeatTime;
        int incFactor = tmpNum / deltai;
        Path mPath = new Path();
        // Drawing phase: points 0..incFactor are joined, so the path grows one point every 10 ms;
        // from incFactor 70 the whole U is shown and held until 129.
        if (incFactor <= start_index) {
            for (int i = 0; i < listPath.size(); i++) {
                int _x = Math.round(listPath.get(i)[0] * finalScale) + offsetX;
                int _y = Math.round(listPath.get(i)[1] * finalScale) + offsetY;
                if (i > incFactor) {
                    break;
                } else if (i == 0) {
                    mPath.moveTo(_x, _y);
                } else {
                    // With the control point equal to the end point, quadTo draws a straight
                    // segment.
                    mPath.quadTo(_x, _y, _x, _y);
                }
            }
        } else if (incFactor > start_index) {
            for (int i = incFactor - start_index; i < listPath.size(); i++) {
                int _x = Math.round(listPath.get(i)[0] * finalScale) + offsetX;
                int _y = Math.round(listPath.get(i)[1] * finalScale) + offsetY;
                if (i == incFactor - start_index) {
                    mPath.moveTo(_x, _y);
                } else {
                    mPath.quadTo(_x, _y, _x, _y);
                }
            }
        }

        Paint testPaint = new Paint();
        testPaint.setStyle(Paint.Style.FILL);
        testPaint.setColor(Color.argb(255, 255, 255, 255));

        // Inside the layer a faint alpha-10 fill covers the view and the stroke is drawn opaque;
        // SRC_IN then draws the background only where the layer has content, scaled by its alpha,
        // so the bitmap shows faintly everywhere and fully along the stroke.
        int hiddenCanvas = canvas.saveLayer(0, 0, thisWidth, thisHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(Color.argb(10, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, thisWidth, thisHeight, paint);
        // Restores opaque white and stroke style so the path is stroked solid after the faint
        // fill.
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, paint);
        testPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The bitmap is stretched to the whole view, not to the logo's scaled bounds.
        canvas.drawBitmap(logoBackground, new Rect(0, 0, logoBgWidth, logoBgHeight), new Rect(0, 0, thisWidth, thisHeight), testPaint);
        testPaint.setXfermode(null);
        canvas.restoreToCount(hiddenCanvas);
    }

}
