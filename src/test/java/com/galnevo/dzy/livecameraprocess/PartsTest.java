/*
 * Checks three small shared pieces, each on a plain Activity: the centred notice dialog, the share
 * popup with its buttons, and the DzyTool helpers. The DzyTool helpers cover toasts, opening a web
 * page and formatting times. Timed dialogs are waited for with CameraFrames.idleUntil after idling
 * the main looper. The share test installs a package in the shadow package manager so that one
 * share button has a target app.
 */
package com.galnevo.dzy.livecameraprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnevo.dzy.livecameraprocess.controls.CenterNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The small parts that the pages use: CenterNotify, SharePopWin with AndroidShare, DzyTool. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * JUnit creates a new instance of the test class for each test, so every test gets its own
     * freshly set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each notice is shown on a new Activity, and the looper is idled so the dialog is up before
     * the latest dialog is returned.
     */
    private static Dialog notice(String text, boolean rotate, int ms) {
        CenterNotify.show(Robolectric.buildActivity(Activity.class).setup().get(), text, rotate, ms);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void centerNotifyShowsOneNoticeAtATime() throws Exception {
        // The second notice must hide the first, even though it belongs to another Activity and
        // the first still has time left.
        Dialog first = notice("first", false, 300);
        Dialog second = notice("second", true, 0);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        View text = second.findViewById(R.id.center_notify_text);
        // Asking for rotation turns the text container -90 degrees. The text's height then lies
        // across the screen, which is why the background's width is derived from it.
        assertEquals(-90, second.findViewById(R.id.center_notify_text_ct).getRotation(), 0);
        assertTrue(text.getHeight() > 0);
        // The background is sized to the turned text, 30 px more each way.
        assertEquals(text.getHeight() + 30, second.findViewById(R.id.center_bg_imv).getLayoutParams().width);
        // Half a second later the notice given 0 ms is still up. The third, given 200 ms, replaces
        // it and then closes on its own.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isShowing());
        Dialog third = notice("third", false, 200);
        assertTrue(CameraFrames.idleUntil(() -> !third.isShowing()));
    }

    @Test
    public void sharePopWinHandsTheTextToTheApps() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering this package makes qq_s_btn start a send intent addressed to it. Nothing is
        // installed for wx_s_btn, so that button only shows a toast.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        SharePopWin.doShareText("page 12", activity, activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        SharePopWin pop = (SharePopWin) shadowOf(activity.getApplication()).getLatestPopupWindow();
        View content = pop.getContentView();

        content.findViewById(R.id.qq_s_btn).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getPackage());
        assertEquals("page 12", send.getStringExtra(Intent.EXTRA_TEXT));
        content.findViewById(R.id.wx_s_btn).performClick();
        assertEquals("没有安装微信，无法分享。", ShadowToast.getTextOfLatestToast());

        // An ACTION_UP just below the top of float_share_container (top + 5) keeps the popup, and
        // one just above it (top - 5) dismisses it. The container must sit below the content's top
        // for the second touch to exist.
        int top = content.findViewById(R.id.float_share_container).getTop();
        assertTrue(top > 0);
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top + 5, 0));
        assertTrue(pop.isShowing());
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top - 5, 0));
        assertFalse(pop.isShowing());
    }

    @Test
    public void dzyTool() throws Exception {
        DzyTool.showT("main", activity);
        assertEquals("main", ShadowToast.getTextOfLatestToast());
        // From a background thread, showT's toast appears once the main looper is idled, and the
        // thread itself ends within a second. Making it a daemon keeps a stuck thread from holding
        // the JVM open.
        Thread other = new Thread(() -> DzyTool.showT("other", activity));
        other.setDaemon(true);
        other.start();
        assertTrue(CameraFrames.idleUntil(() -> "other".equals(ShadowToast.getTextOfLatestToast())));
        other.join(1000);
        assertFalse(other.isAlive());

        DzyTool.openWebPage("http://127.0.0.1:9/x.html", activity);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/x.html", web.getStringExtra("url"));

        TimeZone zone = TimeZone.getDefault();
        // The time is formatted in the default zone, so the zone is pinned to UTC and restored in
        // finally for later tests. 10^12 ms after the epoch is 2001-09-09 01:46:40 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2001-09-09 01:46:40", DzyTool.getTime(1000000000000L));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Without an argument, the current time is formatted as yyyy-MM-dd HH:mm:ss.
        assertTrue(DzyTool.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
