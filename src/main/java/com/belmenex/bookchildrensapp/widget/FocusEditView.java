/*
 * EditText whose isFocused always returns true, whatever its real focus state, so any code that
 * checks it treats the field as focused.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FocusEditView extends EditText {
    public FocusEditView(Context context) {
        super(context);
    }

    public FocusEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean isFocused() {
        return true;
    }
}
