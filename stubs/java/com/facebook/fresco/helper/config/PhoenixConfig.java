// Stand-in for fresco-helper's PhoenixConfig (that library is not served here), written from
// the app's callers: carries the Fresco ImagePipelineConfig that Phoenix.init starts Fresco with.
package com.facebook.fresco.helper.config;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.producers.NetworkFetcher;

import java.util.Set;

public class PhoenixConfig {

    private final ImagePipelineConfig imagePipelineConfig;

    private PhoenixConfig(ImagePipelineConfig imagePipelineConfig) {
        this.imagePipelineConfig = imagePipelineConfig;
    }

    public ImagePipelineConfig getImagePipelineConfig() {
        return imagePipelineConfig;
    }

    public static class Builder {
        private final Context context;
        private NetworkFetcher<?> networkFetcher = null;
        private Set<RequestListener> requestListeners = null;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }

        public Builder setNetworkFetcher(NetworkFetcher<?> networkFetcher) {
            this.networkFetcher = networkFetcher;
            return this;
        }

        public Builder setRequestListeners(Set<RequestListener> requestListeners) {
            this.requestListeners = requestListeners;
            return this;
        }

        /** Builds the pipeline config: Java memory chunks, so Fresco runs without native code. */
        public PhoenixConfig build() {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
            if (networkFetcher != null) {
                builder.setNetworkFetcher(networkFetcher);
            }
            if (requestListeners != null) {
                builder.setRequestListeners(requestListeners);
            }
            return new PhoenixConfig(builder.build());
        }
    }
}
