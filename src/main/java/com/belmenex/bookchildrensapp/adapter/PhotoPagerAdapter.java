/*
 * Backs a ViewPager of zoomable pictures for book playback. The constructor turns each
 * BookPlayDatas into a PhotoInfo that holds a local path and a link address, with width and height
 * starting at 0. instantiateItem inflates a page, points a Fresco controller at the picture, and
 * attaches an ImageSizeListener and two tap forwarders that send taps to photoTapListener.
 * destroyItem frees the page's image memory and then removes its view.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.datas.BookPlayDatas;
import com.common.commontool.util.StringUtils;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.fresco.helper.photoview.entity.PhotoInfo;
import com.facebook.fresco.helper.photoview.photodraweeview.OnPhotoTapListener;
import com.facebook.fresco.helper.photoview.photodraweeview.PhotoDraweeView;
import com.facebook.fresco.helper.utils.DensityUtil;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.util.ArrayList;
import java.util.List;

public final class PhotoPagerAdapter extends PagerAdapter implements StoragePaths {
    private int displayWidth = 0;
    private int displayHeight = 0;
    private ArrayList<PhotoInfo> photoInfos = null;
    /**
     * PhotoTapForwarder and ViewTapForwarder read this at tap time, so it can be set or changed
     * after pages exist, and a null value makes taps do nothing.
     */
    public OnPhotoTapListener photoTapListener = null;

    public PhotoPagerAdapter(Context context, List<BookPlayDatas> imageInfos) {
        displayWidth = DensityUtil.getDisplayWidth(context);
        displayHeight = DensityUtil.getDisplayHeight(context);
        PhotoInfo photoInfo = null;
        photoInfos = new ArrayList<PhotoInfo>();

        if (imageInfos != null) {
            for (int i = 0; i < imageInfos.size(); i++) {
                photoInfo = new PhotoInfo();
                // originalUrl is the preferred source, and thumbnailUrl is used only when
                // originalUrl is empty.
                photoInfo.originalUrl = imageInfos.get(i).getPicAbsolutePath();
                photoInfo.thumbnailUrl = imageInfos.get(i).getPictureLinkAddress();
                photoInfo.width = 0;
                photoInfo.height = 0;
                photoInfos.add(photoInfo);
            }
        }
    }

    @Override
    public int getCount() {
        return photoInfos == null ? 0 : photoInfos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object returned by instantiateItem is its root view, so comparing identity is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = null;
        if (photoInfos == null || photoInfos.size() <= position) {
            return itemView;
        }

        PhotoInfo model = photoInfos.get(position);
        itemView = View.inflate(container.getContext(), R.layout.book_play_pager_item, null);
        PhotoDraweeView photoView = (PhotoDraweeView) itemView.findViewById(R.id.photo_drawee_view);

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        Uri uri = null;
        if (StringUtils.isEmpty(model.originalUrl)) {
            uri = Uri.parse(model.thumbnailUrl);
        } else {
            uri = Uri.parse(model.originalUrl);
        }

        if (!UriUtil.isNetworkUri(uri)) {
            uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_FILE_SCHEME)
                    .path(model.originalUrl)
                    .build();
        }
        controllerBuilder.setUri(uri);
        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // from scratch.
        controllerBuilder.setOldController(photoView.getController());
        controllerBuilder.setControllerListener(new ImageSizeListener(this, photoView));
        photoView.setController(controllerBuilder.build());
        photoView.setOnPhotoTapListener(new PhotoTapForwarder(this));
        photoView.setOnViewTapListener(new ViewTapForwarder(this));

        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (photoInfos != null && photoInfos.size() > 0 && position < photoInfos.size()) {
            boolean isLargeImage = false;
            PhotoInfo model = photoInfos.get(position);
            // A picture counts as large when either side is more than twice the display size, e.g.
            // wider than 2160px on a 1080px-wide display. Large pictures are recycled through the
            // SubsamplingScaleImageView, and the rest are evicted from Fresco's bitmap memory
            // cache.
            if (model.width > displayWidth * 2 || model.height > displayHeight * 2) {
                isLargeImage = true;
            }

            if (isLargeImage) {
                SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) container.findViewById(R.id.photo_view);
                if (scaleImageView != null) {
                    scaleImageView.recycle();
                }
            } else {
                if (!TextUtils.isEmpty(model.originalUrl)) {
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    Uri uri = Uri.parse(model.originalUrl);
                    // Only the originalUrl entry is evicted, and only when it is in the bitmap
                    // memory cache.
                    if (imagePipeline.isInBitmapMemoryCache(uri)) {
                        imagePipeline.evictFromMemoryCache(uri);
                    }
                }
            }
        }
        // The view is removed in every case, even when position is out of range for photoInfos.
        container.removeView((View) object);
    }

}
