/*
 * Process-wide setup and a keyed registry of open activities. onCreate publishes the instance for
 * getInstance and configures the shared Retrofit client. It then builds an OkHttp client with a
 * logging interceptor and hands it to Phoenix as the image network fetcher, and finally loads a
 * custom font into customFont. Activities register under a string key, and finishAllActivities
 * finishes every registered one.
 */
package com.belmenex.bookchildrensapp;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

import okhttp3.OkHttpClient;

import com.a.a.a.ar;
import com.a.a.d_2;
import com.belmenex.bookchildrensapp.network.LoggingInterceptor;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.excellence.retrofit.RetrofitClient;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.fresco.helper.config.PhoenixConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before the application object has been
     * created.
     */
    private static ProApplication instance = null;

    public static ProApplication getInstance() {

        return instance;
    }

    public Typeface customFont = null;

    /**
     * Keyed by caller-chosen strings; adding again under the same key replaces the earlier
     * activity.
     */
    private Map<String, Activity> activities = null;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        activities = new HashMap<>();

        d_2.a_2.a();

        ar.a = true;


        RetrofitClient.Builder builder = new RetrofitClient.Builder(this) ;

        builder.addLog(false);

        builder
                .baseUrl("http://www.baidu.com")
                .build();

        // The request logging listener logs image requests, alongside the OkHttp interceptor's
        // network log.
        Set<RequestListener> requestListeners = new HashSet<>() ;

        requestListeners.add(new RequestLoggingListener()) ;

        //OKhttp日志

        LoggingInterceptor loggingInterceptor  = new LoggingInterceptor() ;

        int level = LoggingInterceptor.LogLevel.DEFAULT_LEVEL;

        if (level == 0) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }

        loggingInterceptor.level = level;

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder() ;

        OkHttpClient okClient = okBuilder.addInterceptor(loggingInterceptor).build() ;

        PhoenixConfig config = new PhoenixConfig.Builder(this)
                 .setNetworkFetcher(new OkHttpNetworkFetcher(okClient))
                .setRequestListeners(requestListeners)
                .build();

        Phoenix.init(this, config);

        // Loaded last and shared through the public field; it stays null until this line has run.
        customFont = Typeface.createFromAsset(this.getAssets(), "fonts/custom_font_subfont.ttf");
    }


    /**
     * 向容器中添加Activity
     */
    public final void addActivity(String key, Activity activity) {
        // Creates the map lazily if this is called before onCreate has set it up.
        if (activities == null) {
            activities = new HashMap<>();
        }
        activities.put(key, activity);
    }


    /**
     * 从容器中移除Activity
     */
    public final void removeActivity(String key) {

        if (activities != null && activities.containsKey(key)) {
            activities.remove(key);
        }
    }


    /**
     * 收起所有Activity
     */
    public final void finishAllActivities() {

        // Finished activities stay in the map; an entry leaves only through removeActivity with
        // its key.
        if (activities != null) {

            Collection<Activity> collection = activities.values();

            if (collection != null) {

                Iterator<Activity> iterator = collection.iterator();

                if (iterator != null) {

                    while (iterator.hasNext()) {

                        Activity activity = iterator.next();

                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }
}
