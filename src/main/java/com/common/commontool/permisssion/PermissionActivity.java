/*
 * Carries out one PermissionRequest. It looks the request up in PermissionRequest.pending by the
 * id in its Intent, asks the system for the permissions and reports the outcome through the
 * request's callback. If a permission is refused and the system suggests explaining it, the
 * request's rationaleCallback takes over and must later lead to openSettings or notifyDenied. Both
 * notify methods remove the pending entry before calling back and finishing.
 */
package com.common.commontool.permisssion;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.commontool.permisssion.oem.SettingsIntent;

/**
 * 透明界面, 向系统申请 PermissionRequest 中的权限并把结果报告给其回调
 */
public final class PermissionActivity extends Activity {

    static final String EXTRA_REQUEST_ID = "permissionRequestId";
    private static final int REQUEST_CODE = 1;

    private int requestId = -1;
    private PermissionRequest request = null;
    /**
     * 已从说明对话框进入设置界面, 返回时重新检查权限
     */
    private boolean settingsOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, -1);
        request = PermissionRequest.pending.get(requestId);
        requestPermissions(request.getPermissions(), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        boolean showRationale = false;
        // Every result must be granted. A rationale is offered if any refused permission has
        // shouldShowRequestPermissionRationale true. A refusal marked "don't ask again" returns
        // false there and goes straight to notifyDenied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (shouldShowRequestPermissionRationale(permissions[i])) {
                    showRationale = true;
                }
            }
        }
        if (granted) {
            notifyGranted();
        } else if (showRationale && request.rationaleCallback != null) {
            request.rationaleCallback.onRationale(this);
        } else {
            notifyDenied();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsOpened) {
            // back from the settings screen
            if (request.isGranted(this)) {
                notifyGranted();
            } else {
                notifyDenied();
            }
        }
    }

    /**
     * 打开本应用的权限设置界面, 返回本界面时报告结果
     */
    final void openSettings() {
        // Set before leaving, so the onResume that follows the return re-checks the permissions
        // and reports either way.
        settingsOpened = true;
        SettingsIntent.open(this);
    }

    /**
     * 报告授权成功并关闭界面
     */
    private void notifyGranted() {
        PermissionRequest.pending.remove(requestId);
        request.callback.onGranted();
        finish();
    }

    /**
     * 报告权限被拒绝并关闭界面
     */
    public final void notifyDenied() {
        PermissionRequest.pending.remove(requestId);
        request.callback.onDenied();
        finish();
    }
}
