/*
 * Builds an explicit intent for a vendor security app, with this app's package name under the
 * "package" extra; RomChecker.isLollipop chooses which of two activities is targeted.
 */
package com.common.commontool.permisssion.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class MeizuPermissionIntent extends PermissionIntentBuilder {

    public MeizuPermissionIntent(Context context) {
        super(context);
    }

    @Override
    public final Intent buildIntent() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("package", context.getPackageName());
        // API 21 and 22 open the security main screen; any other level, older or newer, opens the
        // permission screen.
        if (RomChecker.isLollipop()) {
            intent.setComponent(new ComponentName("com.meizu.safe","com.meizu.safe.SecurityMainActivity"));
        } else {
            intent.setComponent(new ComponentName("com.meizu.safe","com.meizu.safe.permission.PermissionMainActivity"));
        }
        return intent;
    }
}
