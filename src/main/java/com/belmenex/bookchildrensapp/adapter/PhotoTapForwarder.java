/*
 * Passes photo taps from a pager page to the adapter's photoTapListener. It reads the field at tap
 * time, so a listener set later still gets taps and a null one drops them.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.view.View;

import com.facebook.fresco.helper.photoview.photodraweeview.OnPhotoTapListener;

final class PhotoTapForwarder implements OnPhotoTapListener {
    final PhotoPagerAdapter adapter;

    PhotoTapForwarder(final PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (adapter.photoTapListener != null) {
            adapter.photoTapListener.onPhotoTap(view, x, y);
        }
    }
}
