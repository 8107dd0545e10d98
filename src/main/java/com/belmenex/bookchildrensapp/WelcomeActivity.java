/*
 * Splash screen that logs the device in and fetches the home category before opening MainActivity.
 * A chain of HTTP GETs runs in order: get a login code, log in with a token built from it, load
 * the index, then load the function category's subcategories. The login and index responses come
 * back as messages 101 and 102 on messageHandler, where the shared UserSession is filled in. When
 * a subcategory named like R.string.book is found, message 100 opens MainActivity with it and
 * finishes this screen. Message 103 runs a looping dots animation, 104 reports a failure, and a
 * later network change restarts the whole chain.
 */
package com.belmenex.bookchildrensapp;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.belmenex.bookchildrensapp.activity.MainActivity;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.datas.AAAReturnDatas;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;
import com.belmenex.bookchildrensapp.datas.IndexReturnDatas;
import com.belmenex.bookchildrensapp.f.ResponseParser;
import com.belmenex.bookchildrensapp.db.ConfigStore;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.g.TokenBuilder;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.CustomFontTextView;
import com.common.commontool.NetworkMonitor;
import com.common.commontool.util.AppInfoUtils;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.StringUtils;
import com.excellence.retrofit.HttpRequest;
import com.excellence.retrofit.RetrofitClient;
import com.excellence.retrofit.interfaces.Listener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class WelcomeActivity extends BaseActivity implements StoragePaths,
        NetworkMonitor.NetworkChangeListener {

    /**
     * Tag on every request, so each step's cancel(TAG) drops any earlier request still running
     * before the next one is sent.
     */
    static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * Shared session singleton, filled with server settings in initData, the user id in
     * requestLoginCode and the login results in message 101.
     */
    UserSession config = null;

    CategoryDatas homeCategory = null;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_welcome;
    }

    CustomFontTextView loadingText = null;

    private ValueAnimator loadingAnimator = null;

    private IndexReturnDatas indexData = null;

    /**
     * Set to null in onDestroy; every callback checks it, so responses that arrive after
     * destruction are dropped.
     */
    SafeHandler messageHandler = null;

    private NetworkMonitor networkMonitor = null;

    /**
     * super.onCreate has already run all three init hooks, so the handler, session and loading
     * text exist before the chain starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestLoginCode();
    }

    @Override
    protected final void initData() {
        super.initData();

        // messageCallback is a field initializer, so it is already set when initData runs inside
        // onCreate.
        messageHandler = new SafeHandler(messageCallback);

        config = UserSession.getInstance();

        // Server and login settings read when the URLs and the token are built; they are written
        // again on every creation.
        config.host = "auth.example";

        config.port = "8660";

        config.dataVersion = "3Q_1";

        config.submitCategoryCode = "ertongapptougao";

        config.functionCategoryCode = "ertongappgongneng";

        config.password = "YOUR_AAA_PASSWORD";
    }

    @Override
    protected final void initViews() {
        super.initViews();

        loadingText = (CustomFontTextView) findViewById(R.id.start_loading_textview);
    }

    @Override
    protected final void initPresenter() {
        super.initPresenter();

        networkMonitor = new NetworkMonitor(getApplicationContext());

        // Connectivity changes are delivered to onNetworkChanged on this activity.
        networkMonitor.listener = this;
    }

    /**
     * Without a connection only a centered message is shown and nothing is sent; onNetworkChanged
     * calls this again once a network is back.
     */
    private void requestLoginCode() {

        if (!NetworkUtils.isNetworkConnected(this)) {

            loadingText.setGravity(Gravity.CENTER);

            loadingText.setText(getResources().getString(R.string.network_invalid));

        } else {

            if (messageHandler != null) {
                // Message 103 starts the loading animation before the first request goes out.
                messageHandler.sendEmptyMessage(103);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // The user id is created once and kept in default shared preferences, so later
            // launches reuse it.
            String userId = preferences.getString("userId", null);

            if (StringUtils.isEmpty(userId)) {

                String ip = NetworkUtils.getLocalIpAddress();

                // The device MAC with its colons removed is preferred as the id; a time stamp plus
                // a random number is used when no MAC is found.
                String mac = NetworkUtils.getMacAddressByIp(ip);

                if (!StringUtils.isEmpty(mac)) {
                    userId = mac.replace(":", "");
                }

                if (StringUtils.isEmpty(userId)) {

                    SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());

                    String dateString = sdf.format(new Date());

                    Random random = new Random();

                    int num = random.nextInt();

                    userId = dateString + num;

                    userId = userId.substring(0, 15);
                }

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

                editor.putString("userId", userId);

                editor.apply();
            }

            // The suffix is added after saving, so the stored id never carries it and it is added
            // exactly once per call.
            userId += "_BOX";

            config.userId = userId;

            // Step one: ask the server for a login code for this user id.
            String url = String.format("http://%1$s:%2$s/aaa/ott/getLoginCode?userid=%3$s", config.host, config.port,
                    config.userId);

            RetrofitClient.getInstance().cancel(TAG);

            HttpRequest request = new HttpRequest.Builder().tag(TAG)
                    .url(url).build();

            request.get(String.class, new Listener<String>() {
                @Override
                public void onSuccess(String response) {

                    // With an empty login code nothing further is sent.
                    String authenticator = ResponseParser.parseLoginCode(response);

                    if (!StringUtils.isEmpty(authenticator)) {

                        // Step two: the token combines user id, password and the code. The login
                        // URL fills twelve placeholders in order, with anonymouslogin fixed at 1
                        // and an empty software type and third-party account.
                        String token = TokenBuilder.buildToken(config.userId, config.password,
                                authenticator);

                        String url = String.format("http://%1$s:%2$s/aaa/ott/login?userid=%3$s&Authenticator=%4$s&software_type=%5$s&wifimac=%6$s&softwareid=%7$s&appversion=%8$s&dataversion=%9$s&anonymouslogin=%10$d&accountSource=%11$s&thirdPartAccount=%12$s&apptype=childrenAPP&type=AndroidMobile",
                                config.host, config.port,
                                config.userId, token, "",
                                NetworkUtils.getWifiMacAddress(getApplicationContext()),
                                "com.belmenex.childrensapp", AppInfoUtils.getVersionName(WelcomeActivity.this),
                                config.dataVersion, 1, "BOX", "");

                        RetrofitClient.getInstance().cancel(TAG);

                        HttpRequest request = new HttpRequest.Builder().tag(TAG).url(url).build();

                        request.get(String.class, new Listener<String>() {

                            @Override
                            public void onSuccess(String response) {

                                // The login reply is handed to message 101 instead of being parsed
                                // here.
                                if (messageHandler != null) {

                                    Message message = new Message();

                                    message.what = 101;

                                    message.obj = response;

                                    messageHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                showNetworkError();
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable e) {
                    showNetworkError();
                }
            });
        }
    }


    /**
     * Always goes through message 104, which shows an error only when the network is actually
     * down.
     */
    final void showNetworkError(){

        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(104) ;
        }
    }


    /**
     * Handles the steps of the chain; returning true marks every message as consumed, even after
     * messageHandler has been cleared.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (messageHandler != null) {

                switch (message.what) {

                    // login response: store the session, then request the index
                    case 101:

                        String loginResult = (String) message.obj;

                        // Only return code "0" with a non-empty EPG domain continues. The break
                        // inside that branch skips the failure text below, so any other outcome
                        // falls through to it.
                        AAAReturnDatas aaaReturnDatas = ResponseParser.parseAAAReturnDatas(loginResult);

                        if (aaaReturnDatas != null) {

                            if (aaaReturnDatas.getReturnCode().equals("0")) {

                                config.userToken = aaaReturnDatas.getUsertoken();

                                config.serverUserId = aaaReturnDatas.getUserid();

                                config.cpspId = aaaReturnDatas.getCpspid();

                                config.epgHeartTime = aaaReturnDatas.getEPGHeartTime();

                                config.epgHeartUrl = aaaReturnDatas.getEPGHeartUrl();

                                config.epgOfflineUrl = aaaReturnDatas.getEPGOfflineUrl();

                                config.tokenExpireTime = aaaReturnDatas.getTokenExpireTime();

                                config.tokenUpdateUrl = aaaReturnDatas.getTokenUpdateUrl();

                                config.upgradeDomain = aaaReturnDatas.getUpgradedomain();

                                String url = aaaReturnDatas.getEpgdomain();

                                if (!StringUtils.isEmpty(url)) {

                                    // Step three: the index URL gets the interWay, user token and
                                    // type parameters, and %1$s is then replaced by the new user
                                    // token.
                                    url = UrlUtils.appendQueryParam(url, "interWay=1&usertoken=%1$s&type=AndroidMobile");

                                    url = String.format(url, config.userToken);

                                    RetrofitClient.getInstance().cancel(TAG);

                                    HttpRequest request = new HttpRequest.Builder().tag(TAG).url(url).build();

                                    request.get(String.class, new Listener<String>() {
                                        @Override
                                        public void onSuccess(String response) {

                                            if (messageHandler != null) {

                                                Message message = new Message();

                                                message.what = 102;

                                                message.obj = response;

                                                messageHandler.sendMessage(message);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            showNetworkError();
                                        }
                                    });

                                    break;
                                }
                            }
                        }

                        // login refused or no index address: stop loading and say so
                        if (loadingAnimator != null) {
                            loadingAnimator.cancel();
                        }

                        loadingText.setGravity(Gravity.CENTER);

                        loadingText.setText(getResources().getString(R.string.connect_server_fail));

                        break;

                    // index response: find the function category and store the service urls
                    case 102:

                        String indexResult = (String) message.obj;

                        // Kept in a field; the URLs saved at the end of this case are read from
                        // it.
                        indexData = ResponseParser.parseIndexReturnDatas(indexResult);

                        if (indexData != null) {

                            if (indexData.getReturnCode().equals("0")) {

                                if (indexData.getCategory() != null && indexData.getCategory().size() > 0) {

                                    CategoryDatas functionCategory = null;

                                    // Only the first category whose code matches
                                    // functionCategoryCode is used, and its id is saved as
                                    // FunctionPid unless it is 0.
                                    for (int index = 0; index < indexData.getCategory().size(); index++) {

                                        CategoryDatas category = indexData.getCategory().get(index);

                                        if (config.functionCategoryCode.equals(category.getCode())) {

                                            functionCategory = category;

                                            if (functionCategory.getId() != 0) {
                                                new ConfigStore(WelcomeActivity.this).put("FunctionPid", "" + functionCategory.getId());
                                            }

                                            break;
                                        }
                                    }

                                    if (functionCategory != null) {

                                        config.programListUrl = functionCategory.getProgramListUrl();

                                        String url = functionCategory.getSubCategoryUrl();

                                        if (!StringUtils.isEmpty(url)) {

                                            // Step four: the function category's subcategory list,
                                            // with the user token appended the same way as for the
                                            // index.
                                            url = UrlUtils.appendQueryParam(url, "usertoken=%1$s&type=AndroidMobile");

                                            url = String.format(url, config.userToken);

                                            RetrofitClient.getInstance().cancel(TAG);

                                            HttpRequest request = new HttpRequest.Builder().tag(TAG).url(url).build();

                                            request.get(String.class, new Listener<String>() {
                                                @Override
                                                public void onSuccess(String response) {

                                                    List<CategoryDatas> categories = ResponseParser.parseCategories(response);

                                                    // The first subcategory whose name equals
                                                    // R.string.book becomes homeCategory; if none
                                                    // matches, message 100 is not sent and the screen
                                                    // stays on loading.
                                                    if (categories != null && categories.size() > 0) {

                                                        String bookString = getResources().getString(R.string.book);

                                                        for (int index = 0; index < categories.size(); index++) {

                                                            if (bookString.equals(categories.get(index).getName())) {

                                                                homeCategory = categories.get(index);

                                                                break;
                                                            }
                                                        }

                                                        if (homeCategory != null) {

                                                            if (messageHandler != null) {
                                                                // MainActivity opens through message 100 after an
                                                                // 800 ms delay.
                                                                messageHandler.sendEmptyMessageDelayed(100, 800);
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    showNetworkError();
                                                }
                                            });
                                        }
                                    }
                                }

                                // These three URLs are saved whenever the index return code is
                                // "0", whether or not the function category was found.
                                ConfigStore pref = new ConfigStore(WelcomeActivity.this);

                                pref.put("queryCustomerInfoUrl", indexData.getQueryCustomerInfoUrl());

                                pref.put("getHotWordsUrl", indexData.getGetHotWordsUrl());

                                pref.put("searchUrl", indexData.getSearchPictureBookUrl());
                            }
                        }
                        break;

                    // book category found: open the main screen
                    case 100:


                        Intent intent = new Intent();

                        intent.setClass(WelcomeActivity.this, MainActivity.class);

                        Bundle bundle = new Bundle();

                        // homeCategory travels as the Serializable extra homeMenuData, and finish
                        // takes the splash off the back stack.
                        bundle.putSerializable("homeMenuData", homeCategory);

                        intent.putExtras(bundle);

                        WelcomeActivity.this.startActivity(intent);

                        WelcomeActivity.this.finish();

                        break;


                    // start the loading dots animation
                    case 103:

                        // The animator is built once and reused, so a repeated 103 only restarts
                        // it.
                        if (loadingAnimator == null) {

                            String[] text = new String[3];

                            text[0] = getResources().getString(R.string.one_point);

                            text[1] = getResources().getString(R.string.three_point);

                            text[2] = getResources().getString(R.string.five_point);

                            final String content = getResources().getString(R.string.start_loading);

                            loadingText.setGravity(Gravity.LEFT);

                            // ofInt(0, 3) yields values 0 to 3 each second, and the modulo maps 3
                            // back to 0. The text therefore cycles through the one_point,
                            // three_point and five_point strings; for example, value 2 appends
                            // five_point.
                            loadingAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);

                            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);

                            loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {

                                    int numOffset = (int) animation.getAnimatedValue();

                                    loadingText.setText(content + text[numOffset % text.length]);
                                }
                            });

                        }

                        loadingAnimator.start();

                        break;

                    // request failed: show the error only when the network is down
                    case 104:

                        // While a connection exists the failure is ignored and loading goes on.
                        // Only a lost network stops the animation, cancels tagged requests and
                        // shows the message.
                        if (!NetworkUtils.isNetworkConnected(WelcomeActivity.this)) {

                            if (loadingAnimator != null) {
                                loadingAnimator.cancel();
                            }

                            RetrofitClient.getInstance().cancel(TAG);

                            loadingText.setGravity(Gravity.CENTER);

                            loadingText.setText(getResources().getString(R.string.network_invalid));
                        }

                        break;

                    default:
                        break;
                }
            }

            return true;
        }

    };


    /**
     * Makes onNetworkChanged skip its first callback, since onCreate already starts the chain.
     */
    private boolean firstLaunch = true;

    @Override
    public final void onNetworkChanged(int networkType) {

        if (firstLaunch) {

            firstLaunch = false;

            return;
        }

        // A wifi, mobile or ethernet network restarts the chain from the login code; any other
        // type goes to the error path.
        if (networkType == ConnectivityManager.TYPE_WIFI
                || networkType == ConnectivityManager.TYPE_MOBILE
                || networkType == ConnectivityManager.TYPE_ETHERNET) {

            if (messageHandler != null) {

                // The animation is cancelled so that message 103 starts it again from the
                // beginning.
                if (loadingAnimator != null) {
                    loadingAnimator.cancel();
                }

                requestLoginCode();
            }

        } else {

            showNetworkError();
        }
    }


    /**
     * Clearing the handler makes in-flight callbacks drop their results. The monitor is
     * unregistered, and all requests are cancelled, not just those with this tag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (messageHandler != null) {
            messageHandler.removeAllMessages();
            messageHandler = null;
        }

        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }

        if (networkMonitor != null) {
            networkMonitor.unregister();
            networkMonitor = null;
        }

        RetrofitClient.getInstance().cancelAll();
    }
}
