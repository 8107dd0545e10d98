package com.common.commontool.permisssion;

/**
 * 权限申请结果回调
 */
public interface PermissionCallback {

    /**
     * 所有权限均已授予
     */
    void onGranted();

    /**
     * 权限被拒绝
     */
    void onDenied();
}
