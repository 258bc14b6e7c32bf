/*
 * Hosts one tab of the main activity's tab screen as a WebView, sets it up, and reports page
 * events to the activity through its MainHandler. The "position" argument selects per-tab
 * behavior. The search tab loads its page as soon as the view is built; its first finished load
 * while logged in then starts the message and library tabs through the shared fragment list. Each
 * page start decides whether the bottom navigation is shown or hidden, each page finish logs slow
 * loads and clears flags, and network errors swap the WebView for a retry layout. onActivityResult
 * either answers the page's pending file-chooser callback or uploads an image and passes the
 * result to JavaScript functions in the page.
 */
package com.fentador.jianyu.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fentador.components.utils.StringUtil;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.R;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.MainHandlerMessage;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.handler.MainHandler;
import com.fentador.jianyu.http.Api;
import com.fentador.jianyu.http.entity.ErrorObj;
import com.fentador.jianyu.jsinterface.JyJsInterface;
import com.fentador.jianyu.utils.AppUtil;
import com.fentador.jianyu.utils.SPUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class TabFragment extends Fragment {
    private static final String TAG="TabFragment";
    /**
     * Taken from MainActivity in onActivityCreated and null before then; every page callback that
     * sends a message relies on it being set.
     */
    private MainHandler mainHandler;
    /**
     * Tab index read from the "position" argument. It is compared with the AppConstant page
     * constants to choose per-tab behavior and is also passed to JyJsInterface.
     */
    private Integer position;
    /**
     * First filled in onAttach, then reassigned in onActivityCreated when the host is a
     * MainActivity.
     */
    private MainActivity mainActivity;
    private WebView mWebView;
    private ProgressBar mProbar;
    private View mParentView;
    private LinearLayout layoutErr;
    private Button btnRefresh;
    /**
     * Becomes true when a load error happens while offline. It goes back to false when a page
     * finishes with network, or when the retry button reloads.
     */
    private Boolean refreshTag;
    /**
     * Pending callback from the openFileChooser overloads. It must be answered once and then
     * nulled, including on cancel.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. It is answered and nulled only in
     * onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that separates chooser results from the numeric upload codes handled in
     * onActivityResult.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Shared list of all tab fragments, indexed by tab position. It stays null if the activity had
     * no handler when onActivityCreated ran.
     */
    private List<TabFragment> fragmentList=null;
	//为true时非导航页面也保持底部导航显示，页面加载完成后重置
	private boolean subscribePageLoadNotifyFlag = false;
    /**
     * Zero until the first page start; onPageFinished skips the slow-page check while it is zero.
     */
    private long timeStamp;//页面加载开始时间戳
    private JyApplication app;

    private Boolean redirect = false;
    private Boolean loadingFinished = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParentView= inflater.inflate(R.layout.tab_fragment,container,false);
        mWebView= mParentView.findViewById(R.id.tab_webView);

        mProbar=mParentView.findViewById(R.id.progressBar);
        // Requires an arguments bundle; getInt yields 0 when the key is absent.
        position=getArguments().getInt("position");
        layoutErr=mParentView.findViewById(R.id.layout_network_err);
        btnRefresh=mParentView.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(v->{
            // Reloads only when the network check passes; otherwise the click does nothing and the
            // error layout stays.
            if(AppUtil.NetworkState(mainActivity)) {
                mWebView.reload();
                refreshTag=false;
            }
        });
        refreshTag=false;

        // Runs before onActivityCreated, so mainHandler, app and fragmentList are still null here.
        // The registered client callbacks read them later, when pages load.
        initWebView();
        return mParentView;
    }

    @SuppressLint("HandlerLeak")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the mainActivity that onAttach already set, before the instanceof check below.
        app=(JyApplication) mainActivity.getApplication();
        Log.e(TAG, "TabFragment onActivityCreated...... position:"+position );
        FragmentActivity context = getActivity();
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
            mainHandler = mainActivity.getMainHandler();
            if (null != mainHandler) {
                // The list is read through the activity held by the handler's weak reference.
                fragmentList = mainHandler.getMainActivityWeakReference().get().getFragmentList();
            }
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        if(mainActivity == null) {
            // The cast throws ClassCastException if the host is not a MainActivity.
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWebView(){
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView is restored only when the network is up; an offline finish keeps the
                // error layout visible.
                if (AppUtil.NetworkState(mainActivity)) {
                	view.setVisibility(View.VISIBLE);
                    layoutErr.setVisibility(View.GONE);
                    refreshTag = false;
                }
                Long reqTime = System.currentTimeMillis()-timeStamp;
                // Example: a start at 1000 ms and a finish at 1450 ms give reqTime 450, which is
                // over 300, so an ErrorObj is appended.
                if (timeStamp!= 0 && reqTime > 300L){
                    String detail ="页面相应时间大于300ms，url："+url;
                    //记录日志功能
                    ErrorObj errorObj = new ErrorObj();
                    errorObj.setPhoneType(PushConstant.thisPhone.getBrand());
                    errorObj.setAppVersion(AppUtil.getVersionName(mainActivity));
                    errorObj.setDetail(detail);
                    errorObj.setToken(AppUtil.getLocalUserToken(mainActivity));
                    errorObj.setOperTime(System.currentTimeMillis());
                    errorObj.setReqTime(reqTime);
                    // The record is appended to the application-wide list, and then the whole list
                    // is written under "errLog".
                    app.getErrList().add(errorObj);
                    //每次新增错误日志即保存至本地
                    SPUtils.getInstance().putList("errLog",app.getErrList());
                }
                Log.e(TAG, "onPageFinished: url="+url );

				// The map value for PAGE_SEARCH is unboxed, so that entry must exist before any
				// page finishes.
				boolean isFirstLoaded=mainActivity.getTabPageLoadedMap().get(AppConstant.PAGE_SEARCH);
				// This fires only on the search tab, only while logged in, only while the flag is
				// still true, and only for an exact match with the default search URL.
				if(AppUtil.isLogged(mainActivity)&&position.equals(AppConstant.PAGE_SEARCH)&&isFirstLoaded&& url.equals(AppConstant.DEFAULT_PAGE_URL_MAP.get(AppConstant.PAGE_SEARCH))){
					searchPageLoadFirst();
				}

                if(AppUtil.isMainNavPage(url)){
                	// Any main navigation page clears this tab's entry in the map. For the search
                	// tab, this stops searchPageLoadFirst from running again.
                	mainActivity.getTabPageLoadedMap().put(position,false);
				}
                //页面加载完成 重置tab切换订阅页面加载完成通知标识
                subscribePageLoadNotifyFlag = false;

                //标讯页面加载完成后通知主页面
                if(position.equals(AppConstant.PAGE_LIBRARY)){
                    // The message is posted on every library-tab finish, not just the first.
                    mainHandler.sendEmptyMessage(MainHandlerMessage.FRAGMENT_VIEW_INIT_FINISHED);
                }
            }

            @Override
            public void onPageStarted(WebView v, String url, Bitmap bitmap) {
            	loadingFinished = false;
                // Start time used by onPageFinished to measure load duration.
                timeStamp=System.currentTimeMillis();
                Log.e("TabFragment", "onPageStarted: url-"+url);
                boolean isLogged = AppUtil.isLogged(mainActivity);
                boolean isFirstLoaded = ((MainActivity) getContext()).getTabPageLoadedMap().get(AppConstant.PAGE_SEARCH);
                Log.e(TAG, "isLogged:" + isLogged + " position:" + position + " isFirstLoaded:" + isFirstLoaded);
				// Applies only to a non-search tab, while logged out, that opens the default
				// search URL while the search flag is false. Setting the flag blocks repeat posts
				// for as long as it stays true.
				if (!isLogged && !position.equals(AppConstant.PAGE_SEARCH) && !isFirstLoaded  && url.equals(AppConstant.DEFAULT_PAGE_URL_MAP.get(AppConstant.PAGE_SEARCH))) {
                   mainActivity.getTabPageLoadedMap().put(AppConstant.PAGE_SEARCH, true);
				   mainHandler.sendEmptyMessage(MainHandlerMessage.DEAL_UN_LOGGED_BROWSER_RETURN_EVENT);
				 }
                //底部显示隐藏的控制
                Log.e("TabFragment", "onPageStarted: hiddenBottom---" + AppUtil.isMainNavPage(url));
                Log.e(TAG, "onPageStarted: "+mainActivity.getCurrentItem() );
                if (AppUtil.isMainNavPage(url)) {
					// The show message is sent only when the bar is hidden, which avoids redundant
					// messages.
					if(!((MainActivity)getContext()).tabVisible()) {
                        Log.e(TAG, "onPageStarted: ------" + url);
                        mainHandler.sendEmptyMessage(MainHandlerMessage.TAB_NAV_SHOW);
                    }
                }else{
                    Log.e(TAG, "onPageStarted: -------"+ subscribePageLoadNotifyFlag);
                    //设置了通知标识时不隐藏底部导航
					if(!subscribePageLoadNotifyFlag){
						mainHandler.sendEmptyMessage(MainHandlerMessage.TAB_NAV_HIDE);
						//已登录时进入订阅引导页，通知主页面
						if(isLogged && position.equals(AppConstant.PAGE_ORDER)
								&& url.contains(AppConstant.NEW_USER_FIRST_LOGGED_GUIDE_URL)) {
							mainHandler.sendEmptyMessage(MainHandlerMessage.NEW_USER_FIRST_LOGGED_GUIDE_EVENT);
						}
						}else{
						mainHandler.sendEmptyMessage(MainHandlerMessage.TAB_NAV_SHOW);
					}
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // Cancelling stops the load on any certificate error; there is no prompt or retry.
                handler.cancel();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean noHistory) {
                super.doUpdateVisitedHistory(view, url, noHistory);
                //跳转到导航页面时，清除历史记录
                if (AppUtil.isMainNavPage(url)){
                    // Clearing history here means back navigation cannot go behind a main
                    // navigation page.
                    view.clearHistory();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors that arrive while the network is up leave the page as it is; only offline
                // errors show the retry layout.
                if(!AppUtil.NetworkState(mainActivity)){
                    refreshTag = true;
                    view.setVisibility(View.GONE);
                    layoutErr.setVisibility(View.VISIBLE);
                }
            }

        });
        //WebView文件下载
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // The download URL is handed to another app with ACTION_VIEW. If no app handles it,
            // the download is only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "没有可打开下载链接的应用: " + url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            // These overloads carry no @Override. Each one stores the single-Uri callback and
            // opens the same chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openFileChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openFileChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openFileChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView that the callback will be answered, which
                // onActivityResultAboveL does.
                uploadMessageAboveL = filePathCallback;
                openFileChooserActivity();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again and updates its
                // progress.
                if (newProgress == 100) {
                    mProbar.setVisibility(View.GONE);
                } else {
                    if (mProbar.getVisibility() == View.GONE) {
                        mProbar.setVisibility(View.VISIBLE);
                    }
                    mProbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every console message except mixed-content warnings is stored as an ErrorObj
                // with no reqTime, and the list is persisted.
                if (!consoleMessage.message().contains("Mixed Content:")){
                    String detail =consoleMessage.message()+"，sourceId："+consoleMessage.sourceId()+ "，lineNumber："+consoleMessage.lineNumber();
                    //记录日志功能
                    ErrorObj errorObj = new ErrorObj();
                    errorObj.setPhoneType(PushConstant.thisPhone.getBrand());
                    errorObj.setAppVersion(AppUtil.getVersionName(mainActivity));
                    errorObj.setDetail(detail);
                    errorObj.setToken(AppUtil.getLocalUserToken(mainActivity));
                    errorObj.setOperTime(System.currentTimeMillis());
                    app.getErrList().add(errorObj);
                    //每次新增错误日志即保存至本地
                    SPUtils.getInstance().putList("errLog",app.getErrList());
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mWebView.setHorizontalScrollBarEnabled(false);
        // Pages in this WebView can call into JyJsInterface under the name "JyObj"; the interface
        // receives this tab's position.
        mWebView.addJavascriptInterface(new JyJsInterface(getContext(),mWebView, position), "JyObj");
        webViewBaseInit();
        // Remote debugging follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Only the search tab loads a page here; the other tabs are loaded later through
        // loadNavPageByPosition or loadUrl.
        if(position.equals(AppConstant.PAGE_SEARCH)){
            String token = AppUtil.getLocalUserToken(getContext());
            String url = AppConstant.DEFAULT_PAGE_URL_MAP.get(AppConstant.PAGE_SEARCH);
			// With a stored token, the tab opens the redirect URL, carrying the token as "sign"
			// and the encoded search path. Otherwise it opens the default search URL.
			if(!StringUtil.isEmpty(token)) {
				url = AppConstant.PAGE_UN_LOGIN_REDIRECT_URL + "?sign=" + token
						+ "&url=" + URLEncoder.encode("/jyapp/jylab/mainSearch") + "&from=restart";
			}

			// The extra header applies only to this first request, not to later navigations.
			mWebView.loadUrl(url, new HashMap<String, String>(){{put("User-Agent","Android");}});
        }

    }

	private void searchPageLoadFirst() {
		Log.i(TAG, "搜索页加载完成,开始加载实验室页面");
		// The message and library tabs load their default pages only after the search page
		// finishes. This depends on fragmentList having been set.
		fragmentList.get(AppConstant.PAGE_MSG).loadNavPageByPosition(AppConstant.PAGE_MSG);
		fragmentList.get(AppConstant.PAGE_LIBRARY).loadNavPageByPosition(AppConstant.PAGE_LIBRARY);
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void webViewBaseInit() {
        WebSettings settings = mWebView.getSettings();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //关闭安全浏览检查
            settings.setSafeBrowsingEnabled(false);
        }
        settings.setJavaScriptEnabled(true);
        // File access is allowed, but the two settings that follow stop file URLs from reading
        // other files or other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //https页面不加载http资源
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    public void loadNavPageByPosition(int position) {
        // Acts on the fragment at the given index in the shared list, which may be a different
        // tab; the parameter shadows the field.
        fragmentList.get(position).mWebView.loadUrl(AppConstant.DEFAULT_PAGE_URL_MAP.get(position));
    }

    public void loadUrl(int position,String url) {
        // Like loadNavPageByPosition, but loads an arbitrary URL in the chosen tab.
        fragmentList.get(position).mWebView.loadUrl(url);
    }

    public MainHandler getMainHandler() {
        return mainHandler;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public Boolean getRefreshTag() {
        return refreshTag;
    }

    public boolean isSubscribePageLoadNotifyFlag() {
        return subscribePageLoadNotifyFlag;
    }

    // 设置页面加载完成通知
    public void setSubscribePageLoadNotifyFlag(boolean subscribePageLoadNotifyFlag) {
        this.subscribePageLoadNotifyFlag = subscribePageLoadNotifyFlag;
    }

    private void openFileChooserActivity(){
        // Any openable file type, shown through a system chooser; the result returns to
        // onActivityResult with FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FILE_CHOOSER_RESULT_CODE:
                    // A result with no pending callback is ignored.
                    if (uploadMessage == null && uploadMessageAboveL == null)
                        return;
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    // The array callback takes priority; the single-Uri callback receives only
                    // data.getData().
                    if (uploadMessageAboveL != null){
                        onActivityResultAboveL(requestCode, resultCode, data);
                    }else if (uploadMessage != null){
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                    break;
                case 11:
                    // Codes 11 and 13 upload the file path stored by the application, while 12 and
                    // 14 resolve a path from the returned URI. Codes 11 and 12 use uploadMethod;
                    // 13 and 14 use uploadMethod1.
                    if (app.getCaptureUrl() != null) {
                        uploadMethod(app.getCaptureUrl());
                    }
                    break;
                case 12:
                    // data is dereferenced without a check, so these codes expect a returned
                    // intent.
                    Uri uri = data.getData();
                    String path = AppUtil.getFilePathByUri(mainActivity, uri);
                    uploadMethod(path);
                    break;
                case 13:
                    if (app.getCaptureUrl() != null) {
                        uploadMethod1(app.getCaptureUrl());
                    }
                    break;
                case 14:
                    Uri uri1 = data.getData();
                    String path1 = AppUtil.getFilePathByUri(mainActivity, uri1);
                    uploadMethod1(path1);
                    break;

            }
        }else{
            //取消选择文件时也要回调，否则网页无法再次选择文件
            if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                // Cancel answers both callbacks with null, so the page can open the chooser again.
                onActivityResultAboveL(requestCode, resultCode, data);
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            }
            // Every non-OK result, whatever its request code, tells the page to hide its loading
            // indicator.
            mWebView.loadUrl("javascript:hiddenLoading()");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Clip data holds a multi-selection, giving one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is present, it replaces any clip results. For example, two
                // clip items plus a data string yield a one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // A null array tells WebView the choice was cancelled; the callback is then cleared so it
        // is answered only once.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    //拍照/相册上传
    private void uploadMethod(String path) {
        File file = new File(path);
        // The file is sent as a multipart part named "courseFile". The request runs on the io
        // scheduler, and the result is handled on the main thread.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/"), file);
        MultipartBody.Part photo = MultipartBody.Part.createFormData("courseFile", file.getName(), requestBody);
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"),"courseFile");
        Api.getInstance().getApiService().uploadImg(name,photo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    mWebView.loadUrl("javascript:hiddenLoading()");
                    // The loading indicator is hidden first. On error 0 the returned URL is passed
                    // to the page's uploadImg; any other value only shows a toast.
                    if (bean.error == 0){
                        Toast.makeText(mainActivity, "上传成功", Toast.LENGTH_SHORT).show();
                        mWebView.loadUrl("javascript:uploadImg('"+bean.url+"')");
                    }else{
                        Toast.makeText(mainActivity, "上传失败，请重新选择图片", Toast.LENGTH_SHORT).show();
                    }
                },throwable -> {
                        mWebView.loadUrl("javascript:hiddenLoading()");
                        Toast.makeText(mainActivity, "上传失败，请重新选择图片", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "uploadMethod: "+throwable.getMessage() );
                });
    }

    private void uploadMethod1(String path) {
        File file = new File(path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/"), file);
        // Same flow as uploadMethod, but the part name and name body come from app.getPath(), and
        // the request goes through uploadImg1.
        MultipartBody.Part photo = MultipartBody.Part.createFormData(app.getPath(), file.getName(), requestBody);
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"),app.getPath());
        Api.getInstance().getApiService().uploadImg1(name,photo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    mWebView.loadUrl("javascript:hiddenLoading()");
                    if (bean.error == 0){
                        Toast.makeText(mainActivity, "上传成功", Toast.LENGTH_SHORT).show();
                        mWebView.loadUrl("javascript:uploadImg('"+bean.url+"')");
                    }else{
                        Toast.makeText(mainActivity, "上传失败，请重新选择图片", Toast.LENGTH_SHORT).show();
                    }
                },throwable -> {
                    mWebView.loadUrl("javascript:hiddenLoading()");
                    Toast.makeText(mainActivity, "上传失败，请重新选择图片", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "uploadMethod: "+throwable.getMessage() );
                });
    }



}
