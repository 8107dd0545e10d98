/*
 * Base type for the vendor permission-intent builders: subclasses keep the constructor's Context
 * and read it in buildIntent.
 */
package com.common.commontool.permisssion.oem;

import android.content.Context;
import android.content.Intent;

public abstract class PermissionIntentBuilder {

    protected Context context = null;

    public PermissionIntentBuilder(Context context) {
        this.context = context;
    }

    abstract Intent buildIntent() throws Exception;

}
