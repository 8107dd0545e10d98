/*
 * OkHttp interceptor that logs each call through LogUtils at the chosen level. NONE passes the
 * request straight on. BASIC logs the request line, then the response code, URL and elapsed time.
 * HEADERS adds both header blocks. The level field starts at NONE, so nothing is logged until a
 * caller raises it.
 */
package com.belmenex.bookchildrensapp.network;

import com.common.commontool.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp日志拦截器，按level通过LogUtils输出每次请求
 */
public final class LoggingInterceptor implements Interceptor {

    public static final class LogLevel {
        /** 不输出 */
        public static final int NONE = 0;
        /** 请求行与响应码 */
        public static final int BASIC = 1;
        /** 另加请求与响应头 */
        public static final int HEADERS = 2;
        public static final int DEFAULT_LEVEL = BASIC;
    }

    public int level = LogLevel.NONE;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == LogLevel.NONE) {
            return chain.proceed(request);
        }
        LogUtils.log("--> " + request.method() + " " + request.url());
        if (level >= LogLevel.HEADERS) {
            LogUtils.log(request.headers().toString());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Dividing nanoseconds by 1,000,000 truncates to whole milliseconds, so 2,499,999 ns is
        // logged as 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        LogUtils.log("<-- " + response.code() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (level >= LogLevel.HEADERS) {
            LogUtils.log(response.headers().toString());
        }
        return response;
    }
}
