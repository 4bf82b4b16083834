/*
 * Runs a full-screen camera scanner. Each OpenCV preview frame is rotated, scaled and passed with
 * a logo template to the native matchULogo, and its per-corner flags recolor four corner markers
 * through handler1. After five frames in a row with all four flags set, the frame is frozen,
 * converted to a bitmap, rotated and uploaded on a worker thread. The JSON reply, again delivered
 * through handler1, fills up to three thumbnail slots, and the next-page button joins the
 * collected ids into a web page query. A background thread swaps the hint image every 4.5 s until
 * onDestroy interrupts it.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.stat.StatService;
import com.galnevo.dzy.livecameraprocess.controls.CenterNotify;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CameraView extends AppCompatActivity implements CameraBridgeViewBase.CvCameraViewListener2 {

    String TAG = "Tag = Camera view";

    Mat matchPic;
    /**
     * Corner template images, loaded on the first processed frame together with logo_xxy and
     * passed only to testMatch.
     */
    Mat matchPic_rgb_lt;
    Mat matchPic_rgb_lb;
    Mat matchPic_rgb_rt;
    /**
     * Allocated at the preview size in onCameraViewStarted, then replaced on each detection frame
     * by the frame's own Mats.
     */
    Mat gray;
    Mat rgb;
    /**
     * Template for matchULogo; while it is null, onCameraFrame treats all templates as not yet
     * loaded.
     */
    Mat logo_xxy;
    /**
     * Frame kept when a scan succeeds; it is redisplayed while scanSucc_noPlay is 1 and converted
     * for upload in the SCAN_OK branch.
     */
    Mat inputFrameUploading;

    JavaCameraView cameraObj;

    static {
        // Runs when the class is first initialized, so the native methods below can be bound
        // before any instance calls them.
        System.loadLibrary("xxy_detector");
        System.loadLibrary("native-lib");
    }

    ImageView scanLine;
    LinearLayout containerOfScanLine;
    /**
     * Guards iniScanAnimation so that later focus changes don't start a second animation.
     */
    boolean isAnimationSetted = false;

    /**
     * Made in the SCAN_OK branch and read when the upload reply arrives, so it always belongs to
     * the latest upload.
     */
    Bitmap curThumbnail;

    /**
     * Message codes for handler1; the worker threads and the camera callback post them so that all
     * view changes run on the main thread. LOAD_IMG_FINISH is received but does nothing.
     */
    public static final int LOAD_IMG_FINISH = 1;
    public static final int UPLOAD_IMG_FINISH = 2;
    public static final int UPLOAD_ERR = 3;
    public static final int SCAN_OK = 4;
    public static final int FRAME_RANDER_CONNER = 5;
    public static final int NOTE_TEXT_PIC_CHANGE = 6;

    LinearLayout conner_left_top; //左上
    LinearLayout conner_right_top;//右上
    LinearLayout conner_right_bottom;//右下
    LinearLayout conner_left_bottom;//左下
    /**
     * Corner flags from the previous frame, indexed like the matchULogo result. They start at "0",
     * so on the first frame only corners reported as "1" are redrawn.
     */
    String[] lastFrameConfig = new String[]{"0","0","0","0","0"};

    SoundPool soundPool;

    /**
     * Count of consecutive frames in which all four corner flags are "1"; any miss resets it to 0.
     */
    int newULogoDectorIncress = 0;
    int jumpFrame = 0;
    /**
     * Set to 1 while a scan is being uploaded. It freezes the preview and stops detection until
     * the reply, an upload error or onResume sets it back to 0.
     */
    int scanSucc_noPlay = 0;
    int displayNotePic = 0;

    /**
     * bmpList, cacheIdList and pageIdList grow together, one entry per accepted page, and their
     * shared index selects the slot in imvCtrlList.
     */
    ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
    ArrayList<ImageView> imvCtrlList = new ArrayList<>();
    ArrayList<String> cacheIdList = new ArrayList<>();
    ArrayList<Integer> pageIdList = new ArrayList<>();
    /**
     * Book id of the first accepted page; 0 means no page has been accepted yet.
     */
    int firstScanBookid = 0;
    Thread notePicThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so that the layout is measured without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_view);

        //记录event
        StatService.trackCustomKVEvent(this, "camera", null);
        // Must follow setContentView because it looks up the buttons by id.
        initEvent();

        initChangeNotePic();

        ImageView im1 = (ImageView) findViewById(R.id.scan_pic_container_1);
        ImageView im2 = (ImageView) findViewById(R.id.scan_pic_container_2);
        ImageView im3 = (ImageView) findViewById(R.id.scan_pic_container_3);
        // The order of these adds is the order in which thumbnails fill the slots; the list size
        // of three caps the number of pages.
        imvCtrlList.add(im1);
        imvCtrlList.add(im2);
        imvCtrlList.add(im3);

        conner_left_top = (LinearLayout) findViewById(R.id.cv_arrow_left_top);
        conner_right_top = (LinearLayout) findViewById(R.id.cv_arrow_right_top);
        conner_right_bottom = (LinearLayout) findViewById(R.id.cv_arrow_right_bottom);
        conner_left_bottom = (LinearLayout) findViewById(R.id.cv_arrow_left_bottom);

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Views have real widths only once the window is laid out and focused, and the scan
        // animation derives its distance from them.
        if (hasFocus) {
            //在Activity显示出来之后，再去确定要移动的距离
            iniScanAnimation();
            ChangeLayout();
        }
    }

    private void ChangeLayout() {
        View camera_top_mask = findViewById(R.id.camera_top_mask);

        int top_width = camera_top_mask.getWidth();
    }

    private void initEvent() {
        LinearLayout btn1 = (LinearLayout) findViewById(R.id.scan_next_page_btn);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after at least one page was accepted; otherwise it shows a notice
                // asking the user to scan first.
                if (bmpList.size() > 0) {
                    //拼接id;
                    String idStrList = "";
                    // Joins the ids with commas, e.g. ids "a" and "b" give "a,b".
                    for (int i = 0; i < cacheIdList.size(); i++) {
                        if ("".equals(idStrList)) {
                            idStrList = "" + cacheIdList.get(i);
                        } else {
                            idStrList = idStrList + "," + cacheIdList.get(i);
                        }
                    }
                    String stuId = UserConfig.currentEditStudentId;
                    UUIDS.buidleID(CameraView.this);
                    String uuid = UUIDS.getUUID();
                    // Same page and query, with "&test=1" appended in the test build.
                    if (ConfigProvider.isTestVersion) {
                        DzyTool.openWebPage(ConfigProvider.serverXxy
                                + "app/index.html?id=" + idStrList
                                +"&user_id="+uuid
                                +"&student_id="+stuId+"&test=1"
                                , CameraView.this);
                    } else {
                        DzyTool.openWebPage(ConfigProvider.serverXxy
                                + "app/index.html?id=" + idStrList
                                +"&user_id="+uuid
                                +"&student_id="+stuId
                                , CameraView.this);
                    }
                    // Closes the scanner once the result page has been opened.
                    finish();
                } else {
                    CenterNotify.show(CameraView.this, "请先扫描教辅，再点击下一步。", true, 2000);
                }
            }
        });

        LinearLayout btn2 = (LinearLayout) findViewById(R.id.scan_demo_btn);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed help page.
                DzyTool.openWebPage("http://help-site.example/help/sample_1.html", CameraView.this);
            }
        });
        Button btn3 = (Button) findViewById(R.id.scan_cancle_btn);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every 4.5 s this asks the main thread to swap the hint image. The loop ends when the
     * thread is interrupted, which onDestroy does.
     */
    private void initChangeNotePic() {
        notePicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // An interrupt during the sleep throws and ends the loop. An interrupt
                        // during sendMessage only sets the flag, so the next sleep throws at once.
                        Thread.sleep(4500);
                        Message msg = new Message();
                        msg.what = NOTE_TEXT_PIC_CHANGE;
                        msg.obj = "";
                        // handler1 was created on the main thread, so this message is handled
                        // there and not on this thread.
                        handler1.sendMessage(msg);
                    }
                } catch (InterruptedException ie) {
                    //ignore
                }
            }
        });
        notePicThread.start();
    }

    /**
     * Toggles displayNotePic between 0 and 1 and shows the matching hint drawable, so the two
     * images alternate on every tick.
     */
    private void switchNotePic() {
        if (displayNotePic == 0) {
            displayNotePic = 1;
        } else {
            displayNotePic = 0;
        }

        ImageView iv = (ImageView) findViewById(R.id.imageView_scan_note);
        if (displayNotePic == 0) {
            iv.setImageResource(R.drawable.camera_note);
        } else {
            iv.setImageResource(R.drawable.camera_note2);
        }
    }

    private void iniScanAnimation() {
        if (!isAnimationSetted) {
            isAnimationSetted = true;
            scanLine = (ImageView) findViewById(R.id.scan_line_iv);
            containerOfScanLine = (LinearLayout) findViewById(R.id.scan_line_container);

            int self_width = scanLine.getWidth();
            int ct_width = containerOfScanLine.getWidth();

            // Travel distance of the scan line, e.g. a 600 px container and a 40 px line give a
            // 560 px sweep.
            int moveWidth = ct_width - self_width;

            // With false, each child keeps its own interpolator. setDuration on the set gives both
            // the sweep and the 0.3 to 0.7 fade the same 1000 ms, and both repeat forever.
            AnimationSet set = new AnimationSet(false);
            TranslateAnimation translateAnim = new TranslateAnimation(
                    0, moveWidth, 0, 0);
            translateAnim.setRepeatCount(Animation.INFINITE);

            AlphaAnimation aanim = new AlphaAnimation(0.3f, 0.7f);
            aanim.setRepeatCount(Animation.INFINITE);
            set.addAnimation(translateAnim);// 添加2个动画的同时播放
            set.addAnimation(aanim);// 添加2个动画的同时播放

            set.setRepeatCount(Animation.INFINITE);
            set.setFillAfter(true);
            set.setDuration(1000);
            scanLine.startAnimation(set); // Start animation
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraObj = (JavaCameraView) findViewById(R.id.opencvCamera);
        cameraObj.setVisibility(SurfaceView.VISIBLE);
        // Routes every preview frame to onCameraFrame.
        cameraObj.setCvCameraViewListener(this);

        cameraObj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview calls the native addDebugFlag; onResume clears it again
                // through resetDebugFlag.
                addDebugFlag();
            }
        });
    }


    public void showT(String txt) {
        DzyTool.showT(txt, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unfreezes detection when the activity comes back to the front, e.g. after
        // ScanResultActivity.
        this.scanSucc_noPlay = 0;

        // The camera is enabled only when the bundled OpenCV library loads; otherwise the failure
        // is only logged and no frames arrive.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");

            // Clears the native debug flag before frames start flowing.
            this.resetDebugFlag();
            cameraObj.enableView();

        }

        StatService.onResume(this);
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            super.onManagerConnected(status);

            // Only logs whether the loader reported SUCCESS.
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.v(TAG, "Load success.");
                }
                break;
                default: {
                    Log.v(TAG, "Load failed.");
                }
                break;
            }
        }

    };

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the hint thread, which would otherwise keep posting to handler1 after the activity
        // is gone.
        notePicThread.interrupt();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // Preview-sized buffers: 4-channel RGBA and 1-channel gray.
        rgb = new Mat(height, width, CvType.CV_8UC4);
        gray = new Mat(height, width, CvType.CV_8UC1);
    }

    @Override
    public void onCameraViewStopped() {
        rgb.release();
        gray.release();
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {

        // Three paths: once all slots are full the raw preview is shown with no detection; while
        // an upload is pending the frozen frame is shown; otherwise the frame is analysed. This
        // runs on the camera thread, not the main thread.
        if (bmpList.size() >= imvCtrlList.size()) {
            return inputFrame.rgba();
        } else if (this.scanSucc_noPlay == 1) {
            // keep showing the frame that is being uploaded
            return inputFrameUploading;
        } else {
            rgb = inputFrame.rgba();

            gray = inputFrame.gray();

            // Templates are loaded on the first analysed frame. The logo is resized to 21×21
            // unless it already has 21 rows, and it is left alone if it is empty.
            if (logo_xxy == null) {
                matchPic_rgb_lt = readResorceToMat(R.drawable.left_top);
                matchPic_rgb_lb = readResorceToMat(R.drawable.left_bottom);
                matchPic_rgb_rt = readResorceToMat(R.drawable.right_top);
                logo_xxy = readResorceToMat(R.drawable.logo_xxy);

                //把标准的logo缩小
                if (logo_xxy.rows() != 21) {
                    if (logo_xxy.rows() > 0) {
                        Imgproc.resize(logo_xxy, logo_xxy, new Size(21, 21));
                    }
                }
            }


            // Type 1 selects the logo path below; type 0 would use testMatch with the three corner
            // templates.
            int currentDetectType = 1;

            if (currentDetectType == 0) {
                String result = testMatch(matchPic_rgb_lt.getNativeObjAddr()
                        , matchPic_rgb_rt.getNativeObjAddr(), matchPic_rgb_lb.getNativeObjAddr()
                        , rgb.getNativeObjAddr());
                // When it does match, the frame is handed over through the static
                // IntentObjectContainer field and ScanResultActivity is started.
                if (result.equals("Ok")) {

                    Bitmap bmp = this.getBitmapFromMat(rgb);

                    this.scanSucc_noPlay = 1;
                    Intent it = new Intent();
                    it.setClass(CameraView.this, ScanResultActivity.class);
                    IntentObjectContainer.scanFinishImageObj = bmp;
                    startActivity(it);


                }

            } else {
                Mat gray2 = new Mat();
                // With direction 1 this turns the gray frame 90° clockwise, so a 720×1280
                // (rows×cols) frame becomes 1280×720.
                rotatePic(gray, gray2, 1);

                // make width the shorter side, then scale it to 513
                int height = gray2.rows();
                int width = gray2.cols();
                if (height < width) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                // Continuing the example: width 720 gives a scale of 513/720 ≈ 0.7125 and a new
                // height of about 912, truncated to an int. The swap above makes sure that 513
                // always goes to the shorter side.
                float scale = 513f / width;

                int new_height = (int) (height * scale);

                Imgproc.resize(gray2, gray2, new Size(513, new_height));

                String result = matchULogo(gray2.getNativeObjAddr(), logo_xxy.getNativeObjAddr());
                // Released right after the native call, since gray2 is a fresh Mat on every frame.
                gray2.release();


                // The empty-lookahead pattern splits the result into single characters, e.g.
                // "10111" becomes ["1","0","1","1","1"]. The result must have at least five
                // characters, because indexes 1 to 4 are read here and in changeConnerColor.
                String[] resultSplit = result.split("(?!^)");

                boolean isRightMatch = false;
                boolean isLeftMatch = false;

                if ("1".equals(resultSplit[1]) && "1".equals(resultSplit[2])) {
                    isRightMatch = true;
                }

                if ("1".equals(resultSplit[3]) && "1".equals(resultSplit[4])) {
                    isLeftMatch = true;
                }


                // Posted on every analysed frame so the corner markers follow the detection live.
                // The same array later becomes lastFrameConfig.
                Message msg2 = new Message();
                msg2.what = FRAME_RANDER_CONNER;
                msg2.obj = resultSplit;
                handler1.sendMessage(msg2);


                // E.g. four matching frames followed by a miss reset the count to 0. Five matches
                // in a row freeze the current frame, reset the count and post SCAN_OK to the main
                // thread.
                if (isLeftMatch && isRightMatch) {
                    this.newULogoDectorIncress++;
                    if (this.newULogoDectorIncress >= 5) {
                        this.newULogoDectorIncress = 0;
                        this.scanSucc_noPlay = 1;
                        this.inputFrameUploading = rgb;
                        //在主线程去处理
                        Message msg = new Message();
                        msg.what = SCAN_OK;
                        msg.obj = "OK";
                        handler1.sendMessage(msg);
                    }
                } else {
                    this.newULogoDectorIncress = 0;
                }
            }

            // The unmodified color frame is what gets displayed.
            return rgb;
        }
    }

    /**
     * Draws txt in the color Scalar(255,0,0) at x = 100 and the given baseline y, at font scale 2.
     */
    void drawTextInMat(Mat pic, String txt, int y_num) {
        Point ps = new Point();
        ps.x = 100;
        ps.y = y_num;

        double font_scale = 2;
        Scalar sc = new Scalar(255, 0, 0);
        Imgproc.putText(pic, txt, ps, Imgproc.FONT_HERSHEY_COMPLEX, font_scale, sc);
    }

    /**
     * A transpose followed by a flip turns the image by 90°: clockwise when direction is 1,
     * counter-clockwise when it is 0.
     */
    void rotatePic(Mat pic, Mat pic2, int direction) {

        Core.transpose(pic, pic2);
        Core.flip(pic2, pic2, direction);
    }

    /**
     * Native methods from the libraries loaded in the static block. Mats are passed by native
     * address, so the native side works on the same pixel data, and those Mats must not be
     * released before the call returns.
     */
    private native void addDebugFlag();

    private native void resetDebugFlag();

    private native void ProcessFrame(long inputAddr, long outputAddr);

    private native void MergePic(long srcAddr, long dstAddr, int x, int y, int width, int height);

    private native String testMatch(long ltAddr, long rtAddr, long lbAddr, long rgbAddr);

    private native String matchULogo(long inputAddr, long processAddr);


    private Mat readResorceToMat(int resId) {
        // The resource must be a bitmap drawable, or the cast fails. The copy makes a mutable
        // ARGB_8888 bitmap, which bitmapToMat turns into a 4-channel Mat.
        Bitmap bitmap = ((BitmapDrawable) getApplicationContext().getResources().getDrawable(resId)).getBitmap();
        Bitmap bmp32 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Mat mt1 = new Mat();
        Utils.bitmapToMat(bmp32, mt1);

        return mt1;
    }

    private Bitmap getBitmapFromMat(Mat source) {


        int height = source.rows();
        int width = source.cols();
        // RGB_565 drops the alpha channel; the bitmap takes the Mat's size, with cols as width and
        // rows as height.
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);    //RGB_565
        Utils.matToBitmap(source, myBitmap);


        return myBitmap;

    }

    public void playSound(int rawId) {

        // Builds a new single-stream SoundPool on each call, using AudioAttributes from Lollipop
        // on and the legacy constructor before that, then loads the raw resource into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // 传入最多播放音频数量,
            builder.setMaxStreams(1);

            // AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // 设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            // 加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());

            this.soundPool = builder.build();
        } else {
            this.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }

        //加载音频文件
        this.soundPool.load(this, rawId, 1);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });

    }

    private void changeConnerColor(String[] connerConfig) {

        int length = connerConfig.length;

        // The null check on one corner view stands in for all four, since onCreate looks them all
        // up together.
        if (conner_left_top != null) {
            //左上
            if (!lastFrameConfig[1].equals(connerConfig[1])) {
                if ("1".equals(connerConfig[1])) {
                    conner_left_top.setBackgroundResource(R.drawable.arrow_left_top2);
                } else {
                    conner_left_top.setBackgroundResource(R.drawable.arrow_left_top);
                }
            }

            //右上
            if (!lastFrameConfig[2].equals(connerConfig[2])) {
                if ("1".equals(connerConfig[2])) {
                    conner_right_top.setBackgroundResource(R.drawable.arrow_right_top2);
                } else {
                    conner_right_top.setBackgroundResource(R.drawable.arrow_right_top);
                }
            }

            //右下
            if (!lastFrameConfig[3].equals(connerConfig[3])) {
                if ("1".equals(connerConfig[3])) {
                    conner_right_bottom.setBackgroundResource(R.drawable.arrow_right_bottom2);
                } else {
                    conner_right_bottom.setBackgroundResource(R.drawable.arrow_right_bottom);
                }
            }

            //左下
            if (!lastFrameConfig[4].equals(connerConfig[4])) {
                if ("1".equals(connerConfig[4])) {
                    conner_left_bottom.setBackgroundResource(R.drawable.arrow_left_bottom2);
                } else {
                    conner_left_bottom.setBackgroundResource(R.drawable.arrow_left_bottom);

                }
            }
            
            // Kept as the baseline for the next frame's comparison.
            lastFrameConfig = connerConfig;
        }
    }

    /**
     * Created along with the activity on the main thread, so every message below runs on the UI
     * thread, one at a time.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOAD_IMG_FINISH) {


            } else if (msg.what == UPLOAD_IMG_FINISH) {
                // Upload reply: unfreezes detection, hides the progress window and hands the
                // server's JSON text over for parsing.
                scanSucc_noPlay = 0;
                ProgressWaitWindow.hide();


                String backStr = (String) msg.obj;


                jumpToWebViaServerResponseID(backStr);


            } else if (msg.what == UPLOAD_ERR) {
                ProgressWaitWindow.hide();

                scanSucc_noPlay = 0;
                CenterNotify.show(CameraView.this, "上传图片失败，网络错误。", true, 2000);
            } else if (msg.what == SCAN_OK) {
                // Runs after onCameraFrame froze a frame. It makes a 300×168 thumbnail for the
                // slot and a copy turned 90° for upload, e.g. a 1280×720 frame is uploaded as
                // 720×1280.
                ProgressWaitWindow.show(CameraView.this, "正在分析", -90);

                Bitmap bmp1 = getBitmapFromMat(inputFrameUploading);
                curThumbnail = CameraView.this.scalePic(bmp1, 300, 168);
                newBitmap = adjustPhotoRotation(bmp1, 90);

                doUploadPic(newBitmap);

            } else if (msg.what == FRAME_RANDER_CONNER) {

                String[] config = (String[]) msg.obj;

                changeConnerColor(config);
            } else if (msg.what == NOTE_TEXT_PIC_CHANGE) {

                switchNotePic();

            }
        }
    };

    Bitmap newBitmap;

    /**
     * flag 1 shows the server's msg, and flag 2 shows a hint to flatten the book followed by msg.
     * Any other flag accepts the page if a slot is free. A missing flag, id or msg key, or a
     * missing book or page key on the accept path, raises a JSONException and shows a parse-error
     * notice; any other exception shows a generic failure notice.
     */
    void jumpToWebViaServerResponseID(String configJson) {

        try {
            JSONObject jo = new JSONObject(configJson);

            int flag = jo.getInt("flag");
            String id = jo.getString("id");
            String msg = jo.getString("msg");

            if (flag == 1){
                CenterNotify.show(CameraView.this, msg, true, 2000);

            } else if (flag==2) {
                CenterNotify.show(CameraView.this, "该页面没有处理成功，请尽量展平书本再重试。" + "\n" +msg, true, 2000);
            } else {

                // When all slots are already full, the reply is dropped with no notice.
                if (bmpList.size() < imvCtrlList.size()) {

                    int curBook = jo.getInt("book");
                    int curPage = jo.getInt("page");

                    // The first accepted page fixes the book; later pages from another book are
                    // rejected. A reply with book 0 leaves the book unset.
                    if (firstScanBookid == 0) {
                        firstScanBookid = curBook;


                    } else if (firstScanBookid != curBook) {
                        CenterNotify.show(CameraView.this, "处理失败，请扫描同一本书的页面。", true, 2000);
                        return;
                    }

                    // Rejects a page number that was already accepted.
                    boolean hasSame = false;
                    for (int i = 0; i < pageIdList.size(); i++ ){
                        int b = pageIdList.get(i);
                        if (b-curPage==0) {
                            hasSame = true;
                            break;
                        }
                    }

                    if (hasSame) {
                        CenterNotify.show(CameraView.this, "请勿扫描相同的页面，当前页面处理失败。", true, 2000);
                        return;
                    }


                    // The three lists are appended together so that one index always refers to the
                    // same page.
                    pageIdList.add(curPage);
                    cacheIdList.add(id);
                    bmpList.add(curThumbnail);

                    // Index of the slot just filled, e.g. the second accepted page goes to slot 1.
                    int curIndex = bmpList.size() - 1;


                    ImageView iv = imvCtrlList.get(curIndex);
                    iv.setImageBitmap(curThumbnail);

                    //显示
                    LinearLayout btn1 = (LinearLayout) findViewById(R.id.scan_next_page_btn);
                    // Switches the next-page button to its second background once a page has been
                    // accepted.
                    btn1.setBackgroundResource(R.drawable.scan_finish_next_btn_2);
                }
            }

        } catch (org.json.JSONException jsonex) {
            CenterNotify.show(CameraView.this, "解析服务器返回的Json的时候，发生了错误。", true, 2000);
            jsonex.printStackTrace();
        } catch (Exception ex) {
            CenterNotify.show(CameraView.this, "页面处理失败，信息不完全，请稍后重试。", true, 2000);
            ex.printStackTrace();
        }

    }

    /**
     * Runs the upload off the main thread and reports only through handler1: the reply text or, on
     * any exception, UPLOAD_ERR. The bitmap is sent as a JPEG at quality 100, in form field
     * "data", named after the current student id.
     */
    void doUploadPic(final Bitmap bmp1) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] datas = baos.toByteArray();

                String stuId = UserConfig.currentEditStudentId;
                FormFile formFile = new FormFile(stuId+".jpg", datas, "data", "text/plain");


                try {
                    String return_contnet = HttpRequestUtil.uploadFile(ConfigProvider.interfaceRoot+"upload_xxy_pic", null, formFile);

                    Message msg = new Message();
                    msg.what = UPLOAD_IMG_FINISH;
                    msg.obj = return_contnet;

                    handler1.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = UPLOAD_ERR;
                    msg.obj = "";

                    handler1.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Scales width and height separately, so the aspect ratio is not kept, e.g. 1280×720 becomes
     * 300×168 with factors of about 0.234 and 0.233.
     */
    private Bitmap scalePic(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }

    Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix m = new Matrix();
        // Rotates about the center, which leaves the image's origin off-canvas; the lines below
        // move it to the target corner.
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        float targetX, targetY;
        if (orientationDegree == 90) {
            targetX = bm.getHeight();
            targetY = 0;
        } else {
            targetX = bm.getHeight();
            targetY = bm.getWidth();
        }

        final float[] values = new float[9];
        m.getValues(values);

        //这里的代码才是关键
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];

        // For 90° on a 1280×720 bitmap, the rotation's translation is (1000, -280), and this
        // post-translate of (-280, 280) moves it to (720, 0). So (x, y) maps to (720 − y, x),
        // filling a 720×1280 canvas. Any other angle aims the origin at (height, width) instead.
        m.postTranslate(targetX - x1, targetY - y1);

        // The output canvas swaps width and height to fit the turned image.
        Bitmap bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(bm1);
        canvas.drawBitmap(bm, m, paint);

        return bm1;
    }
}
