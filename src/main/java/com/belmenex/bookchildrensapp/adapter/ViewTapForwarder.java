/*
 * Sends taps anywhere on a pager page's view to the same photoTapListener.onPhotoTap used for
 * photo taps, so the listener cannot tell the two kinds apart. A null listener drops the tap.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.view.View;

import com.facebook.fresco.helper.photoview.photodraweeview.OnViewTapListener;

final class ViewTapForwarder implements OnViewTapListener {
    final PhotoPagerAdapter adapter;

    ViewTapForwarder(final PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (adapter.photoTapListener != null) {
            adapter.photoTapListener.onPhotoTap(view, x, y);
        }
    }
}
