/*
 * Checks that the target package is installed, then starts its share screen with one ACTION_SEND
 * intent carrying subject and text, plus an image stream for any non-TEXT type. Both public
 * methods differ only in package and in the app name shown in the not-installed notice.
 */
package com.galnevo.dzy.livecameraprocess;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a text, or an image, to the QQ or WeChat app with an ACTION_SEND intent.
 */
public class AndroidShare {
    public static final int TEXT = 0;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private Context context;

    public AndroidShare(Context context) {
        this.context = context;
    }

    public void shareQQFriend(String title, String text, int type, Uri image) {
        share(QQ_PACKAGE, "QQ", title, text, type, image);
    }

    public void shareWeChatFriend(String title, String text, int type, Uri image) {
        share(WECHAT_PACKAGE, "微信", title, text, type, image);
    }

    private void share(String packageName, String appName, String title, String text, int type, Uri image) {
        try {
            // Only tests presence: the returned info is unused, and a missing package throws and
            // ends the share with a notice.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DzyTool.showT("没有安装" + appName + "，无法分享。", context);
            return;
        }
        Intent it = new Intent(Intent.ACTION_SEND);
        // Restricts resolution to components of that one package.
        it.setPackage(packageName);
        it.putExtra(Intent.EXTRA_SUBJECT, title);
        it.putExtra(Intent.EXTRA_TEXT, text);
        if (type == TEXT) {
            it.setType("text/plain");
        } else {
            it.setType("image/*");
            it.putExtra(Intent.EXTRA_STREAM, image);
        }
        // Starting an activity from a non-Activity context throws without NEW_TASK.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }
}
