package com.galnevo.dzy.livecameraprocess;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A wait window with a spinner and a text, one at a time. show and hide may come from any thread;
 * the window work is done on the main thread.
 */
public class ProgressWaitWindow {
    static Dialog dialog = null;
    private static Handler handler1 = new Handler(Looper.getMainLooper());

    public static void show(Context context, String txt) {
        show(context, txt, 0);
    }

    /**
     * degrees turns the spinner and the text, for example -90 on the landscape scan screen.
     */
    public static void show(final Context context, final String txt, final int degrees) {
        handler1.post(new Runnable() {
            @Override
            public void run() {
                hide_main_thread();
                LinearLayout content = new LinearLayout(context);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setGravity(Gravity.CENTER);
                content.setPadding(40, 40, 40, 40);
                content.setBackgroundColor(0xCC000000);
                content.addView(new ProgressBar(context));
                TextView tv = new TextView(context);
                tv.setTextColor(Color.WHITE);
                tv.setText(txt);
                content.addView(tv);
                content.setRotation(degrees);
                dialog = new Dialog(context, R.style.notify_center_dlg);
                dialog.setCancelable(false);
                dialog.setContentView(content);
                dialog.show();
            }
        });
    }

    public static void hide() {
        handler1.post(new Runnable() {
            @Override
            public void run() {
                hide_main_thread();
            }
        });
    }

    private static void hide_main_thread() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
