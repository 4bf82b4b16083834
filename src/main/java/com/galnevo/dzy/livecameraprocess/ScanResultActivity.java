/*
 * Reads the static bitmap once in onCreate and shows it in a plain ImageView that fills the
 * screen; a later change to the field is not shown.
 */
package com.galnevo.dzy.livecameraprocess;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the scanned page that CameraView put in IntentObjectContainer.scanFinishImageObj.
 */
public class ScanResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(IntentObjectContainer.scanFinishImageObj);
        setContentView(iv);
    }
}
