/*
 * Cancel listener for the rationale dialog shown by PermissionRequestListener. Cancelling reports
 * the permission as denied through the PermissionActivity.
 */
package com.belmenex.bookchildrensapp.widget;

import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;

final class PermissionDialogCallback implements PermissionDialog.CancelListener {

    final PermissionRequestListener requestListener;
    final PermissionActivity activity;

    PermissionDialogCallback(PermissionRequestListener requestListener, PermissionActivity activity) {
        this.requestListener = requestListener;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        // notifyDenied passes the denial on to the request's callback; in BookProgramDialog that
        // is PermissionGrantCallback.onDenied.
        activity.notifyDenied();
    }
}
