package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which is served only as AARs this build
 * can't take. Its callers use only Activity's own methods.
 */
public class AppCompatActivity extends Activity {
}
