/*
 * Shows a dialog with fixed content taken from the delete_collection_dialog layout. Its confirm
 * and cancel buttons are public fields, so the caller attaches its own click handlers.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belmenex.bookchildrensapp.R;

public final class DeleteCollectionDialog extends Dialog {

    /**
     * 确定按钮
     */
    public ImageButton confirmButton = null;

    /**
     * 取消按钮
     */
    public ImageButton cancelButton = null;

    public DeleteCollectionDialog(Context context) {
        super(context, R.style.Dialog);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.delete_collection_dialog, null);
        confirmButton = (ImageButton) view.findViewById(R.id.confirm_image);
        cancelButton = (ImageButton) view.findViewById(R.id.cancel_image);
        // The layout is set through super because the three setContentView overrides below do
        // nothing. Later calls therefore cannot replace this content.
        super.setContentView(view);
    }

    @Override
    public final void setContentView(View contentView) {
    }

    @Override
    public final void setContentView(View contentView, ViewGroup.LayoutParams params) {
    }

    @Override
    public final void setContentView(int layoutResID) {
    }
}
