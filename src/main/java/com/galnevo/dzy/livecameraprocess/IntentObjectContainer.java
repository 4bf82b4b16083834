package com.galnevo.dzy.livecameraprocess;

import android.graphics.Bitmap;

/**
 * Passes a large Bitmap from one activity to another through a static field, not inside an Intent.
 * The image stays referenced until the field is set back to null.
 */
public class IntentObjectContainer {
    public static Bitmap scanFinishImageObj = null; //Activity中启动另一个Activity,传递大型的图片。
}
