/*
 * Builds an explicit intent for a vendor security app's main activity, carrying this app's package
 * name under the "package" extra; the component is fixed and ignores the OS version.
 */
package com.common.commontool.permisssion.oem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class IqooPermissionIntent extends PermissionIntentBuilder {

    public IqooPermissionIntent(Context context) {
        super(context);
    }

    @Override
    public final Intent buildIntent() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("package", context.getPackageName());
        intent.setComponent(new ComponentName("com.iqoo.secure","com.iqoo.secure.MainActivity"));
        return intent;
    }
}
