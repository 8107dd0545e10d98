/*
 * Rationale callback for BookProgramDialog's storage permission request. It shows a
 * PermissionDialog on the permission activity with focus on its settings option, and a cancel of
 * that dialog marks the request as denied.
 */
package com.belmenex.bookchildrensapp.widget;

import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.RationaleCallback;

final class PermissionRequestListener implements RationaleCallback {

    final BookProgramDialog dialog;

    PermissionRequestListener(BookProgramDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onRationale(PermissionActivity activity) {
        PermissionDialog rationaleDialog = new PermissionDialog(activity);
        // Focus starts on the settings option, which matters on a D-pad device where focus decides
        // which button a key press activates.
        rationaleDialog.moveFocus(PermissionDialog.FocusTarget.FOCUS_SETTING);
        rationaleDialog.show();
        // The cancel listener is set after show(), which works because the listener is read only
        // when the user cancels.
        rationaleDialog.cancelListener = new PermissionDialogCallback(this, activity);
    }
}
