// Stand-in for fresco-helper's OnViewTapListener (that library is not served here), written
// from the app's callers: a tap on the view, x and y in view pixels.
package com.facebook.fresco.helper.photoview.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
