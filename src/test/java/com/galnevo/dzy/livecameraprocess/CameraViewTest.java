package com.galnevo.dzy.livecameraprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevo.dzy.livecameraprocess.controls.CenterNotify;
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
        OpenCVLoader.initDebug();
        server = UploadServer.start(0);
        ConfigProvider.interfaceRoot = "http://127.0.0.1:" + server.getAddress().getPort() + "/interface/";
        ConfigProvider.serverXxy = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        cv = Robolectric.buildActivity(CameraView.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A 640x480 camera frame of a page: a logo disc in each corner that is listed, and a mark. */
    static Mat page(int mark, boolean... corners) {
        Mat m = new Mat(480, 640, CvType.CV_8UC4, new Scalar(235, 235, 235, 255));
        Point[] centres = {new Point(40, 40), new Point(600, 40), new Point(600, 440), new Point(40, 440)};
        for (int i = 0; i < 4; i++) {
            if (corners.length == 0 || corners[i]) {
                Imgproc.circle(m, centres[i], 7, new Scalar(32, 32, 32, 255), -1);
            }
        }
        Imgproc.rectangle(m, new Point(200, 150 + mark * 20), new Point(440, 200 + mark * 20),
                new Scalar(90, 40, 160, 255), -1);
        return m;
    }

    private void scan(Mat page, int expectedPages) throws Exception {
        for (int i = 0; i < 5; i++) {
            CameraFrames.deliver(cv, page);
        }
        assertTrue(CameraFrames.idleUntil(() -> cv.scanSucc_noPlay == 0 && ProgressWaitWindow.dialog == null));
        assertEquals(expectedPages, cv.bmpList.size());
    }

    private static String lastNotice() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.center_notify_text)).getText().toString();
    }

    @Test
    public void acceptsPagesAndOpensTheWebScreenWithTheirIds() throws Exception {
        scan(page(0), 1);
        assertNotNull(((ImageView) cv.findViewById(R.id.scan_pic_container_1)).getDrawable());
        scan(page(5), 2);
        assertNotNull(((ImageView) cv.findViewById(R.id.scan_pic_container_2)).getDrawable());
        scan(page(0), 2);
        assertEquals("请勿扫描相同的页面，当前页面处理失败。", lastNotice());

        UserConfig.currentEditStudentId = "s1";
        cv.findViewById(R.id.scan_next_page_btn).performClick();
        Intent next = shadowOf(cv).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConfigProvider.serverXxy + "app/index.html?id=" + cv.cacheIdList.get(0) + ","
                + cv.cacheIdList.get(1) + "&user_id=" + UUIDS.getUUID() + "&student_id=s1", next.getStringExtra("url"));
        assertTrue(cv.isFinishing());
    }
}
