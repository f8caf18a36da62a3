/*
 * Handles file inputs of the web page. openFileChooser (single Uri) and showFileChooser (Uri
 * array) store the page's callback and start an ACTION_GET_CONTENT picker under
 * REQUEST_FILE_CHOOSER. The host must forward activity results to onActivityResult, which claims
 * that request code and hands the picked Uri, or null on cancel, to whichever callback is pending.
 * At most one pending callback of each kind is kept, and a new request replaces the old one.
 */
package com.quaralia.ejs.view.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.ejs.view.EJSPageView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页中 input type=file 的文件选择：打开系统的文件选择，结果经容器的onActivityResult交回
 */
public class FileChooser {
    public static final int REQUEST_FILE_CHOOSER = 0x1E1;

    private final EJSPageView container;
    private ValueCallback<Uri> singleCallback;
    private ValueCallback<Uri[]> multiCallback;

    public FileChooser(EJSPageView container) {
        this.container = container;
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        singleCallback = filePathCallback;
        start(acceptType);
    }

    public void showFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams params) {
        multiCallback = filePathCallback;
        String[] types = params == null ? null : params.getAcceptTypes();
        start(types != null && types.length > 0 ? types[0] : null);
    }

    private void start(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            // A Fragment container starts the picker itself, so the result comes back through the
            // fragment; otherwise the WebView's context must be an Activity.
            if (container instanceof Fragment) {
                ((Fragment) container).startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            } else {
                ((Activity) container.getEjsWebView().getContext()).startActivityForResult(intent, REQUEST_FILE_CHOOSER);
            }
        } catch (ActivityNotFoundException e) {
            // With no picker app installed, the callbacks get null at once, so the page is not
            // left waiting.
            deliver(null);
        }
    }

    /**
     * @return 是文件选择的结果时返回true
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return false;
        }
        // A cancelled pick or missing data delivers null; only data.getData is read, so the array
        // form holds at most one Uri.
        deliver(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        return true;
    }

    /**
     * 无论选中与否都要回调，否则网页不能再次选择文件
     */
    private void deliver(Uri uri) {
        // Each callback is cleared after use, so a later result cannot reach a callback that was
        // already answered.
        if (singleCallback != null) {
            singleCallback.onReceiveValue(uri);
            singleCallback = null;
        }
        if (multiCallback != null) {
            multiCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            multiCallback = null;
        }
    }
}
