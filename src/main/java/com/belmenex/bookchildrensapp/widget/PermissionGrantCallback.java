/*
 * Handles the result of the storage permission request made in BookProgramDialog.onItemClick. On
 * grant it starts playback at the clicked position, and on denial it shows a failure toast.
 */
package com.belmenex.bookchildrensapp.widget;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.common.commontool.permisssion.PermissionCallback;
import com.common.commontool.widget.ToastManager;

final class PermissionGrantCallback implements PermissionCallback {

    final BookProgramDialog dialog;
    final BookPageList page;
    final int position;

    PermissionGrantCallback(BookProgramDialog dialog, BookPageList page, int position) {
        this.dialog = dialog;
        this.page = page;
        this.position = position;
    }

    @Override
    public final void onGranted() {
        // The position was captured at click time, so playback starts from the book that was
        // clicked even though the permission answer comes later.
        this.dialog.startPlayback(this.position);
    }

    @Override
    public final void onDenied() {
        // The toast uses the dialog's current activity.
        ToastManager.getInstance(this.dialog.getActivity()).showResource(R.string.permission_title_permission_failed);
    }
}
