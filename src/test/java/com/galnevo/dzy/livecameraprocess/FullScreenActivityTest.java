/*
 * Exercises the full-screen web page screen, which is opened with a page address in the url extra.
 * The tests check what the WebView loaded, how the back key defers to the page's script, how
 * downloads are handed to another app, and what the JavaScript bridge named Android returns.
 * Bridge calls go through reflection on the object registered with the shadow WebView, then idle
 * the main looper so that anything they post, such as a popup or a finish, has happened before the
 * assertions. The bridge test changes static ConfigProvider and UserConfig fields.
 */
package com.galnevo.dzy.livecameraprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    /**
     * The bridge test compares the configured servers with this page address, so its scheme, host
     * and port matter.
     */
    private static final String URL = "http://127.0.0.1:9/page.html";

    private static FullScreenActivity open() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("url", URL);
        return Robolectric.buildActivity(FullScreenActivity.class, it).setup().get();
    }

    private static ShadowWebView web(FullScreenActivity a) {
        // The activity's webView field wraps the platform WebView. getView returns the WebView
        // itself, whose shadow records loads, evaluated scripts, listeners and registered
        // interfaces.
        return shadowOf((WebView) a.webView.getView());
    }

    /** Calls the bridge the way the page's script does: window.Android.name(args). */
    private static Object js(FullScreenActivity a, String name, Object... args) throws Exception {
        Object bridge = web(a).getJavascriptInterface("Android");
        // The first public method with the given name is called, whatever its parameter count, so
        // args must match that method's parameters exactly.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                // Idling after the call runs whatever the bridge posted to the main thread before
                // the result is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void loadsTheUrlAndRecordsTheEvent() {
        ShadowLog.clear();
        FullScreenActivity a = open();
        assertEquals(URL, web(a).getLastLoadedUrl());
        assertTrue(ShadowLog.getLogsForTag("StatService").stream().anyMatch(l -> l.msg.contains("webpage")));
    }

    @Test
    public void backKeyAsksThePage() {
        FullScreenActivity a = open();
        a.onBackPressed();
        // The back key does not finish by itself; it asks the page by evaluating goBack(). The
        // callback receives the script's value JSON-encoded, so a string reply arrives with its
        // quotes: "1" keeps the activity open and "0" lets it finish.
        assertEquals("goBack()", web(a).getLastEvaluatedJavascript());
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadOpensTheFileAddress() {
        FullScreenActivity a = open();
        // Only the address argument matters here: the download is passed on as an ACTION_VIEW
        // intent whose data is that address.
        web(a).getDownloadListener().onDownloadStart("http://127.0.0.1:9/f.apk", "ua", "", "application/octet-stream", 10);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:9/f.apk"), view.getData());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        FullScreenActivity a = open();
        // With both servers on a different port from the page, getAPPInfo answers with state
        // false. Moving serverXxy onto the page's scheme, host and port is enough for state true,
        // even though server still differs.
        ConfigProvider.server = ConfigProvider.serverXxy = "http://127.0.0.1:8/"; // not the page's server
        assertFalse(new JSONObject((String) js(a, "getAPPInfo")).getBoolean("state"));
        ConfigProvider.serverXxy = "http://127.0.0.1:9/";
        JSONObject info = new JSONObject((String) js(a, "getAPPInfo"));
        assertTrue(info.getBoolean("state"));
        assertEquals("com.galnevo.dzy.livecameraprocess", info.getJSONObject("data").getString("app_package"));
        assertEquals("1.0", info.getJSONObject("data").getString("app_version"));

        // The user id outlasts the activity: a second, freshly opened screen reads back the value
        // the first one stored. An id of 101 characters is refused with state false.
        assertTrue(new JSONObject((String) js(a, "updateUserId", "user-42")).getBoolean("state"));
        assertEquals("user-42", new JSONObject((String) js(open(), "getUserId")).getString("user_account"));
        assertFalse(new JSONObject((String) js(a, "updateUserId", "u".repeat(101))).getBoolean("state"));

        assertTrue(new JSONObject((String) js(a, "updateStudentId", "st-7")).getBoolean("state"));
        assertEquals("st-7", new JSONObject((String) js(a, "getStudentId")).getString("student_account"));
        // The cast makes the varargs array hold one null argument. A bare null would be taken as
        // the array itself and call the method with no arguments. The refused null and over-long
        // ids leave the stored student id at its last accepted value.
        assertFalse(new JSONObject((String) js(a, "updateStudentId", (Object) null)).getBoolean("state"));
        assertFalse(new JSONObject((String) js(a, "updateStudentId", "s".repeat(101))).getBoolean("state"));
        assertEquals("st-7", UserConfig.currentEditStudentId);

        js(a, "shareText", "my mistakes");
        SharePopWin pop = (SharePopWin) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("my mistakes", pop.text);

        // Each of these video callbacks only has to run without throwing and without raising a
        // toast.
        for (String video : new String[]{"onX5ButtonClicked", "onCustomButtonClicked", "onLiteWndButtonClicked", "onPageVideoClicked"}) {
            js(a, video);
        }
        assertNull(ShadowToast.getLatestToast());
        // An empty argument still closes the screen.
        js(a, "closeWebView", "");
        assertTrue(a.isFinishing());
    }
}
