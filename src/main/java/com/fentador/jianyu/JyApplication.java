/*
 * Application singleton that keeps process-wide state. It counts started activities to tell
 * foreground from background, and it tracks activities passed to addActivity, dropping each one as
 * it is destroyed. It also holds shared slots that other classes read and write: the MainHandler,
 * an error list, four JS method parameters, a capture URL and a path. instance is set in onCreate,
 * so getAppContext returns null before the application is created. getLocation reads the freshest
 * last-known fix and resolves province and city with Geocoder.
 */
package com.fentador.jianyu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.fentador.jianyu.handler.MainHandler;
import com.fentador.jianyu.http.entity.ErrorObj;

import java.util.ArrayList;
import java.util.List;

public class JyApplication extends Application {
    private static final String TAG = "JyApplication";
    private static JyApplication instance;

    /**
     * Holds only activities passed to addActivity; entries leave through onActivityDestroyed or
     * onTerminate.
     */
    private final List<Activity> activityList = new ArrayList<>();
    private final List<ErrorObj> errList = new ArrayList<>();
    /**
     * Four parameter slots that are filled before a permission request and read by
     * MainActivity.onRequestPermissionsResult once it is granted. Code 901 uses all four; codes
     * 903, 905 and 906 use only the first.
     */
    private final String[] jsMethodParam = new String[4];
    private MainHandler mainHandler;
    /**
     * Incremented on every start and decremented on every stop, so it is above zero while any
     * activity is started.
     */
    private int startedActivities = 0;
    private String captureUrl;
    private String path;

    public static JyApplication getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * app是否在前台
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 退出app：关闭所有页面
     */
    @Override
    public void onTerminate() {
        // Iterates over a copy so that changes to activityList during the loop cannot break the
        // iteration; the list is cleared afterwards.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
        super.onTerminate();
    }

    public MainHandler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(MainHandler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public List<ErrorObj> getErrList() {
        return errList;
    }

    public String[] getJsMethodParam() {
        return jsMethodParam;
    }

    public String getCaptureUrl() {
        return captureUrl;
    }

    public void setCaptureUrl(String captureUrl) {
        this.captureUrl = captureUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 最新位置：定位权限允许时取设备最后一次定位，省市由Geocoder解析
     */
    public JyLocation getLocation() {
        // Either fine or coarse permission is enough; with neither, null is returned without
        // touching LocationManager.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Keeps the most recent cached fix across the enabled providers, whatever their order: a
        // fix with time 2000 wins over one with time 1000.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        // No enabled provider has a cached fix, so there is nothing to report.
        if (last == null) {
            return null;
        }
        JyLocation jyLocation = new JyLocation(last.getLongitude(), last.getLatitude());
        // A Geocoder failure is only logged; the coordinates are still returned, with province and
        // city left null.
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                jyLocation.province = addresses.get(0).getAdminArea();
                jyLocation.city = addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocation: " + e.getMessage());
        }
        return jyLocation;
    }

    public static class JyLocation {
        private final double longitude;
        private final double latitude;
        private String province;
        private String city;

        JyLocation(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
