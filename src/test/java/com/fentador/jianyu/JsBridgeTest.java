/*
 * Exercises the page's JavaScript bridge on a fully started MainActivity under Robolectric,
 * against a server that records every request. setUp fetches the object the WebView registered as
 * "JyObj". Each test calls bridge methods as the page would and checks the results: javascript:
 * URLs loaded into the WebView, toasts, dialogs, started activities, permission requests and
 * requests that reached the server. Tests that lower SDK_INT or change pay and push statics rely
 * on tearDown to restore them.
 */
package com.fentador.jianyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.jsinterface.JyJsInterface;
import com.fentador.jianyu.push.MyPhone;
import com.fentador.jianyu.utils.AppUtil;
import com.fentador.jianyu.utils.SPUtils;
import com.fentador.jianyu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The tab page's JavaScript bridge (JyJsInterface) as the page calls it on a started main screen. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * The real SDK level is captured once so tearDown can undo tests that set SDK_INT to 32.
     */
    private static final int SDK = Build.VERSION.SDK_INT;
    /**
     * The dispatcher runs on the server's thread while tests read on the main thread, hence a
     * copy-on-write list here and a volatile upload answer below.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Answer for any path ending in "upload". Tests swap it to succeed with another URL, report an
     * error, or send text that is not JSON.
     */
    private volatile String uploadAnswer = "{\"err\":0,\"url\":\"u1\"}";
    private MockWebServer server;
    private MainActivity main;
    private WebView webView;
    private JyJsInterface js;
    /**
     * The last permission request already checked, so requested() can insist that the call just
     * made produced a new one.
     */
    private ShadowActivity.PermissionsRequest lastRequest;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        server = TestSupport.startServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                requests.add(r);
                // Paths ending in "upload" get uploadAnswer; every other path gets an empty JSON
                // object.
                return new MockResponse().setBody(r.getPath().endsWith("upload") ? uploadAnswer : "{}");
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.getWebView();
        js = (JyJsInterface) shadowOf(webView).getJavascriptInterface("JyObj");
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
        // Pay status and push settings are static, so they are reset here to keep one test's
        // values out of the next.
        PayTask.setResultStatusForTest(null);
        PushConstant.PUSH_GRPC = null;
        PushConstant.thisPhone = new MyPhone(Build.BRAND.toLowerCase(Locale.ROOT));
        server.shutdown();
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The call just made asked for permissions with this code; grant: the system answers "all granted". */
    private void requested(int code, boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertNotSame(lastRequest, req);
        lastRequest = req;
        assertEquals(code, req.requestCode);
        if (grant) {
            // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
            // permission is answered as granted. Idling then runs the main-thread work that
            // follows the answer.
            main.onRequestPermissionsResult(code, req.requestedPermissions, new int[req.requestedPermissions.length]);
            idle();
        }
    }

    private Intent started(String action, int requestCode) {
        // Pops the next activity started for a result and checks its action and request code; it
        // fails if nothing was started.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, next.intent.getAction());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static String tipsTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_top_tips_title)).getText().toString();
    }

    /**
     * nth counts from 1 among requests whose path matches exactly. It waits because requests are
     * recorded on the server thread.
     */
    private RecordedRequest request(String path, int nth) {
        TestSupport.idleUntil(() -> requests.stream().filter(r -> r.getPath().equals(path)).count() >= nth);
        return requests.stream().filter(r -> r.getPath().equals(path)).collect(Collectors.toList()).get(nth - 1);
    }

    @Test
    public void tokenIsKeptAndRemovedWithTheWeChatAuthorisationAndTheHistory() {
        // The token round-trips through the bridge. Removing it empties it, clears the WebView
        // history and finishes removing the authorisation, whose dialog must be closed. logoff
        // also clears the saved policyFlag.
        js.saveUserToken("tk1");
        assertEquals("tk1", js.getUserToken());
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        js.removeUserToken();
        idle();
        assertEquals("", js.getUserToken());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // removing the authorisation completed
        SPUtils.getInstance().put("policyFlag", "1");
        js.logoff();
        assertEquals("", SPUtils.getInstance().getString("policyFlag"));
    }

    @Test
    public void signInFailuresReachThePage() {
        // Without WeChat on the test device, WeChat login ends in a toast. The one-click login
        // calls report codes 600008 and 600025 to the page through getPhoneBindCallback and
        // getLoginCallback.
        js.loginByWeixin();
        idle();
        assertEquals("微信登录失败，没有安装微信", ShadowToast.getTextOfLatestToast());
        js.getPhoneBind();
        idle();
        assertTrue(lastUrl().matches("javascript:getPhoneBindCallback\\(\"\\{.*600008.*"));
        js.getLogin();
        idle();
        assertTrue(lastUrl().matches("javascript:getLoginCallback\\(\"\\{.*600008.*"));
        js.checkLoginEnvAvailable();
        idle();
        assertTrue(lastUrl().matches("javascript:getLoginCallback\\(\"\\{.*600025.*"));
    }

    @Test
    public void shareRunsAtOnceFrom13OnAndBeforeThatAfterPermission901() {
        // At the default SDK level, share runs at once, and both the five-argument and the
        // four-argument forms end in the not-installed toast.
        js.share("1", "t", "c", "https://l.example", "img");
        idle();
        assertEquals("没有安装此应用", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        js.share("2", "c", "img", "https://l.example");
        idle();
        assertEquals("没有安装此应用", ShadowToast.getTextOfLatestToast());
        // At SDK 32, share waits: no toast appears until permission request 901 is answered as
        // granted, for either form.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        ShadowToast.reset();
        js.share("3", "t", "c", "https://l.example", "img");
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        requested(901, true);
        assertEquals("没有安装此应用", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        js.share("2", "c", "img", "https://l.example");
        requested(901, true);
        assertEquals("没有安装此应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraAndAlbumStartAfterTheTipsAndThePermissionAnswer() {
        // Without a group code, the camera and album start at once with request codes 11 and 12.
        // The camera's output URI comes from the app's FileProvider.
        js.skipCamera();
        Uri out = started(MediaStore.ACTION_IMAGE_CAPTURE, 11).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fentador.jianyu.fileprovider", out.getAuthority());
        js.skipAlbum();
        started(Intent.ACTION_PICK, 12);
        js.skipAlbum("album");
        started(Intent.ACTION_PICK, 12);
        // The WithParam forms use codes 13 and 14 and store their parameter as the application's
        // path.
        js.skipAlbumWithParam("a1");
        started(Intent.ACTION_PICK, 14);
        JyApplication app = (JyApplication) main.getApplication();
        assertEquals("a1", app.getPath());
        // With a group code, the top tips banner shows first, and the activity starts only after
        // the permission answer: 902 for the camera, 903 for the camera with a parameter, and 905
        // for the album with a parameter.
        js.skipCamera("camera");
        assertEquals("相机权限使用说明", tipsTitle());
        requested(902, true);
        started(MediaStore.ACTION_IMAGE_CAPTURE, 11);
        js.skipCameraWithParam("c1", "camera");
        requested(903, true);
        started(MediaStore.ACTION_IMAGE_CAPTURE, 13);
        assertEquals("c1", app.getPath());
        // skipCameraWithParam without a group code still asks with 903 before starting.
        js.skipCameraWithParam("c2");
        requested(903, true);
        started(MediaStore.ACTION_IMAGE_CAPTURE, 13);
        assertEquals("c2", app.getPath());
        js.skipAlbumWithParam("a2", "album");
        requested(905, true);
        started(Intent.ACTION_PICK, 14);
        assertEquals("a2", app.getPath());
        // At SDK 32 even the plain album call asks first, with code 904.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        js.skipAlbum();
        requested(904, true);
        started(Intent.ACTION_PICK, 12);
    }

    @Test
    public void pictureThatComesBackIsUploadedAndFilesGoToThePageChooser() throws Exception {
        JyApplication app = (JyApplication) main.getApplication();
        File pic = new File(main.getCacheDir(), "p.jpg");
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        // The capture path is set as the camera would leave it; result 11 then uploads that file
        // as multipart form data.
        app.setCaptureUrl(pic.getPath());
        main.onActivityResult(11, Activity.RESULT_OK, null);
        // The page gets the URL from the upload answer through uploadImg, and a success toast
        // follows.
        TestSupport.idleUntil(() -> "javascript:uploadImg('u1')".equals(lastUrl()));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(request("/filemanage/upload", 1).getHeader("Content-Type").startsWith("multipart/form-data"));
        uploadAnswer = "{\"err\":0,\"url\":\"u2\"}";
        app.setPath("headImg");
        // Result 14 reads the picked file from the intent data and posts it to the /jyapp upload
        // path, using the stored path value headImg as the form field name.
        main.onActivityResult(14, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        TestSupport.idleUntil(() -> "javascript:uploadImg('u2')".equals(lastUrl()));
        assertTrue(request("/jyapp/filemanage/upload", 1).getBody().readUtf8().contains("name=\"headImg\"; filename=\"p.jpg\""));
        // An err of 1 in the answer is reported as a failed upload.
        uploadAnswer = "{\"err\":1}";
        main.onActivityResult(13, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> "上传失败，请重新选择图片".equals(ShadowToast.getTextOfLatestToast()));
        uploadAnswer = "x"; // no JSON: the upload itself fails
        for (int code : new int[]{11, 13}) {
            // Loading about:blank resets the last URL, so each round waits for its own
            // hiddenLoading call and failure toast.
            webView.loadUrl("about:blank");
            ShadowToast.reset();
            main.onActivityResult(code, Activity.RESULT_OK, null);
            TestSupport.idleUntil(() -> "javascript:hiddenLoading()".equals(lastUrl())
                    && "上传失败，请重新选择图片".equals(ShadowToast.getTextOfLatestToast()));
        }

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        Uri doc = Uri.parse("content://docs/1");
        // The page's file chooser starts a system chooser for any type. Result 10000 on the first
        // fragment hands the picked URI to the page's callback, and a cancel hands it null.
        chrome.onShowFileChooser(webView, v -> chosen[0] = v, null);
        Intent chooser = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", chooser.getType());
        main.getFragmentList().get(0).onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(doc));
        assertArrayEquals(new Uri[]{doc}, chosen[0]);
        chrome.onShowFileChooser(webView, v -> chosen[0] = v, null);
        main.getFragmentList().get(0).onActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void savePicWritesTheBase64PictureToTheMediaStore() {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        ByteArrayOutputStream[] saved = new ByteArrayOutputStream[3];
        // Robolectric writes each media store insert to the stream registered for its URI. The
        // three saves are expected at ids 1, 2 and 3, so each lands in its own stream.
        for (int i = 0; i < saved.length; i++) {
            saved[i] = new ByteArrayOutputStream();
            shadowOf(main.getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1)), saved[i]);
        }
        js.savePic(png, "storage");
        assertTrue(saved[0].size() > 0);
        // A data-URI header in front of the base64 is accepted too.
        js.savePic("data:image/png;base64," + png);
        assertTrue(saved[1].size() > 0);
        // At SDK 32, the save waits for storage permission 906, so nothing is written until the
        // grant.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        js.savePic(png, "storage");
        assertEquals(0, saved[2].size());
        requested(906, true);
        assertTrue(saved[2].size() > 0);
    }

    /**
     * Answers any reverse geocoding with one address, admin area 北京市 and locality 朝阳, so
     * getLocation has a fixed result.
     */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("北京市");
            address.setLocality("朝阳");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void permissionsAndPlace() {
        // A saved permission_push of false stops both checkPermission forms from asking. Once the
        // key is removed, the phone group shows its tips and asks with 911, here left unanswered.
        SPUtils.getInstance().put("permission_push", false);
        js.checkPermission("phone");
        js.checkPermission();
        assertNull(shadowOf(main).getLastRequestedPermission());
        SPUtils.getInstance().remove("permission_push"); // never saved: asked
        js.checkPermission("phone");
        assertEquals("电话权限使用说明", tipsTitle());
        requested(911, false);
        js.checkPermission();
        requested(911, false);
        // checkNoticePermission follows the notification manager: 0 while notifications are
        // disabled, 1 once enabled.
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(0, js.checkNoticePermission());
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals(1, js.checkNoticePermission());

        LocationManager lm = main.getSystemService(LocationManager.class);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLongitude(116.5);
        last.setLatitude(39.5);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        // Without fine location permission, the check answers 0 and both getters return null even
        // though a GPS fix exists. After the grant, getLLitude gives longitude_latitude, and
        // getLocation joins admin area and locality with a dash.
        assertEquals(0, js.checkLocationPermission());
        assertNull(js.getLLitude());
        assertNull(js.getLocation());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1, js.checkLocationPermission());
        assertEquals("116.5_39.5", js.getLLitude());
        assertEquals("北京市-朝阳", js.getLocation());

        // openSystemNotification opens this app's details page in the system settings.
        js.openSystemNotification();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fentador.jianyu", settings.getDataString());
    }

    @Test
    public void factsForThePage() {
        // With no gRPC id held in PushConstant, getPushRid falls back to the grpc_push preference.
        PushConstant.PUSH_GRPC = null;
        SPUtils.getInstance().put("grpc_push", "g1");
        assertEquals("g1", js.getPushRid());
        PushConstant.OTHER_PUSH_TOKEN = "o1";
        assertEquals("o1", js.getOtherPushRid());
        PushConstant.thisPhone = new MyPhone("huawei");
        assertEquals("huawei", js.getPhoneBrand());
        assertEquals("1.0.0", js.getVersion());
        assertEquals(AppUtil.getUUID(main), js.getIdentity());
        // Empty text stays empty, while other text comes back as a non-empty cipher.
        assertEquals("", js.getCipherText(""));
        assertFalse(js.getCipherText("abc").isEmpty());
        ReflectionHelpers.setStaticField(UMConfigure.class, "sChannel", "Umeng"); // what the analytics init keeps
        assertEquals("Umeng", js.getChannel());
        ReflectionHelpers.setStaticField(UMConfigure.class, "sChannel", null);
    }

    @Test
    public void navigationAndTheSystemPages() {
        // backUrl with "H" loads the index page, adding the saved token as a sign parameter once
        // one exists.
        js.backUrl("H");
        idle();
        assertEquals(AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/free/index", lastUrl());
        js.saveUserToken("tk2");
        js.backUrl("H");
        idle();
        assertEquals(AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/free/index?sign=tk2", lastUrl());
        js.clearHistory();
        idle();
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        // Each remaining call has one visible effect: an alert with the given message, a dial
        // intent, a browser intent, a launch of WeChat's LauncherUI class, or a toast when the
        // named app is missing.
        js.alert("hello");
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        js.callPhone("10086");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        js.skipBrowser("https://b.example/x");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://b.example/x", view.getDataString());
        js.openWeChartScan();
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        js.openOtherAppLinks("快手", "");
        assertEquals("手机未安装快手app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statisticsAndUpdateCheckReachTheServer() {
        // The arguments are posted as a form in the order url, userid, event, so the second
        // argument is the event and the third the user id.
        js.openActivityPage("banner", "home", "id7");
        assertEquals("url=banner&userid=id7&event=home",
                request("/jyapp/free/message/receive", 1).getBody().readUtf8());
        // The page's update check is the second request to checkUpdate, and it leaves update-tag
        // set to true.
        js.doUpdateApp();
        request("/jyapp/free/checkUpdate", 2); // the first is the start's own check
        assertTrue(SPUtils.getInstance().getBoolean("update-tag"));
    }

    @Test
    public void aliPayOnATabTellsThePageItsResult() {
        // The pay status decides the page callback: no status gives '0', 9000 gives '1', and 4000
        // gives '-1'.
        js.aliPay("order");
        TestSupport.idleUntil(() -> "javascript:payCallBack('0');".equals(lastUrl()));
        PayTask.setResultStatusForTest("9000");
        js.aliPay("order");
        TestSupport.idleUntil(() -> "javascript:payCallBack('1');".equals(lastUrl()));
        PayTask.setResultStatusForTest("4000");
        js.aliPay("order");
        TestSupport.idleUntil(() -> "javascript:payCallBack('-1');".equals(lastUrl()));
    }

    @Test
    public void wxPayWithoutWeChatAndWeChatsAnswerThroughTheEntryActivity() {
        // Without WeChat, the pay call only shows the wx_pay_tip text through the page's
        // showToast.
        js.wxPay("{}");
        idle();
        assertEquals("javascript:showToast('" + main.getString(R.string.wx_pay_tip) + "')", lastUrl());
        // WeChat codes 0, -1 and -2 reach the page as '1', '-1' and '0'. Each answer goes through
        // WXPayEntryActivity, which must finish in onCreate, and through its broadcast to the main
        // screen.
        int[] codes = {0, -1, -2};
        String[] results = {"1", "-1", "0"};
        for (int i = 0; i < codes.length; i++) {
            Intent answer = new Intent(main, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, codes[i]);
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get().isFinishing());
            idle();
            assertEquals("javascript:payCallBack('" + results[i] + "');", lastUrl());
        }
    }
}
