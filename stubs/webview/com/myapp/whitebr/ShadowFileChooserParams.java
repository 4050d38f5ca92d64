// Stand-in for the WebView engine's file chooser, which Robolectric can't run: hands on the picked Uri
// of an OK result, and null for a cancelled one.
package com.myapp.whitebr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
    }
}
