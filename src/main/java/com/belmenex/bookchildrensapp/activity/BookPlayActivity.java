/*
 * Plays a picture book on screen, one page image with one audio clip per page, for a program
 * chosen from a list passed in the start intent. Loading runs as a chain: a record-list request,
 * then a page-list request, then a PictureDownloader that fetches the page images, and finally a
 * pager fed with the downloaded pages. Network callbacks, downloader results, key presses and
 * media events do not act directly; they post codes from MessageEvent to one SafeHandler, whose
 * callback runs each step on the main thread. Shared flags such as pageReady, loadFailed,
 * pageIndex and currentPosition tie these steps together. Popups handle buying (a QR image) and
 * the end of a book (replay, next, back), and local tables keep collection and history rows.
 */
package com.belmenex.bookchildrensapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.BaseActivity;
import com.belmenex.bookchildrensapp.ProApplication;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.adapter.PhotoPagerAdapter;
import com.belmenex.bookchildrensapp.datas.BookPlayDatas;
import com.belmenex.bookchildrensapp.datas.BookPlayList;
import com.belmenex.bookchildrensapp.datas.BookPlayListDatas;
import com.belmenex.bookchildrensapp.datas.Materials;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.datas.RecordPageList;
import com.belmenex.bookchildrensapp.datas.RecordProgramListDatas;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.thread.PictureDownloader;
import com.belmenex.bookchildrensapp.f.ProgramInfoHolder;
import com.belmenex.bookchildrensapp.f.ResponseParser;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.BugPopupWindow;
import com.belmenex.bookchildrensapp.widget.CustomFontTextView;
import com.belmenex.bookchildrensapp.widget.CustomViewPager;
import com.belmenex.bookchildrensapp.widget.PlayCompletePopup;
import com.belmenex.bookchildrensapp.widget.ToastHelper;
import com.common.commontool.NetworkMonitor;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.StringUtils;
import com.common.commontool.widget.ToastManager;
import com.excellence.retrofit.HttpRequest;
import com.excellence.retrofit.RetrofitClient;
import com.excellence.retrofit.interfaces.Listener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zyao89.view.zloading.ZLoadingView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Listens to its own MediaPlayer, pager, buttons, remote keys, both popups and the network
 * monitor, so every event source reports back to this one object. Each listener turns its event
 * into state changes or handler messages.
 */
public class BookPlayActivity extends BaseActivity
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnKeyListener,
        BugPopupWindow.DismissListener,
        PlayCompletePopup.ControlClickListener,
        NetworkMonitor.NetworkChangeListener {
    /**
     * Used as the key for registering with ProApplication, as the tag that each HTTP request
     * carries and that cancel(TAG) targets, and as the page name reported to MobclickAgent.
     */
    private static final String TAG = BookPlayActivity.class.getSimpleName();
    // 用户信息对象
    private UserSession userSession = null;
    // 窗口提示对象
    private ToastManager toast = null;
    // 指南窗口对象
    private ToastHelper guideDialog = null;
    // 线程工具
    SafeHandler messageHandler = null;
    // 网络状态监听
    private NetworkMonitor networkMonitor = null;
    // 下载器
    private PictureDownloader downloader = null;
    // 列表数据
    private List<ProgramInfoData> programList = null;
    // 当前节目
    ProgramInfoData currentProgram = null;
    // 开始播放的节目位置
    private int startPosition = 0;
    // 原作者录制页信息对象
    private RecordPageList recordPage = null;
    // 页面信息对象列表
    private List<BookPlayDatas> pageList = null;
    // 文件及其地址信息列表
    private List<BookPlayDatas> pages = null;
    // 广播首次接收标识，用于过滤开机广播（网络状态改变）
    private boolean firstLoad = true;
    // 是否显示引导
    private boolean guideShown = true;
    // 加载信息失败
    private boolean loadFailed = false;
    // 页面准备就绪
    private boolean pageReady = false;
    // 购买二维码准备（用于购买提示窗口显示）
    private boolean qrPending = true;
    // 是否显示进度指示条
    private boolean loadingShown = true;
    // 页面分页适配器
    private PhotoPagerAdapter pagerAdapter = null;
    // 页面分页控件
    private CustomViewPager viewPager = null;
    // 控制音频播放
    MediaPlayer mediaPlayer = null;
    // 定时器
    private Observable timer = null;
    // 时间观察者
    private Subscriber timerSubscriber = null;
    // 声音管理
    private AudioManager audioManager = null;
    // 是否打开声音
    private boolean voiceOn = true;
    // 多媒体是否准备好了
    private boolean prepared = false;
    // 当前播放位置
    int currentPosition = 0;
    // 当前页码
    private int pageIndex = 0;
    // 页码按键时间
    private long lastPageKeyTime = 0;
    // 按键延迟单位时间
    private long lastKeyDownTime = 0;
    // 点击延迟单位时间
    private long lastClickTime = 0;
    // 标题
    private TextView titleView = null;
    // 图书图片
    private SimpleDraweeView coverView = null;
    // 加载指示
    private ZLoadingView loadingView = null;
    // 控制面板
    private LinearLayout controlLayout = null;
    // 声音按钮
    private ImageButton voiceButton = null;
    // 翻页按钮
    private ImageButton autoPageButton = null;
    // 播放暂停按钮
    private ImageButton playPauseButton = null;
    // 收藏按钮
    private ImageButton collectionButton = null;
    // 购买按钮
    private ImageButton buyButton = null;
    // 页码
    private CustomFontTextView pageNumView = null;
    // 扫描二维码
    BugPopupWindow buyPopup = null;
    // 播放完毕提示
    private PlayCompletePopup controlPopup = null;
    // 绘本系列节目
    ProgramInfoData seriesProgram = null;
    // 从本地获取此节目的收藏信息(本地数据库)
    private ProgramTable collectionStore = null;
    // 历史记录
    ProgramTable historyStore = null;
    // 从本地获取此绘本包的历史信息（本地数据库）
    ProgramTable seriesHistoryStore = null;
    // 控制面板倒计时
    private int countdown = 10;
    // 声音大小
    private int volumeLevel = 0;

    @Override
    protected final int getLayoutId() {
        // Layout inflated for this screen; the ids looked up in initViews must exist in it.
        return R.layout.activity_book_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below dereferences fields that initData, initViews and initPresenter assign,
        // so those must have run by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        // Registered under TAG here and removed again in onDestroy.
        ProApplication.getInstance().addActivity(TAG, BookPlayActivity.this);
        // 初始化变量相关
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The music stream's current level becomes the starting volumeLevel, which the mute toggle
        // later restores.
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One player serves the whole screen; each page switch resets it and loads a new source
        // instead of creating a new player.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Emits every second on the main thread, but nothing ticks until onPrepared subscribes
        // timerSubscriber.
        timer = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
        timerSubscriber = new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                // Each tick copies the playback position only while audio is playing, so
                // currentPosition stays 0 from a page switch until the first tick after playback
                // starts.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        // While the buy popup is open, every tick that finds audio playing asks
                        // for a pause 200 ms later, so audio cannot keep running behind the QR
                        // window.
                        if (buyPopup != null
                                && buyPopup.isShowing()
                                && messageHandler != null) {// 需要多媒体播放控制
                            messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_MEDIA_CONTROL_PAUSE, 200);
                        }
                    }
                }
            }
        };
        // Pages, controls and page number stay hidden until ON_FINISH_DOWNLOADS makes the pager
        // visible.
        viewPager.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        pageNumView.setVisibility(View.GONE);
        playPauseButton.setImageResource(R.mipmap.book_icon_play);
        // A silent music stream is raised to half its maximum with integer division, for example a
        // maximum of 15 gives 7, and FLAG_SHOW_UI shows the system volume panel.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            volumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (volumeLevel > 0) {
                voiceOn = true;
                volumeLevel = volumeLevel / 2;
                voiceButton.setImageResource(R.mipmap.book_icon_voice);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, AudioManager.FLAG_SHOW_UI);
            } else {
                // A device whose maximum is 0 cannot be unmuted, so the screen starts in the muted
                // state.
                voiceOn = false;
                voiceButton.setImageResource(R.mipmap.book_icon_mute);
            }
        } else {
            voiceOn = true;
            voiceButton.setImageResource(R.mipmap.book_icon_voice);
        }
        // The pager's scrollEnabled flag also serves as the auto page setting that
        // ON_MEDIA_AUTO_NEXT_PAGE checks.
        if (viewPager.scrollEnabled) {
            autoPageButton.setImageResource(R.mipmap.book_icon_automatic);
        } else {
            autoPageButton.setImageResource(R.mipmap.book_icon_manual);
        }
        int programId;
        // A series is collected under its compilation id and a single book under its program id;
        // without a series this needs currentProgram to be non-null.
        if (seriesProgram != null) {
            programId = seriesProgram.getCompilationId();
        } else {
            programId = currentProgram.getProgramId();
        }
        boolean existsProgram = collectionStore.existsProgram(programId);
        if (existsProgram) {
            collectionButton.setImageResource(R.mipmap.book_icon_collected);
        } else {
            collectionButton.setImageResource(R.mipmap.book_icon_collection);
        }
        // Buy button and cover both follow currentProgram, and OnControlClick calls them again
        // when the next book is chosen.
        updateBuyButton();
        showCover();
        // Loading begins through the handler after 500 ms rather than inline, so it runs as an
        // ordinary ON_LOAD_RECORD_PAGES step.
        messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_LOAD_RECORD_PAGES, 500);
    }

    @Override
    protected final void initData() {
        // Runs before the views exist, so it only reads the intent and builds helpers.
        super.initData();
        userSession = UserSession.getInstance();// 单例对象
        // Every asynchronous result in this screen is routed through this handler and
        // handlerCallback; releaseResources nulls it to stop that routing.
        messageHandler = new SafeHandler(handlerCallback);
        toast = ToastManager.getInstance(BookPlayActivity.this);
        guideDialog = ToastHelper.getInstance(BookPlayActivity.this);
        // Three separate tables: collected books, played books or series, and played books within
        // a series.
        collectionStore = new ProgramTable(this, "BookCollection");
        historyStore = new ProgramTable(this, "BookHistory");
        seriesHistoryStore = new ProgramTable(this, "BookSeriesHistory");
        pageList = new ArrayList<>();
        Intent startIntent = getIntent();
        // The series extra may be absent, which makes this a single book; the list and start
        // position choose which book plays first.
        seriesProgram = (ProgramInfoData) startIntent.getSerializableExtra("seriesprogramInfoData");
        programList = (List<ProgramInfoData>) startIntent.getSerializableExtra("programInfoData");
        startPosition = startIntent.getIntExtra("startPlayPosition", 0);
        // currentProgram stays null when the list is missing or startPosition is not inside it;
        // several methods below check for that null.
        if (programList != null && programList.size() > startPosition) {
            currentProgram = programList.get(startPosition);// 当前播放节目
        }
    }

    @Override
    protected final void initViews() {
        // Only looks up views; listeners are attached in initPresenter.
        super.initViews();
        titleView = findViewById(R.id.title_textview);
        coverView = findViewById(R.id.book_picture_img);
        loadingView = findViewById(R.id.loadingView);
        viewPager = findViewById(R.id.book_play_viewpager);
        controlLayout = findViewById(R.id.play_control_root_layout);
        voiceButton = findViewById(R.id.voice_img_btn);
        autoPageButton = findViewById(R.id.auto_page_img_btn);
        playPauseButton = findViewById(R.id.play_pause_img_btn);
        collectionButton = findViewById(R.id.collection_img_btn);
        buyButton = findViewById(R.id.buy_img_btn);
        pageNumView = findViewById(R.id.page_num_textview);
    }

    @Override
    protected final void initPresenter() {
        super.initPresenter();
        // The monitor calls onNetworkChanged, whose first call is skipped through firstLoad.
        networkMonitor = new NetworkMonitor(getApplicationContext());
        networkMonitor.listener = this;
        // Page changes drive audio switching, and key events on the pager are throttled in onKey.
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnKeyListener(this);
        voiceButton.setOnClickListener(this);
        autoPageButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    /**
     * 显示封面
     */
    private void showCover() {
        // With no current program nothing is shown and the title keeps its layout text.
        if (currentProgram != null) {
            titleView.setText(currentProgram.getProgramName());
            String imageUrl = currentProgram.getProgramImage();
            // An empty image address falls back to a fixed default cover address.
            if (StringUtils.isEmpty(imageUrl)) {
                imageUrl = "http://cover.example:4444/default.jpg";
            }
            // Chinese characters are encoded first and spaces second, and each step runs only when
            // its check matches.
            if (UrlUtils.containsChinese(imageUrl)) {
                imageUrl = UrlUtils.encodeUrl(imageUrl);
            }
            if (imageUrl.contains(" ")) {
                imageUrl = UrlUtils.encodeSpaces(imageUrl);
            }
            // Passing the old controller lets Fresco reuse it when the cover changes for the next
            // book; tap to retry stays off.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(imageUrl))
                    .setTapToRetryEnabled(false)
                    .setOldController(coverView.getController())
                    .build();
            coverView.setController(controller);
        }
    }

    /**
     * 更新购买图标
     */
    private void updateBuyButton() {
        // The button is shown only when the program has a mall URL, and the click handler checks
        // the same URL again.
        if (currentProgram != null) {
            String buyUrl = currentProgram.getMallUrl();
            if (StringUtils.isEmpty(buyUrl)) {
                buyButton.setVisibility(View.GONE);
            } else {
                buyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载信息
     */
    private void loadRecordPages() {
        // Without a network the toast is shown and nothing is queued; ON_RETRY_DOWNLOAD calls this
        // again only after loadFailed was set by a lost connection.
        if (!NetworkUtils.isNetworkConnected(this)) {
            toast.showResource(R.string.network_invalid);
            return;
        }
        if (currentProgram != null) {
            String recordProgramUrl = currentProgram.getPictureBookRecordUrl();
            if (!StringUtils.isEmpty(recordProgramUrl)) {
                // The template's placeholders take the token and then the user id, for example
                // token t and id 5 fill in
                // usertoken=t&userid=5&start=0&total=5&type=AndroidMobile.
                String requestUrl = String.format(UrlUtils.appendQueryParam(recordProgramUrl,
                        "usertoken=%1$s&userid=%2$s&start=0&total=5&type=AndroidMobile"),
                        userSession.userToken, userSession.userId);
                // Cancelling every request with this tag first leaves only this record-list
                // request in flight.
                RetrofitClient.getInstance().cancel(TAG);
                new HttpRequest.Builder()
                        .tag(TAG)
                        .url(requestUrl)
                        .build()
                        .get(String.class, new Listener() {
                            @Override
                            public void onSuccess(Object responseData) {
                                // The raw response goes to the handler as
                                // ON_LOAD_RECORD_PROGRAM_LIST, so parsing happens on the main
                                // thread; once messageHandler is null the result is dropped.
                                if (messageHandler != null) {
                                    Message msg = messageHandler.handler.obtainMessage();
                                    msg.what = MessageEvent.ON_LOAD_RECORD_PROGRAM_LIST;
                                    msg.obj = responseData;
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            // Failures are ignored, so the loading indicator stays and no page
                            // list follows.
                            @Override
                            public void onError(Throwable e) {
                            }
                        });
            }
        }
    }

    /**
     * 启动下载
     */
    private void startDownload(List<BookPlayDatas> list) {
        // A null or empty list starts no download.
        if (list != null && list.size() > 0) {
            long size = 0;
            // The image cache size is measured in megabytes and stays 0 when PIC_PATH does not
            // exist.
            if (FileUtils.fileExists(PIC_PATH)) {
                size = FileUtils.bytesToMb(FileUtils.getFolderSize(new File(PIC_PATH)));
            }
            long availableSpare = 0;
            // Free space on external storage is also in megabytes and stays 0 when the storage is
            // not mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdPath = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(sdPath.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                availableSpare = FileUtils.bytesToMb(availableBlocks * blockSize);
            }
            // The cache limit is a quarter of the free space capped at 100, for example 2000 MB
            // free gives 100 and 200 MB free gives 50; a cache above the limit is deleted whole
            // before the new download.
            long maxBook = availableSpare / 4;
            long limit = maxBook > 100 ? 100 : maxBook;
            if (limit < size) {
                FileUtils.deleteRecursively(PIC_PATH);
            }
            // A new downloader is made for each call and gets messageHandler; the
            // ON_FINISH_DOWNLOADS case expects the finished page list in msg.obj.
            downloader = new PictureDownloader(this, list, messageHandler);
            downloader.start();
        }
    }

    /**
     * 页面滚动事件
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 页面切换时调用(切换页面时修改页码)
     */
    @Override
    public void onPageSelected(int position) {
        // Selecting the page already shown changes nothing, so the same audio is not restarted.
        if (pageIndex != position) {
            pageIndex = position;
            StringBuilder indexAndNumber = new StringBuilder();
            // Builds the one-based label, for example the third page of ten reads 3/10.
            indexAndNumber.append(pageIndex + 1).append("/").append(pagerAdapter.getCount());
            pageNumView.setText(indexAndNumber.toString());
            if (pageIndex <= pagerAdapter.getCount() - 1) {
                if (messageHandler != null) {
                    // Audio for the new page is loaded by ON_SWITCH_MEDIA_RESOURCE, which reads
                    // pageIndex, so pageIndex must be updated first.
                    messageHandler.sendEmptyMessage(MessageEvent.ON_SWITCH_MEDIA_RESOURCE);
                }
            }
        }
    }

    /**
     * 页面滚动状态改变事件
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Prepared only after ON_SWITCH_MEDIA_RESOURCE has called prepareAsync; playback starts at
        // once and the play button turns into a pause button.
        if (mediaPlayer != null) {
            playPauseButton.setImageResource(R.mipmap.book_icon_pause);
            prepared = true;
            mp.start();
            // Subscribing here starts the one-second ticks that set currentPosition.
            timer.subscribe(timerSubscriber);
            // If a popup is already open when audio becomes ready, a pause is scheduled 500 ms
            // later, after the timer may have set currentPosition, which the pause case needs.
            if (controlPopup != null
                    && controlPopup.isShowing()
                    && messageHandler != null) {// 需要多媒体播放控制
                messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_MEDIA_CONTROL_PAUSE, 500);
            }
            if (buyPopup != null
                    && buyPopup.isShowing()
                    && messageHandler != null) {// 需要多媒体播放控制
                messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_MEDIA_CONTROL_PAUSE, 500);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not handled here, and MediaPlayer then calls
        // onCompletion, which moves on as if the clip had ended.
        return false;
    }

    /**
     * 音频播放结束
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playPauseButton.setImageResource(R.mipmap.book_icon_play);
        // With ten pages, ending page index 8 schedules page 9 after 1300 ms, while ending index
        // 9, the last page, opens the end-of-book popup instead.
        if (pageIndex < pagerAdapter.getCount() - 1) {// 节目未播放结束
            if (messageHandler != null) {
                messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_MEDIA_AUTO_NEXT_PAGE, 1300);
            }
        } else if (pageIndex == pagerAdapter.getCount() - 1) {// 播放到最后一个页面
            showControlPopup();
        }
    }

    /**
     * 显示控制窗口
     */
    private void showControlPopup() {
        // The buy popup is closed before the end popup opens; its dismiss callback may restart
        // audio, so a pause follows 500 ms later.
        if (buyPopup != null && buyPopup.isShowing()) {
            buyPopup.dismiss();
            if (messageHandler != null) {
                messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_MEDIA_CONTROL_PAUSE, 500);
            }
        }
        if (controlPopup == null) {
            // The popup is built once per screen; the next button is enabled only when the list
            // holds more than one program.
            boolean nextEnabled = (programList != null && programList.size() > 1);
            controlPopup = new PlayCompletePopup(this, nextEnabled,
                    findViewById(R.id.activity_book_play));
            controlPopup.listener = this;
        }
        // Shown centered on the anchor view only when not already showing.
        if (!controlPopup.isShowing()) {
            controlPopup.showAtLocation(controlPopup.anchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 按键点击事件
     */
    @Override
    public void onClick(View view) {
        // Clicks less than 300 ms after the last accepted click are ignored.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= 300) {
            lastClickTime = currentTime;
            switch (view.getId()) {
                case R.id.voice_img_btn: {// 声音
                    // Muting saves the current level first, so unmuting restores it; flag 0
                    // changes the volume without showing the system panel.
                    if (voiceOn) {
                        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        toast.showResource(R.string.close_volume);
                        voiceButton.setImageResource(R.mipmap.book_icon_mute);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    } else {
                        toast.showResource(R.string.open_volume);
                        voiceButton.setImageResource(R.mipmap.book_icon_voice);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
                    }
                    // voiceOn flips after either branch, so the icon and the flag always change
                    // together.
                    voiceOn = !voiceOn;
                }
                break;
                case R.id.auto_page_img_btn: {// 手动、自动翻页
                    // Turning the pager's scroll flag off also stops automatic page turns, since
                    // ON_MEDIA_AUTO_NEXT_PAGE checks it.
                    if (viewPager.scrollEnabled) {
                        toast.showResource(R.string.close_auto_flip);
                        autoPageButton.setImageResource(R.mipmap.book_icon_manual);
                        viewPager.setScroll(false);
                    } else {
                        toast.showResource(R.string.open_auto_flip);
                        autoPageButton.setImageResource(R.mipmap.book_icon_automatic);
                        viewPager.setScroll(true);
                    }
                }
                break;
                case R.id.play_pause_img_btn: {// 播放暂停
                    // Play and pause are handled in ON_MEDIA_PLAY_PAUSE so the button and the
                    // remote use the same logic.
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(MessageEvent.ON_MEDIA_PLAY_PAUSE);
                    }
                }
                break;
                case R.id.collection_img_btn: {// 收藏
                    // A compilation id of -1 means the book is not in a series, and the program id
                    // becomes the key instead.
                    int programId = currentProgram.getCompilationId();
                    if (programId == -1) {
                        programId = currentProgram.getProgramId();
                    }
                    boolean existsProgram = collectionStore.existsProgram(programId);
                    // An existing row is deleted; otherwise the series, if any, or else the book
                    // is saved, and the icon follows.
                    if (existsProgram) {
                        toast.showResource(R.string.cancel_collection);
                        collectionStore.deleteProgram(programId);
                        collectionButton.setImageResource(R.mipmap.book_icon_collection);
                    } else {
                        if (seriesProgram != null) {
                            collectionStore.save(seriesProgram);
                        } else {
                            collectionStore.save(currentProgram);
                        }
                        toast.showResource(R.string.sort_favorite);
                        collectionButton.setImageResource(R.mipmap.book_icon_collected);
                    }
                }
                break;
                case R.id.buy_img_btn: {// 购买图书
                    String buyUrl = currentProgram.getMallUrl();
                    // Without a mall URL a toast is shown and the click returns early.
                    if (StringUtils.isEmpty(buyUrl)) {
                        toast.showResource(R.string.not_buy_book);
                        return;
                    }
                    if (messageHandler != null) { // 需要多媒体播放控制
                        // Audio is paused 500 ms later, and the timer keeps re-pausing it while
                        // the popup stays open.
                        messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_MEDIA_CONTROL_PAUSE, 500);
                    }
                    // The buy popup is built once and reports back through onDismiss.
                    if (buyPopup == null) {
                        buyPopup = new BugPopupWindow(this, findViewById(R.id.activity_book_play));
                        buyPopup.dismissListener = this;
                    }
                    // The QR image is made only once per book; OnControlClick resets qrPending
                    // when the next book loads.
                    if (qrPending) {
                        qrPending = false;
                        // 生成购买二维码图片
                        if (!StringUtils.isEmpty(buyUrl)) {
                            // An old file at this path is removed before the new image is written
                            // there.
                            String qrPath = BugPopupWindow.getStorageDir(buyPopup.context) + File.separator + "buy_qr.jpg";
                            if (FileUtils.fileExists(qrPath)) {
                                FileUtils.deleteFile(qrPath);
                            }
                            // A one-thread pool builds the QR image off the main thread; shutdown
                            // lets the queued task finish and then ends the pool.
                            ThreadPoolExecutor qrExecutor = new ThreadPoolExecutor(
                                    1, 1, 100L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                            qrExecutor.execute(new BugPopupWindow.QrImageTask(buyPopup, buyUrl, qrPath));
                            qrExecutor.shutdown();
                        }
                    }
                    // Shown centered on the anchor view unless already visible.
                    if (!buyPopup.isShowing()) {
                        buyPopup.showAtLocation(buyPopup.anchorView, Gravity.CENTER, 0, 0);
                    }
                }
                break;
            }
        }
    }

    /**
     * 提示窗口按键点击事件
     */
    @Override
    public void OnControlClick(View view) {
        // Handles the buttons in the end-of-book popup.
        switch (view.getId()) {
            case R.id.replay_img_btn:
                // Jumping to page 0 without animation fires onPageSelected when a later page was
                // shown, which loads the first page's audio.
                if (viewPager != null) {
                    controlPopup.dismissIfShowing();
                    // 不用动画切换
                    viewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.next_img_btn:
                // Moving to the next book needs the network; without it a toast is shown and the
                // popup stays.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    toast.showResource(R.string.network_invalid);
                    return;
                }
                // With three programs and startPosition 1 the third one loads; at startPosition 2
                // the not_have_more toast is shown.
                if (programList != null && programList.size() - 1 > startPosition) {
                    controlPopup.dismissIfShowing();
                    // Per-book state is cleared so the next book starts on its first page, with a
                    // new QR code and a new record page.
                    recordPage = null;
                    pageReady = false;
                    qrPending = true;
                    currentPosition = 0;
                    pageIndex = 0;
                    startPosition = startPosition + 1;
                    currentProgram = programList.get(startPosition);
                    showCover();
                    updateBuyButton();
                    // A series keeps its collection key; a single book has its own.
                    if (seriesProgram == null) {
                        collectionButton.setImageResource(collectionStore.existsProgram(currentProgram.getProgramId())
                                ? R.mipmap.book_icon_collected : R.mipmap.book_icon_collection);
                    }
                    // The pager and controls are hidden again until the next book's download
                    // finishes.
                    viewPager.setVisibility(View.GONE);
                    pageNumView.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    pageNumView.setText("");
                    if (loadingView != null) {
                        loadingView.a();
                    }
                    // The next book's load chain starts 200 ms later through ON_LOAD_RECORD_PAGES.
                    messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_LOAD_RECORD_PAGES, 200);
                } else {
                    toast.showResource(R.string.not_have_more);
                }
                break;
            case R.id.back_img_btn:
                // Returning to the list waits 500 ms so the popup can close before
                // ON_BACK_BOOK_LIST releases everything.
                if (controlPopup != null) {
                    controlPopup.dismissIfShowing();
                }
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_BACK_BOOK_LIST, 500);
                }
                break;
        }
    }

    /**
     * 处理按键事件
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Left and right keys on the pager pass only when more than 600 ms have passed since the
        // last one; returning true swallows the faster repeats.
        if (v.getId() == R.id.book_play_viewpager) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {// 控制页面切换速度
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - lastPageKeyTime) > 600) {
                            lastPageKeyTime = currentTime;
                        } else {
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * 处理按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, delete and the directional keys each have their own 600 ms throttle, kept apart
        // from the pager's throttle in onKey.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DEL: {
                    // When the control panel is visible, back only hides it; setting countdown to
                    // 0 ends the pending countdown chain at its next tick.
                    if (controlLayout.isShown()) {
                        countdown = 0;
                        controlLayout.setVisibility(View.GONE);
                        return true;
                    }
                    // Otherwise resources are released before finishing, and the key is then
                    // passed on to super.onKeyDown.
                    releaseResources();
                    finish();
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    long currentTime = System.currentTimeMillis();
                    // Left moves back a page only when pages are ready and the control panel is
                    // visible; otherwise the key falls through.
                    if ((currentTime - lastKeyDownTime) >= 600) {
                        lastKeyDownTime = currentTime;
                        if (pageReady && controlLayout.isShown()) {
                            if (pageIndex > 0 && pageIndex < pagerAdapter.getCount()) {
                                viewPager.setCurrentItem(pageIndex - 1);
                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    long currentTime = System.currentTimeMillis();
                    // Right moves forward while the panel is visible and a page remains; on the
                    // last page, with or without the panel, audio pauses and the end popup opens.
                    if ((currentTime - lastKeyDownTime) >= 600) {
                        lastKeyDownTime = currentTime;
                        if (pageReady) {
                            if (controlLayout.isShown()) {
                                if (pageIndex < pagerAdapter.getCount() - 1) {
                                    viewPager.setCurrentItem(pageIndex + 1);
                                    return true;
                                } else if (pageIndex == pagerAdapter.getCount() - 1) {
                                    if (messageHandler != null) {
                                        messageHandler.sendEmptyMessage(MessageEvent.ON_MEDIA_CONTROL_PAUSE);
                                    }
                                    showControlPopup();
                                }
                            } else {
                                // Without the panel, right only acts on the last page, and
                                // pagerAdapter is checked here because it is null until pages
                                // load.
                                if (pagerAdapter != null && pageIndex == pagerAdapter.getCount() - 1) {
                                    if (messageHandler != null) {
                                        messageHandler.sendEmptyMessage(MessageEvent.ON_MEDIA_CONTROL_PAUSE);
                                    }
                                    showControlPopup();
                                }
                            }
                        }
                    } else {
                        return true;
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_CENTER: {
                    // When pages are ready, center opens the control panel, focuses play and
                    // starts a ten-second countdown, for example ten one-second ticks bring it
                    // from 10 to 0 before it hides.
                    if (pageReady) {
                        if (!controlLayout.isShown()) {
                            if (messageHandler != null) {
                                controlLayout.setVisibility(View.VISIBLE);
                                playPauseButton.requestFocus();
                                countdown = 10;
                                messageHandler.sendEmptyMessage(MessageEvent.ON_CONTROL_COUNT_DOWN);
                            }
                        }
                    } else {
                        // Before pages are ready, center alternates between loadingView.b() and
                        // loadingView.a() and flips loadingShown to match.
                        if (loadingShown) {
                            loadingView.b();
                            loadingShown = false;
                        } else {
                            loadingView.a();
                            loadingShown = true;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume up only updates volumeLevel and the icon below the stream maximum;
                    // the key then goes to super.onKeyDown instead of being consumed here.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                            < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                        if (!voiceOn) {
                            volumeLevel = 0;
                        }
                        volumeLevel = volumeLevel + 1;
                        if (volumeLevel == 0) {
                            voiceButton.setImageResource(R.mipmap.book_icon_mute);
                        } else {
                            voiceButton.setImageResource(R.mipmap.book_icon_voice);
                            voiceOn = true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume down lowers volumeLevel by one and shows the muted icon once it
                    // reaches 0 or the stream is already silent.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                        volumeLevel = volumeLevel - 1;
                        if (volumeLevel <= 0) {
                            voiceButton.setImageResource(R.mipmap.book_icon_mute);
                            voiceOn = false;
                        } else {
                            voiceButton.setImageResource(R.mipmap.book_icon_voice);
                        }
                    } else {
                        voiceButton.setImageResource(R.mipmap.book_icon_mute);
                        voiceOn = false;
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_MUTE: // 遥控静音按钮
                    // The remote mute key toggles like the voice button but shows the system panel
                    // and consumes the key.
                    if (voiceOn) {
                        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        toast.showResource(R.string.close_volume);
                        voiceButton.setImageResource(R.mipmap.book_icon_mute);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                    } else {
                        toast.showResource(R.string.open_volume);
                        voiceButton.setImageResource(R.mipmap.book_icon_voice);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, AudioManager.FLAG_SHOW_UI);
                    }
                    voiceOn = !voiceOn;
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络状态监听回调
     */
    @Override
    public final void onNetworkChanged(int type) {
        // The first callback is skipped and only clears firstLoad, so later callbacks count as
        // real changes.
        if (!firstLoad) {
            // A mobile or Wi-Fi connection schedules ON_RETRY_DOWNLOAD after 3000 ms; that case
            // does nothing unless loadFailed is set.
            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_RETRY_DOWNLOAD, 3000);
                }
            } else {
                // Any other type counts as lost: loadFailed is set, the downloader and tagged
                // requests stop, and audio is paused.
                loadFailed = true;
                if (downloader != null) {
                    downloader.shutdown();
                }
                RetrofitClient.getInstance().cancel(TAG);
                toast.showResource(R.string.network_invalid);
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(MessageEvent.ON_MEDIA_CONTROL_PAUSE);
                }
            }
        } else {
            firstLoad = false;
        }
    }

    /**
     * 释放相关资源
     */
    private void releaseResources() {
        // The caller gets result code 3 with the current program id under the extra
        // currentProgremId, only when a program was loaded.
        Intent intent = new Intent();
        if (currentProgram != null) {
            intent.putExtra("currentProgremId", currentProgram.getProgramId());
            setResult(3, intent);
        }
        // Pending messages are removed and the handler nulled first, so later callbacks and
        // handleMessage find it null and do nothing.
        if (messageHandler != null) {
            messageHandler.removeAllMessages();
            messageHandler = null;
        }
        RetrofitClient.getInstance().cancelAll();
        if (downloader != null) {
            downloader.shutdown();
            downloader = null;
        }
        // The player is paused if playing, stopped and released, and the field nulled so handler
        // cases that check it skip playback.
        if (mediaPlayer != null) {
            if (currentPosition > 0 && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Unsubscribing ends the one-second ticks that read mediaPlayer.
        if (timerSubscriber != null && !timerSubscriber.isUnsubscribed()) {
            timerSubscriber.unsubscribe();
            timerSubscriber = null;
        }
        if (networkMonitor != null) {
            networkMonitor.unregister();
            networkMonitor = null;
        }
        if (toast != null) {
            toast.cancel();
        }
        if (guideDialog != null) {
            if (guideDialog.toast != null) {
                guideDialog.toast.cancel();
            }
        }
        // The pager loses its views and adapter, and the adapter's tap listener is cleared.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.photoTapListener = null;
            pagerAdapter = null;
        }
        controlPopup = null;
        // A QR task still tied to the buy popup is released, and the popup's callback to this
        // activity is dropped.
        if (buyPopup != null) {
            if (buyPopup.qrTask != null) {
                buyPopup.qrTask.release();
                buyPopup.qrTask = null;
            }
            buyPopup.dismissListener = null;
            buyPopup = null;
        }
    }

    /**
     * 停止
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Resources are released on every stop, not only on destroy, so audio and downloads end
        // once the screen is hidden. Nothing rebuilds them, so the screen is finished too.
        releaseResources();
        finish();
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Removes the entry that onCreate registered under TAG.
        super.onDestroy();
        ProApplication.getInstance().removeActivity(TAG);
    }

    /**
     * 恢复
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking starts on resume and ends on pause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * 暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * 扫描二维码弹出窗口关闭时调用
     */
    @Override
    public final void onDismiss() {
        // Closing the buy popup resumes audio, but ON_MEDIA_CONTROL_START acts only when
        // currentPosition shows that playback had started.
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(MessageEvent.ON_MEDIA_CONTROL_START);
        }
    }

    /**
     * 消息处理回调
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // Once releaseResources has nulled messageHandler, any message still delivered is
            // consumed without action.
            if (messageHandler == null) {
                return true;
            }
            switch (msg.what) {
                // Parses the record list and keeps the first entry whose original author flag is
                // 1; without one, loading stops here.
                case MessageEvent.ON_LOAD_RECORD_PROGRAM_LIST: { // 图文节目列表加载完成
                    String result = (String) msg.obj;
                    RecordProgramListDatas recordList = ResponseParser.parseRecordProgramList(result);
                    if (recordList != null && recordList.getPageList() != null
                            && recordList.getPageList().size() > 0) {
                        for (int i = 0; i < recordList.getPageList().size(); i++) {
                            if (recordList.getPageList().get(i).getOriginalAuthor() == 1) {
                                recordPage = recordList.getPageList().get(i);
                                break;
                            }
                        }
                        // A lost connection at this point only shows a toast; the page-list
                        // request is skipped.
                        if (!NetworkUtils.isNetworkConnected(BookPlayActivity.this)) {
                            toast.showResource(R.string.network_invalid);
                        } else if (recordPage != null) {
                            String recordPageUrl = recordPage.getRecordPageUrl();
                            if (!StringUtils.isEmpty(recordPageUrl)) {
                                // The record page address gets only the user token, for example
                                // token t adds usertoken=t&type=AndroidMobile.
                                String recordPageRequestUrl = String.format(
                                        UrlUtils.appendQueryParam(recordPageUrl, "usertoken=%1$s&type=AndroidMobile"),
                                        userSession.userToken);
                                // Again only one tagged request is left running, and its success
                                // arrives as ON_LOAD_BOOK_PLAY_LIST.
                                RetrofitClient.getInstance().cancel(TAG);
                                new HttpRequest.Builder()
                                        .tag(TAG)
                                        .url(recordPageRequestUrl)
                                        .build()
                                        .get(String.class, new Listener() {
                                            @Override
                                            public void onSuccess(Object responseData) {
                                                if (messageHandler != null) {
                                                    Message msg = messageHandler.handler.obtainMessage();
                                                    msg.what = MessageEvent.ON_LOAD_BOOK_PLAY_LIST;
                                                    msg.obj = responseData;
                                                    messageHandler.sendMessage(msg);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                            }
                                        });

                            }
                        }
                    }
                }
                break;
                case MessageEvent.ON_LOAD_BOOK_PLAY_LIST: { // 图书播放节目列表加载完成
                    String result = (String) msg.obj;
                    // Rebuilds pageList from the parsed book pages; an empty or unparsable result
                    // leaves everything as it was.
                    BookPlayListDatas bookList = ResponseParser.parseBookPlayList(result);
                    if (bookList != null && bookList.getPageList() != null
                            && bookList.getPageList().size() > 0) {
                        if (pageList == null) {
                            pageList = new ArrayList<>();
                        }
                        pageList.clear();
                        // The picture folder is named by program id; an id of 0 falls back to the
                        // program name without spaces, for example Little Bear becomes LittleBear.
                        StringBuilder programIdOrName = new StringBuilder();
                        programIdOrName.append(currentProgram.getProgramId());
                        if (StringUtils.isEmpty(programIdOrName.toString())
                                || "0".equals(programIdOrName.toString())) {
                            programIdOrName = new StringBuilder().append(currentProgram.getProgramName());
                            if (!StringUtils.isEmpty(programIdOrName.toString())) {
                                programIdOrName = new StringBuilder(programIdOrName.toString().replace(" ", ""));
                            }
                        }
                        // Each book page becomes one BookPlayDatas carrying the book's total page
                        // count.
                        for (int k = 0; k < bookList.getPageList().size(); k++) {
                            BookPlayList bookPage = bookList.getPageList().get(k);
                            BookPlayDatas book = new BookPlayDatas();
                            book.setId(bookPage.getId());
                            book.setPageNumber(bookPage.getPageNumber());
                            book.setTotalPageNumber(bookList.getCount());
                            book.setName(bookPage.getName());
                            book.setCreateDate(bookPage.getCreateDate());
                            book.setDescription(bookPage.getDescription());
                            // Type 0 material fills the picture fields and type 1 the audio
                            // fields; if a page has several of one type, the last one wins.
                            for (int i = 0; i < bookPage.getMaterials().size(); i++) {
                                Materials material = bookPage.getMaterials().get(i);
                                int id = material.getId();
                                int type = material.getType();
                                String language = material.getLanguage();
                                String linkAddress = material.getLinkAddress();
                                if (type == 0) { // 图片
                                    book.setPictureId(id);
                                    book.setPictureTpye(type);
                                    book.setPictureLanguage(language);
                                    // Spaces are encoded here only for addresses that also
                                    // contained Chinese characters.
                                    if (UrlUtils.containsChinese(linkAddress)) {
                                        linkAddress = UrlUtils.encodeUrl(linkAddress);
                                        if (linkAddress.contains(" ")) {
                                            linkAddress = UrlUtils.encodeSpaces(linkAddress);
                                        }
                                    }
                                    book.setPictureLinkAddress(linkAddress);
                                    book.setPicName(String.valueOf(id));
                                    // For example, program 42 and picture id 17 give PIC_PATH +
                                    // "42/17.jpg".
                                    String savePath = PIC_PATH + programIdOrName + "/";
                                    book.setPicSavePath(savePath);
                                    book.setPicAbsolutePath(savePath + id + ".jpg");
                                }
                                // Audio addresses are stored as given and encoded only when
                                // ON_SWITCH_MEDIA_RESOURCE plays them.
                                if (type == 1) { // 音频
                                    book.setAudioId(id);
                                    book.setAudioTpye(type);
                                    book.setAudioLanguage(language);
                                    book.setAudioLinkAddress(linkAddress);
                                }
                            }
                            // A page with no audio gets the bundled silent clip, so its completion
                            // still advances the book, and it is marked as empty.
                            if (book.getAudioLinkAddress() == null) {
                                book.setAudioLinkAddress("assets/audio/empty.mp3");
                                book.setEmptyPage(true); // 空页面标志
                            }
                            // Pages without a picture address are left out, so the pager and its
                            // page count cover only pages with images.
                            if (!StringUtils.isEmpty(book.getPictureLinkAddress())) {
                                pageList.add(book);
                            }
                        }
                        // Downloads start only when at least one page remains.
                        if (pageList != null && pageList.size() > 0) {
                            startDownload(pageList);
                        }
                    }
                }
                break;
                case MessageEvent.ON_FINISH_DOWNLOADS: { // 全部下载完成处理
                    // The finished list replaces pages, which the pager and audio switching both
                    // read.
                    pages = ((List<BookPlayDatas>) msg.obj);
                    if (pages != null && pages.size() > 0) {
                        // After a connection loss the book is shown only if every page still has
                        // an image path; if not, it waits for ON_RETRY_DOWNLOAD.
                        if (loadFailed) {
                            boolean needReload = false;
                            for (int k = 0; k < pages.size(); k++) {
                                BookPlayDatas bookPage = pages.get(k);
                                if (bookPage.getPicAbsolutePath() == null) {
                                    needReload = true;
                                    break;
                                }
                            }
                            // pageReady enables the remote controls in onKeyDown and stops later
                            // retries.
                            if (!needReload) {
                                pageReady = true;
                                if (loadingView != null) {
                                    loadingView.b();
                                }
                                viewPager.setVisibility(View.VISIBLE);
                                pageNumView.setVisibility(View.VISIBLE);
                                if (viewPager != null) {
                                    viewPager.removeAllViews();
                                }
                                // A new adapter replaces the old one each time, and the label uses
                                // the current pageIndex, for example 1/10 on a fresh book.
                                pagerAdapter = new PhotoPagerAdapter(BookPlayActivity.this, pages);
                                viewPager.setAdapter(pagerAdapter);
                                StringBuilder pageIndexAndCount = new StringBuilder();
                                pageIndexAndCount.append(pageIndex + 1)
                                        .append("/")
                                        .append(pagerAdapter.getCount());
                                pageNumView.setText(pageIndexAndCount.toString());
                                // The guide image is shown only for the first book this screen
                                // displays.
                                if (guideShown) {
                                    guideShown = false;
                                    guideDialog.showGuide(R.mipmap.book_play_guide);
                                }
                                // Posts the series if there is one, otherwise the book, as a
                                // ProgramInfoHolder event.
                                if (seriesProgram != null) {
                                    // 发送绘本信息事件
                                    EventBus.getDefault().post(new ProgramInfoHolder(seriesProgram));
                                } else {
                                    // 发送绘本信息事件
                                    EventBus.getDefault().post(new ProgramInfoHolder(currentProgram));
                                }
                                // The play log is sent as a separate handler step,
                                // ON_REQUEST_PLAY_LOG.
                                if (messageHandler != null) {// 上报播放信息
                                    messageHandler.sendEmptyMessage(MessageEvent.ON_REQUEST_PLAY_LOG);
                                }
                                // History is written on a one-thread pool off the main thread; the
                                // pool is shut down once the task is queued.
                                ThreadPoolExecutor singleExecutor = new ThreadPoolExecutor(
                                        1, 1, 100L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                                singleExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For a series, the series row goes to the history table
                                        // and the book row to the series history table; each
                                        // existing row with that id is deleted before the new
                                        // save.
                                        if (seriesProgram != null) {
                                            // 从本地获取此绘本包的历史信息
                                            if (historyStore.existsProgram(seriesProgram.getCompilationId())) {
                                                historyStore.deleteProgram(seriesProgram.getCompilationId());
                                            }
                                            historyStore.save(seriesProgram);// 保存绘本历史信息
                                            if (currentProgram != null) {
                                                // 从本地获取此绘本文件的历史信息
                                                if (seriesHistoryStore.existsProgram(currentProgram.getProgramId())) {
                                                    seriesHistoryStore.deleteProgram(currentProgram.getProgramId());
                                                }
                                                // 保存绘本文件历史信息
                                                seriesHistoryStore.save(currentProgram);
                                            }
                                        } else if (currentProgram != null) {
                                            // 从本地获取此绘本的历史信息
                                            if (historyStore.existsProgram(currentProgram.getProgramId())) {
                                                historyStore.deleteProgram(currentProgram.getProgramId());
                                            }
                                            historyStore.save(currentProgram);
                                        }
                                    }
                                });
                                singleExecutor.shutdown();
                                // 播放当前页面的音频
                                messageHandler.sendEmptyMessage(MessageEvent.ON_SWITCH_MEDIA_RESOURCE);
                            }
                        } else {
                            // On a normal load the downloader is shut down here and the same setup
                            // as above follows.
                            pageReady = true;
                            downloader.shutdown();
                            if (loadingView != null) {
                                loadingView.b();
                            }
                            viewPager.setVisibility(View.VISIBLE);
                            pageNumView.setVisibility(View.VISIBLE);
                            if (viewPager != null) {
                                viewPager.removeAllViews();
                            }
                            pagerAdapter = new PhotoPagerAdapter(BookPlayActivity.this, pages);
                            viewPager.setAdapter(pagerAdapter);
                            StringBuilder pageIndexAndCount = new StringBuilder();
                            pageIndexAndCount.append(pageIndex + 1)
                                    .append("/")
                                    .append(pagerAdapter.getCount());
                            pageNumView.setText(pageIndexAndCount.toString());
                            if (guideShown) {
                                guideShown = false;
                                guideDialog.showGuide(R.mipmap.book_play_guide);
                            }
                            if (seriesProgram != null) {
                                // 发送绘本信息事件
                                EventBus.getDefault().post(new ProgramInfoHolder(seriesProgram));
                            } else {
                                // 发送绘本信息事件
                                EventBus.getDefault().post(new ProgramInfoHolder(currentProgram));
                            }
                            if (messageHandler != null) {// 上报播放信息
                                messageHandler.sendEmptyMessage(MessageEvent.ON_REQUEST_PLAY_LOG);
                            }
                            ThreadPoolExecutor singleExecutor = new ThreadPoolExecutor(
                                    1, 1, 100L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
                            singleExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (seriesProgram != null) {
                                        // 从本地获取此绘本包的历史信息
                                        if (historyStore.existsProgram(seriesProgram.getCompilationId())) {
                                            historyStore.deleteProgram(seriesProgram.getCompilationId());
                                        }
                                        historyStore.save(seriesProgram);// 保存绘本历史信息
                                        if (currentProgram != null) {
                                            // 从本地获取此绘本文件的历史信息
                                            if (seriesHistoryStore.existsProgram(currentProgram.getProgramId())) {
                                                seriesHistoryStore.deleteProgram(currentProgram.getProgramId());
                                            }
                                            // 保存绘本文件历史信息
                                            seriesHistoryStore.save(currentProgram);
                                        }
                                    } else if (currentProgram != null) {
                                        // 从本地获取此绘本的历史信息
                                        if (historyStore.existsProgram(currentProgram.getProgramId())) {
                                            historyStore.deleteProgram(currentProgram.getProgramId());
                                        }
                                        historyStore.save(currentProgram);
                                    }
                                }
                            });
                            singleExecutor.shutdown();
                            // 播放当前页面的音频
                            messageHandler.sendEmptyMessage(MessageEvent.ON_SWITCH_MEDIA_RESOURCE);
                        }
                    }
                }
                break;
                case MessageEvent.ON_RETRY_DOWNLOAD: {// 网络恢复后重新下载
                    // Acts only after a connection loss and only before pages were shown.
                    if (!loadFailed || pageReady) {
                        break;
                    }
                    loadFailed = false;
                    // Pages with no image path get it rebuilt from save path, name and .jpg, for
                    // example a folder 42/ and name 17 give 42/17.jpg.
                    if (pageList != null && pageList.size() > 0) {
                        boolean needDownload = false;
                        for (int k = 0; k < pageList.size(); k++) {
                            BookPlayDatas bookPage = pageList.get(k);
                            if (bookPage.getPicAbsolutePath() == null) {
                                pageList.get(k).setPicAbsolutePath(bookPage.getPicSavePath()
                                        + bookPage.getPicName() + ".jpg");
                                needDownload = true;
                            }
                        }
                        if (needDownload) {
                            // The folder of the first page, which all pages of the book share, is
                            // deleted so every image downloads again.
                            FileUtils.deleteRecursively(pageList.get(0).getPicSavePath());
                            startDownload(pageList);
                        }
                    } else {
                        // With no page list yet the whole chain starts again from the record list.
                        loadRecordPages();
                    }
                }
                break;
                case MessageEvent.ON_REQUEST_PLAY_LOG: {// 上报播放记录
                    if (!NetworkUtils.isNetworkConnected(BookPlayActivity.this)) {
                        break;
                    }
                    // A log is sent only with a record page and a current program, and only when
                    // the program has a play log address.
                    if (recordPage != null && currentProgram != null) {
                        String playLogUrl = currentProgram.getPlayLogUrl();
                        if (!StringUtils.isEmpty(playLogUrl)) {
                            // 用户ID
                            String userId = userSession.userId;
                            // 节目名称
                            String programName = currentProgram.getProgramName();
                            // The name is URL encoded as UTF-8; if that fails it stays as it was.
                            if (programName != null && !TextUtils.isEmpty(programName)) {
                                try {
                                    programName = URLEncoder.encode(programName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 录制页ID
                            int recordId = recordPage.getId();
                            // Duration and success flag are always sent as 0.
                            int duration = 0;
                            int succeedFlag = 0;
                            // 用户token
                            String userToken = userSession.userToken;
                            // String.format writes the null playurl argument as the text null, and
                            // %2$d and %6$d take the int values.
                            String requestUrl = String.format(UrlUtils.appendQueryParam(playLogUrl,
                                    "userid=%1$s&recordId=%2$d&duration=%3$d&name=%4$s&playurl=%5$s&succeedflag=%6$d&usertoken=%7$s"),
                                    userId, recordId, duration, programName, null, succeedFlag, userToken);
                            // This cancels any other request with the same tag before the log
                            // request, whose result is ignored.
                            RetrofitClient.getInstance().cancel(TAG);
                            new HttpRequest.Builder()
                                    .tag(TAG)
                                    .url(requestUrl)
                                    .build()
                                    .get(String.class, new Listener() {
                                        @Override
                                        public void onSuccess(Object responseData) {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    });

                        }
                    }
                }
                break;
                case MessageEvent.ON_LOAD_RECORD_PAGES: {// 加载录制节目列表
                    // Starts or restarts the load chain for currentProgram.
                    loadRecordPages();
                }
                break;
                case MessageEvent.ON_BACK_BOOK_LIST: { // 返回图书列表
                    // Used by the popup's back button; it releases everything and finishes the
                    // screen.
                    releaseResources();
                    BookPlayActivity.this.finish();
                }
                break;
                case MessageEvent.ON_SWITCH_MEDIA_RESOURCE: {// 同步音频资源，并进行播放控制
                    // pageIndex must point inside pages; playback needs the network even for the
                    // bundled silent clip.
                    if (pages != null && pages.size() > pageIndex) {
                        // Clearing currentPosition blocks pause and resume until the timer sees
                        // the new clip playing.
                        currentPosition = 0;
                        playPauseButton.setImageResource(R.mipmap.book_icon_play);
                        String audioUrl = pages.get(pageIndex).getAudioLinkAddress();
                        // 页面数据加载成功，设置音频播放资源，并播放内容
                        if (NetworkUtils.isNetworkConnected(BookPlayActivity.this) && mediaPlayer != null) {
                            // reset puts the player back in its idle state, where a new data
                            // source may be set.
                            mediaPlayer.reset();
                            if (!StringUtils.isEmpty(audioUrl)) {// 音频地址不为空
                                // 处理空白字符地址
                                String sourceURL = UrlUtils.encodeSpaces(audioUrl);
                                try {
                                    prepared = false;
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    // The silent clip is read from the app's assets through a
                                    // descriptor with offset and length, and the descriptor is
                                    // closed once the source is set.
                                    if (sourceURL.equals("assets/audio/empty.mp3")) {
                                        AssetFileDescriptor fileDescriptor = getAssets().openFd("audio/empty.mp3");
                                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                                fileDescriptor.getStartOffset(),
                                                fileDescriptor.getLength());
                                        fileDescriptor.close();
                                    } else {
                                        // 处理中文地址
                                        if (UrlUtils.containsChinese(sourceURL)) {
                                            sourceURL = UrlUtils.encodeUrl(sourceURL);
                                        }
                                        mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(sourceURL));
                                    }
                                    // If setting the source throws IOException, the page stays
                                    // silent and the book does not advance by itself.
                                    mediaPlayer.prepareAsync();// 准备好就回调mediaPlayer的onPrepared方法
                                } catch (IOException ignored) {

                                }
                            }
                        }
                    }
                }
                break;
                case MessageEvent.ON_MEDIA_CONTROL_PAUSE: { // 暂停多媒体播放
                    // Pauses only after the timer has recorded a position, and the icon switches
                    // back to play.
                    if (mediaPlayer != null
                            && currentPosition > 0
                            && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.mipmap.book_icon_play);
                    }
                }
                break;
                case MessageEvent.ON_MEDIA_CONTROL_START: { // 开启多媒体播放
                    // Resumes only a clip that had started and is now paused.
                    if (mediaPlayer != null
                            && currentPosition > 0
                            && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.mipmap.book_icon_pause);
                    }
                }
                break;
                case MessageEvent.ON_MEDIA_PLAY_PAUSE: { // 多媒体播放暂停
                    // Toggles playback with a toast; resuming also needs a network connection, and
                    // nothing happens before the first timer tick.
                    if (mediaPlayer != null) {
                        if (currentPosition > 0) {
                            if (mediaPlayer.isPlaying()) {
                                toast.showResource(R.string.pause);
                                mediaPlayer.pause();
                                playPauseButton.setImageResource(R.mipmap.book_icon_play);
                            } else { // 开启多媒体播放
                                if (NetworkUtils.isNetworkConnected(BookPlayActivity.this)) {
                                    toast.showResource(R.string.play);
                                    mediaPlayer.start();
                                    playPauseButton.setImageResource(R.mipmap.book_icon_pause);
                                } else {
                                    toast.showResource(R.string.network_invalid);
                                }
                            }
                        }
                    }
                }
                break;
                case MessageEvent.ON_MEDIA_AUTO_NEXT_PAGE: { // 自动切换至下一页面
                    // Turns the page only when the buy popup is closed and auto page is on; the
                    // new page's audio follows through onPageSelected.
                    if ((buyPopup == null || (!buyPopup.isShowing()))
                            && viewPager.scrollEnabled) {
                        viewPager.setCurrentItem(pageIndex + 1);
                    }
                }
                break;
                case MessageEvent.ON_CONTROL_COUNT_DOWN: { // 控制面板倒计时
                    // Counts down once per second and hides the panel when countdown reaches 0,
                    // which onKeyDown can force by setting it to 0.
                    if (countdown <= 0) {
                        controlLayout.setVisibility(View.GONE);
                    } else {
                        countdown = countdown - 1;
                        messageHandler.sendEmptyMessageDelayed(MessageEvent.ON_CONTROL_COUNT_DOWN, 1000);
                    }
                }
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    };

    /**
     * 消息类型
     */
    private static final class MessageEvent {
        /**
         * Codes for the steps handled in handlerCallback; all share one handler, so every value
         * must stay distinct.
         */
        static final int ON_LOAD_RECORD_PAGES = 671;
        static final int ON_FINISH_DOWNLOADS = 672;
        static final int ON_RETRY_DOWNLOAD = 673;
        static final int ON_LOAD_RECORD_PROGRAM_LIST = 674;
        static final int ON_LOAD_BOOK_PLAY_LIST = 675;
        static final int ON_SWITCH_MEDIA_RESOURCE = 676;
        static final int ON_MEDIA_CONTROL_PAUSE = 678;
        static final int ON_MEDIA_CONTROL_START = 679;
        static final int ON_MEDIA_PLAY_PAUSE = 680;
        static final int ON_REQUEST_PLAY_LOG = 681;
        static final int ON_BACK_BOOK_LIST = 682;
        static final int ON_CONTROL_COUNT_DOWN = 683;
        static final int ON_MEDIA_AUTO_NEXT_PAGE = 684;
    }
}
