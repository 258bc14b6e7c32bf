package com.fentador.jianyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app under Robolectric the way a phone does, as a fresh install, from the manifest's launcher
 * activity, does the user's part (agrees, grants), follows the activities it starts and prints what the
 * screen shows. Run it with
 * {@code mvn -q test -Dtest=Phone}; {@code -Dphone.seconds=N} keeps the app running N seconds more,
 * printing notifications and toasts as they come. Not a test: surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    /** The dialogs and permission requests already answered. */
    private final Set<Object> handled = new HashSet<>();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        Activity activity = start(launch);
        for (Intent next = waitForNext(activity); next != null; next = waitForNext(activity)) {
            activity = start(next);
        }
        int shown = 0;
        for (long end = System.currentTimeMillis() + Long.getLong("phone.seconds", 0) * 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            for (; shown < notifications.size(); shown++) {
                Notification n = notifications.get(shown);
                System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT) + " (channel " + n.getChannelId() + ")");
            }
            Thread.sleep(100);
        }
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        userPart(activity);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    /**
     * Prints a dialog that has come up and taps agree on the agreement; answers a pending permission
     * request as the system does when the user grants it.
     */
    private void userPart(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && handled.add(dialog)) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
            if (dialog.findViewById(R.id.btn_cancle) != null) {
                System.out.println("tap: agree");
                dialog.findViewById(R.id.btn_ok).performClick();
            }
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null && handled.add(asked)) {
            System.out.println("permission asked (" + asked.requestCode + "), granted: " + String.join(", ", asked.requestedPermissions));
            TestSupport.grant(activity, asked);
        }
    }

    /** The activity that this one starts within 5 s (the splash screen hands over 1.5 s after the agreement), or null. */
    private Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            userPart(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The visible views: texts, and the URL each page loads. */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof WebView) {
            System.out.println(indent + "page " + id + ": " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + (view.isSelected() ? " [selected]" : "") + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
