/*
 * Starts the app the way a launcher would: it finds the launch intent from the manifest, builds
 * that Activity, prints every visible text and draws the window into a PNG. The ConfigProvider
 * server fields are first pointed at a local server, with the port taken from the upload.port
 * system property and falling back to 8082. collectTexts is also used by DebugActivityTest.
 */
package com.galnevo.dzy.livecameraprocess;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the launcher Activity named in the manifest, prints the texts it shows and
 * writes a picture of its window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsTheLabPage() throws Exception {
        // The app's servers: the upload server stand-in on this machine.
        String local = "http://127.0.0.1:" + System.getProperty("upload.port", "8082") + "/";
        ConfigProvider.server = local;
        ConfigProvider.interfaceRoot = local + "interface/";
        ConfigProvider.serverXxy = local;
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class comes from the launch intent rather than being named, and is checked
        // at the end to be DebugActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Started " + launcher.getSimpleName() + ", showing:");
        for (String text : texts) {
            System.out.println("  [" + text + "]");
        }
        // After setup the decor view has its laid-out size. The PNG is written at quality 100 to a
        // path relative to the working directory, so the target directory must exist.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: target/screen.png");
        assertEquals(DebugActivity.class, launcher);
        // Ten texts in all, counting every shown TextView; buttons are included because a Button
        // is a TextView.
        assertEquals(10, texts.size());
    }

    /**
     * Walks depth-first in child order and adds the text of each TextView that is shown, meaning
     * it and all its ancestors are visible. Children of a ViewGroup are always visited.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
