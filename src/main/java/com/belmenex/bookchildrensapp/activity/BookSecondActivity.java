/*
 * Shows the categories passed in by the caller as a list on the left and, on the right, a grid of
 * the selected category's books, fetched from its programListUrl in pages of 25. Every fetch goes
 * through the handler. A HANDLER_WHAT_BOOK message builds the request from the number of books
 * already loaded, and the reply comes back as a HANDLER_WHAT_BOOK_COMPLETE message that appends to
 * bookPageList and refreshes the grid. Selecting another category replaces bookPageList, and a
 * reply is kept only while the list it was requested for is still current. DOWN in the grid's last
 * row asks for the next page, and onDestroy clears the handler and cancels any request tagged TAG.
 */
package com.belmenex.bookchildrensapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmenex.bookchildrensapp.BaseActivity;
import com.belmenex.bookchildrensapp.ProApplication;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.adapter.BookSortListAdapter;
import com.belmenex.bookchildrensapp.adapter.MoreBookGridAdapter;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.BookProgramListDatas;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;
import com.belmenex.bookchildrensapp.f.ResponseParser;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.CustomGridView;
import com.common.commontool.util.StringUtils;
import com.common.commontool.widget.ToastManager;
import com.excellence.retrofit.HttpRequest;
import com.excellence.retrofit.RetrofitClient;
import com.excellence.retrofit.interfaces.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类二级页面：左侧分类列表，右侧当前分类的书籍，按页加载
 */
public class BookSecondActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {

    /**
     * Serves both as the key this activity registers under in ProApplication and as the tag of its
     * HTTP requests, so cancel(TAG) affects only this screen's requests.
     */
    private static final String TAG = BookSecondActivity.class.getSimpleName();

    /**
     * Message codes on the same handler: the first starts a page request, and the second carries
     * the raw reply text back for parsing.
     */
    private static final int HANDLER_WHAT_BOOK = 111;
    private static final int HANDLER_WHAT_BOOK_COMPLETE = 113;

    /** 每页加载数量 */
    private static final int PAGE_SIZE = 25;

    private List<CategoryDatas> categories = null;
    /**
     * Index into categories of the selected category; it stays 0 when the intent carries no
     * initFirstMenuPosition.
     */
    private int categoryPosition = 0;
    private ListView sortList = null;
    private BookSortListAdapter sortAdapter = null;
    private CustomGridView bookGrid = null;
    private MoreBookGridAdapter bookAdapter = null;
    /**
     * Books loaded so far for the selected category, in request order; its size is the start
     * offset of the next request. On a category change it is replaced by a new list rather than
     * cleared in place, which is what lets a late reply detect that it is stale.
     */
    private List<BookPageList> bookPageList = null;
    /**
     * Total reported by the last parsed reply; loading more stops once bookPageList reaches it.
     */
    private int totalSize = 0;
    /**
     * Grid position last reported by onItemSelected, compared with the last row in onKeyDown.
     */
    private int selectedBookIndex = 0;
    private SafeHandler handler = null;
    private UserSession userConfig = null;
    private ToastManager toaster = null;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_book_second;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProApplication.getInstance().addActivity(TAG, this);
        // sortList and handler are used right after super.onCreate, so initViews and initData must
        // have run by this point; focus goes to the category from the intent and the first page is
        // requested.
        sortList.setSelection(categoryPosition);
        sortList.requestFocus();
        handler.sendEmptyMessage(HANDLER_WHAT_BOOK);
    }

    @Override
    protected final void initData() {
        super.initData();
        handler = new SafeHandler(handlerCallback);
        userConfig = UserSession.getInstance();
        toaster = ToastManager.getInstance(this);
        bookPageList = new ArrayList<>();
        // A missing extra leaves categories null, and the handler then never sends a request.
        categories = (List<CategoryDatas>) getIntent().getSerializableExtra("firstMenuCategoryData");
        // Reading the extra as an Integer lets an absent value come back null, which keeps the
        // default 0.
        Integer position = (Integer) getIntent().getSerializableExtra("initFirstMenuPosition");
        if (position != null) {
            categoryPosition = position;
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
        sortList = (ListView) findViewById(R.id.book_sort_list);
        bookGrid = (CustomGridView) findViewById(R.id.book_second_grid);
        // Built from categories as read in initData, so initData has to run first.
        sortAdapter = new BookSortListAdapter(this, categories);
        sortAdapter.setSelectedPosition(categoryPosition);
        sortList.setAdapter(sortAdapter);
    }

    @Override
    protected final void initPresenter() {
        super.initPresenter();
        sortList.setOnItemSelectedListener(this);
        bookGrid.setOnItemSelectedListener(this);
        bookGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.book_sort_list:
                // Moving to another category drops the loaded books and starts again from its
                // first page.
                if (position != categoryPosition) {
                    categoryPosition = position;
                    sortAdapter.setSelectedPosition(position);
                    // A fresh list rather than clear(), so that a reply for the old category,
                    // which still holds the old list, fails its identity check and is dropped.
                    bookPageList = new ArrayList<>();
                    totalSize = 0;
                    selectedBookIndex = 0;
                    if (bookAdapter != null) {
                        // The adapter exists only after the first reply, so before that there is
                        // nothing to empty.
                        bookAdapter.setItems(bookPageList);
                    }
                    handler.sendEmptyMessage(HANDLER_WHAT_BOOK);
                }
                break;
            case R.id.book_second_grid:
                selectedBookIndex = position;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (bookPageList != null && bookPageList.size() > position) {
            super.playBookList(this, bookPageList.get(position), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN in the last row loads the next page while the category has more books.
                    if (bookGrid.hasFocus() && bookPageList.size() > 0) {
                        // Number of books in the last grid row. With 4 columns, 23 books give 23 %
                        // 4 = 3, so the last row is indexes 20 to 22; 24 books give 0, which
                        // becomes a full row of 4, so the threshold is again index 20.
                        int lastRowCount = bookPageList.size() % bookGrid.getNumColumns();
                        if (lastRowCount == 0) {
                            lastRowCount = bookGrid.getNumColumns();
                        }
                        if (selectedBookIndex >= bookPageList.size() - lastRowCount) {
                            // More is fetched only while fewer books are loaded than totalSize,
                            // otherwise a toast says there are no more; returning true in both
                            // cases keeps the grid from handling the key.
                            if (bookPageList.size() < totalSize) {
                                handler.sendEmptyMessage(HANDLER_WHAT_BOOK);
                            } else {
                                toaster.showResource(R.string.not_have_more);
                            }
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // onDestroy sets handler to null, so a message still delivered after that is ignored.
            if (handler == null) {
                return true;
            }
            switch (msg.what) {
                // Requests the next page of the selected category, starting after the books
                // already loaded.
                case HANDLER_WHAT_BOOK:
                    // No categories, or a position past their end, means there is nothing to
                    // request.
                    if (categories == null || categories.size() <= categoryPosition) {
                        break;
                    }
                    String programUrl = categories.get(categoryPosition).getProgramListUrl();
                    if (StringUtils.isEmpty(programUrl)) {
                        break;
                    }
                    // String.format fills the three placeholders with the user token, the start
                    // offset and the page size; with 50 books loaded the request asks for
                    // start=50&total=25.
                    String urlFormat = UrlUtils.appendQueryParam(programUrl, "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
                    String requestUrl = String.format(urlFormat, userConfig.userToken, bookPageList.size(), PAGE_SIZE);
                    // Captured so the reply can be matched with the list it was requested for.
                    final List<BookPageList> target = bookPageList;
                    // Any earlier request with this tag is cancelled before the new one, which
                    // carries the same tag, is sent.
                    RetrofitClient.getInstance().cancel(TAG);
                    new HttpRequest.Builder().tag(TAG).url(requestUrl).build().get(String.class, new Listener<String>() {
                        @Override
                        public void onSuccess(String resultStr) {
                            // A reply for a category that is no longer selected is dropped.
                            if (handler != null && target == bookPageList) {
                                // The reply is handed back to the handler rather than parsed here,
                                // so bookPageList and the adapter change only in handleMessage.
                                Message message = new Message();
                                message.what = HANDLER_WHAT_BOOK_COMPLETE;
                                message.obj = resultStr;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Nothing is appended on failure, so a later DOWN in the last row asks
                            // for the same start offset again.
                            toaster.showResource(R.string.get_more_book);
                        }
                    });
                    break;
                case HANDLER_WHAT_BOOK_COMPLETE:
                    // A null result or a null page list leaves the list, the total and the grid as
                    // they were.
                    BookProgramListDatas programListData = ResponseParser.parseBookProgramList((String) msg.obj);
                    if (programListData != null && programListData.getPageList() != null) {
                        totalSize = programListData.getTotalSize();
                        bookPageList.addAll(programListData.getPageList());
                        // The grid's adapter is created on the first successful page and
                        // afterwards only given the list again.
                        if (bookAdapter == null) {
                            bookAdapter = new MoreBookGridAdapter(BookSecondActivity.this, bookPageList, bookGrid);
                            bookGrid.setAdapter(bookAdapter);
                        } else {
                            bookAdapter.setItems(bookPageList);
                        }
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProApplication.getInstance().removeActivity(TAG);
        if (handler != null) {
            // Messages are removed and the handler nulled before the request is cancelled, so a
            // reply arriving in between finds handler null and posts nothing.
            handler.removeAllMessages();
            handler = null;
        }
        RetrofitClient.getInstance().cancel(TAG);
    }
}
