/*
 * Passes a view click on to the Builder's negativeListener with the dialog and BUTTON_NEGATIVE,
 * the same arguments a DialogInterface button click supplies.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.DialogInterface;
import android.view.View;

public final class NegativeClickAdapter implements View.OnClickListener {

    final ForceUpdateDialog.Builder builder;
    final ForceUpdateDialog dialog;

    public NegativeClickAdapter(ForceUpdateDialog.Builder builder, ForceUpdateDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // negativeListener is read on each click rather than at construction, so it must be set
        // before the first click.
        this.builder.negativeListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
