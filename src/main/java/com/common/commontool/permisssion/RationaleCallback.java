/*
 * Hook through which the caller takes over after a refusal that the system suggests explaining.
 */
package com.common.commontool.permisssion;

/**
 * 权限被拒绝且系统建议说明原因时回调, 由调用者在 activity 之上显示说明(如 PermissionDialog),
 * 之后须由 activity 报告结果(如取消时 activity.notifyDenied())
 */
public interface RationaleCallback {

    void onRationale(PermissionActivity activity);
}
