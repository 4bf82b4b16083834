/*
 * Drives the debug lab page under Robolectric by clicking its buttons. It checks which screen each
 * button starts and with which extras, and that the share, wait and rotating-notice buttons bring
 * up their popup or dialogs, which then close on their own. It also checks that the page's
 * statistics events reach the log. Dialogs are looked up after idling the main looper, and timed
 * closes are waited for through CameraFrames.idleUntil.
 */
package com.galnevo.dzy.livecameraprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * Searches every message Robolectric captured under the StatService tag for one containing
     * text; clearing ShadowLog at the start of a test keeps earlier events out.
     */
    static boolean statLogged(String text) {
        return ShadowLog.getLogsForTag("StatService").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void buttonsOpenTheScreens() {
        ShadowLog.clear();
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class).setup();
        DebugActivity a = controller.get();
        // The two arrays are paired by index: clicking ids[i] must start screens[i]. Each
        // getNextStartedActivity call consumes one started intent, so the checks must follow the
        // order of the clicks.
        int[] ids = {R.id.btn_start, R.id.btn_start2, R.id.btn_start3, R.id.btn_start4, R.id.Mobilenet_start};
        Class<?>[] screens = {CameraView.class, ColorBlobDetectionActivity.class, CameraCalibrationActivity.class,
                FdActivity.class, MobilenetTestActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // Both this button and the download button below open a page in the url extra. Only the
        // download button finishes this page, which the isFinishing checks on either side tell
        // apart.
        a.findViewById(R.id.Start_web).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://test2.app-host.example/jump_xxy.html", web.getStringExtra("url"));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.download_test_page).performClick();
        assertEquals("http://www.app-host.example/download_test.html",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertTrue(a.isFinishing());
        // Pausing the controller produces the pause event. The resume event and function_lab_page
        // only need to have been logged at some point since the clear.
        controller.pause();
        assertTrue(statLogged("function_lab_page") && statLogged("resume DebugActivity") && statLogged("pause DebugActivity"));
    }

    @Test
    public void shareButtonShowsThePopup() {
        DebugActivity a = Robolectric.buildActivity(DebugActivity.class).setup().get();
        a.findViewById(R.id.btn_share_test).performClick();
        // The popup is the most recently created PopupWindow known to the application's shadow,
        // cast to SharePopWin, so this fails if the button shows some other popup class.
        SharePopWin pop = (SharePopWin) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("test111", pop.text);
    }

    @Test
    public void waitButtonShowsTheWaitWindowFor5Seconds() throws Exception {
        DebugActivity a = Robolectric.buildActivity(DebugActivity.class).setup().get();
        a.findViewById(R.id.btn_wait_test).performClick();
        // Idling lets any work the click posted to the main thread run before the dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        java.util.List<String> texts = new java.util.ArrayList<>();
        // The dialog must hold exactly one shown text, compared as a one-element list.
        StartAppTest.collectTexts(wait.getWindow().getDecorView(), texts);
        assertEquals(java.util.Collections.singletonList("正在分析"), texts);
        // After four real seconds and a looper pass the window is still up, so it closes later
        // than that. idleUntil then waits for it to go away, after which the static
        // ProgressWaitWindow.dialog must be back to null.
        Thread.sleep(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wait.isShowing());
        assertTrue(CameraFrames.idleUntil(() -> !wait.isShowing()));
        assertNull(ProgressWaitWindow.dialog);
    }

    @Test
    public void rotateButtonShowsThreeNotices() throws Exception {
        DebugActivity a = Robolectric.buildActivity(DebugActivity.class).setup().get();
        a.findViewById(R.id.btn_rotate_text_test).performClick();
        // Expected text and rotation of each notice, by position: the first and third are turned
        // -90 degrees and the second is upright.
        String[] texts = {"哈哈哈哈你是谁9999", "468798放大放大时\n你好啊。你是谁。", "gogogo狗狗狗，错错错，对对对。"};
        float[] rotations = {-90, 0, -90};
        for (int i = 0; i < 3; i++) {
            final String text = texts[i];
            // Each notice is waited for in turn until the latest dialog is showing with the
            // expected text, so the notices come up one after another.
            assertTrue(CameraFrames.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.center_notify_text)).getText().toString())));
            assertEquals(rotations[i], ShadowDialog.getLatestDialog().findViewById(R.id.center_notify_text_ct).getRotation(), 0);
        }
        Dialog last = ShadowDialog.getLatestDialog();
        // By the last notice only one of all the dialogs shown is still up, so the earlier notices
        // are gone; the last one then closes by itself.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertTrue(CameraFrames.idleUntil(() -> !last.isShowing()));
    }
}
