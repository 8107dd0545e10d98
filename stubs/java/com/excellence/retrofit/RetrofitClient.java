// Stand-in for com.excellence:retrofit's RetrofitClient (that library is not served here),
// written from the app's callers: holds the shared OkHttpClient and cancels requests by tag.
package com.excellence.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RetrofitClient {

    private static final String TAG = "RetrofitClient";

    private static volatile RetrofitClient instance = null;

    final OkHttpClient client;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Requests sent and not yet reported (or cancelled). */
    private final List<PendingCall> pending = new ArrayList<>();

    private RetrofitClient(Builder builder) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        if (builder.log) {
            okBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Log.d(TAG, "GET " + chain.request().url());
                    Response response = chain.proceed(chain.request());
                    Log.d(TAG, response.code() + " " + chain.request().url());
                    return response;
                }
            });
        }
        client = okBuilder.build();
    }

    public static RetrofitClient getInstance() {
        return instance;
    }

    /** Cancels every pending request made with this tag: none of them reports anything. */
    public void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (pending) {
            Iterator<PendingCall> it = pending.iterator();
            while (it.hasNext()) {
                PendingCall p = it.next();
                if (tag.equals(p.tag)) {
                    p.cancel();
                    it.remove();
                }
            }
        }
    }

    /** Cancels every pending request. */
    public void cancelAll() {
        synchronized (pending) {
            for (PendingCall p : pending) {
                p.cancel();
            }
            pending.clear();
        }
    }

    void add(PendingCall p) {
        synchronized (pending) {
            pending.add(p);
        }
    }

    /** Removes p from the pending list; false if it was cancelled meanwhile. */
    boolean finish(PendingCall p) {
        synchronized (pending) {
            pending.remove(p);
            return !p.cancelled;
        }
    }

    /** One sent request: its tag and its OkHttp call. */
    static final class PendingCall {
        final Object tag;
        Call call;
        volatile boolean cancelled = false;

        PendingCall(Object tag) {
            this.tag = tag;
        }

        void cancel() {
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
        }
    }

    public static class Builder {
        private boolean log = false;

        /** The context is not needed: requests go through OkHttp and report on the main looper. */
        public Builder(Context context) {
        }

        /** Logs each request's URL and response code. */
        public Builder addLog(boolean log) {
            this.log = log;
            return this;
        }

        /** Every request names its absolute URL, so the base URL is not used. */
        public Builder baseUrl(String baseUrl) {
            return this;
        }

        /** Creates the client and makes it the one getInstance() returns. */
        public RetrofitClient build() {
            RetrofitClient client = new RetrofitClient(this);
            instance = client;
            return client;
        }
    }
}
