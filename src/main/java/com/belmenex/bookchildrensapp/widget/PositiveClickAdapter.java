package com.belmenex.bookchildrensapp.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a view click to the builder's positive listener as BUTTON_POSITIVE. That listener must
 * be set before a click.
 */
public final class PositiveClickAdapter implements View.OnClickListener {

    final ForceUpdateDialog.Builder builder;
    final ForceUpdateDialog dialog;

    public PositiveClickAdapter(ForceUpdateDialog.Builder builder, ForceUpdateDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.builder.positiveListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
