// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the X5 web view is the
// system android.webkit.WebView here. The X5 clients are called by android.webkit adapters that
// setWebViewClient / setWebChromeClient install.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebView extends android.webkit.WebView {
    /**
     * 最近一次onProgressChanged报告的进度
     */
    private int progress;
    private final ChromeAdapter chromeAdapter = new ChromeAdapter();

    public WebView(Context context) {
        super(context);
        super.setWebChromeClient(chromeAdapter);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebChromeClient(chromeAdapter);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setWebChromeClient(chromeAdapter);
    }

    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new ClientAdapter(client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        chromeAdapter.client = client;
        super.setWebChromeClient(chromeAdapter);
    }

    /**
     * Progress here is only the last value the chrome adapter saw, and stays 0 until the first
     * onProgressChanged, unlike android.webkit.WebView.getProgress, which reports the current load
     * itself.
     */
    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * Only page start, page finish and certificate errors reach the client; android.webkit's other
     * WebViewClient callbacks, such as shouldOverrideUrlLoading, keep their default behavior.
     */
    private class ClientAdapter extends android.webkit.WebViewClient {
        private final WebViewClient client;

        ClientAdapter(WebViewClient client) {
            this.client = client;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                                       android.net.http.SslError error) {
            // The handler offers only cancel, and the error object carries nothing from the
            // android.webkit SslError. The android.webkit handler also has proceed, and its error
            // gives the certificate, URL and primary error.
            client.onReceivedSslError(WebView.this, new SslErrorHandler() {
                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, new SslError() {
            });
        }
    }

    private class ChromeAdapter extends android.webkit.WebChromeClient {
        WebChromeClient client;

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            progress = newProgress;
            if (client != null) {
                client.onProgressChanged(WebView.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            if (client != null) {
                client.onReceivedTitle(WebView.this, title);
            }
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                  final android.webkit.JsPromptResult result) {
            return client != null && client.onJsPrompt(WebView.this, url, message, defaultValue,
                    new JsPromptResult() {
                        @Override
                        public void confirm(String value) {
                            result.confirm(value);
                        }

                        @Override
                        public void confirm() {
                            result.confirm();
                        }

                        @Override
                        public void cancel() {
                            result.cancel();
                        }
                    });
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                 android.webkit.JsResult result) {
            return client != null && client.onJsAlert(WebView.this, url, message, wrap(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
                                   android.webkit.JsResult result) {
            return client != null && client.onJsConfirm(WebView.this, url, message, wrap(result));
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            if (client == null) {
                callback.invoke(origin, false, false);
                return;
            }
            client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    callback.invoke(origin, allow, retain);
                }
            });
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView,
                                         final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         final android.webkit.WebChromeClient.FileChooserParams params) {
            return client != null && client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, new WebChromeClient.FileChooserParams() {
                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }
            });
        }

        private JsResult wrap(final android.webkit.JsResult result) {
            return new JsResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };
        }
    }
}
