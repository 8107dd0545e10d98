/*
 * Drives a TV-style home screen with three rows: a category grid, a recent-history grid and a
 * paged more-books grid, all moved between with D-pad keys. Almost all loading runs through one
 * handler callback keyed by message codes. A delayed message fetches the menu under the intent's
 * homeMenuData; the entries it finds trigger a language sub-category request, which builds the
 * category grid, and paged book requests, which fill the more-books grid. History is read from a
 * local table at startup and then updated from EventBus play events. An update check started from
 * initData can raise a forced-update dialog, and a Home press ends the whole process.
 */
package com.belmenex.bookchildrensapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.BaseActivity;
import com.belmenex.bookchildrensapp.ProApplication;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.adapter.HistoryGridAdapter;
import com.belmenex.bookchildrensapp.adapter.MoreBookGridAdapter;
import com.belmenex.bookchildrensapp.adapter.SortGridAdapter2;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.BookProgramListDatas;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.datas.SortData;
import com.belmenex.bookchildrensapp.f.ProgramInfoHolder;
import com.belmenex.bookchildrensapp.f.ResponseParser;
import com.belmenex.bookchildrensapp.service.EPGHeartService;
import com.belmenex.bookchildrensapp.g.QrCodeUtils;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.CustomFontTextView;
import com.belmenex.bookchildrensapp.widget.CustomGridView;
import com.belmenex.bookchildrensapp.widget.ExitAppPopup;
import com.belmenex.bookchildrensapp.widget.ForceUpdateDialog;
import com.belmenex.bookchildrensapp.widget.HotKeyDialog;
import com.belmenex.bookchildrensapp.widget.LoadingDialog;
import com.belmenex.bookchildrensapp.widget.NegativeClickAdapter;
import com.belmenex.bookchildrensapp.widget.PositiveClickAdapter;
import com.belmenex.bookchildrensapp.widget.Time;
import com.belmenex.bookchildrensapp.widget.ToastHelper;
import com.belmenex.bookchildrensapp.widget.VersionUpdateDialog;
import com.belmenex.bookchildrensapp.widget.ZoomGridView;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionCallback;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.permisssion.RationaleCallback;
import com.common.commontool.update.UpdateChecker;
import com.common.commontool.update.UpdateFile;
import com.common.commontool.update.UpdateInfo;
import com.common.commontool.util.AppInfoUtils;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.StringUtils;
import com.common.commontool.widget.ToastManager;
import com.excellence.retrofit.HttpRequest;
import com.excellence.retrofit.RetrofitClient;
import com.excellence.retrofit.interfaces.Listener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

// 软件首页
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, StoragePaths, UpdateChecker.UpdateCallback {

    /**
     * Used as the ProApplication registry key, as the cancel tag for the menu and book-page
     * requests, and as the analytics page name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * 总共加载的更多 内容总数
     */
    private int totalCount = 90;

    /**
     * Time of the last DOWN press that onKeyDown acted on while the more-books grid had focus;
     * presses less than 400 ms after it are not acted on there.
     */
    private long lastKeyTime = 0;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Language sub-categories from the HANDLER_WHAT_MORE_MENU_COMPLETE response. SORT_REFRESH
     * copies them into firstMenuCategories; while this is null, the category grid gets only the
     * fixed icons plus the role entry, if any.
     */
    private List<CategoryDatas> categoryList = null;
    /**
     * Items backing the category grid: first one per entry of the sort_icon resource array, then
     * one per first-menu category, in the order onItemClick indexes them.
     */
    private List<SortData> sortList = null;
    /**
     * Language sub-categories followed by the role category when present; handed whole to
     * BookSecondActivity, where category-grid positions 2 to 4 map to indexes 0 to 2 here.
     */
    private List<CategoryDatas> firstMenuCategories = null;

    /**
     * Messenger over the EPGHeartService binder, set when the binding connects.
     */
    private Messenger serviceMessenger = null;

    /**
     * True only when bindService reported success, so onDestroy unbinds only a binding that was
     * made.
     */
    private boolean serviceBound = false;
    private long lastTimestamp = 0;

    /**
     * Menu entry passed in by the launching intent. Its sub-category URL is the root of every menu
     * and book request on this screen; when it is null or has no URL, neither the category grid
     * nor the more-books grid is filled.
     */
    private CategoryDatas homeMenuData = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lines below use mainHandler and the grids, which are assigned in initData and
        // initViews, so the base onCreate must have run those before it returns.
        super.onCreate(savedInstanceState);
        // Registered under TAG so ProApplication can finish this screen with the others; onDestroy
        // removes the same key.
        ProApplication.getInstance().addActivity(TAG, this);

        /* for home key */
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra when Home is pressed;
        // homeKeyReceiver acts on it, and onDestroy unregisters it.
        registerReceiver(homeKeyReceiver, homeFilter);
        // Subscribes onEventMainThread to ProgramInfoHolder events, so playback started elsewhere
        // updates the history row.
        EventBus.getDefault().register(this);

        // BIND_AUTO_CREATE creates the service if it is not running; the return value is kept so a
        // failed bind is not unbound later.
        serviceBound = bindService(new Intent(this, EPGHeartService.class), serviceConnection, BIND_AUTO_CREATE);
        // Posted with 500 ms and 600 ms delays, so the local history read is handled before the
        // first menu request goes out.
        mainHandler.sendEmptyMessageDelayed(HANDLER_WHAT_HISTORY_REFRESH, 500);
        mainHandler.sendEmptyMessageDelayed(HANDLER_WHAT_MORE_BOOK_MENU, 600);
        // Only the more-books grid starts focusable; the history and sort grids stay unfocusable
        // until moveFocus enables them on an UP, LEFT or BACK press.
        historyGrid.setFocusable(false);
        historyGrid.clearFocus();
        sortGrid.setFocusable(false);
        sortGrid.clearFocus();
        moreHistoryButton.setFocusable(false);
        moreBookGrid.setFocusable(true);
        moreBookGrid.requestFocus();
        moreBookGrid.setSelection(0);
    }

    /**
     * Session singleton that supplies userToken for request URLs and upgradeDomain for the update
     * check, and receives updateInfo and qrPath from this screen.
     */
    UserSession userConfig = null;
    @Override
    protected final void initData() {
        super.initData();
        // Created before any message is sent; onDestroy sets it to null, and the callback then
        // ignores anything still delivered.
        mainHandler = new SafeHandler(handlerCallback);
        userConfig = UserSession.getInstance();
        // Posted rather than run inline, so the update check starts on a later pass of the message
        // loop.
        mainHandler.sendEmptyMessage(HANDLER_WHAT_GET_APP_VERSION);
        Intent intent = getIntent();
        // May be null; HANDLER_WHAT_MORE_BOOK_MENU then returns at once and no menu or book
        // request is made.
        homeMenuData = (CategoryDatas)intent.getSerializableExtra("homeMenuData");
        // Toast helper used by key handling and request errors; cancelled in onDestroy.
        toaster = ToastManager.getInstance(this);
        ToastHelper.getInstance(this).showGuide(R.mipmap.home_guide);
    }

    /**
     * 分类GridView
     */
    private ZoomGridView sortGrid = null;
    /**
     * 历史最近播放记录
     */
    private CustomGridView historyGrid = null;
    /**
     * 查看更多按钮
     */
    private ImageButton moreHistoryButton = null;
    /**
     * 更多书籍
     */
    private CustomGridView moreBookGrid = null;
    /**
     * 无最近播放记录的显示字样控件
     */
    private CustomFontTextView noHistoryText = null;

    @Override
    protected final void initViews() {
        super.initViews();
        // Clock view, released in onDestroy.
        timeView = (Time)findViewById(R.id.time);
        sortGrid = (ZoomGridView)findViewById(R.id.grid_sort);
        // The stock selector is made transparent and replaced by the grid's own highlight box; the
        // focused item scales to 1.15 and the others to 1.05.
        sortGrid.setSelector(android.R.color.transparent);
        sortGrid.setMySelector(R.drawable.sort_light_box);
        sortGrid.focusScale = (float) 1.15;
        sortGrid.unfocusScale = (float) 1.05;
        historyGrid = (CustomGridView)findViewById(R.id.grid_history_record);
        moreBookGrid = (CustomGridView)findViewById(R.id.grid_more_book);
        noHistoryText = (CustomFontTextView)findViewById(R.id.no_history_text);
        moreHistoryButton = (ImageButton)findViewById(R.id.more_history_img);
        // Hidden until refreshHistory finds at least three history items.
        moreHistoryButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected final void initPresenter() {
        super.initPresenter();
        // This activity listens to every grid; onItemClick and onItemSelected switch on the view
        // id to tell the grids apart.
        moreHistoryButton.setOnClickListener(this);
        sortGrid.setOnItemClickListener(this);
        moreBookGrid.setOnItemClickListener(this);
        historyGrid.setOnItemClickListener(this);
        // Only the more-books grid reports selection changes; they feed selectedMoreIndex, which
        // onKeyDown uses for its bottom-row check.
        moreBookGrid.setOnItemSelectedListener(this);
        // LEFT on the more button moves the history grid's selection to its last item; returning
        // false lets normal handling of the key continue.
        moreHistoryButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (historyList != null && historyList.size() > 0) {
                                historyGrid.setSelection(historyList.size() - 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The adapter is created on first use and afterwards only given the new list, so the grid
     * keeps one adapter. Visibility of the more button and of the grid versus the no-history text
     * is then set from the grid's item count.
     */
    private void refreshHistory() {
        if(historyAdapter == null) {
            historyAdapter = new HistoryGridAdapter(this, historyList, historyGrid);
            historyGrid.setAdapter(historyAdapter);
        } else {
            historyAdapter.setItems(historyList);
        }

        // Example: two items keep the more button invisible; three or more make it visible.
        if(historyGrid.getCount() >= 3) {
            moreHistoryButton.setVisibility(View.VISIBLE);
        } else {
            moreHistoryButton.setVisibility(View.INVISIBLE);
        }

        // An empty list hides the grid entirely and shows the no-history text instead.
        if(historyGrid.getCount() > 0) {
            noHistoryText.setVisibility(View.GONE);
            historyGrid.setVisibility(View.VISIBLE);
        } else {
            historyGrid.setVisibility(View.GONE);
            noHistoryText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the more-history button is wired to this listener; it opens HistoryActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_history_img:
                Intent intent = new Intent();
                intent.setClass(this, HistoryActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Moves focus between the three rows for a given key code. UP and LEFT make the target grid
     * focusable first, because onCreate leaves the history and sort grids unfocusable. BACK
     * behaves like LEFT but also resets the sort selection to its first item. Any other code does
     * nothing.
     */
    private void moveFocus(int direction) {
        switch(direction) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                historyGrid.clearFocus();
                moreBookGrid.setFocusable(true);
                moreBookGrid.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                moreBookGrid.clearFocus();
                moreHistoryButton.setFocusable(true);
                historyGrid.setFocusable(true);
                historyGrid.setFocusableInTouchMode(true);
                historyGrid.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moreBookGrid.clearFocus();
                sortGrid.setFocusable(true);
                sortGrid.requestFocus();
                break;
            case KeyEvent.KEYCODE_BACK:
                moreBookGrid.clearFocus();
                sortGrid.setFocusable(true);
                sortGrid.requestFocus();
                sortGrid.setSelection(0);
                break;
        }
    }

    /**
     * Records the more-books selection for onKeyDown, which compares it with the start of the last
     * loaded row.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch(adapterView.getId()) {
            case R.id.grid_more_book:
                selectedMoreIndex = position;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * 菜单栏分类热点对应的键值
     */
    List<CategoryDatas> menuCategories = null;
    /**
     * 更多书籍热点对应的键值
     */
    CategoryDatas moreBookCategory = null;
    /**
     * 分类角色热点对应的键值
     */
    CategoryDatas roleCategory = null;
    /**
     * 更多书籍请求结果页面列表集合
     */
    private List<BookPageList> bookPageList = null;
    /**
     * Total item count reported by the last non-empty book page. It stays zero until such a page
     * arrives, so the first page request always asks for a full 25 items.
     */
    private int totalSize = 0;

    /**
     * 主页Handler
     */
    SafeHandler mainHandler = null;
    /**
     * Message codes for handlerCallback; each must stay distinct for its switch.
     */
    private static final int HANDLER_WHAT_SORT_REFRESH = 115;
    private static final int HANDLER_WHAT_MORE_BOOK_MENU = 110;
    private static final int HANDLER_WHAT_MORE_MENU = 112;
    private static final int HANDLER_WHAT_MORE_BOOK = 111;
    private static final int HANDLER_WHAT_MORE_BOOK_COMPLETE = 113;
    private static final int HANDLER_WHAT_MORE_MENU_COMPLETE = 114;
    private static final int HANDLER_WHAT_DIALOG_DISMISS = 6;
    private static final int HANDLER_WHAT_HISTORY_REFRESH = 118;
    private static final int HANDLER_WHAT_UPDATE_VERSION = 119;
    private static final int HANDLER_WHAT_GET_APP_VERSION = 116;
    private static final int HANDLER_WHAT_GET_QRURL = 117;

    /**
     * Single dispatcher for mainHandler messages. Most request callbacks only forward their
     * results as messages, and the parsing and view updates happen here.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After onDestroy has set mainHandler to null, late messages are consumed without
            // doing anything.
            if(mainHandler == null) {
                return true;
            }

            switch (msg.what) {
                // Rebuilds the category grid. It can be reached from the language response, or
                // from the failure of either menu request, in which case it uses whatever
                // categoryList and roleCategory already hold.
                case HANDLER_WHAT_SORT_REFRESH:
                    // Both lists are rebuilt from scratch, so a repeated refresh does not
                    // duplicate entries.
                    sortList = new ArrayList<>();
                    firstMenuCategories = new ArrayList<>();
                    if(categoryList != null && categoryList.size() > 0) {
                        for (int i = 0; i < categoryList.size(); i++) {
                            firstMenuCategories.add(categoryList.get(i));
                        }
                    }
                    // The role entry is appended last, so it follows the language sub-categories
                    // in both the grid and BookSecondActivity's list.
                    if (roleCategory != null ) {
                        firstMenuCategories.add(roleCategory);
                    }

                    TypedArray sorts = getResources().obtainTypedArray(R.array.sort_icon);
                    for (int i = 0; i < sorts.length(); i++) {
                        SortData iconItem = new SortData();
                        int resId = sorts.getResourceId(i, 0);
                        iconItem.setmIconId(resId);
                        sortList.add(iconItem);
                    }

                    int[] imgIds = new int[] {
                            R.mipmap.home_icon_chinese,
                            R.mipmap.home_icon_english,
                            R.mipmap.home_icon_role,
                    };
                    for (int i = 0; i < firstMenuCategories.size(); i++) {
                        SortData categoryItem = new SortData();
                        String name = firstMenuCategories.get(i).getName();
                        // The icon is chosen by comparing the name with the chinese_book and
                        // english_book strings; any other name, including the role entry, gets the
                        // role icon. Example: a Chinese, an English and a role category get the
                        // three icons in order, while a fourth language would also get the role
                        // icon.
                        if(getResources().getString(R.string.chinese_book).equals(name)) {
                            categoryItem.setmIconId(imgIds[0]);
                        } else if(getResources().getString(R.string.english_book).equals(name)) {
                            categoryItem.setmIconId(imgIds[1]);
                        } else {
                            categoryItem.setmIconId(imgIds[2]);
                        }
                        sortList.add(categoryItem);
                    }
                    // The adapter is created once; later refreshes only replace its items.
                    if(sortAdapter == null) {
                        sortAdapter = new SortGridAdapter2(MainActivity.this, sortList);
                        sortGrid.setAdapter(sortAdapter);
                    } else {
                        sortAdapter.setItems(sortList);
                    }
                    break;
                // First network step: fetches the sub-categories of homeMenuData and picks out the
                // entries named more_book and role by string resource. A non-empty result triggers
                // HANDLER_WHAT_MORE_MENU and HANDLER_WHAT_MORE_BOOK; a failure goes straight to
                // SORT_REFRESH.
                case HANDLER_WHAT_MORE_BOOK_MENU:
                    {
                        if (homeMenuData == null) {
                            break;
                        }

                        String categoryUrl = homeMenuData.getSubCategoryUrl();
                        if(StringUtils.isEmpty(categoryUrl)) {
                            break;
                        }

                        // The query template is appended to the category URL and then filled by
                        // String.format, with %1$s taking the user token.
                        String urlFormat = UrlUtils.appendQueryParam(categoryUrl, "usertoken=%1$s&type=AndroidMobile");
                        String requestUrl = String.format(urlFormat, userConfig.userToken);

                        // Drops any earlier request still in flight under TAG, so only this one
                        // reports back.
                        RetrofitClient.getInstance().cancel(TAG);
                        HttpRequest httpRequest = new HttpRequest.Builder()
                                .tag(TAG)
                                .url(requestUrl).build();
                        httpRequest.get(String.class, new Listener<String>() {
                            @Override
                            public void onSuccess(String resultStr) {
                                menuCategories = ResponseParser.parseCategories(resultStr);
                                // An empty or unparseable response sends no follow-up message, so
                                // neither grid is filled.
                                if (menuCategories != null && menuCategories.size() > 0) {
                                    for (int i = 0; i < menuCategories.size(); i++) {
                                        if (getResources().getString(R.string.more_book).equals(menuCategories.get(i).getName())) {
                                            moreBookCategory = menuCategories.get(i);
                                        } else if(getResources().getString(R.string.role).equals(menuCategories.get(i).getName())) {
                                            roleCategory = menuCategories.get(i);
                                        }

                                        // Scanning stops once both entries are found; a name
                                        // missing from the response leaves that field unchanged.
                                        if(moreBookCategory != null && roleCategory != null) {
                                            break;
                                        }
                                    }

                                    if(mainHandler != null) {
                                        mainHandler.sendEmptyMessage(HANDLER_WHAT_MORE_MENU);
                                        mainHandler.sendEmptyMessage(HANDLER_WHAT_MORE_BOOK);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if(mainHandler != null) {
                                    mainHandler.sendEmptyMessage(HANDLER_WHAT_SORT_REFRESH);
                                }
                            }
                        });
                    }
                    break;
                // Requests the next page of the more-books category. begin is the number of items
                // already loaded, so each page is appended to the last.
                case HANDLER_WHAT_MORE_BOOK:
                    if(moreBookCategory != null) {
                        String programUrl = moreBookCategory.getProgramListUrl();
                        if(StringUtils.isEmpty(programUrl)) {
                            break;
                        }

                        int begin = 0;
                        if(bookPageList == null) {
                            bookPageList = new ArrayList<BookPageList>();
                        } else {
                            begin = bookPageList.size();
                        }
                        if(begin < 0) {
                            begin = 0;
                        }

                        // Pages are 25 items, shrunk to what remains of totalCount once a page has
                        // reported a total. Example: with totalCount 90 and 75 items loaded, the
                        // request asks for start=75 and total=15.
                        int total = 25;
                        if(totalSize != 0) {
                            if((totalCount - begin) < total) {//没有更多数据了
                                total = totalCount - begin;
                            }
                        }

                        // %2$d and %3$d take the start offset and the page size.
                        String urlFormat = UrlUtils.appendQueryParam(programUrl, "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
                        String requestUrl = String.format(urlFormat, userConfig.userToken, begin, total);

                        // A page request still in flight under the same tag is dropped in favour
                        // of this one, so quick repeated loads deliver one response.
                        RetrofitClient.getInstance().cancel(TAG);
                        HttpRequest httpRequest = new HttpRequest.Builder()
                                .tag(TAG)
                                .url(requestUrl).build();
                        httpRequest.get(String.class, new Listener<String>() {
                            @Override
                            public void onSuccess(String resultStr) {
                                // The body goes to HANDLER_WHAT_MORE_BOOK_COMPLETE for parsing;
                                // the loading dialog is dismissed 500 ms later, after that message
                                // has been handled.
                                if(mainHandler != null) {
                                    Message message = new Message();
                                    message.what = HANDLER_WHAT_MORE_BOOK_COMPLETE;
                                    message.obj = resultStr;
                                    mainHandler.sendMessage(message);
                                    mainHandler.sendEmptyMessageDelayed(HANDLER_WHAT_DIALOG_DISMISS, 500);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure a toast is shown, and the dialog is still dismissed.
                                toaster.showResource(R.string.get_more_book);
                                if(mainHandler != null) {
                                    mainHandler.sendEmptyMessageDelayed(HANDLER_WHAT_DIALOG_DISMISS, 500);
                                }
                            }
                        });
                    }
                    break;
                // Parses a page response. A return code other than "0" adds nothing. A non-empty
                // page appends its items and lowers totalCount to the reported total when that is
                // smaller; an empty page sets totalCount to the reported total outright.
                case HANDLER_WHAT_MORE_BOOK_COMPLETE:
                    boolean newDataLoaded = false;
                    String bookListResult = (String) msg.obj;
                    if (!StringUtils.isEmpty(bookListResult)) {
                        BookProgramListDatas programListData = ResponseParser.parseBookProgramList(bookListResult);
                        if (programListData != null && !programListData.getReturnCode().equals("0")) {//没有更多数据返回
                        } else if (programListData != null && programListData.getPageList() != null && programListData.getPageList().size() > 0) {
                            totalSize = programListData.getTotalSize();
                            // Example: a reported total of 60 lowers totalCount from 90 to 60,
                            // while a reported 120 leaves it at 90, so paging stops once 90 books
                            // are loaded.
                            if(totalSize < totalCount) {
                                totalCount = totalSize;
                            }
                            bookPageList.addAll(programListData.getPageList());
                            newDataLoaded = true;
                        } else if (programListData != null) {
                            totalCount = programListData.getTotalSize();
                        }
                    }

                    // Only a page that added items touches the grid; the adapter is created on the
                    // first such page and reused with the grown list afterwards.
                    if(newDataLoaded) {
                        if(moreBookAdapter == null) {
                            moreBookAdapter = new MoreBookGridAdapter(MainActivity.this, bookPageList, moreBookGrid);
                            moreBookGrid.setAdapter(moreBookAdapter);
                        } else {
                            moreBookAdapter.setItems(bookPageList);
                        }
                    }
                    break;
                // Second step: finds the menu entry named by the language string and requests its
                // sub-categories. Success goes to MORE_MENU_COMPLETE and failure straight to
                // SORT_REFRESH; with no language entry or no URL, nothing follows and the category
                // grid is not built.
                case HANDLER_WHAT_MORE_MENU:
                    if (menuCategories != null && menuCategories.size() > 0) {
                        // Request all book categories
                        CategoryDatas languageCategory = null;
                        for (int i = 0; i < menuCategories.size(); i++) {
                            String name = menuCategories.get(i).getName();
                            if (getResources().getString(R.string.language).equals(name)) {
                                languageCategory = menuCategories.get(i);
                                break;
                            }
                        }

                        if (languageCategory != null) {
                            String categoryUrl = languageCategory.getSubCategoryUrl();
                            if (!StringUtils.isEmpty(categoryUrl)) {
                                String urlFormat = UrlUtils.appendQueryParam(categoryUrl, "usertoken=%1$s&type=AndroidMobile");
                                String requestUrl = String.format(urlFormat, userConfig.userToken);
                                // A separate tag keeps this request from being cancelled by the
                                // book-page request tagged TAG, which is sent right after it.
                                RetrofitClient.getInstance().cancel("languageTag");
                                HttpRequest httpRequest = new HttpRequest.Builder()
                                        .tag("languageTag")
                                        .url(requestUrl)
                                        .build();
                                httpRequest.get(String.class, new Listener<String>() {
                                    @Override
                                    public void onSuccess(String resultStr) {
                                        if (mainHandler != null) {
                                            Message message = new Message();
                                            message.what = HANDLER_WHAT_MORE_MENU_COMPLETE;
                                            message.obj = resultStr;
                                            mainHandler.sendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if(mainHandler != null) {
                                            mainHandler.sendEmptyMessage(HANDLER_WHAT_SORT_REFRESH);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                // The parsed list replaces categoryList before the grid rebuild. mainHandler is
                // known to be non-null here because of the check at the top of the callback.
                case HANDLER_WHAT_MORE_MENU_COMPLETE:
                    String categoryResult = (String) msg.obj;
                    categoryList = ResponseParser.parseCategories(categoryResult);
                    mainHandler.sendEmptyMessage(HANDLER_WHAT_SORT_REFRESH);
                    break;
                // The delayed dismiss can arrive after the dialog was hidden, so only a dialog
                // still showing is dismissed.
                case HANDLER_WHAT_DIALOG_DISMISS:
                    if(loadingDialog != null && !loadingDialog.isHidden()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Reads the recent entries from the local BookHistory table; a null result becomes
                // an empty list, so refreshHistory shows the no-history text.
                case HANDLER_WHAT_HISTORY_REFRESH:
                    ProgramTable historyTable = new ProgramTable(MainActivity.this, "BookHistory");
                    historyList = historyTable.loadRecent();
                    if(historyList == null) {
                        historyList = new ArrayList<ProgramInfoData>();
                    }
                    refreshHistory();
                    break;
                // Builds the forced-update dialog by hand from a ForceUpdateDialog.Builder: the
                // remind text as the message and a single Ok button. Ok dismisses it and, on API
                // 23 and later, asks for WRITE_EXTERNAL_STORAGE before showing
                // VersionUpdateDialog. If the permission is refused, showUpdateDialog is called
                // again, which posts this same dialog once more, along with a toast.
                case HANDLER_WHAT_UPDATE_VERSION:
                    final UpdateInfo info = (UpdateInfo) msg.obj;
                    if(info != null) {
                        ForceUpdateDialog.Builder builder = new ForceUpdateDialog.Builder(MainActivity.this);
                        builder.message = info.remind;
                        builder.title = "";
                        builder.iconResId = R.mipmap.force_update_top_bg;
                        DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    PermissionRequest request = PermissionRequest.create(MainActivity.this);
                                    // When a rationale is due, a PermissionDialog with focus on
                                    // its settings button is shown, and cancelling it reports the
                                    // request as denied.
                                    request.rationaleCallback = new RationaleCallback() {
                                        @Override
                                        public void onRationale(final PermissionActivity activity) {
                                            final PermissionDialog dialog = new PermissionDialog(activity);
                                            dialog.moveFocus(PermissionDialog.FocusTarget.FOCUS_SETTING);
                                            dialog.show();
                                            dialog.cancelListener = new PermissionDialog.CancelListener() {
                                                @Override
                                                public void onCancel() {
                                                    activity.notifyDenied();
                                                }
                                            };
                                        }
                                    };
                                    request.addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .start(new PermissionCallback() {

                                                @Override
                                                public void onGranted() {
                                                    VersionUpdateDialog.newInstance(info).show(getSupportFragmentManager().beginTransaction(), VersionUpdateDialog.TAG);
                                                }

                                                @Override
                                                public void onDenied() {
                                                    showUpdateDialog(info);
                                                    ToastManager.getInstance(MainActivity.this).showResource(R.string.permission_title_permission_failed);
                                                }
                                            });

                                } else {
                                    // Before API 23, permissions are granted at install time, so
                                    // the download dialog opens directly.
                                    VersionUpdateDialog.newInstance(info).show(getSupportFragmentManager().beginTransaction(), VersionUpdateDialog.TAG);
                                }
                            }
                        };
                        builder.positiveButtonText = "Ok";
                        builder.positiveListener = updateListener;
                        LayoutInflater inflater = (LayoutInflater) builder.context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final ForceUpdateDialog updateDialog = new ForceUpdateDialog(builder.context);
                        View layout = inflater.inflate(R.layout.force_update_dialog, null);
                        if(builder.contentGravity == 0) {
                            builder.contentGravity = 20;
                        }
                        // An empty remind text falls back to the force_update_dialog_content
                        // string.
                        if(StringUtils.isEmpty(builder.message)){
                            builder.message = builder.context.getResources().getString(R.string.force_update_dialog_content);
                        }
                        ((TextView) layout.findViewById(R.id.message_textview))
                                .setText(builder.message);
                        // 设置确认按钮
                        if(builder.positiveButtonText != null) {
                            // positiveButtonText and positiveListener are both set above, so the
                            // positive button is wired through PositiveClickAdapter here.
                            if(builder.positiveListener != null) {
                                layout.findViewById(R.id.positive_button)
                                        .setOnClickListener(
                                                new PositiveClickAdapter(builder, updateDialog));
                            }
                        } else {
                            layout.findViewById(R.id.positive_button).setVisibility(View.GONE);
                        }

                        // 设置取消按钮
                        if(builder.negativeButtonText != null) {
                            if(builder.negativeListener != null) {
                                layout.findViewById(R.id.negative_button)
                                        .setOnClickListener(
                                                new NegativeClickAdapter(builder, updateDialog));
                            }
                        } else {
                            layout.findViewById(R.id.negative_button).setVisibility(View.GONE);
                        }
                        updateDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                        updateDialog.setCanceledOnTouchOutside(false);
                        // Back presses and touches outside cannot close it; it leaves only through
                        // its buttons.
                        updateDialog.setCancelable(false);
                        updateDialog.show();
                    }
                    break;
                // Starts the update check against the session's upgradeDomain and skips it when
                // none is configured; results arrive through onUpdateResult.
                case HANDLER_WHAT_GET_APP_VERSION:
                    String versionUrl = userConfig.upgradeDomain;
                    if(versionUrl == null || TextUtils.isEmpty(versionUrl)) {
                        break;
                    }
                    updateChecker = new UpdateChecker(MainActivity.this, versionUrl, AppInfoUtils.getPackageName(MainActivity.this));
                    updateChecker.listener = MainActivity.this;
                    updateChecker.start();
                    break;
                // Builds a QR image for the URL in msg.obj. The target directory is the parent of
                // the app's files directory plus qrpic/, so /x/files becomes /x/qrpic/; a files
                // path with any other shape uses the fixed fallback directory instead.
                case HANDLER_WHAT_GET_QRURL:
                    final String qrUrl = (String) msg.obj;
                    if(!StringUtils.isEmpty(qrUrl)) {
                        String qrDirPath = "";
                        String dirPath = getFilesDir().toString();
                        if(!StringUtils.isEmpty(dirPath) && dirPath.endsWith("/files")) {
                            dirPath = dirPath.replace("files", "");
                            qrDirPath = dirPath + "qrpic/";
                        } else {
                            qrDirPath = "/data/data/com.belmenex.bookchildrensapp/qrpic/";
                        }

                        if (!StringUtils.isEmpty(qrDirPath)) {
                            File qrDir = new File(qrDirPath);
                            if (!qrDir.exists()) {
                                qrDir.mkdirs();
                            }
                        }

                        // Any old apk_qr.jpg is deleted first, so a failed generation leaves no
                        // stale image behind.
                        final String qrPath = qrDirPath + "apk_qr.jpg";
                        if(FileUtils.fileExists(qrPath)) {
                            FileUtils.deleteFile(qrPath);
                        }

                        // A one-thread executor runs this single task. Calling shutdown right
                        // after execute lets the queued task finish and then ends the thread.
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 100, TimeUnit.SECONDS,
                                new LinkedBlockingQueue<Runnable>());
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Encodes a 100 dp square code with the logo off the handler's
                                // thread; qrPath is stored in the session only when the image was
                                // written.
                                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
                                int qrWidth = DensityUtils.dpToPx(MainActivity.this, 100.0F);
                                int qrHeight = DensityUtils.dpToPx(MainActivity.this, 100.0F);
                                boolean result = QrCodeUtils.createQrCodeImage(qrUrl, qrWidth, qrHeight, logo, qrPath);
                                if(result) {
                                    userConfig.qrPath = qrPath;
                                }
                            }
                        });
                        executor.shutdown();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * 分类适配器
     */
    private SortGridAdapter2 sortAdapter = null;
    /**
     * 等待提示对话框
     */
    private LoadingDialog loadingDialog = null;
    /**
     * 查看更多书籍
     */
    private MoreBookGridAdapter moreBookAdapter = null;
    /**
     * 在按键按下时记录更多位置item号，以供当加载完数据的时候能够handler能够进行定位
     */
    private int selectedMoreIndex = 0;

    /**
     * 提示信息
     */
    ToastManager toaster = null;
    /**
     * 时间显示
     */
    private Time timeView = null;

    /**
     * Routes remote-control keys. Handled keys return true, except two cases that also reach the
     * superclass: MENU, which shows the hot-key dialog first, and a DOWN press on the more-books
     * grid within 400 ms of the last one acted on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(moreBookGrid.hasFocus()) {
                        long now = System.currentTimeMillis();
                        // Presses closer together than 400 ms are passed on instead, so a held key
                        // does not start a page request on every repeat.
                        if (now - lastKeyTime > 400) {
                            lastKeyTime = now;
                            if (bookPageList != null) {
                                // lastRowCount is the number of items in the last row. Example: 25
                                // items and 6 columns gives 1, so the last row starts at index 24.
                                // With 24 items it is 0, the full row of 6 is used, and the last
                                // row starts at index 18.
                                int lastRowCount = bookPageList.size() % moreBookGrid.getNumColumns();
                                if (lastRowCount == 0) {
                                    lastRowCount = moreBookGrid.getNumColumns();
                                }

                                // More books are loaded only when the selection is on the last
                                // loaded row and fewer than totalCount are loaded. Example: with
                                // 50 loaded and totalCount 90, the loading dialog shows and a page
                                // request is sent; with 90 loaded, the not_have_more toast appears
                                // instead.
                                if (selectedMoreIndex >= bookPageList.size() - lastRowCount) {
                                    if(bookPageList.size() < totalCount) {
                                        if (mainHandler != null) {
                                            if (loadingDialog == null) {
                                                loadingDialog = new LoadingDialog();
                                            }
                                            loadingDialog.show(getFragmentManager(), "dialog_fragment");
                                            mainHandler.sendEmptyMessage(HANDLER_WHAT_MORE_BOOK);
                                        }
                                    } else {
                                        toaster.showResource(R.string.not_have_more);
                                    }
                                }
                            }
                            return true;
                        }
                    } else {
                        // With focus in any other row, DOWN moves it to the more-books grid.
                        moveFocus(KeyEvent.KEYCODE_DPAD_DOWN);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT moves to the category grid only when that grid has items and focus is
                    // in the more-books or history grid.
                    if(sortGrid != null && sortGrid.getCount() > 0) {
                        if(moreBookGrid.hasFocus() || historyGrid.hasFocus()) {
                            moveFocus(KeyEvent.KEYCODE_DPAD_LEFT);
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP moves to the history grid from any row, as long as it has items.
                    if(historyGrid != null && historyGrid.getCount() > 0) {
                        moveFocus(KeyEvent.KEYCODE_DPAD_UP);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // The hot-key dialog is created once and reused on later MENU presses.
                    if(menuDialog == null) {
                        menuDialog = HotKeyDialog.newInstance();
                    }
                    menuDialog.show(getFragmentManager(), HotKeyDialog.TAG);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // BACK first takes focus from the more-books grid back to the category grid's
                    // first item. From any other row it opens the exit popup, and a second BACK
                    // while the popup is showing does not open another.
                    if(moreBookGrid.hasFocus()) {
                        moveFocus(KeyEvent.KEYCODE_BACK);
                        return true;
                    }
                    if(exitDialog == null) {
                        exitDialog = new ExitAppPopup(this, findViewById(R.id.activity_main));
                    }
                    if(!exitDialog.isShowing()) {
                        exitDialog.showAtLocation(exitDialog.anchorView, Gravity.CENTER, 0, 0);
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private HotKeyDialog menuDialog = null;

    /**
     * Routes clicks by grid id. Category positions 0 and 1 open search and collection. Positions 2
     * to 4 need a network connection and open BookSecondActivity with the whole first-menu list
     * and the index position minus 2; for example, position 3 opens it at index 1.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch(adapterView.getId()) {
            case R.id.grid_sort:
                if(sortList != null && sortList.size() > position) {
                    switch(position) {
                        case 0:
                            startActivity(new Intent(MainActivity.this, SearchActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(MainActivity.this, CollectionActivity.class));
                            break;
                        case 2:
                        case 3:
                        case 4:
                            if(!NetworkUtils.isNetworkConnected(MainActivity.this)) {
                                toaster.showResource(R.string.network_invalid);
                                break;
                            }
                            // A position with no matching category, for example when the role
                            // entry is missing, does nothing.
                            if(firstMenuCategories.size() > position-2){
                                Intent intent = new Intent(this, BookSecondActivity.class);
                                Bundle menuDatas = new Bundle();
                                menuDatas.putSerializable("firstMenuCategoryData",(Serializable) firstMenuCategories);
                                menuDatas.putSerializable("initFirstMenuPosition",position-2);
                                intent.putExtras(menuDatas);
                                startActivity(intent);
                            }
                            break;
                    }
                }
                break;
            case R.id.grid_history_record:
                // Plays the clicked history item through the base class; a position past the end
                // of the list is ignored.
                if(historyList != null && historyList.size() > position) {
                    ProgramInfoData programInfo = historyList.get(position);
                    super.playProgram(this, programInfo);
                }
                break;
            case R.id.grid_more_book:
                // Opens the clicked book page through the base class's playBookList with 0 as its
                // third argument; a position past the loaded list is ignored.
                if (bookPageList != null && bookPageList.size() > position) {
                    BookPageList pageData = bookPageList.get(position);
                    super.playBookList(this, pageData, 0);
                }
                break;
        }
    }

    /**
     * On connect, the binder is wrapped in a Messenger and one message with what set to 888 is
     * sent to the service; a send failure is only printed. Disconnection does nothing.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            if (serviceMessenger != null) {
                Message msg = Message.obtain();
                msg.what = 888;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Starts analytics page and session tracking under TAG, paired with the end and pause calls in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * 历史记录请求返回结果集合
     */
    private List<ProgramInfoData> historyList = null;
    private HistoryGridAdapter historyAdapter = null;

    private ExitAppPopup exitDialog = null;

    /**
     * Tears down what onCreate and initData set up: the registry entry, the clock, EventBus,
     * pending HTTP requests, the service binding, queued messages, toasts and the receiver.
     * Setting mainHandler to null is what makes late request callbacks and messages do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProApplication.getInstance().removeActivity(TAG);
        timeView.release();
        EventBus.getDefault().unregister(this);
        // cancelAll also drops the language request, which runs under its own tag.
        RetrofitClient.getInstance().cancelAll();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if(mainHandler != null) {
            mainHandler.removeAllMessages();
            mainHandler = null;
        }
        if(toaster != null) {
            toaster.cancel();
        }
        if (homeKeyReceiver  != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is swallowed so teardown can finish.
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ProgramInfoHolder. The played title
     * moves to the front, replacing an earlier entry with the same program name, and the entry at
     * index 3, if any, is dropped. Example: with [A,B,C], playing D gives [D,A,B], and playing B
     * gives [B,A,C].
     */
    public void onEventMainThread(ProgramInfoHolder holder) {
        if(holder != null) {
            ProgramInfoData programInfo = holder.programInfo;
            if(programInfo != null) {
                if(historyList == null) {
                    historyList = new ArrayList<>();
                }

                if(historyList.size() > 0) {
                    for (int i =0; i < historyList.size(); i++) {
                        if(historyList.get(i).getProgramName().equals(programInfo.getProgramName())) {
                            historyList.remove(i);
                            break;
                        }
                    }
                    historyList.add(0, programInfo);
                } else {
                    // On an empty list the item is simply added; the matching and reordering above
                    // apply only when entries already exist.
                    historyList.add(programInfo);
                }


                if(historyList.size() > 3) {
                    historyList.remove(3);
                }
                refreshHistory();
            }
        }
    }

    private UpdateChecker updateChecker = null;

    /**
     * Called by UpdateChecker with its result. The file is converted, the about icon and package
     * name are added, and the info is stored in the session and offered to showUpdateDialog; a
     * null conversion does nothing.
     */
    @Override
    public final void onUpdateResult(UpdateFile file) {
        UpdateInfo info = UpdateChecker.toUpdateInfo(file);
        if(info != null) {
            info.logoRes = R.mipmap.about_icon;
            info.appPackage = AppInfoUtils.getPackageName(MainActivity.this);
            userConfig.updateInfo = info;
            showUpdateDialog(info);
        }
    }

    /**
     * Posts the forced-update dialog only when the info has a download URL, the screen is still
     * alive, its versionCode is above the installed one and updateMode is "1". Example: installed
     * 10, offered 12 with mode "1" shows the dialog, while an offered 10 does not.
     */
    private void showUpdateDialog(UpdateInfo info) {
        if (info != null
                && info.downloadUrl != null
                && mainHandler != null
                && AppInfoUtils.getVersionCode(this) < info.versionCode
                && info.updateMode.equals("1")) {
            Message msg = mainHandler.handler.obtainMessage();
            msg.what = HANDLER_WHAT_UPDATE_VERSION;
            msg.obj = info;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Both the homekey reason (a Home press) and the recentapps reason (a long press) finish every
     * activity registered with ProApplication and then end the process; any other reason is
     * ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //Click【Home】
                    ProApplication.getInstance().finishAllActivities();
                    // System.exit(0) ends the process right after the activities are finished, so
                    // no part of the app keeps running after Home.
                    System.exit(0);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //Long press【Home】
                    ProApplication.getInstance().finishAllActivities();
                    System.exit(0);
                }
            }
        }
    };
}
