/*
 * Debug menu screen: each button in activity_main either opens another screen or tries out a
 * helper such as sharing, the in-app web page, the progress window or the center notification. The
 * page view is reported to StatService on create, and session timing is reported on resume and
 * pause. Two of the buttons start background threads that sleep and then call window helpers from
 * those threads.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tencent.stat.StatService;
import com.galnevo.dzy.livecameraprocess.controls.CenterNotify;

public class DebugActivity extends AppCompatActivity {


    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Logs the custom event "function_lab_page" on every creation, including when the activity
        // is recreated after a configuration change.
        StatService.trackCustomKVEvent(this, "function_lab_page", null);
        // Must run before the findViewById lookups below. Each lookup returns null if the layout
        // lacks that id, and the setOnClickListener call that follows would then throw.
        setContentView(R.layout.activity_main);
        final Button btn1 = (Button)findViewById(R.id.btn_start);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it1=new Intent();
                it1.setClass(DebugActivity.this,CameraView.class);
                startActivity(it1);
            }
        });


        final Button btn2 = (Button)findViewById(R.id.btn_start2);

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it1=new Intent();
                it1.setClass(DebugActivity.this,ColorBlobDetectionActivity.class);
                startActivity(it1);
            }
        });


        final Button btn3 = (Button)findViewById(R.id.btn_start3);

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it1=new Intent();
                it1.setClass(DebugActivity.this,CameraCalibrationActivity.class);
                startActivity(it1);
            }
        });


        final Button btn4 = (Button)findViewById(R.id.btn_start4);

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it1=new Intent();
                it1.setClass(DebugActivity.this,FdActivity.class);
                startActivity(it1);
            }
        });

        final Button btn5 = (Button)findViewById(R.id.btn_share_test);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share popup is anchored to the main_debug_view view of this layout and
                // carries the fixed text "test111".
                SharePopWin.doShareText("test111",
                        DebugActivity.this, findViewById(R.id.main_debug_view));
            }
        });

        final Button btn6 = (Button)findViewById(R.id.Start_web);
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // openWebPage shows the page inside FullScreenActivity rather than in an outside
               // browser.
               DzyTool.openWebPage("http://test2.app-host.example/jump_xxy.html",DebugActivity.this);
            }
        });

        //给下载测试完成按钮增加监听器
        final Button downloadTestButton = (Button)findViewById(R.id.download_test_page);
        downloadTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DzyTool.openWebPage("http://www.app-host.example/download_test.html",DebugActivity.this);
                // finish runs right after the web screen starts, so pressing back from that page
                // does not return to this menu.
                finish();
            }
        });

        final Button mbn_btn = (Button)findViewById(R.id.Mobilenet_start);
        mbn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it1=new Intent();
                it1.setClass(DebugActivity.this,MobilenetTestActivity.class);
                startActivity(it1);
            }
        });

        final Button wait_btn = (Button)findViewById(R.id.btn_wait_test);
        wait_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is shown on the UI thread. The worker thread then sleeps 5 s and
                // calls hide from that worker thread, not from the UI thread.
                ProgressWaitWindow.show(DebugActivity.this,"正在分析");
                Runnable rb=new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            ProgressWaitWindow.hide();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Every click starts its own thread. Two quick clicks therefore call hide twice,
                // each 5 s after its own click.
                new Thread(rb).start();
            }
        });

        final Button rotate_txt_btn = (Button)findViewById(R.id.btn_rotate_text_test);
        rotate_txt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three notifications appear at about 0 s, 2 s and 4 s. The first is shown on
                // the UI thread; the second (3000) and third (5000) are shown from the worker
                // thread.
                CenterNotify.show(DebugActivity.this,"哈哈哈哈你是谁9999",true);
                Runnable rb=new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            CenterNotify.show(DebugActivity.this,"468798放大放大时\n你好啊。你是谁。",false,3000);
                            Thread.sleep(2000);
                            CenterNotify.show(DebugActivity.this,"gogogo狗狗狗，错错错，对对对。",true,5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                };
                new Thread(rb).start();
            }
        });

        Log.i("devtag","init finish");
    }





    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired so the analytics service can time how long
        // the screen is in the foreground.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


}
