// Stand-in for fresco-helper's Phoenix (that library is not served here), written from the
// app's callers: starts Fresco and loads a URL into a SimpleDraweeView at a given size.
package com.facebook.fresco.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.config.PhoenixConfig;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class Phoenix {

    /** Starts Fresco in Java-only mode (no native code) with the config's pipeline. */
    public static void init(Context context, PhoenixConfig config) {
        if (config == null) {
            config = new PhoenixConfig.Builder(context).build();
        }
        Fresco.initialize(context, config.getImagePipelineConfig(), null, false);
    }

    public static Phoenix with(SimpleDraweeView view) {
        return new Phoenix(view);
    }

    private final SimpleDraweeView view;
    private int width = 0;
    private int height = 0;

    private Phoenix(SimpleDraweeView view) {
        this.view = view;
    }

    public Phoenix setWidth(int width) {
        this.width = width;
        return this;
    }

    public Phoenix setHeight(int height) {
        this.height = height;
        return this;
    }

    /** Loads the URL into the view, decoded at the set size when both sides are given. */
    public void load(String url) {
        if (TextUtils.isEmpty(url)) {
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
