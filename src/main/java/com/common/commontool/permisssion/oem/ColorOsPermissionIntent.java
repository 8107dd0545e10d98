/*
 * Builds an explicit intent that opens a vendor security-center permission page, passing this
 * app's package name in the "package" extra; the target component is fixed and does not depend on
 * the OS version.
 */
package com.common.commontool.permisssion.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ColorOsPermissionIntent extends PermissionIntentBuilder {

    public ColorOsPermissionIntent(Context context) {
        super(context);
    }

    @Override
    public final Intent buildIntent() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("package", context.getPackageName());
        // 无特殊处理
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.singlepage.PermissionSinglePageActivity"));
        return intent;
    }
}
