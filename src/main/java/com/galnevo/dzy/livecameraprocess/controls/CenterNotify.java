/*
 * Shows one centered text notice in a dialog, optionally rotated -90 degrees and optionally closed
 * after a delay. Callers use show, which posts a DO_INIT message to a shared handler; the handler
 * calls show_main_thread, which replaces any open dialog with one built by getDialog. After the
 * first layout pass, a listener measures the text and posts LAYOUT_CHANGE so the handler can size
 * the background to the text plus 30 pixels each way. A random token in currentShowTid ties each
 * delayed close to its own show call. All state is static and shared by every caller.
 */
package com.galnevo.dzy.livecameraprocess.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevo.dzy.livecameraprocess.R;

import java.util.ArrayList;

public class CenterNotify {
    private static final int LAYOUT_CHANGE = 1;
    private static final int DO_INIT = 2;
    private static final int HiDE_WIN = 3;
    /**
     * Holds the most recently inflated layout; the LAYOUT_CHANGE branch finds the background
     * inside it.
     */
    static View view;
    static boolean isShowing = false;
    static Dialog dialog = null;
    /**
     * Reset before each new dialog so the layout listener acts only on its first call; later
     * passes, including the one the resize causes, are ignored.
     */
    static boolean adjasted = false;


    /**
     * Token of the latest show call, checked by the timer thread and again when HiDE_WIN is
     * handled.
     */
    private static int currentShowTid = 0;


    /**
     * Runs on the looper of the thread that initializes this class; all creation, resizing and
     * dismissal go through it.
     */
    private static Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LAYOUT_CHANGE) {
                int[] width_height = (int[]) msg.obj;
                LinearLayout center_bg_imv1 = (LinearLayout) view.findViewById(R.id.center_bg_imv);
                // Example: text measured at 200x50 gives a 230x80 background.
                center_bg_imv1.setLayoutParams(new LinearLayout.LayoutParams(width_height[0] + 30, width_height[1] + 30));
            } else if (msg.what == DO_INIT) {
                ArrayList<Object> info = (ArrayList<Object>) msg.obj;
                Context ct = (Context) info.get(0);
                String txt = (String) info.get(1);
                boolean isR = (boolean) info.get(2);
                show_main_thread(ct, txt, isR);
            } else if (msg.what == HiDE_WIN && msg.arg1 == currentShowTid) {
                hide();
            }
        }
    };


    /**
     * Builds the dialog and registers the measuring listener but does not show it.
     */
    public static Dialog getDialog(Context context, String txt, boolean isRotate) {
        view = LayoutInflater.from(context).inflate(R.layout.center_notify_layout, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.center_notify_container);
        Dialog notifyDlg = new Dialog(context, R.style.notify_center_dlg);
        notifyDlg.setCancelable(true);
        RelativeLayout.LayoutParams layPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        notifyDlg.setContentView(layout, layPar);
        TextView tv1 = (TextView) view.findViewById(R.id.center_notify_text);
        LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.center_notify_text_ct);
        tv1.setText(txt);
        ViewTreeObserver vto3 = linearLayout1.getViewTreeObserver();
        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!adjasted) {
                    adjasted = true;
                    int width = tv1.getWidth();
                    int height = tv1.getHeight();
                    // The swap makes the background follow the rotated text: 200x50 becomes
                    // 50x200, so the background is 80x230.
                    if (isRotate) {
                        linearLayout1.setRotation(-90);
                        int tmp = width;
                        width = height;
                        height = tmp;
                    }
                    Message msg = new Message();
                    msg.what = LAYOUT_CHANGE;
                    msg.obj = new int[]{width, height};
                    handler1.sendMessage(msg);
                }
            }
        });
        // Rotating now as well means the text appears rotated before the first layout pass.
        if (isRotate) {
            linearLayout1.setRotation(-90);
        }
        return notifyDlg;
    }

    public static void show_main_thread(Context context, String txt, boolean isRotate) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Cleared before getDialog so the new dialog's listener will measure once.
        adjasted = false;
        dialog = getDialog(context, txt, isRotate);
        dialog.show();
    }

    public static void show(Context context, String txt, boolean isRotate) {
        // Zero means the notice stays until hidden or replaced.
        int closeMilliSec = 0;
        show(context, txt, isRotate, closeMilliSec);
    }

    public static void show(Context context, String txt, boolean isRotate, final int closeMilliSec) {
        // Token in the range 0 to 9,999,999.
        final int tid = (int) (Math.random() * 10000000);
        currentShowTid = tid;
        ArrayList<Object> info = new ArrayList<Object>();
        info.add(context);
        info.add(txt);
        info.add(isRotate);
        Message msg = new Message();
        msg.what = DO_INIT;
        msg.obj = info;
        handler1.sendMessage(msg);
        if (closeMilliSec > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(closeMilliSec);
                        // A later show changed the token, so this timer leaves the newer dialog
                        // open. The handler closes the dialog on its own thread, if no show came
                        // in the meantime.
                        if (currentShowTid == tid) {
                            handler1.obtainMessage(HiDE_WIN, tid, 0).sendToTarget();
                        } else {
                            System.out.println("无法再次关闭");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
