/*
 * Static helpers: show a short toast from any thread, open a URL in FullScreenActivity, and format
 * epoch milliseconds as local date-time text.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DzyTool {


    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Toasts must be made on a thread with a Looper, so off the main thread the call is posted to
     * the main looper. The application context is used so the toast is not tied to an activity.
     */
    public static void showT(String txt, Context ct) {
        int time = Toast.LENGTH_SHORT;
        if (isMainThread()) {
            Toast.makeText(ct.getApplicationContext(), txt, time).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ct.getApplicationContext(), txt, time).show();
                }
            });
        }
    }

    public static void openWebPage(String url,Context ct){
        Intent it1=new Intent();
        it1.setClass(ct,FullScreenActivity.class);
        // FullScreenActivity.onCreate reads the "url" key to decide what to load.
        it1.putExtra("url",url);
        ct.startActivity(it1);
    }

    public static String getTime(long millisSec){
        // A new formatter is made on each call, so no instance is shared between threads. The
        // output uses the device's default time zone; for example, 0 gives 1970-01-01 00:00:00
        // only on a UTC device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(millisSec));
    }

    public static String getTime(){
        return getTime(System.currentTimeMillis());
    }



}
