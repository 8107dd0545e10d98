// Stand-in for com.excellence:retrofit's HttpRequest (that library is not served here),
// written from the app's callers: an asynchronous GET through RetrofitClient's OkHttpClient.
package com.excellence.retrofit;

import com.excellence.retrofit.interfaces.Listener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequest {

    private final Object tag;
    private final String url;

    private HttpRequest(Builder builder) {
        tag = builder.tag;
        url = builder.url;
    }

    /**
     * Sends a GET of the absolute URL. On HTTP 200 the body (a String) goes to onSuccess, anything
     * else to onError; both on the main thread, and neither once the request's tag was cancelled.
     */
    public <T> void get(final Class<T> type, final Listener<T> listener) {
        final RetrofitClient client = RetrofitClient.getInstance();
        final RetrofitClient.PendingCall pendingCall = new RetrofitClient.PendingCall(tag);
        client.add(pendingCall);

        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(client, pendingCall, listener, null,
                    new IllegalArgumentException("bad url: " + url));
            return;
        }
        if (type != null && !type.isAssignableFrom(String.class)) {
            deliver(client, pendingCall, listener, null,
                    new IllegalArgumentException("only String responses: " + type.getName()));
            return;
        }

        Request request = new Request.Builder().url(httpUrl).tag(tag).get().build();
        Call call = client.client.newCall(request);
        pendingCall.call = call;
        if (pendingCall.cancelled) {
            call.cancel();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(client, pendingCall, listener, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (response.code() != 200) {
                        deliver(client, pendingCall, listener, null,
                                new IOException("HTTP " + response.code() + " " + response.message()));
                    } else {
                        String text = body == null ? "" : body.string();
                        deliver(client, pendingCall, listener, text, null);
                    }
                } catch (IOException e) {
                    deliver(client, pendingCall, listener, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Posts the outcome to the main thread; dropped there if the call was cancelled by then. */
    private static <T> void deliver(final RetrofitClient client, final RetrofitClient.PendingCall pendingCall,
                                    final Listener<T> listener, final String body, final Throwable error) {
        client.mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (!client.finish(pendingCall) || listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onSuccess((T) body);
                }
            }
        });
    }

    public static class Builder {
        private Object tag = null;
        private String url = null;

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
