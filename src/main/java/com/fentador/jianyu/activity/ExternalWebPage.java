/*
 * Shows a URL in a WebView, with a title-bar layout when a title is given and otherwise a
 * full-screen layout with a floating back button and a progress bar. A main-thread Handler
 * switches between the page and an error view. The same Handler is handed to the JyObj JavaScript
 * bridge, and its PAY_ALI_FLAG case turns a payment result map into a payCallBack call in the
 * page. The WebView clients record slow loads and console messages into the application's error
 * list, persisted under "errLog". They also set the webViewFinish flag that the retry timer polls
 * after a reconnect.
 */
package com.fentador.jianyu.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.R;
import com.fentador.jianyu.constant.MainHandlerMessage;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.http.entity.ErrorObj;
import com.fentador.jianyu.jsinterface.JyJsInterface2;
import com.fentador.jianyu.utils.AndroidBug5497Workaround;
import com.fentador.jianyu.utils.AppUtil;
import com.fentador.jianyu.utils.LoadingUtils;
import com.fentador.jianyu.utils.PayResult;
import com.fentador.jianyu.utils.SPUtils;
import com.fentador.jianyu.utils.WebResourceUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ExternalWebPage extends AppCompatActivity {

	private WebView wv;
	private Button back;
	/**
	 * 0 selects the title-bar layout and 1 the full-screen layout. Only in mode 1 does
	 * onProgressChanged drive the progress bar.
	 */
	private int type = 0;
	/**
	 * Written by onProgressChanged on the UI thread and read by the retry timer's background
	 * thread. It is true only once progress has reached 100.
	 */
	private boolean webViewFinish = false;
	private ProgressBar mProgressBar;
	/**
	 * Stays 0 until the first onPageStarted, and onPageFinished skips timing while it is 0.
	 */
	private long timeStamp;// 记录页面开始加载时间
	private JyApplication app;
	private Context context;
	private Dialog loadpage = null;
	private Handler uiHandler;
	private int lastProgress = 0;
	private Timer timer;// 重连后等待页面加载完成

	@SuppressLint({ "ResourceType", "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_web);
		app = (JyApplication) getApplication();
		app.addActivity(this);
				//注册 在输入法弹出时webview不会推起而覆盖desc的bug
		AndroidBug5497Workaround.assistActivity(this);
		context = this;
		mProgressBar = findViewById(R.id.progressBar);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		// title must not be null. The 《 and 》 brackets are removed before it is shown.
		if (!title.equals("")){
			title = title.replace("《","").replace("》","");
		}
		// The Handler is created on the main thread, so handleMessage runs there and can touch
		// views even when messages come from the timer thread or WebView callbacks.
		uiHandler = new Handler(){
			@Override
			public void handleMessage(@NonNull Message msg) {
				switch (msg.what) {
					case MainHandlerMessage.NETWORK_ERR:// 加载失败后显示提示页面
						findViewById(R.id.external_network_error_view).setVisibility(View.VISIBLE);
						findViewById(R.id.external_webview_layout).setVisibility(View.GONE);
						break;
					case MainHandlerMessage.NETWORK_OK:// 加载成功隐藏提示页面
						findViewById(R.id.external_network_error_view).setVisibility(View.GONE);
						findViewById(R.id.external_webview_layout).setVisibility(View.VISIBLE);
						break;
					case MainHandlerMessage.PAY_ALI_FLAG:// 支付跳转
						// msg.obj must be a Map<String, String>. Status "9000" calls
						// payCallBack('1'), "6001" calls payCallBack('0'), and any other status
						// calls payCallBack('-1').
						PayResult payResult = new PayResult((Map<String, String>) msg.obj);
						/**
						 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
						 */
						String resultInfo = payResult.getResult();// 同步返回需要验证的信息
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "6001")) {
							// 该笔订单不会支付成功
							wv.loadUrl("javascript:payCallBack('0');");
						} else if (TextUtils.equals(resultStatus, "9000")) {
							// 该笔订单支付成功
							wv.loadUrl("javascript:payCallBack('1');");
						} else {
							// 该笔订单支付失败
							wv.loadUrl("javascript:payCallBack('-1');");
						}


						break;
					default:
						break;
				}
			}
		};
		// A non-empty title uses the title bar and its back button and hides the circular one. An
		// empty title sets type 1, hides the title bar and uses the circular back button.
		if (!"".equals(title)) {
			AppUtil.setAndroidNativeLightStatusBar(this, true,true);
			back = findViewById(R.id.titleBack);
			findViewById(R.id.backCircular).setVisibility(View.GONE);
			((TextView) findViewById(R.id.titleText)).setText(title);
		} else {
			type = 1;
			AppUtil.setAndroidNativeLightStatusBar(this, false,true);
			back = findViewById(R.id.backCircular);
			findViewById(R.id.title).setVisibility(View.GONE);
		}
		initWebview(url);

		// Back walks the page history first and closes the activity only when there is nothing to
		// go back to.
		back.setOnClickListener(view -> {
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				finish();
			}
		});

		findViewById(R.id.try_connect_network).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The flag is cleared before reloading so the poller cannot act on the previous
				// load's completion. Without network, the click does nothing.
				webViewFinish = false;
				if (AppUtil.NetworkState(context)) {// 重连
					wv.reload();
					loadpage = LoadingUtils.createLoadingDialog(context, "正在加载页面");// 重新加载时显示的加载动画
					// Any earlier poller is cancelled, so only one timer can dismiss the loading
					// dialog.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					// Polls every 500 ms starting now. Once webViewFinish is true, it posts
					// NETWORK_OK, closes the loading dialog and cancels its own task; a load
					// finishing after 1.2 s is seen by the poll at 1.5 s.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							if (webViewFinish) {
								uiHandler.obtainMessage(MainHandlerMessage.NETWORK_OK).sendToTarget();
								loadpage.cancel();
								this.cancel();
							}
						}
					}, 0, 500);
				}
			}
		});

	}





	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	protected void initWebview(String url) {
		wv = findViewById(R.id.webView);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				uiHandler.obtainMessage(301).sendToTarget();
				Log.e("ExternalWebPage", "页面相应出错description: " + description + "   " + "地址：" + failingUrl);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				timeStamp = System.currentTimeMillis();
			}
				
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Example: a start at 1000 ms and a finish at 1450 ms give 450 ms, which is over
				// 300, so an ErrorObj is added to the application's shared list and the whole list
				// is saved again under "errLog".
				Long reqTime = System.currentTimeMillis() - timeStamp;
				if (timeStamp != 0 && reqTime > 300L) {
					String detail = "页面相应时间大于300ms，url：" + url;
					ErrorObj errObj = new ErrorObj();
					errObj.setPhoneType(PushConstant.thisPhone.getBrand());
					errObj.setDetail(detail);
					errObj.setToken(AppUtil.getLocalUserToken(ContextUtil.getContext()));
					errObj.setOperTime(System.currentTimeMillis());
					errObj.setReqTime(reqTime);
					app.getErrList().add(errObj);
					SPUtils.getInstance().putList("errLog", app.getErrList());
				}
			}

			@SuppressLint("MissingPermission")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				if (request.getUrl().getScheme().equals("res")) {
					WebResourceResponse data = WebResourceUtil.InterceptResource(ContextUtil.getContext(), request.getUrl().toString().replace("res://", "http://"));
					if (data != null) {
						return data;
					}
				}
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling makes any page with a certificate error fail to load rather than
				// continue.
				handler.cancel();
			}
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// The error view is shown only when the device is offline; errors while online
				// leave the page in place.
				if (!AppUtil.NetworkState(ExternalWebPage.this)){
					uiHandler.obtainMessage(MainHandlerMessage.NETWORK_ERR).sendToTarget();
				}
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
			}
			

			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				super.onProgressChanged(webView, newProgress);
				// At 100, the flag is set for the retry poller and, in mode 1, the bar is hidden.
				// Below 100, the bar is shown again and updated.
				if (newProgress == 100) {
					webViewFinish = true;
					if (type != 1) {
						return;
					} else {
						mProgressBar.setVisibility(View.GONE);
						lastProgress = 0;
					}
				} else {
					webViewFinish = false;
					if (type != 1) {
						return;
					} else {
						if (mProgressBar.getVisibility() == View.GONE) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
						mProgressBar.setProgress(newProgress);
					}
				}
			}
			
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// Window-open requests get a throwaway WebView whose first navigation is
				// redirected into the main wv, so new windows load in place.
				WebView newWebView = new WebView(view.getContext());
				newWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {	
						wv.loadUrl(url);						
						return true;
					}
				});
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Every console message except mixed-content warnings is appended to the error
				// list with its source and line, and the list is saved again.
				if (!consoleMessage.message().contains("Mixed Content:")) {
					String detail = consoleMessage.message() + "，sourceId：" + consoleMessage.sourceId() + "，lineNumber：" + consoleMessage.lineNumber();
					ErrorObj errObj = new ErrorObj();
					errObj.setPhoneType(PushConstant.thisPhone.getBrand());
					errObj.setAppVersion(AppUtil.getVersionName(ContextUtil.getContext()));
					errObj.setDetail(detail);
					errObj.setToken(AppUtil.getLocalUserToken(ContextUtil.getContext()));
					errObj.setOperTime(System.currentTimeMillis());
					app.getErrList().add(errObj);
					SPUtils.getInstance().putList("errLog", app.getErrList());
				}
				return super.onConsoleMessage(consoleMessage);
			}
		});
		wv.setHorizontalScrollBarEnabled(false);
		// The bridge receives this activity, the WebView and uiHandler, and pages reach it under
		// the name "JyObj".
		wv.addJavascriptInterface(new JyJsInterface2(this, wv, uiHandler), "JyObj");
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		settings.setSupportMultipleWindows(true);// 支持多窗口
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
		settings.setAllowFileAccess(true);// 允许访问文件
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// The header map applies only to this initial request.
		Map<String, String> hr = new HashMap<>();
		hr.put("User-Agent", "Android");
		wv.loadUrl(url, hr);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			// Switching to LOAD_NO_CACHE before going back makes the previous page reload from the
			// network. The mode then stays in force for all later loads.
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (wv != null) {
			// The page is blanked and its history cleared, then the WebView is detached from its
			// parent before destroy. That step needs the WebView to still have a parent.
			wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			wv.clearHistory();
			((ViewGroup) wv.getParent()).removeView(wv);
			wv.destroy();
			wv = null;
		}
		super.onDestroy();
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Log.e("ExternalWebPage", "没有可打开下载链接的应用: " + url);
			}
		}
	}
}
