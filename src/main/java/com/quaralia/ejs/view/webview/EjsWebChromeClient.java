/*
 * Routes a WebView's chrome events to a WebViewController: file-chooser requests go to the
 * controller's file chooser, and progress and title updates go straight to the controller.
 * Geolocation, alert and confirm requests become native dialogs whose buttons answer the page's
 * callback. JS prompt calls act as a bridge to native code. Each prompt message first passes
 * through parseBridgeUrl, which turns a storage-read request into the concatenated stored values
 * and schedules their removal on a lazily created AsyncExecutor. The result then goes to the
 * container's JS bridge, or, when no loader control exists, the page is sent to the fallback URL.
 */
package com.quaralia.ejs.view.webview;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.quaralia.ejs.control.WebLoaderControl;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.task.AsyncExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EjsWebChromeClient extends WebChromeClient
{

	/**
	 * Supplies the container, the file chooser and the progress and title callbacks; it is set
	 * only in the constructor.
	 */
	private WebViewController controller;
	/**
	 * Created on the first storage-read bridge call and reused by later ones.
	 */
	private AsyncExecutor asyncExecutor;

	public EjsWebChromeClient(WebViewController controller)
	{
		this.controller = controller;
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture)
	{
		controller.getFileChooser().openFileChooser(filePathCallback, acceptType, capture);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams)
	{
		// Returning true claims the request, so the file chooser must always answer
		// filePathCallback or the page's picker stays pending.
		controller.getFileChooser().showFileChooser(webView, filePathCallback, fileChooserParams);
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		controller.onProgressChanged(view, newProgress);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissionsCallback callback)
	{
		// The first button denies and the second grants; the last invoke argument, false, asks the
		// WebView not to retain the decision.
		AlertDialogUtil.showDialog(controller.getContainer().getEjsWebView().getContext(), null,
				origin + " 请求获取您的位置信息", false, "取消", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						callback.invoke(origin, false, false);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						callback.invoke(origin, true, false);
					}
				});
	}

	@Override
	public void onReceivedTitle(WebView view, String title)
	{
		super.onReceivedTitle(view, title);
		controller.onReceivedTitle(view.getUrl(), title);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			JsPromptResult result)
	{
		// A storage-read message is replaced here by its stored values, so callJava receives those
		// values rather than the bridge URL.
		message = parseBridgeUrl(message);
		if (controller.getContainer().getWebloaderControl() != null)
		{
			result.confirm(controller.getContainer().getWebloaderControl().getJsBridge()
					.callJava(controller.getContainer(), message));
		}
		else
		{
			// With no loader control there is no bridge to call, so the page is replaced by the
			// fallback URL and the prompt is confirmed without a value so the script does not stay
			// blocked.
			controller.getContainer().getEjsWebView().loadUrl(WebLoaderControl.FALLBACK_URL);
			result.confirm();
		}
		// Returning true in both branches suppresses the WebView's own prompt dialog.
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result)
	{
		// The OK button confirms the alert result.
		AlertDialogUtil.showAlertDialog(view.getContext(), null, message,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						result.confirm();
					}
				});
		result.cancel();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result)
	{
		// The first button cancels, so the script's confirm() yields false; the second confirms
		// and yields true.
		AlertDialogUtil.showDialog(view.getContext(), null, message, false, "取消", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						result.cancel();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						result.confirm();
					}
				});
		return true;
	}

	private String parseBridgeUrl(String url)
	{
		// Messages without this prefix, and prefixed ones without a storageKey entry, come back
		// unchanged.
		if (url.startsWith("EpointJSBridge://veryLongString"))
		{
			try
			{
				// The marker "veryLongString?" is 15 characters long, so the JSON starts right
				// after the question mark; for the prefix followed by ?{"storageKey":["a"]}, json
				// becomes {"storageKey":["a"]}.
				String json = url.substring(url.indexOf("veryLongString?") + 15);
				Gson gson = new Gson();
				// payload: {"storageKey":[...]}; stored values are returned and removed afterwards
				Map<String, List<String>> map = gson.fromJson(json,
						new TypeToken<Map<String, List<String>>>() {}.getType());
				if(map.containsKey("storageKey")){

					StringBuilder sb = new StringBuilder();
					final List<String> keyList = map.get("storageKey");
					// Values are appended in key order with no separator, each read under the key
					// with "ejs_" prepended; keys ["a","b"] give the value of ejs_a followed by
					// that of ejs_b.
					for(String key : keyList){
						sb.append(ConfigStore.get("ejs_" + key));
					}

					if(asyncExecutor == null){
						asyncExecutor = new AsyncExecutor();
					}

					// Removal runs on the executor after all values have been read, so this method
					// returns without waiting for the deletes.
					asyncExecutor.execute(new Callable() {
						@Override
						public Object call() throws Exception {
							for(String key : keyList){
								ConfigStore.remove("ejs_" + key);
							}  return null;
						}
					}, null);

					return sb.toString();
				}
			}
			catch (Exception e)
			{
				// Malformed JSON or another parse failure passes the original message on to the
				// bridge.
				return url;
			}
		}
		return url;
	}
}
