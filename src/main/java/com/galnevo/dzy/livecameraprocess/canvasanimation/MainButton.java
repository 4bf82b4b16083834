/*
 * Draws one bitmap stretched to fill the whole view; init stores the bitmap and calls invalidate
 * so the view redraws with it.
 */
package com.galnevo.dzy.livecameraprocess.canvasanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class MainButton extends View {

    /**
     * Null until init; onDraw draws nothing while it is null.
     */
    Bitmap mainButton = null;
    public MainButton(Context context) {
        super(context);
    }
    public MainButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public MainButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Bitmap mainbtn){
        mainButton = mainbtn;
        // invalidate must be called from the UI thread, so init must be too.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mainButton != null){
            super.onDraw(canvas);
            int picWidth = mainButton.getWidth();
            int picHeight = mainButton.getHeight();
            Paint pt = new Paint();
            pt.setColor(Color.argb(255, 255, 255, 255));//设置曲线画笔颜色
            // Source is the whole bitmap and destination the view bounds, so a bitmap of another
            // aspect ratio is stretched, not cropped.
            canvas.drawBitmap(mainButton, new Rect(0,0,picWidth,picHeight), new Rect(0,0,getWidth(),getHeight()), pt);
        }
    }
}
