/*
 * Robolectric tests of the update check that runs when MainActivity starts. Each test has a server
 * from SplashTest.serve answer the check with version 9.9.9, a prompt spacing and two mode flags.
 * The same server gives a log answer and a chosen response for the APK path. The tests then drive
 * the update dialog's buttons and check the intents started on the activity and the statistics
 * events that SplashTest.sent finds among the recorded requests.
 */
package com.fentador.jianyu;

import static org.junit.Assert.*;
import static com.fentador.jianyu.SplashTest.json;
import static com.fentador.jianyu.SplashTest.sent;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.jsinterface.JyJsInterface;
import com.fentador.jianyu.utils.AppCheckUpdateUtil;
import com.fentador.jianyu.utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final String APK = AppConstant.APP_SERVER_URL_PREFIX + "/apk/jy.apk";
    private MockWebServer server;

    @Before
    public void setUp() {
        // Clearing the update helper's static instance keeps state from an earlier test from
        // carrying over into this one.
        ReflectionHelpers.setStaticField(AppCheckUpdateUtil.class, "instance", null);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** The server's update answer; the APK answers with apk. */
    private void serve(int tipspace, int isNeedUpdate, int isBrowserUpdate, MockResponse apk) throws IOException {
        server = SplashTest.serve(Map.of("/jyapp/free/checkUpdate", json("{\"version\":\"9.9.9\",\"tipspace\":"
                        + tipspace + ",\"isNeedUpdate\":" + isNeedUpdate + ",\"isBrowserUpdate\":" + isBrowserUpdate
                        + ",\"apkurl\":\"" + APK + "\"}"),
                "/jyapp/free/newVersionUpdateLog", json("{}"), "/apk/jy.apk", apk));
    }

    private static Dialog updateDialog() {
        // The check is answered asynchronously, so this waits for a dialog that both exists and is
        // showing before handing it back.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateAtStartDownloadsAndInstallsTheApk() throws Exception {
        // Spacing 0 prompts at once, and flags 1 and 1 take the in-app download path with "APK" as
        // the file body.
        serve(0, 1, 1, new MockResponse().setBody("APK"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("检测到新版本9.9.9"));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The install intent is started only after the download finishes, so the test waits for it
        // instead of reading it at once.
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fentador.jianyu.fileprovider", install.getData().getAuthority());
        // After the prompt, the latest dialog is the download's progress dialog, and it must
        // already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        TestSupport.idleUntil(() -> sent("event=client_download_success"));
        assertTrue(sent("event=client_tip") && sent("event=client_update"));
    }

    @Test
    public void promptsAreSpacedUnlessThePageAsksAndNotUpdatingCloses() throws Exception {
        // A nonzero spacing with a check timestamp of now and update-tag false means the start's
        // own check must not prompt.
        serve(3600, 1, 1, json(""));
        SPUtils.getInstance().put("timestamp", System.currentTimeMillis()); // as an earlier check left them
        SPUtils.getInstance().put("update-tag", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting until the check has been sent and OkHttp has no call left running, then idling
        // the main looper, lets any prompt appear before asserting that none did.
        TestSupport.idleUntil(() -> sent("/jyapp/free/checkUpdate")
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        ((JyJsInterface) shadowOf(main.getWebView()).getJavascriptInterface("JyObj")).doUpdateApp();
        Dialog dialog = updateDialog();
        TextView cancel = dialog.findViewById(R.id.cancel);
        assertEquals("不更新", cancel.getText().toString());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        TestSupport.idleUntil(() -> sent("event=client_cancel"));
    }

    @Test
    public void aRecreatedMainScreenShowsThePromptInItsOwnWindow() throws Exception {
        serve(0, 1, 1, json(""));
        Robolectric.buildActivity(MainActivity.class).setup();
        updateDialog().findViewById(R.id.cancel).performClick();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt of the second start must belong to the second activity, not to the first one
        // whose prompt was cancelled above.
        assertSame(second, ((ContextWrapper) updateDialog().getContext()).getBaseContext());
    }

    @Test
    public void forcedUpdateOffersExitAndBrowserUpdateOpensTheApkUrl() throws Exception {
        // isNeedUpdate 2 makes the update forced, so the cancel button offers to exit.
        // isBrowserUpdate 2 sends the ok button to the APK URL in a browser instead of
        // downloading.
        serve(0, 2, 2, json(""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog();
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(APK, browser.getDataString());
        TestSupport.idleUntil(() -> sent("event=client_browser"));
    }

    @Test
    public void failedDownloadOpensTheMarket() throws Exception {
        // isBrowserUpdate 3 downloads inside the app, and the 404 makes that download fail. A
        // market activity is registered so the fallback to the store page has something to resolve
        // to.
        serve(0, 1, 3, new MockResponse().setResponseCode(404));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri market = Uri.parse("market://details?id=" + main.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        updateDialog().findViewById(R.id.ok).performClick();
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(market, shadowOf(main).getNextStartedActivity().getData());
        TestSupport.idleUntil(() -> sent("event=client_download_fail") && sent("event=client_market"));
    }
}
