/*
 * Drives app startup: it shows a cached splash image, then branches on the stored "policyFlag".
 * When the flag is not true, it requests the phone-state permission, and the result handler ends
 * in systemInit, possibly after a settings dialog and a trip to the system settings screen. When
 * the flag is true, it fetches the policy agreement from the server, or builds it from bundled
 * resources if that fails, and shows it in a dialog. One dialog button stores true and exits the
 * process; the other stores false and calls systemInit, which initializes SDKs and opens
 * MainActivity after 1.5 seconds.
 */
package com.fentador.jianyu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.fentador.jianyu.http.Api;
import com.fentador.jianyu.http.entity.PolicyEntity;
import com.fentador.jianyu.utils.AgreementDialog;
import com.fentador.jianyu.utils.AppUtil;
import com.fentador.jianyu.utils.ComponentsUtil;
import com.fentador.jianyu.utils.CustomUrlSpan;
import com.fentador.jianyu.utils.PermissionSetupDialog;
import com.fentador.jianyu.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    /**
     * Holds the permission-settings dialog built in pemSkipSetup so that onActivityResult can
     * cancel it once the permission has been granted.
     */
    private AlertDialog dialog;
    private ImageView imgView;
    private boolean isComeFromPushMessage = false;
    private static final String TAG = "SplashActivity";
    private JyApplication app;

    //声明一个数组,存储需要获取的某个权限
    private String[] mPermissionList = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, another activity already runs below it,
        // so the splash closes at once instead of repeating the startup flow.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        imgView = (ImageView) findViewById(R.id.splash_img);
        // "splash_data" holds the path of a previously cached image file. An empty value keeps the
        // layout's default image.
        if (!(SPUtils.getInstance().getString("splash_data").equals(""))) {
            Bitmap bitmap = BitmapFactory.decodeFile(SPUtils.getInstance().getString("splash_data"));
            imgView.setImageBitmap(bitmap);
        }
        permissionTag = false;
        app = (JyApplication) getApplication();
        app.addActivity(this);

        AppUtil.setAndroidNativeLightStatusBar(this, true,true);
        loadingDialog = new LoadingDialog(this);
        this.policyInit();
    }

    private void policyInit() {
        // The dialog callback that stores false continues into systemInit, and the one that stores
        // true exits. A false value therefore skips the agreement and only requests the
        // permission, with code 900, whose answer arrives in onRequestPermissionsResult.
        if (!SPUtils.getInstance().getBoolean("policyFlag")) {
            ActivityCompat.requestPermissions(this, mPermissionList, 900);
        } else {
            getAgreement();
        }
    }

    private void systemInit() {
        ComponentsUtil.getInstance().initComponents();
        //初始化分享第三方配置
        ComponentsUtil.getInstance().ymShareOfSocializationInit(getApplicationContext());
        ComponentsUtil.getInstance().pushPlateFormInit(getApplication());//最后初始化
        // Extras on the launch intent mean the app was opened from a notification. The four string
        // fields are copied onto the MainActivity intent, and each defaults to an empty string
        // when absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {//通过通知栏打开
            isComeFromPushMessage = true;
            String flushUrl = bundle.getString("flushUrl", "");
            String type = bundle.getString("type", "");
            String title = bundle.getString("title", "");
            String menuname = bundle.getString("menuname", "");
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("flushUrl", flushUrl);
            intent.putExtra("type", type);
            intent.putExtra("title", title);
            intent.putExtra("menuname", menuname);
            // Both branches wait 1500 ms on a Timer background thread before starting
            // MainActivity, which keeps the splash visible. The splash itself is not finished
            // here.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 1500L);

        } else {
            Log.e(TAG, "systemInit: 2");
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
            }, 1500L);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 900) {
            // grant and permissionsWindow come from the base class. On refusal, the toast says
            // where to enable the permission later and "permission_home" is stored as true. Then
            // either the settings dialog is shown or startup continues without the permission.
            if (grant(permissions, grantResults)) {
                systemInit();
            } else {
                Toast.makeText(SplashActivity.this, "如需开启，可前往“我的-设置-隐私-系统权限设置-新消息通知”打开", Toast.LENGTH_SHORT).show();
                SPUtils.getInstance().put("permission_home", true);
                if (permissionsWindow(permissions)) {//跳设置页面

                    pemSkipSetup();
                } else {
                    systemInit();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is the return from the app details screen opened in pemSkipSetup. Startup
        // resumes here only if READ_PHONE_STATE is granted by then.
        if (requestCode == 101) {
            if (PackageManager.PERMISSION_GRANTED == checkCallingOrSelfPermission(
                    Manifest.permission.READ_PHONE_STATE)) {
                dialog.cancel();
                systemInit();
            }

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page sessions open in onResume and close in onPause, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The Disposable returned by subscribe is not kept, which is why the lint check is suppressed.
     * The request runs on the IO scheduler, and callbacks are delivered on the main thread, where
     * the dialogs are built.
     */
    @SuppressLint("CheckResult")
    private void getAgreement() {

        Api.getInstance().getApiService().netAgreement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PolicyEntity>() {//请求成功
                    @Override
                    public void accept(PolicyEntity policyEntity) throws Exception {

                        // Status 1 means the server supplied the agreement text. Any other status,
                        // and any request error, falls back to localDialog with bundled text, so a
                        // dialog also appears without network.
                        if (policyEntity.status == 1) {
                            SpannableString spannableString = createLink(policyEntity);
                            // The first callback stores true and exits the whole process after 500
                            // ms, so the next launch shows the agreement again. The second
                            // callback stores false and continues startup, so later launches skip
                            // this dialog.
                            AgreementDialog.showDialog(SplashActivity.this, policyEntity.data.title, spannableString, false, (dialog1, which) -> {
                                dialog1.cancel();
                                SPUtils.getInstance().put("policyFlag", true);
                                new Handler().postDelayed(() -> {
                                    System.exit(0);
                                }, 500);

                            }, (dialog1, which) -> {
                                dialog1.dismiss();
                                SPUtils.getInstance().put("policyFlag", false);
                                systemInit();

                            });
                        } else {
                            localDialog();
                        }
                    }
                }, new Consumer<Throwable>() {//请求失败
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        localDialog();
                        Log.e(TAG, "netAgreement: " + throwable.getMessage());

                    }
                });
    }

    /**
     * Turns each entry of data.name into a clickable, underlined, tinted link whose target is the
     * portal base address followed by data.href at the same index, so href must be at least as
     * long as name. Spans go on the first and last occurrence only; a middle occurrence gets none.
     * Each name must occur in content, or indexOf returns -1 and setSpan throws.
     */
    private SpannableString createLink(PolicyEntity policyEntity) {
        String content = policyEntity.data.content;
        SpannableString spannableString = new SpannableString(policyEntity.data.content);
        for (int i = 0; i < policyEntity.data.name.length; i++) {
            String xy = (policyEntity.data.name[i]);
            String url = "https://app.portal.example/" + policyEntity.data.href[i];
            // Example: in "Read 《A》 and 《A》" the name "《A》" has indexOf 5 and lastIndexOf 13, so
            // spans cover [5,8) and [13,16). With a single occurrence, both sets land on the same
            // range.
            spannableString.setSpan(new CustomUrlSpan(SplashActivity.this, url, xy), content.indexOf(xy), xy.length() + content.indexOf(xy), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), content.indexOf(xy), xy.length() + content.indexOf(xy), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_selected_color)), content.indexOf(xy), content.indexOf(xy) + xy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new CustomUrlSpan(SplashActivity.this, url, xy), content.lastIndexOf(xy), xy.length() + content.lastIndexOf(xy), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), content.lastIndexOf(xy), xy.length() + content.lastIndexOf(xy), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_selected_color)), content.lastIndexOf(xy), content.lastIndexOf(xy) + xy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        }
        return spannableString;
    }

    //本地条约弹窗
    private void localDialog() {
        // Builds the same entity shape the server returns, with content and paired name/href
        // arrays from resources. createLink and both callbacks therefore behave as in
        // getAgreement, while the title is passed to the dialog directly.
        PolicyEntity policyEntity = new PolicyEntity();
        PolicyEntity.Policy policy = new PolicyEntity.Policy();
        policy.content = getResources().getString(R.string.policy_content);

        policy.name = getResources().getStringArray(R.array.policy_name);
        policy.href = getResources().getStringArray(R.array.policy_href);
        policyEntity.data = policy;
        SpannableString spannableString = createLink(policyEntity);
        AgreementDialog.showDialog(SplashActivity.this,
                getResources()
                        .getString(R.string.policy_title),
                spannableString, false, (dialog, which) -> {
                    dialog.cancel();
                    SPUtils.getInstance().put("policyFlag", true);
                    new Handler().postDelayed(() -> {
                        System.exit(0);
                    }, 500);

                }, (dialog, which) -> {
                    dialog.dismiss();
                    SPUtils.getInstance().put("policyFlag", false);
                    systemInit();
                });
    }

    /**
     * 提示存在权限未允许，去系统设置页
     */
    private void pemSkipSetup() {
        // The first button continues startup without the permission. The second sleeps 200 ms on
        // the main thread, then opens this app's details page in system settings with request code
        // 101, which onActivityResult handles.
        dialog = PermissionSetupDialog.showDialog(SplashActivity.this, false,
                (dialog, which) -> {
                    dialog.cancel();
                    systemInit();
                }, (dialog, which) -> {
                    //进入系统权限设置页
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 101);
                });
        dialog.show();

    }

}
