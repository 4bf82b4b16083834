/*
 * Checks that the animation views draw the expected pixels. Each view is laid out by hand, given
 * solid-colour bitmaps through init, and drawn into a bitmap of its own size. The animated views
 * are sampled after a short real sleep so their refresh threads have time to advance. The last
 * test checks that those threads end when the views leave the window and run again when one is
 * re-added.
 */
package com.galnevo.dzy.livecameraprocess.canvasanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each view, once its init has run, draws its frame (native graphics). */
@RunWith(RobolectricTestRunner.class)
public class CanvasViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A 40 by 40 bitmap filled with a single colour.
     */
    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Bitmap frame(View v) {
        // The view must be laid out first, since a zero width or height makes createBitmap fail.
        Bitmap out = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(out));
        return out;
    }

    @Test
    public void mainButtonStretchesItsBitmap() {
        MainButton v = new MainButton(activity);
        v.layout(0, 0, 100, 50);
        // Before init there is nothing to draw, so the centre is fully transparent. After init the
        // 40 by 40 bitmap reaches the last pixel of the 100 by 50 view, so it is stretched over
        // the whole view.
        assertEquals(0, frame(v).getPixel(50, 25));
        v.init(solid(Color.RED));
        assertEquals(Color.RED, frame(v).getPixel(99, 49));
    }

    @Test
    public void lightFlashRevealsTheFlashThroughTheMask() throws Exception {
        LightFlash v = new LightFlash(activity);
        v.layout(0, 0, 100, 100);
        // The mask is white only in its left 20 columns and transparent elsewhere.
        Bitmap mask = solid(Color.TRANSPARENT);
        Canvas left = new Canvas(mask);
        left.clipRect(0, 0, 20, 40);
        left.drawColor(Color.WHITE);
        v.init(solid(Color.RED), solid(Color.BLUE), mask, solid(Color.GREEN));
        Thread.sleep(200);
        Bitmap out = frame(v);
        // After 200 ms the red bitmap shows at the top-left, while the right side and the bottom
        // stay transparent.
        assertEquals(Color.RED, out.getPixel(10, 5));
        assertEquals(0, out.getPixel(80, 5));
        assertEquals(0, out.getPixel(10, 95));
    }

    @Test
    public void logoUAnimationTracesTheU() throws Exception {
        LogoUAnimation v = new LogoUAnimation(activity);
        v.layout(0, 0, 200, 300);
        v.init(solid(Color.BLUE));
        Thread.sleep(300);
        Bitmap out = frame(v);
        // The stroke starts at (309,338) of the logo, scaled by 0.59375 and moved 13 px down.
        assertEquals(Color.BLUE, out.getPixel(183, 214));
        // Away from the stroke the view is only faintly filled, with alpha 10 give or take one.
        assertEquals(10, Color.alpha(out.getPixel(100, 100)), 1);
    }

    @Test
    public void rippleDrawsARingAfterItsDelay() throws Exception {
        Ripple v = new Ripple(activity);
        // The rings are centred at (160, 1000) and grow 1 px a millisecond after a 700 ms delay.
        v.layout(0, 0, 320, 2000);
        v.init(activity);
        // 780 ms is 80 ms past the delay, so the ring has a radius of about 80 px. Some pixel in
        // the column above the centre must therefore be non-transparent, while the centre itself
        // stays clear.
        Thread.sleep(780);
        Bitmap out = frame(v);
        boolean ring = false;
        for (int y = 0; y < 1000; y++) {
            ring |= Color.alpha(out.getPixel(160, y)) > 0;
        }
        assertTrue(ring);
        assertEquals(0, out.getPixel(160, 1000));
        // After init with these arguments, the centre column above y = 1000 is empty and the ring
        // shows in column 319 instead.
        v.init(activity, 160, 0); // the rings move to the right edge
        out = frame(v);
        ring = false;
        for (int y = 0; y < 1000; y++) {
            assertEquals(0, out.getPixel(160, y));
            ring |= Color.alpha(out.getPixel(319, y)) > 0;
        }
        assertTrue(ring);
    }

    @Test
    public void refreshThreadsStopWhenTheViewsLeaveTheWindow() throws Exception {
        ViewGroup root = activity.findViewById(android.R.id.content);
        Ripple r = new Ripple(activity);
        LogoUAnimation u = new LogoUAnimation(activity);
        LightFlash f = new LightFlash(activity);
        for (View v : new View[]{r, u, f}) {
            root.addView(v);
        }
        r.init(activity);
        u.init(solid(Color.BLUE));
        f.init(solid(Color.RED), solid(Color.BLUE), solid(Color.WHITE), solid(Color.GREEN));
        // Removing the views from the window must end all three refresh threads within a second
        // each. Adding one back must give it a running thread again.
        root.removeAllViews();
        for (Thread t : new Thread[]{r.refreshThread, u.refreshThread, f.refreshThread}) {
            t.join(1000);
            assertFalse(t.isAlive());
        }
        root.addView(r);
        assertTrue(r.refreshThread.isAlive());
    }
}
