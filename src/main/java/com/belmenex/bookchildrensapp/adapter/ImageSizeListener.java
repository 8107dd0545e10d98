/*
 * Receives Fresco's load callbacks for one pager page. Once the final image arrives, it passes the
 * image's pixel width and height to that page's PhotoDraweeView so the zoomable view can size
 * itself to the real image.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.helper.photoview.photodraweeview.PhotoDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

final class ImageSizeListener extends BaseControllerListener {
    final PhotoDraweeView photoView;
    final PhotoPagerAdapter adapter;

    ImageSizeListener(final PhotoPagerAdapter adapter, final PhotoDraweeView photoView) {
        this.adapter = adapter;
        this.photoView = photoView;
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        ImageInfo info = (ImageInfo) imageInfo;
        super.onFinalImageSet(id, info, animatable);
        // A null info skips the update and leaves the view's previous dimensions in place.
        if (info != null) {
            photoView.update(info.getWidth(), info.getHeight());
        }
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
    }
}
