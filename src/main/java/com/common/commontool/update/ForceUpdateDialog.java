/*
 * A themed Dialog plus a Builder that only holds settings; the Builder has no build step, so the
 * caller reads its fields and assembles the dialog view itself.
 */
package com.common.commontool.update;

import android.app.Dialog;
import android.content.Context;

public final class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Context context, int theme) {
        super(context, theme);
    }


    public static final class Builder {

        Context context = null;
        String title = null;
        String message = null;
        String positiveText = null;
        String negativeText = null;
        OnClickListener positiveListener = null;
        OnClickListener negativeListener = null;
        /**
         * Zero in either field means unset: no title background, and the caller substitutes a 20
         * dp minimum height.
         */
        int titleBackgroundRes  =   0;
        int minHeightDp         =   0;


        public Builder(Context context) {
            this.context = context;
        }
    }
}
