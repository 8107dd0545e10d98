// Stand-in for fresco-helper's OnPhotoTapListener (that library is not served here), written
// from the app's callers: a tap on the picture, x and y as fractions of the picture's size.
package com.facebook.fresco.helper.photoview.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
