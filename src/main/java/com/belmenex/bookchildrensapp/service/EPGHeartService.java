/*
 * Keeps a user token fresh by periodically repeating a two-step login against the host and port
 * held in the UserSession singleton. A bound client reaches the service through the Messenger that
 * onBind returns. Its ServiceHandler turns message 888 into a heartbeat interval and message 889
 * into a call to requestLoginCode. That method fetches a login code, logs in with a token built
 * from it, stores the returned user token on success, and schedules the next 889, after
 * heartbeatDelay or after one minute on failure. All requests share TAG, so each new request
 * cancels the ones still in flight.
 */
package com.belmenex.bookchildrensapp.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.datas.AAAReturnDatas;
import com.belmenex.bookchildrensapp.f.ResponseParser;
import com.belmenex.bookchildrensapp.g.TokenBuilder;
import com.common.commontool.NetworkMonitor;
import com.common.commontool.util.AppInfoUtils;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.StringUtils;
import com.excellence.retrofit.HttpRequest;
import com.excellence.retrofit.RetrofitClient;
import com.excellence.retrofit.interfaces.Listener;

import java.lang.ref.WeakReference;

public class EPGHeartService extends Service implements StoragePaths, NetworkMonitor.NetworkChangeListener {

    private static final String TAG = EPGHeartService.class.getSimpleName();
    UserSession config = null;
    private NetworkMonitor networkMonitor = null;

    public Messenger messenger = null;
    ServiceHandler handler = null;
    /**
     * Heartbeat interval in milliseconds. It stays 0 until message 888 computes it, and while it
     * is 0 a successful login schedules no further heartbeat.
     */
    int heartbeatDelay = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        firstCall = true;
        config = UserSession.getInstance();
        networkMonitor = new NetworkMonitor(this);
        // Routes connectivity changes to onNetworkChanged; the monitor is unregistered in
        // onDestroy.
        networkMonitor.listener = this;
        handler = new ServiceHandler(this);
        // The Messenger wraps the handler, so client messages run in ServiceHandler.handleMessage
        // on the looper of the thread that ran onCreate.
        messenger = new Messenger(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Valid only after onCreate, because the messenger is created there.
        return messenger.getBinder();
    }

    /**
     * Runs a chained pair of GET requests: the login code first, then the login that uses it.
     * Every failure path reschedules message 889 one minute later. A success reschedules only when
     * heartbeatDelay is above 0 and the handler still exists.
     */
    private void requestLoginCode() {

        final String userId = config.userId;
        final String url = String.format("http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s",
                config.host, config.port, userId);
        // Cancelling by tag drops any request still pending from an earlier heartbeat or network
        // change, so two login chains never overlap.
        RetrofitClient.getInstance().cancel(TAG);
        HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(url).build();
        httpRequest.get(String.class, new Listener<String>() {
            @Override
            public void onSuccess(String result) {
                String loginCode = ResponseParser.parseLoginCode(result);
                // An empty or unparseable code falls through to the one-minute retry in the else
                // branch.
                if (loginCode != null && !TextUtils.isEmpty(loginCode)) {
                    String password = config.password;
                    String host = config.host;
                    String port = config.port;
                    String version = config.dataVersion;
                    boolean anonymous = true;
                    String accountSource = "BOX";
                    String thirdPartAccount = "";
                    String softId = "com.belmenex.childrensapp";
                    // Authenticator is the TokenBuilder token made from the user id, the password
                    // and the freshly fetched login code. software_type is sent empty. Because
                    // anonymouslogin uses %d, the boolean is formatted as 1 or 0.
                    String loginUrl = String.format("http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s&softwareid=%7$s&appversion=%8$s&dataversion=%9$s&anonymouslogin=%10$d&accountSource=%11$s&thirdPartAccount=%12$s&apptype=childrenAPP&type=AndroidMobile",
                            host, port, userId, TokenBuilder.buildToken(userId, password, loginCode),
                            "", NetworkUtils.getWifiMacAddress(getApplicationContext()),
                            softId, AppInfoUtils.getVersionName(EPGHeartService.this), version, (anonymous ? 1 : 0),
                            accountSource, thirdPartAccount);
                    // Clears any other request with this tag that started meanwhile, for example
                    // one triggered by a network change, before the login is sent.
                    RetrofitClient.getInstance().cancel(TAG);
                    HttpRequest httpRequest = new HttpRequest.Builder().tag(TAG).url(loginUrl).build();
                    httpRequest.get(String.class, new Listener<String>() {
                        @Override
                        public void onSuccess(String result) {

                            AAAReturnDatas aaaReturnDatas = ResponseParser.parseAAAReturnDatas(result);
                            if (aaaReturnDatas != null) {
                                // Only return code "0" replaces the stored token. Any other code
                                // keeps the old token but still falls through to schedule the next
                                // heartbeat.
                                if (aaaReturnDatas.getReturnCode().equals("0")) {
                                    config.userToken = aaaReturnDatas.getUsertoken();
                                }
                            }
                            // One heartbeat is pending at a time; before 888 has set the interval,
                            // 888 schedules it.
                            if (handler != null && heartbeatDelay > 0) {
                                handler.removeMessages(889);
                                handler.sendEmptyMessageDelayed(889, heartbeatDelay);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // retry the heartbeat after one minute
                            if (handler != null) {
                                handler.removeMessages(889);
                                handler.sendEmptyMessageDelayed(889, 60* 1000L);
                            }
                        }
                    });
                } else if (handler != null) {
                    // no login code: retry the heartbeat after one minute
                    handler.removeMessages(889);
                    handler.sendEmptyMessageDelayed(889, 60* 1000L);
                }

            }

            @Override
            public void onError(Throwable e) {
                // retry the heartbeat after one minute
                if (handler != null) {
                    handler.removeMessages(889);
                    handler.sendEmptyMessageDelayed(889, 60* 1000L);
                }
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
        if (handler != null) {
            // Removes all pending 888 and 889 messages. Nulling the handler makes late network
            // callbacks skip rescheduling and makes handleMessage return early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Drops any login request still in flight, so its callbacks never fire after destruction.
        RetrofitClient.getInstance().cancel(TAG);
    }

    /**
     * Holds the service only through a WeakReference, so delayed messages left in the queue do not
     * keep a destroyed service reachable.
     */
    static final class ServiceHandler extends Handler {

        private WeakReference<EPGHeartService> serviceRef;

        public ServiceHandler(EPGHeartService service) {
            this.serviceRef = new WeakReference<EPGHeartService>(service);
        }

        @Override
        public void handleMessage(Message message) {

            EPGHeartService service = serviceRef.get();
            // A collected service, or one whose handler was nulled in onDestroy, ignores every
            // message.
            if (service == null || service.handler == null) {
                return;
            }

            switch (message.what) {
                case 888: // compute the heartbeat interval and schedule the first heartbeat

                    if (service.config != null) {

                        // Both settings default to 300 seconds when empty or not all digits. The
                        // delay is the smaller of the two, minus 60 seconds, in milliseconds, with
                        // a floor of 60000. Example: heartbeat "300" and max "600" give 300, then
                        // 240000 ms. Heartbeat "90" gives 30000, which is raised to 60000.
                        int heartbeatFromUser = 300;
                        String heartbeatFromUserStr = service.config.heartbeatTimeout;
                        if (!StringUtils.isEmpty(heartbeatFromUserStr) && TextUtils.isDigitsOnly(heartbeatFromUserStr)) {
                            heartbeatFromUser = Integer.parseInt(service.config.heartbeatTimeout);
                        }
                        int maxHeartbeatFromUser = 300;
                        String maxHeartbeatFromUserStr = service.config.maxHeartbeatTimeout;
                        if (!StringUtils.isEmpty(maxHeartbeatFromUserStr) && TextUtils.isDigitsOnly(maxHeartbeatFromUserStr)) {
                            maxHeartbeatFromUser = Integer.parseInt(service.config.maxHeartbeatTimeout);
                        }

                        if (heartbeatFromUser > maxHeartbeatFromUser) {
                            service.heartbeatDelay = maxHeartbeatFromUser;
                        } else {
                            service.heartbeatDelay = heartbeatFromUser;
                        }
                        // Subtracting 60 seconds makes the re-login run one minute before the
                        // configured timeout.
                        service.heartbeatDelay = (service.heartbeatDelay - 60) * 1000;
                        if (service.heartbeatDelay < 60 * 1000) {
                            service.heartbeatDelay = 60 * 1000;
                        }

                        if (service.handler != null) {
                            service.handler.removeMessages(889);
                            // Replaces any pending heartbeat, so the new interval takes effect at
                            // once.
                            service.handler.sendEmptyMessageDelayed(889, service.heartbeatDelay);
                        }
                    }

                    break;
                case 889: // heartbeat: log in again to refresh the user token
                    // requestLoginCode schedules the next 889 itself, which makes the heartbeat a
                    // repeating loop.
                    service.requestLoginCode();
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }
    private boolean firstCall = true;
    @Override
    public final void onNetworkChanged(int type) {
        if (!firstCall) {
            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                requestLoginCode();
            }
        } else {
            firstCall = false;
        }

    }

}
