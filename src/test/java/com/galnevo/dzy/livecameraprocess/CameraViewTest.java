/*
 * Robolectric tests of the scanning screen CameraView. Each test starts a local upload server,
 * points ConfigProvider's URLs at it and builds the activity. Tests then feed page frames through
 * CameraFrames and check kept pages, ids, the latest dialog's notice, arrow pictures and the URL
 * of the next screen.
 */
package com.galnevo.dzy.livecameraprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
    private HttpServer server;
    private CameraView cv;

    @Before
    public void setUp() throws Exception {
        // Loads OpenCV's native library for the Mat work below.
        OpenCVLoader.initDebug();
        // Port 0 lets the system choose a free port, read back through getAddress.
        server = UploadServer.start(0);
        ConfigProvider.interfaceRoot = "http://127.0.0.1:" + server.getAddress().getPort() + "/interface/";
        ConfigProvider.serverXxy = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // setup takes the activity through create, start and resume.
        cv = Robolectric.buildActivity(CameraView.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A 640x480 camera frame of a page: a logo disc in each corner that is listed, and a mark. */
    static Mat page(int mark, boolean... corners) {
        // Light gray background, 640 wide and 480 high, in RGBA.
        Mat m = new Mat(480, 640, CvType.CV_8UC4, new Scalar(235, 235, 235, 255));
        // Order is top-left, top-right, bottom-right, bottom-left, in frame coordinates.
        Point[] centres = {new Point(40, 40), new Point(600, 40), new Point(600, 440), new Point(40, 440)};
        for (int i = 0; i < 4; i++) {
            // With no flags all four discs are drawn; otherwise corners[i] picks each, so four
            // flags are needed.
            if (corners.length == 0 || corners[i]) {
                // A filled dark disc of radius 7.
                Imgproc.circle(m, centres[i], 7, new Scalar(32, 32, 32, 255), -1);
            }
        }
        // The bar moves 20 px down per mark step, so page(0) and page(5) count as two different
        // pages.
        Imgproc.rectangle(m, new Point(200, 150 + mark * 20), new Point(440, 200 + mark * 20),
                new Scalar(90, 40, 160, 255), -1);
        return m;
    }

    private void scan(Mat page, int expectedPages) throws Exception {
        for (int i = 0; i < 5; i++) {
            CameraFrames.deliver(cv, page);
        }
        // Waits for the scan state to return to 0 and the wait window to close.
        assertTrue(CameraFrames.idleUntil(() -> cv.scanSucc_noPlay == 0 && ProgressWaitWindow.dialog == null));
        assertEquals(expectedPages, cv.bmpList.size());
    }

    private static String lastNotice() {
        // Idles first, so a notice posted to the main thread is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.center_notify_text)).getText().toString();
    }

    @Test
    public void acceptsPagesAndOpensTheWebScreenWithTheirIds() throws Exception {
        scan(page(0), 1);
        CameraFrames.deliver(cv, page(5));
        assertEquals(1, cv.newULogoDectorIncress); // the count starts again after an upload
        // The wait window's content, turned -90 degrees for this landscape screen.
        android.view.ViewGroup wait = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(-90, wait.getChildAt(0).getRotation(), 0);
        assertNotNull(((ImageView) cv.findViewById(R.id.scan_pic_container_1)).getDrawable());
        scan(page(5), 2);
        assertNotNull(((ImageView) cv.findViewById(R.id.scan_pic_container_2)).getDrawable());
        // Scanning page(0) again keeps two pages and shows the duplicate notice.
        scan(page(0), 2);
        assertEquals("请勿扫描相同的页面，当前页面处理失败。", lastNotice());

        // Ends up as the student_id parameter.
        UserConfig.currentEditStudentId = "s1";
        cv.findViewById(R.id.scan_next_page_btn).performClick();
        Intent next = shadowOf(cv).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), next.getComponent().getClassName());
        // The ids are joined by a comma, then user_id from UUIDS and the student id are appended.
        assertEquals(ConfigProvider.serverXxy + "app/index.html?id=" + cv.cacheIdList.get(0) + ","
                + cv.cacheIdList.get(1) + "&user_id=" + UUIDS.getUUID() + "&student_id=s1", next.getStringExtra("url"));
        assertTrue(cv.isFinishing());
    }

    /**
     * The resource id that a drawable was made from, read through its shadow.
     */
    private static int resId(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void opensFullScreenWithItsHintAndScanLine() throws Exception {
        // Opening the screen logs the "event camera" statistic.
        assertTrue(DebugActivityTest.statLogged("event camera"));
        // Gaining focus starts the scan line animation.
        cv.onWindowFocusChanged(true);
        assertNotNull(cv.findViewById(R.id.scan_line_iv).getAnimation());
        ImageView hint = cv.findViewById(R.id.imageView_scan_note);
        // 4.6 s of real time lets the hint thread switch to its second picture before the looper
        // runs the change.
        Thread.sleep(4600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.camera_note2, resId(hint.getDrawable()));
        // A second screen is destroyed at once, and its hint thread must end within a second.
        Thread hints = Robolectric.buildActivity(CameraView.class).setup().destroy().get().notePicThread;
        hints.join(1000);
        assertFalse(hints.isAlive());
    }

    @Test
    public void arrowsShowWhichCornersAreFound() throws Exception {
        // The frame is turned upright: its bottom-right corner becomes the page's bottom-left.
        CameraFrames.deliver(cv, page(0, true, true, false, true));
        int[] arrows = {R.id.cv_arrow_left_top, R.id.cv_arrow_right_top, R.id.cv_arrow_right_bottom, R.id.cv_arrow_left_bottom};
        // Found corners use the "2" pictures; the page's missing bottom-left corner keeps the
        // plain one.
        int[] shown = {R.drawable.arrow_left_top2, R.drawable.arrow_right_top2, R.drawable.arrow_right_bottom2, R.drawable.arrow_left_bottom};
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i], resId(cv.findViewById(arrows[i]).getBackground()));
        }
        Mat logo = cv.logo_xxy;
        CameraFrames.deliver(cv, page(0, true, true, false, false));
        assertSame(logo, cv.logo_xxy); // the logos are read once, not on every frame
        // With two frame corners gone, the page's top-left arrow is plain again.
        assertEquals(R.drawable.arrow_left_top, resId(cv.findViewById(arrows[0]).getBackground()));
        // The count stays 0 while any corner is missing.
        assertEquals(0, cv.newULogoDectorIncress);
    }

    @Test
    public void matchULogoFlagsEachCorner() throws Exception {
        // matchULogo is private and takes native Mat addresses, so it is called by reflection.
        java.lang.reflect.Method match = CameraView.class.getDeclaredMethod("matchULogo", long.class, long.class);
        match.setAccessible(true);
        // The same dark radius-7 disc on a light 21x21 ground.
        Mat logo = new Mat(21, 21, CvType.CV_8UC4, new Scalar(245, 245, 245, 255));
        Imgproc.circle(logo, new Point(10, 10), 7, new Scalar(32, 32, 32, 255), -1);
        boolean[][] cases = {{true, true, true, true}, {true, false, true, true}, {false, false, false, false}};
        // The found-corner count, then one digit per corner in centres order; e.g. a missing
        // top-right gives "3" then "1011".
        String[] answers = {"41111", "31011", "00000"};
        for (int i = 0; i < cases.length; i++) {
            Mat gray = new Mat();
            Imgproc.cvtColor(page(0, cases[i]), gray, Imgproc.COLOR_RGBA2GRAY);
            assertEquals(answers[i], match.invoke(cv, gray.getNativeObjAddr(), logo.getNativeObjAddr()));
        }
    }

    @Test
    public void serverAnswerRules() {
        cv.curThumbnail = android.graphics.Bitmap.createBitmap(300, 168, android.graphics.Bitmap.Config.RGB_565);
        // With flag 1, msg is shown as it is.
        cv.jumpToWebViaServerResponseID("{flag:1,id:'',msg:'busy'}");
        assertEquals("busy", lastNotice());
        // With flag 2, a fixed hint is shown with msg on a second line.
        cv.jumpToWebViaServerResponseID("{flag:2,id:'',msg:'bent'}");
        assertEquals("该页面没有处理成功，请尽量展平书本再重试。\nbent", lastNotice());
        // With flag 0 and an id the page is accepted, but a later answer from another book is
        // refused.
        cv.jumpToWebViaServerResponseID("{flag:0,id:'a',msg:'',book:3,page:1}");
        cv.jumpToWebViaServerResponseID("{flag:0,id:'b',msg:'',book:4,page:2}");
        assertEquals("处理失败，请扫描同一本书的页面。", lastNotice());
        // The same book and page as a kept one is refused as a duplicate.
        cv.jumpToWebViaServerResponseID("{flag:0,id:'c',msg:'',book:3,page:1}");
        assertEquals("请勿扫描相同的页面，当前页面处理失败。", lastNotice());
        // A body that is not JSON gives the parse-error notice.
        cv.jumpToWebViaServerResponseID("<html>");
        assertEquals("解析服务器返回的Json的时候，发生了错误。", lastNotice());
        // Pages 2 to 4 of book 3 are sent, but the list stops at three ids and the next button
        // turns to its second picture.
        for (int page = 2; page <= 4; page++) {
            cv.jumpToWebViaServerResponseID("{flag:0,id:'p" + page + "',msg:'',book:3,page:" + page + "}");
        }
        assertEquals(java.util.Arrays.asList("a", "p2", "p3"), cv.cacheIdList);
        assertEquals(R.drawable.scan_finish_next_btn_2, resId(cv.findViewById(R.id.scan_next_page_btn).getBackground()));
    }

    @Test
    public void failedUploadShowsTheNetworkError() throws Exception {
        // With the server stopped, the upload fails.
        server.stop(0);
        for (int i = 0; i < 5; i++) {
            CameraFrames.deliver(cv, page(0));
        }
        // Waits only for the scan state to reset, since no page is kept.
        assertTrue(CameraFrames.idleUntil(() -> cv.scanSucc_noPlay == 0));
        assertEquals("上传图片失败，网络错误。", lastNotice());
        assertEquals(0, cv.bmpList.size());
    }

    @Test
    public void buttonsWithoutPages() {
        cv.findViewById(R.id.opencvCamera).performClick(); // turns on the detector's score log
        // With no pages, the next button shows a notice and starts nothing.
        cv.findViewById(R.id.scan_next_page_btn).performClick();
        assertEquals("请先扫描教辅，再点击下一步。", lastNotice());
        assertNull(shadowOf(cv).getNextStartedActivity());
        // The demo button opens a help page in a new screen.
        cv.findViewById(R.id.scan_demo_btn).performClick();
        assertEquals("http://help-site.example/help/sample_1.html", shadowOf(cv).getNextStartedActivity().getStringExtra("url"));
        // The cancel button finishes the screen.
        cv.findViewById(R.id.scan_cancle_btn).performClick();
        assertTrue(cv.isFinishing());
    }
}
