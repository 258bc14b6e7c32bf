package com.fentador.jianyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fentador.jianyu.utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/**
 * What the tests share: the app server they answer as (the surefire setting jianyu.server points the
 * app at it), and waiting for work that the app hands to other threads and back to the main looper.
 */
public final class TestSupport {
    public static final int SERVER_PORT = URI.create(System.getProperty("jianyu.server")).getPort();

    private TestSupport() {
    }

    public static MockWebServer startServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), SERVER_PORT);
        return server;
    }

    /**
     * Starts the splash screen as a later start does, the agreement agreed before, and grants the
     * phone-state permission that it asks for; the splash then hands over to the main screen.
     */
    public static SplashActivity startSplash(Intent launch) {
        SPUtils.getInstance().put("policyFlag", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        grant(splash, shadowOf(splash).getLastRequestedPermission());
        return splash;
    }

    /** Answers the permission request as the system does when the user grants it. */
    public static void grant(Activity activity, ShadowActivity.PermissionsRequest asked) {
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** The activity that this one starts within 4 s (the splash screen hands over after 1.5 s), or null. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
