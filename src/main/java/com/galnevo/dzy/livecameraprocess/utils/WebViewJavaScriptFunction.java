/*
 * Single-method callback that hands implementers a String tag.
 */
package com.galnevo.dzy.livecameraprocess.utils;

public interface WebViewJavaScriptFunction {
    public void onJsFunctionCalled(String tag);
}
