/*
 * Shows the page named by the "url" intent extra in a full-screen X5WebView and gives that page a
 * JavaScript object named "Android". Through it the page can read or replace the device id, read
 * or set the student id, read device details, share text, close the screen, and switch X5 video
 * playback modes. Most calls reply with JSON text carrying state and msg fields. Back presses are
 * first offered to the page's goBack(). Downloads are passed to another app through ACTION_VIEW.
 */
package com.galnevo.dzy.livecameraprocess;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.stat.StatService;
import com.galnevo.dzy.livecameraprocess.utils.WebViewJavaScriptFunction;
import com.galnevo.dzy.livecameraprocess.utils.X5WebView;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenActivity extends Activity {
    /**
     * Assigned in onCreate; every other method here uses it, so none of them may run before
     * onCreate.
     */
    X5WebView webView;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes is decided only in the
        // goBack() callback.
        sendBackPressedEventToJavascript();
    }

    private void sendBackPressedEventToJavascript() {
        webView.evaluateJavascript("goBack()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // The script's result arrives as JSON text, so a returned string comes wrapped in
                // quotes. One leading and one trailing quote are stripped: "\"1\"" becomes 1, and
                // a numeric 1 stays 1. Any other result, including null when the page has no
                // goBack, closes the activity.
                String result = s.replaceAll("^\\\"", "").replaceAll("\\\"$", "");
                if(result.equals("1")){
                    //do nothing
                }else  {
                    FullScreenActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Declared final so the anonymous JavaScript interface below can read it in getAPPInfo.
       final String urlToJump=getIntent().getStringExtra("url");
        setContentView(R.layout.filechooser_layout);
        webView = (X5WebView) findViewById(R.id.web_filechooser);//x5webview展示网页
        // The download listener is set before loadUrl, so a download started by the first page is
        // already caught.
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(urlToJump);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(WebView.OVER_SCROLL_ALWAYS);
        webView.addJavascriptInterface(new WebViewJavaScriptFunction() {

            @Override
            public void onJsFunctionCalled(String tag) {
            }
            @JavascriptInterface
            public void closeWebView(String msg){
                finish();
            }

            @JavascriptInterface
            public String getAPPInfo() {
                // The phone's identifiers go only to a page of the app's own servers.
                if (urlToJump.startsWith(ConfigProvider.server) || urlToJump.startsWith(ConfigProvider.serverXxy)) {
                    return getSysInfo();
                }
                return "{'state':false, 'msg':'err'}";
            }

            @JavascriptInterface
            public String updateUserId(String id) {
                String s = "{'state':false, 'msg':'err'}";
                // Ids of more than 100 characters are refused before anything is stored.
                if(id.length()>100){
                    s = "{'state':false,'msg':'Uid Too Long'}";
                }else {
                    try {
                        // The id from the page replaces the stored device id, which getUserId
                        // returns as user_account.
                        UUIDS.buidleID(FullScreenActivity.this).replaceID(id);//设备id和用户账号做了全局统一
                        JSONObject jo2 = new JSONObject();
                        jo2.put("state", true);
                        jo2.put("msg", "");
                        s = jo2.toString();
                    } catch (JSONException e) {
                    }
                }
                return s;
            }

            @JavascriptInterface
            public String getUserId() {
                JSONObject jo2 = new JSONObject();
                String s = "{'state':false, 'msg':'err'}";
                try {
                    // buidleID runs before the static getUUID read; any exception in either call
                    // leaves the error text as the reply.
                    UUIDS.buidleID(FullScreenActivity.this);
                    String uuid = UUIDS.getUUID();
                    jo2.put("state", true);
                    jo2.put("msg", "");
                    jo2.put("user_account", uuid);//设备id和用户账号做了全局统一
                    s = jo2.toString();
                } catch (Exception e) {}
                return s;
            }

            @JavascriptInterface
            public String getStudentId() {
                JSONObject jo2 = new JSONObject();
                String s = "{'state':false, 'msg':'err'}";
                try {
                    jo2.put("state", true);
                    jo2.put("msg", "");
                    // currentEditStudentId is a static field, so the value comes from the latest
                    // updateStudentId call from any page.
                    jo2.put("student_account", UserConfig.currentEditStudentId);
                    s = jo2.toString();
                } catch (Exception e) {}
                return s;
            }


            @JavascriptInterface
            public String updateStudentId(String student_id) {
                String s="";
                // A null id or one over 100 characters is refused, and the stored student id is
                // left unchanged.
                if(student_id==null||student_id.length()>100){
                    s="{\"state\":false ,\"msg\":\"Data Too Long.\"}";
                }else{
                    UserConfig.currentEditStudentId=student_id;
                    s="{\"state\":true ,\"msg\":\"\"}";
                }
                return s;
            }


            @JavascriptInterface
            public void shareText(String msg) {
                // The share popup is anchored to the web_container_full view of this layout.
                SharePopWin.doShareText(msg,FullScreenActivity.this,findViewById(R.id.web_container_full));
            }


            @JavascriptInterface
            public void onX5ButtonClicked() {
                // The four button callbacks each call one of the video-mode methods further down.
                enableX5FullscreenFunc();
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                disableX5FullscreenFunc();
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                enableLiteWndFunc();
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                enablePageVideoFunc();
            }


        }, "Android");
        StatService.trackCustomKVEvent(this, "webpage", null);
    }



    //下载监听器
    public class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // The download URL goes to whichever app handles ACTION_VIEW for it. If no app
            // matches, startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // super is called inside the try, so an exception while handling the new configuration
            // is printed instead of escaping.
            super.onConfigurationChanged(newConfig);
            Configuration mConfiguration = this.getResources()
                    .getConfiguration(); // 获取设置的配置信息
            int ori = mConfiguration.orientation; // 获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getSysInfo(){
        // Needs ConfigProvider.init to have run first. The reply looks like
        // {"state":true,"msg":"","data":{...}}, with every map entry copied into data; on a
        // JSONException the reply is "{}".
        HashMap<String,String> lis= ConfigProvider.getSystemInfo();
        JSONObject jo=new JSONObject();
        Set<String> set=lis.keySet();
        String s="{}";
        try {
            for (String curKey:set) {
                jo.put(curKey,lis.get(curKey));
            }
            JSONObject jo2=new JSONObject();
            jo2.put("state",true);
            jo2.put("msg","");
            jo2.put("data",jo);
            s=jo2.toString();
        } catch (JSONException e){
        }
        return s;

    }

    /**
     * 开启X5全屏播放模式
     */
    private void enableX5FullscreenFunc() {

        // The four mode methods differ only in three values: X5 full screen uses (false,false,2),
        // standard full screen (true,false,2), small window (false,true,2), and in-page playback
        // (false,false,1). Each one does nothing, not even the toast, when getX5WebViewExtension
        // returns null.
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 禁用X5播放模式
     */
    private void disableX5FullscreenFunc(){
        if(webView.getX5WebViewExtension() != null){
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod(
                    "setVideoParams", data);
        }
    }

    /**
     * 开启小窗模式
     */
    private void enableLiteWndFunc() {

        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 页面内全屏播放模式
     */
    private void enablePageVideoFunc() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the session time of this page is reported.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
