/*
 * Base activity with permission helpers for subclasses. grant checks the result of a permission
 * request, and permissionsWindow finds permissions the user has blocked. permissionTag is a flag
 * that subclasses can set while a request is pending.
 */
package com.fentador.jianyu;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class BaseActivity extends AppCompatActivity {

    /**
     * 是否正在申请权限
     */
    protected boolean permissionTag = false;

    /**
     * 申请的权限是否全部允许（没有申请权限也算允许）
     */
    protected boolean grant(String[] permissions, int[] grantResults) {
        // Only grantResults is inspected, so an empty array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有被拒绝且不再询问的权限，此时只能去系统设置页开启
     */
    protected boolean permissionsWindow(String[] permissions) {
        for (String permission : permissions) {
            // This is also true for a permission that has never been requested, because the
            // rationale check is false then too.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }
}
