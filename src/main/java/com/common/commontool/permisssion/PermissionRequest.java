/*
 * Builder for a runtime permission request. create ties it to an activity, and addPermissions
 * collects permission names. start then either answers onGranted at once or hands off to
 * PermissionActivity. For the hand-off, start stores the request in the static pending map under a
 * fresh id and puts that id into the Intent. PermissionActivity reads the id back and removes the
 * entry when it reports.
 */
package com.common.commontool.permisssion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请: 权限已全部拥有时直接回调 onGranted, 否则交给 PermissionActivity 向系统申请
 */
public final class PermissionRequest {

    /**
     * 等待 PermissionActivity 处理的申请, 以 Intent 中的 id 为键
     */
    static final SparseArray<PermissionRequest> pending = new SparseArray<PermissionRequest>();
    /**
     * Rises with every hand-off and is never reset, so pending ids stay distinct within a process.
     */
    private static int nextId = 0;

    /**
     * 权限被拒绝且需要说明时的回调, 可为 null
     */
    public RationaleCallback rationaleCallback = null;
    PermissionCallback callback = null;
    private Activity activity = null;
    private List<String> permissions = new ArrayList<String>();

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * 创建申请<br>
     *
     * @param activity
     *        发起申请的界面
     * @return PermissionRequest
     */
    public static PermissionRequest create(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * 添加要申请的权限<br>
     *
     * @param permissions
     *        Manifest.permission 中的权限名
     * @return this
     */
    public final PermissionRequest addPermissions(String... permissions) {
        // Duplicates are kept, and each one is checked and requested again.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * 开始申请, 结果通过 callback 返回<br>
     *
     * @param callback
     *        结果回调
     */
    public final void start(PermissionCallback callback) {
        this.callback = callback;
        // With no permissions added, isGranted returns true, so the callback fires at once and no
        // screen opens.
        if (isGranted(activity)) {
            callback.onGranted();
            return;
        }
        int id = nextId++;
        pending.put(id, this);
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_REQUEST_ID, id);
        activity.startActivity(intent);
    }

    /**
     * 申请的权限
     */
    final String[] getPermissions() {
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * 是否已拥有所有申请的权限
     */
    final boolean isGranted(Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
