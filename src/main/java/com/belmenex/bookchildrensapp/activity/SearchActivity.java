/*
 * Runs a TV-remote search screen in which a 3-by-4 on-screen keypad builds a query in the edit
 * field, and a search sends an HTTP GET built from the stored "searchUrl". The response comes back
 * on a SafeHandler message, which fills the shared searchPages list and the result grid. Until a
 * search yields results, the screen shows hot words (cached in UserSession or fetched) and stored
 * search history as focusable chip lists. onKey, onKeyDown and onFocusChange steer D-pad focus
 * between the keypad, the edit field, the chips and the results. initViews posts messages through
 * the handler and reads keyItems, so initData must run before it.
 */
package com.belmenex.bookchildrensapp.activity;

import android.content.ContentValues;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belmenex.bookchildrensapp.BaseActivity;
import com.belmenex.bookchildrensapp.ProApplication;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.adapter.HotWordsAdapter;
import com.belmenex.bookchildrensapp.adapter.KeyGridAdapter;
import com.belmenex.bookchildrensapp.adapter.SearchResultGridAdapter;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.db.ConfigStore;
import com.belmenex.bookchildrensapp.db.SearchHistoryStore;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.BookSearchPageList;
import com.belmenex.bookchildrensapp.datas.BookSearchPageListDatas;
import com.belmenex.bookchildrensapp.datas.KeyItem;
import com.belmenex.bookchildrensapp.f.ResponseParser;
import com.belmenex.bookchildrensapp.flow.FlowLayoutManager;
import com.belmenex.bookchildrensapp.flow.SpaceItemDecoration;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.CustomGridView;
import com.belmenex.bookchildrensapp.widget.FocusEditView;
import com.belmenex.bookchildrensapp.widget.HotKeyDialog;
import com.common.commontool.widget.ToastManager;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtils;
import com.excellence.retrofit.HttpRequest;
import com.excellence.retrofit.RetrofitClient;
import com.excellence.retrofit.interfaces.Listener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance serves as the listener for the edit field, the keypad grid, the chip lists
 * and the result grid, so each callback switches on the view or parent id.
 */
public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener,View.OnKeyListener,AdapterView.OnItemClickListener {
    private static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Loaded from assets in initViews and applied only to the buttons of the letter popup.
     */
    private Typeface typeface;
    /*** 用于发布消息 */
    SafeHandler handler = null;
    /*** 键盘部分 */
    private CustomGridView keyboardGrid = null;
    /*** 搜索输入框 */
    FocusEditView searchEdit = null;
    /*** 弹出键盘部分菜单 */
    private View popupView = null;
    /**
     * Created on the first press of a letter key and reused after that; the popup view holds four
     * fixed buttons.
     */
    PopupWindow popupWindow = null;
    /*** 数据源 */
    private List<KeyItem> keyItems = null;
    /**
     * Supplies the user token for both request URLs and keeps the parsed hot words in hotWords, so
     * a later visit can skip the hot-word request.
     */
    private UserSession appConfig = null;
    /*** 热词 */
    private String[] hotWords = null;
    /*** 热词列表 */
    private RecyclerView hotWordsList = null;
    /*** 历史搜索 */
    private RecyclerView historyWordsList = null;
    /*** 热词适配器 */
    private HotWordsAdapter hotWordsAdapter = null;
    /*** 历史搜索适配器 **/
    private HotWordsAdapter historyWordsAdapter = null;
    /**
     * Created on the first MENU key and shown again on each later MENU key.
     */
    private HotKeyDialog menuDialog = null;
    private LinearLayout noResultLayout = null;
    /**
     * Read once from ConfigStore in initData. When it is null, search still switches to the result
     * area but sends no request.
     */
    private String searchUrl = null;
    private TextView searchRemindText = null;
    /*** 搜索结果 */
    private CustomGridView searchResultGrid = null;
    /*** 搜索结果适配器 */
    private SearchResultGridAdapter searchResultAdapter = null;
    /**
     * The same list instance is handed to the result adapter. search clears it, and the
     * SHOW_SEARCH_RESULT_WHAT message appends to it, so the grid positions match its indices.
     */
    private List<BookSearchPageList> searchPages = null;
    ToastManager toast = null;
    /*** 搜索记录标题 */
    private ImageView historyTitleImage = null;
    /*** 热词标题 */
    private ImageView hotTitleImage = null;
    /*** 主要内容搜索结果页 */
    private RelativeLayout searchContentLayout = null;
    /**
     * Holds the query of the latest search; search builds the request key from it.
     */
    private String currentKeyword = null;
    /*** 是否已有搜索结果 */
    private boolean hasSearchResult = false;
    /**
     * Loaded from historyStore on each SEARCH_HISTORY_WHAT message. The chip click listener reads
     * this field at click time, so it always sees the latest load.
     */
    List<String> historyWords = null;
    /*** 历史搜索记录 */
    private SearchHistoryStore historyStore = null;
    /**
     * The keypad panel; its width is subtracted when sizing result items.
     */
    private RelativeLayout searchLayout = null;
    private LinearLayout keyboardLayout = null;
    /**
     * The normal icon marks focus away from the edit field, and the selected icon marks focus on
     * it; both need explicit bounds because setCompoundDrawables does not size them.
     */
    private Drawable searchIconNormal = null;
    private Drawable searchIconSelected = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under TAG here and removed under the same TAG in onDestroy.
        ProApplication.getInstance().addActivity(TAG,this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected final void initData() {
        super.initData();
        appConfig = UserSession.getInstance();
        toast = ToastManager.getInstance(this.getApplicationContext());
        handler = new SafeHandler(handlerCallback);
        // Builds the twelve keys in grid order: positions 0 to 8 are digits 1 to 9 with their
        // letter groups, then 9 is clear (type 1), 10 is digit 0 with no letters (type 0), and 11
        // is backspace (type 2).
        keyItems = new ArrayList<KeyItem>();
        String[] letters = new String[] { "abc", "def", "ghi", "jkl", "mno", "pqr", "stu", "vwx", "yz" };
        for (int i = 0; i < 9; i++) { // 添加9个数字字母按钮，添加完第九个后再添加清空、数字0和退格按钮。
            KeyItem item = new KeyItem(0, i + 1, letters[i]);
            keyItems.add(item);
            if (i == 8) {
                item = new KeyItem(1, R.drawable.key_item_clear_selector);
                keyItems.add(item);

                // An empty letter string is what onItemClick uses to type the digit directly
                // instead of opening the letter popup.
                item = new KeyItem(0, 0, "");
                keyItems.add(item);

                item = new KeyItem(2, R.drawable.key_item_delete_selector);
                keyItems.add(item);
            }
        }
        searchPages = new ArrayList<BookSearchPageList>();
        ConfigStore appStore = new ConfigStore(this);
        // Loading the URL here and not in search means it is read once per activity.
        searchUrl = appStore.getValue("searchUrl");
        if (null == historyStore) {
            // The table name passed here is the one the result click later writes to and trims.
            historyStore = new SearchHistoryStore(this, "BookSearchHistory");
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // Starts every new view set in the hint state, so the D-pad code routes RIGHT to the chips
        // and not to an empty grid.
        hasSearchResult = false;
        keyboardLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        keyboardLayout.setBackgroundResource(R.mipmap.search_bg);
        searchLayout.setBackgroundResource(R.mipmap.search_keyboard_bg);
        typeface =  Typeface.createFromAsset(getAssets(), "fonts/custom_font_subfont.ttf");
        keyboardGrid = (CustomGridView) findViewById(R.id.grid_keyboard);
        searchEdit = (FocusEditView) findViewById(R.id.et_search);
        // Three columns over twelve keys gives four rows; onKey relies on this width when it tests
        // select % 3 for the edge columns.
        keyboardGrid.setNumColumns(3);
        historyTitleImage = (ImageView)findViewById(R.id.tv_history_search_title);
        keyboardGrid.setAdapter(new KeyGridAdapter(this, keyItems));
        hotWordsList = (RecyclerView)findViewById(R.id.rv_hot_words);
        historyWordsList = (RecyclerView)findViewById(R.id.rv_history_words);
        noResultLayout = (LinearLayout)findViewById(R.id.ll_no_result);
        noResultLayout.setVisibility(View.GONE);
        searchRemindText = (TextView)findViewById(R.id.tv_search_remind);
        searchResultGrid = (CustomGridView)findViewById(R.id.grid_search_refresh);
        searchContentLayout = (RelativeLayout)findViewById(R.id.rl_search_content);
        hotTitleImage = (ImageView)findViewById(R.id.tv_hot_search_title);
        searchContentLayout.setVisibility(View.GONE);
        // Hot words load 600 ms after views are set up, after the history message posted below at
        // 400 ms; both go through handlerCallback on the UI thread.
        handler.sendEmptyMessageDelayed(GET_HOT_WORDS_MSG, 600L);
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchIconNormal = this.getResources().getDrawable(R.mipmap.search_icon_search);
        // setCompoundDrawables draws with the drawable's own bounds, so each icon is sized to its
        // minimum width and height before use.
        searchIconNormal.setBounds(0, 0, searchIconNormal.getMinimumWidth(), searchIconNormal.getMinimumHeight());
        searchIconSelected = this.getResources().getDrawable(R.mipmap.search_icon_search_sel);
        searchIconSelected.setBounds(0, 0, searchIconSelected.getMinimumWidth(), searchIconSelected.getMinimumHeight());
        // The edit field takes focus at start, so it shows the selected icon.
        searchEdit.setCompoundDrawables(null, null, searchIconSelected, null);
        handler.sendEmptyMessageDelayed(SEARCH_HISTORY_WHAT, 400L);
    }

    @Override
    protected final void initPresenter() {
        super.initPresenter();
        // The edit field gets key, click and text listeners; the keypad gets key and item
        // listeners; the chip lists get focus listeners; the result grid only gets item clicks.
        searchEdit.setOnKeyListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        keyboardGrid.setOnKeyListener(this);
        keyboardGrid.setOnItemClickListener(this);
        hotWordsList.setOnFocusChangeListener(this);
        historyWordsList.setOnFocusChangeListener(this);
        searchResultGrid.setOnItemClickListener(this);
    }

    /**
     * Hides the no-result panel and binds searchPages to the grid. The adapter is built once and
     * later calls only pass the same list back with setItems.
     */
    private void showSearchResults(){
        noResultLayout.setVisibility(View.GONE);
        if(searchResultAdapter == null){
            // Item area width is the screen width minus the keypad panel minus 20 dp; for example
            // a 1920 px screen, a 600 px panel and 20 dp at density 1.5 (30 px) give 1290 px.
            int width = ScreenUtils.getScreenWidth(this) - searchLayout.getWidth() - DensityUtils.dpToPx(this,20);
            searchResultAdapter = new SearchResultGridAdapter(this.getApplicationContext(), searchPages,width);
            searchResultGrid.setAdapter(searchResultAdapter);
        }else{
            searchResultAdapter.setItems(searchPages);
        }
    }

    /**
     * Reads the "keywordList" value as a string, strips brackets and double quotes, and splits on
     * commas, so ["cat","dog"] becomes "cat,dog" and then {"cat","dog"}. Returns null for null or
     * empty input, a missing key (getString throws and the catch swallows it) or an empty list. A
     * non-null result is also cached in appConfig.hotWords.
     */
    private String[] parseKeywords(String value){
        String[] words = null;
        if(value != null && !TextUtils.isEmpty(value)){
            try {
                JSONObject jsonAll = new JSONObject(value);
                String keywordList = jsonAll.getString("keywordList");
                if(keywordList != null && !TextUtils.isEmpty(keywordList)){
                    String key = keywordList.replaceAll("\\[|\\]|\"", "");
                    if(key != null && !TextUtils.isEmpty(key)){
                        String[] keywords = key.split(",");
                        if(keywords != null){
                            words = keywords;
                            appConfig.hotWords = words;
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return words;
    }

    /**
     * Does nothing when hotWords is null or empty. The first call sets a flow layout with 10 dp
     * spacing; later calls only swap words so the spacing decoration is not added twice.
     */
    private void showHotWords(){
        if(hotWords != null && hotWords.length > 0){
            if(hotWordsAdapter == null){
                hotWordsAdapter = new HotWordsAdapter(Arrays.asList(hotWords), this);
                hotWordsList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this,10)));
                hotWordsList.setLayoutManager(new FlowLayoutManager());
                hotWordsList.setAdapter(hotWordsAdapter);
            }else{
                hotWordsAdapter.setWords(Arrays.asList(hotWords));
            }
            // Replaced on every call, so the click reads the hotWords array that is current at
            // that time.
            hotWordsAdapter.itemClickListener = new HotWordsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Puts the chip text in the field and moves the cursor to its end, so keypad
                    // input after the search appends to the word; the search only runs for a
                    // non-empty word.
                    searchEdit.setText(hotWords[pos]);
                    searchEdit.requestFocus();
                    CharSequence text = searchEdit.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                        String keyword = searchEdit.getText().toString();
                        if (!StringUtils.isEmpty(keyword) && keyword.length() > 0) {
                            search(keyword);
                        }
                    }
                }
            };
        }
    }

    /**
     * Without a network connection it only shows a toast and changes nothing on screen. Otherwise
     * it moves focus to the edit field, hides hot words and history, shows the result area with
     * the waiting hint, and empties the old results before the request is sent.
     */
    final void search(String keyword){
        if(!NetworkUtils.isNetworkConnected(this)){
            ToastManager.getInstance(this).showResource(R.string.network_invalid);
            return;
        }
        searchEdit.setFocusable(true);
        searchEdit.requestFocus();
        searchEdit.setCompoundDrawables(null, null, searchIconSelected, null);
        historyTitleImage.setVisibility(View.GONE);
        historyWordsList.setVisibility(View.GONE);
        hotTitleImage.setVisibility(View.GONE);
        hotWordsList.setVisibility(View.GONE);
        searchContentLayout.setVisibility(View.VISIBLE);
        searchResultGrid.setVisibility(View.VISIBLE);
        searchRemindText.setVisibility(View.VISIBLE);
        currentKeyword = keyword;
        if(searchPages != null){
            searchPages.clear();
        }
        // Refreshes the grid right away so results of an earlier query are not shown while the new
        // request is pending.
        showSearchResults();
        String key = currentKeyword;
        if(key != null){
            // Only keywords holding Chinese text are URL-encoded; an encoding failure leaves the
            // raw key in place.
            if(UrlUtils.containsChinese(key)){
                try {
                    key = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if(searchUrl != null){
                // Placeholders in order are pid, keyword, sort 1, start 0, total 99 and the user
                // token; pid 5 and keyword "cat" give
                // "pid=5&keyword=cat&sorts=1&start=0&total=99&usertoken=<token>&type=AndroidMobile"
                // appended to searchUrl.
                String searchFormat = UrlUtils.appendQueryParam(searchUrl, "pid=%1$s&keyword=%2$s&sorts=%3$d&start=%4$d&total=%5$d&usertoken=%6$s&type=AndroidMobile");
                int pid = 0;
                ConfigStore appStore = new ConfigStore(this);
                // The pid comes from the stored "FunctionPid" value and stays 0 when no value is
                // stored.
                String value = appStore.getValue("FunctionPid");
                if(value != null){
                    pid = Integer.valueOf(value);
                }
                key = UrlUtils.encodeSpaces(key);
                String requestUrl = String.format(searchFormat, pid, key, 1, 0, 99, appConfig.userToken);
                // Cancels any pending request tagged TAG, so a late answer to an earlier query
                // cannot append to the list just cleared. The hot-word request shares this tag, so
                // it is cancelled as well.
                RetrofitClient.getInstance().cancel(TAG);
                new HttpRequest.Builder().tag(TAG).url(requestUrl).build().
                        get(String.class,new Listener<String>(){
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                // handler is set to null in onDestroy, so a response that arrives
                                // after the activity is gone posts nothing. The result is passed
                                // on as a message so the handler callback does all view work.
                                if(null != handler) {
                                    Message msg = new Message();
                                    msg.what = SHOW_SEARCH_RESULT_WHAT;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On failure only a toast is shown; the result area stays visible
                                // with the waiting hint.
                                toast.showResource(R.string.error_search);
                            }
                        });
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean eat = false;
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return eat;
        }
        switch (v.getId()) {
            case R.id.grid_keyboard:
                // 键盘当前选中的位置
                int select = keyboardGrid.getSelectedItemPosition();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // UP from the top row is not consumed, so default navigation moves focus
                        // to the edit field, and the icon is switched ahead of that move.
                        if(select < 3){
                            searchEdit.setCompoundDrawables(null , null, searchIconSelected, null);
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // LEFT in the left column (0, 3, 6, 9) is consumed and moves to the
                        // previous position, which wraps to the right end of the row above, e.g. 3
                        // goes to 2. At position 0 nothing moves.
                        if(select % 3 == 0){
                            eat = true;
                            if(select != 0){
                                keyboardGrid.setSelection(select - 1);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // RIGHT in the right column (2, 5, 8, 11) is consumed. Focus goes to the
                        // first result when there are results, stays put when the no-result panel
                        // shows, and otherwise goes to the first history chip or, with no history,
                        // the first hot-word chip.
                        if(select % 3 == 2){
                            eat = true;
                            if(select != 0){
                                if(hasSearchResult){
                                    if(searchPages != null && searchPages.size() > 0){
                                        searchResultGrid.setFocusable(true);
                                        searchResultGrid.requestFocus();
                                        searchResultGrid.setSelection(0);
                                    }
                                }else if(noResultLayout.isShown()){

                                }else if(historyWords != null && historyWords.size() > 0){
                                    if(historyWordsList.getChildCount() > 0){
                                        historyWordsList.getChildAt(0).requestFocus();
                                    }
                                }else if(hotWords != null && hotWords.length > 0){
                                    if(hotWordsList.getChildCount() > 0){
                                        hotWordsList.getChildAt(0).requestFocus();
                                    }
                                }else{

                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.et_search:
                switch (keyCode){
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        eat = true;
                        // RIGHT inside text longer than one character is left to the field when
                        // the cursor is not at the end, so "abc" with the cursor at 1 just moves
                        // the cursor. A one-character text or a cursor at the end sends focus out
                        // to the content.
                        int cursor = searchEdit.getSelectionStart();
                        if(searchEdit.getText().length() > 1){
                            if(cursor < searchEdit.getText().length()){
                                eat = false;
                                break;
                            }
                        }
                        // With results, focus moves to the first result. If the list came back
                        // empty, focus stays in the edit field.
                        if(hasSearchResult){
                            if(searchPages != null && searchPages.size() > 0){
                                searchResultGrid.setFocusable(true);
                                searchResultGrid.requestFocus();
                                searchResultGrid.setSelection(0);
                                searchEdit.setCompoundDrawables(null , null, searchIconNormal, null);
                            }else{
                                searchEdit.setFocusable(true);
                                searchEdit.requestFocus();
                                searchEdit.setCompoundDrawables(null , null, searchIconSelected, null);
                            }
                        }else if(noResultLayout.isShown()){

                        }else if(historyWords != null && historyWords.size() > 0){
                            if(historyWordsList.getChildCount() > 0){
                                historyWordsList.getChildAt(0).requestFocus();
                                searchEdit.setCompoundDrawables(null , null, searchIconNormal, null);
                            }
                        }else if(hotWords != null && hotWords.length > 0){
                            if(hotWordsList.getChildCount() > 0){
                                searchEdit.setCompoundDrawables(null , null, searchIconNormal, null);
                                hotWordsList.getChildAt(0).requestFocus();
                            }
                        }else{
                            searchEdit.setFocusable(true);
                            searchEdit.requestFocus();
                            searchEdit.setCompoundDrawables(null , null, searchIconSelected, null);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // UP is consumed so focus cannot leave the edit field upward.
                        eat = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // DOWN is not consumed, so focus drops to the keypad and the icon shows
                        // the unfocused state.
                        searchEdit.setCompoundDrawables(null , null, searchIconNormal, null);
                        eat = false;
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        // ENTER searches only with non-empty text and is not consumed, so the key
                        // still passes on.
                        String keyword = searchEdit.getText().toString();
                        if(!StringUtils.isEmpty(keyword) && keyword.length() > 0){
                            search(keyword);
                        }
                        eat = false;
                        break;
                }
                break;
        }

        return eat;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.rv_hot_words:
                if(hasFocus){
                    if(hotWordsList.getChildCount() > 0){
                        hotWordsList.getChildAt(0).requestFocus();
                    }
                }
                break;
            case R.id.rv_history_words:
                if(hasFocus){
                    if(historyWordsList.getChildCount() > 0){
                        historyWordsList.getChildAt(0).requestFocus();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,     long id) {
        // Keypad clicks act by key type; result clicks save history and start playback.
        switch (parent.getId()) {
            case R.id.grid_keyboard:
                switch (keyItems.get(position).getType()) {
                    case 0:// 字母按下，编辑区添加所点字符
                        // The 0 key has no letters, so its digit is typed at the cursor without a
                        // popup.
                        if (keyItems.get(position).getLetters().length() == 0) {
                            searchEdit.getText().insert(searchEdit.getSelectionStart(), keyItems.get(position).getNumber());
                        }else{
                            if (popupWindow == null || popupView == null) { // 初始化PopupWindow
                                // The popup is twice the size of one popup item in each direction
                                // so it can hold four buttons in a cross.
                                int width = getResources().getDimensionPixelOffset(R.dimen.key_pop_item_width) * 2;
                                int height = getResources().getDimensionPixelOffset(R.dimen.key_pop_item_height) * 2;
                                popupView = View.inflate(this, R.layout.key_selector_layout, null);
                                popupWindow = new PopupWindow(popupView, width, height, true);
                            }
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setBackgroundDrawable(new ColorDrawable());
                            // Centers the popup on the pressed key. showAsDropDown anchors below
                            // the key, so -height plus yoff lifts it back over the key; a 100x80
                            // key with a 120x100 popup gives xoff -10 and a y offset of -80 + -10
                            // = -90.
                            int xoff = (view.getWidth() - popupWindow.getWidth()) / 2; // 居中显示在所按的键上
                            int yoff = (view.getHeight() - popupWindow.getHeight()) / 2;
                            popupWindow.showAsDropDown(view, xoff, -view.getHeight() + yoff);
                            popupWindow.update();
                            // Buttons go top, left, right, bottom and get the key's characters in
                            // that order: key 2 with "abc" gives "2abc", so top is 2, left a,
                            // right b and bottom c. Key 9 with "yz" gives three characters and an
                            // empty bottom button.
                            final Button[] btn = new Button[4]; // 依次显示于上左右下
                            int[] buttonIds = new int[] { R.id.key_top_btn, R.id.key_left_btn, R.id.key_right_btn, R.id.key_down_btn };
                            KeyItem item = keyItems.get(position);
                            String keyChars = item.getNumber() + item.getLetters();
                            for (int i = 0; i < btn.length; i++) {
                                btn[i] = (Button) popupView.findViewById(buttonIds[i]);
                                btn[i].setTypeface(typeface);
                                if(i == 0){
                                    // The popup is created focusable, so the remote moves within
                                    // it, starting on the top button.
                                    btn[i].requestFocus();
                                }
                                if (i < keyChars.length()) {
                                    final Button button = btn[i];
                                    btn[i].setText(String.valueOf(keyChars.charAt(i)));
                                    btn[i].setOnClickListener(new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            // Inserts the chosen character at the cursor and
                                            // closes the popup, so each popup press types one
                                            // character.
                                            searchEdit.getText().insert(searchEdit.getSelectionStart(), button.getText());
                                            popupWindow.dismiss();
                                        }
                                    });
                                } else { // 多余的按钮清空文字
                                    btn[i].setText("");
                                }
                            }
                        }
                        break;
                    case 1:// 清除按钮按下，清空编辑区
                        searchEdit.setText("");
                        break;
                    case 2:// 退格按钮按下，删除光标前字符
                        // Deletes the character before the cursor; at cursor 0 nothing changes.
                        int cursor = searchEdit.getSelectionStart();
                        if (cursor > 0) {
                            searchEdit.getText().delete(cursor - 1, cursor);
                        }
                        break;
                }
                break;
            case R.id.grid_search_refresh:
                if(searchPages != null && searchPages.size() > position){
                    // Converts the whole result list and takes the same index, since searchPages
                    // and the converted list share their order.
                    List<BookPageList> pages = convertToBookPages(searchPages);
                    if(pages.size() > position){
                        BookPageList page = pages.get(position);
                        // History stores the chosen book's name, not the typed query; an empty
                        // name skips the history write but playback still starts.
                        String keyword = page.getName();
                        if(historyStore != null){
                            SearchHistoryStore store = historyStore;
                            if(keyword != null && !TextUtils.isEmpty(keyword)){
                                ContentValues values = new ContentValues();
                                values.put("value", keyword);
                                try {
                                    // replace inserts a row with this value, or replaces a row
                                    // that conflicts with it. Failures are swallowed so a history
                                    // error never blocks playback.
                                    store.dbHelper.getWritableDatabase().replace(store.tableName, null, values);
                                } catch (Exception e) {
                                }
                                // 超过8条时删除最早的一条记录
                                if(store.getCount() > 8){
                                    // Removes the row with the smallest id, which keeps only the
                                    // eight newest entries once the count goes over eight.
                                    String sql = "DELETE FROM " + store.tableName + " WHERE id = (SELECT MIN(id) FROM " + store.tableName
                                            + " );";
                                    try {
                                        if(store.dbHelper != null){
                                            store.dbHelper.getWritableDatabase().execSQL(sql);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if(store.dbHelper != null){
                                    store.dbHelper.close();
                                }
                            }
                        }
                        // Playback starts from item 0 of the selected page list.
                        super.playBookList(this, page, 0);
                    }
                }
                break;
        }
    }

    /**
     * Copies each search item into a BookPageList in the same order. Type 2 maps to program type 1
     * and type 1 to program type 0; any other type leaves program type unset. The interface URL
     * fills both the record URL and the picture-book URL.
     */
    private static List<BookPageList> convertToBookPages(List<BookSearchPageList> datas){
        List<BookPageList> list = new ArrayList<BookPageList>();
        for(int i = 0; i < datas.size(); i++){
            BookPageList item = new BookPageList();
            item.setId(datas.get(i).getId());
            item.setName(datas.get(i).getName());
            item.setUserid(datas.get(i).getUserid());
            item.setDescription(datas.get(i).getDescription());
            item.setCpspid(datas.get(i).getCpspid());
            item.setPlayCount(datas.get(i).getPlayCount());
            item.setImage(datas.get(i).getImage());
            item.setDetailUrl(datas.get(i).getDetailUrl());
            item.setPictureBookRecordUrl(datas.get(i).getInterfaceUrl());
            item.setScreenStatus(datas.get(i).getScreenStatus());

            if(datas.get(i).getType() == 2){
                item.setProgramtype(1);
            }else if(datas.get(i).getType() == 1){
                item.setProgramtype(0);
            }
            item.setType(datas.get(i).getType());
            item.setSequencetime(datas.get(i).getSequencetime());
            item.setPlayLogUrl(datas.get(i).getPlayLogUrl());
            item.setImageList(datas.get(i).getImageList());
            item.setPictureBookUrl(datas.get(i).getInterfaceUrl());
            list.add(item);
        }
        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) { // 获取key事件，实现遥控模拟键盘操作
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if(menuDialog == null){
                        menuDialog = HotKeyDialog.newInstance();
                        menuDialog.show(getFragmentManager(), HotKeyDialog.TAG);
                    }else{
                        menuDialog.show(getFragmentManager(), HotKeyDialog.TAG);
                    }
                    break;

            case KeyEvent.KEYCODE_DPAD_UP:
                // With history chips shown, UP is left to default navigation.
                if(historyWordsList.getChildCount() > 0){

                }else if(hotWordsList.getChildCount() > 0){
                    if(hotWordsList.hasFocus()){
                        // A focused hot-word chip on the same row as the first chip (same y) is on
                        // the top row, so UP is consumed to keep focus inside the list.
                        float y = hotWordsList.getChildAt(0).getY();
                        if(hotWordsList.getFocusedChild().getY() == y){
                            if(hotWordsList.getFocusedChild().hasFocus()){
                                return true;
                            }
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT from the result grid returns focus to the edit field with the selected
                    // icon.
                    if (hasSearchResult){
                        if(searchResultGrid.hasFocus()){
                            searchEdit.setFocusable(true);
                            searchEdit.requestFocus();
                            searchEdit.setCompoundDrawables(null , null, searchIconSelected, null);
                        }
                    } else{
                        if(historyWordsList.getChildCount() > 0 && historyWordsList.hasFocus()){
                            if(historyWordsList.getFocusedChild().hasFocus()){
                                // The first chip's x is the list's left edge, so a focused chip at
                                // that x starts a row and LEFT from it goes back to the edit
                                // field.
                                float x = historyWordsList.getChildAt(0).getX();
                                if(historyWordsList.getFocusedChild().getX() == x){
                                    searchEdit.setFocusable(true);
                                    searchEdit.requestFocus();
                                    searchEdit.setCompoundDrawables(null , null, searchIconSelected, null);
                                }
                            }
                        }else if(hotWordsList.getChildCount() > 0){
                            if(hotWordsList.hasFocus()){
                                if(hotWordsList.getFocusedChild().hasFocus()){
                                    float x = hotWordsList.getChildAt(0).getX();
                                    if(hotWordsList.getFocusedChild().getX() == x){
                                        searchEdit.setFocusable(true);
                                        searchEdit.requestFocus();
                                        searchEdit.setCompoundDrawables(null , null, searchIconSelected, null);
                                    }
                                }
                            }
                        }
                }
                break;
                case KeyEvent.KEYCODE_DEL:
                    // DEL acts like the keypad backspace, deleting the character before the
                    // cursor.
                    int cursor = searchEdit.getSelectionStart();
                    if (cursor > 0) {
                        searchEdit.getText().delete(cursor - 1, cursor);
                    }
                    break;
        }
    }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = searchEdit.getText().toString();
        if(StringUtils.isEmpty(key) && key.length() <= 0 && searchPages != null && searchPages.size() <= 0){
            hasSearchResult = false;
            searchContentLayout.setVisibility(View.GONE);
            hotTitleImage.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
            hotWordsList.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(SEARCH_HISTORY_WHAT);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.et_search:
                String keyword = searchEdit.getText().toString();
                if(!StringUtils.isEmpty(keyword) && keyword.length() > 0){
                    search(keyword);
                }
                break;
        }
    }

    /**
     * Message codes handled by handlerCallback; network callbacks post them so all view changes
     * run on the handler's thread.
     */
    private static final int HOT_WORDS_WHAT = 1;
    private static final int GET_HOT_WORDS_MSG = 3;
    private static final int SHOW_SEARCH_RESULT_WHAT = 19;
    private static final int NO_MORE_PAGE_WHAT = 20;
    private static final int SEARCH_HISTORY_WHAT = 21;

    /**
     * Every message is reported as handled by returning true, known codes or not.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HOT_WORDS_WHAT:
                    String response = (String)msg.obj;
                    // hotWords is replaced by the parse result, so a failed parse leaves it null
                    // and the chips are not rebuilt.
                    hotWords = parseKeywords(response);
                    if(hotWords != null){
                        showHotWords();
                    }
                    break;
                case SHOW_SEARCH_RESULT_WHAT:
                    // The waiting hint is hidden whether the search found anything or not.
                    searchRemindText.setVisibility(View.GONE);
                    boolean hasResult = false;
                    String result = (String)msg.obj;
                    if(!StringUtils.isEmpty(result)){
                        BookSearchPageListDatas datas = ResponseParser.parseBookSearchPageList(result);
                        // Books are added only for a parsed response with return code "0". Items
                        // of type 0 are skipped, so a response holding only type-0 items counts as
                        // no result.
                        if(datas == null || datas.getReturnCode().equals("0")){
                            if(datas != null && datas.getPageList() != null &&
                                    datas.getPageList().size() > 0){
                                for(int i = 0; i < datas.getPageList().size(); i++){
                                    if(datas.getPageList().get(i).getType() != 0){
                                        searchPages.add(datas.getPageList().get(i));
                                    }
                                }
                            }
                            // hasResult depends on the list being non-empty after the append; it
                            // was cleared in search, so only this response's items count.
                            if(searchPages != null && searchPages.size() > 0){
                                hasResult = true;
                            }
                        }
                    }
                    if(hasResult){
                        hasSearchResult = true;
                        showSearchResults();
                    }else{
                        // With no results the grid is hidden and the no-result panel shows; onKey
                        // reads that panel's visibility to keep RIGHT from moving focus.
                        searchResultGrid.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case NO_MORE_PAGE_WHAT:
                    toast.showResource(R.string.not_have_more);
                    break;
                case SEARCH_HISTORY_WHAT:
                    //搜索历史记录
                    historyWords = historyStore.getHistory();
                    if (historyWords != null && historyWords.size() > 0) {
                        historyTitleImage.setVisibility(View.VISIBLE);
                        historyWordsList.setVisibility(View.VISIBLE);
                        // Same build-once pattern as the hot words: layout and spacing are set
                        // once, later loads only swap the words.
                        if (historyWordsAdapter == null) {
                            historyWordsAdapter = new HotWordsAdapter(historyWords, SearchActivity.this);
                            historyWordsList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(SearchActivity.this,10)));
                            historyWordsList.setLayoutManager(new FlowLayoutManager());
                            historyWordsList.setAdapter(historyWordsAdapter);
                        }else {
                            historyWordsAdapter.setWords(historyWords);
                        }
                        historyWordsAdapter.itemClickListener = new HotWordsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int pos) {
                                // Same behavior as a hot-word chip: fill the field, cursor at the
                                // end, then search the word.
                                searchEdit.setText(historyWords.get(pos));
                                searchEdit.requestFocus();
                                CharSequence text = searchEdit.getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable)text;
                                    Selection.setSelection(spanText, text.length());
                                    String keyword = searchEdit.getText().toString();
                                    if (keyword != null && keyword.length() > 0) {
                                        search(keyword);
                                    }
                                }
                            }
                        };
                    }
                    break;
                case GET_HOT_WORDS_MSG:
                    //先使用UserSession中缓存的热词，没有时再请求热词接口
                    hotWords = appConfig.hotWords;
                    if(hotWords != null && hotWords.length > 0){
                        showHotWords();
                    }else{
                        ConfigStore appStore = new ConfigStore(getApplicationContext());
                        String value = appStore.getValue("getHotWordsUrl");
                        if (!StringUtils.isEmpty(value)) {
                            int type = 1;
                            // Asks for words from start 0 to end 8 with type 1; a token "t1" gives
                            // "usertoken=t1&start=0&end=8&type=1" appended to the stored URL.
                            String url = String.format(UrlUtils.appendQueryParam(value, "usertoken=%1$s&start=0&end=8&type=%2$s"), appConfig.userToken, type);
                            // Shares TAG with the search request, so each cancels the other's
                            // pending call.
                            RetrofitClient.getInstance().cancel(TAG);
                            new HttpRequest.Builder().tag(TAG).url(url).build().
                                    get(String.class,new Listener<String>(){
                                        @Override
                                        public void onSuccess(String result) {
                                            if(null != handler) {
                                                Message msg = new Message();
                                                msg.what = HOT_WORDS_WHAT;
                                                msg.obj = result;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    });
                        }
                    }
                    break;
            }
            return true;
        }
    };

    @Override protected void onResume() {
        super.onResume();
        // Analytics page start and resume calls pair with the page end and pause calls in onPause
        // under the same TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        ProApplication.getInstance().removeActivity(TAG);
        // Pending delayed messages are dropped and the handler is nulled, so network callbacks
        // that still arrive skip posting.
        if (handler != null) {
            handler.removeAllMessages();
            handler = null;
        }
        // Cancels every pending request, not only those tagged TAG.
        RetrofitClient.getInstance().cancelAll();
        System.gc();
    }
}
