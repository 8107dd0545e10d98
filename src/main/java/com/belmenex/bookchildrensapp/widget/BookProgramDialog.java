/*
 * Shows one picture-book album as a dialog: a title, a grid of its books loaded page by page from
 * the album's list URL, and a button that adds the album to or removes it from a local collection
 * store. newInstance stores the arguments, onCreate reads them, onCreateView builds the views and
 * helpers, and onActivityCreated starts the first load, so this order of calls is needed. Each
 * network response goes to handlerCallback as message 321, which parses it, appends the items to
 * pages and posts 322 to refresh the adapter. D-pad keys move focus between the grid and the
 * collection button and fetch the next page from the bottom row. A click on a book opens
 * BookPlayActivity, with a storage permission check first on Android 6.0 and later.
 */
package com.belmenex.bookchildrensapp.widget;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.activity.BookPlayActivity;
import com.belmenex.bookchildrensapp.adapter.MoreBookGridAdapter;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.BookProgramListDatas;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.f.ResponseParser;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.StringUtils;
import com.common.commontool.widget.ToastManager;
import com.excellence.retrofit.HttpRequest;
import com.excellence.retrofit.RetrofitClient;
import com.excellence.retrofit.interfaces.Listener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own listener for clicks, keys, grid clicks and grid selection, so each handler
 * below tells its sources apart by view id or key code.
 */
public class BookProgramDialog extends DialogFragment implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * 标记
     */
    public static final String TAG = BookProgramDialog.class.getSimpleName();

    /**
     * 分页的数量
     */
    private int expectedTotal = 90;
    /**
     * 数据的总数
     */
    private int totalSize = 0;

    /**
     * 根视图
     */
    private View rootView = null;

    /**
     * 绘本节目的数据集合页面标题
     */
    private TextView titleText = null;

    /**
     * 绘本更多节目页面的网格列表
     */
    private GridView gridView = null;

    /**
     * 左侧收藏按钮布局
     */
    private RelativeLayout highlightLayout = null;

    /**
     * 收藏按钮
     */
    private ImageView collectionButton = null;

    /**
     * 绘本更多节目对应的页面适配器
     */
    private MoreBookGridAdapter adapter = null;

    /**
     * 绘本节目的集合
     */
    private List<BookPageList> pages = null;

    /**
     * 上下文对象
     */
    private Context context = null;

    /**
     * 用户登录入口信息
     */
    private UserSession userSession = null;

    /**
     * Toast工具类
     */
    private ToastManager toastUtil = null;

    /**
     * 消息处理Handler
     */
    private SafeHandler handler = null;

    /**
     * 当前选中的位置
     */
    private int currentPosition = 0;

    /**
     * 绘本收藏存储
     */
    private ProgramTable collectionStore = null;

    /**
     * 绘本专辑信息
     */
    private ProgramInfoData programInfo = null;

    /**
     * 来源类型，0显示收藏按钮，1隐藏收藏按钮
     */
    private int fromType = 0;

    /**
     * 根据fromType(表示相应的编号)，创建新的绘本节目查看列表
     *
     * @param type 相应不同的页面值
     */
    public static BookProgramDialog newInstance(int type, ProgramInfoData data) {
        // Arguments go into a Bundle instead of fields because the framework keeps fragment
        // arguments when it re-creates the fragment; onCreate reads them back under the same two
        // keys.
        BookProgramDialog programDialog = new BookProgramDialog();
        Bundle param = new Bundle();
        param.putInt("from_type", type);
        param.putSerializable("compilation_intent_data", data);
        programDialog.setArguments(param);
        return programDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance has to come from newInstance, since getArguments() returns null for a
        // fragment created without arguments.
        fromType = getArguments().getInt("from_type");
        programInfo = (ProgramInfoData) getArguments().getSerializable("compilation_intent_data");
        // STYLE_NO_FRAME removes the standard dialog frame, so the window uses only
        // R.style.Theme_Frame and the inflated layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Frame);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.compilation_fragment_dialog, null);

        titleText = (TextView) rootView.findViewById(R.id.title_text);
        gridView = (GridView) rootView.findViewById(R.id.book_program_gridview);
        highlightLayout = (RelativeLayout) rootView.findViewById(R.id.album_high_relative);
        collectionButton = (ImageView) rootView.findViewById(R.id.album_collection);

        //初始化数据
        context = getActivity();
        // handler gates network results: onSuccess and handleMessage both check it, and
        // onDestroy sets it to null.
        handler = new SafeHandler(handlerCallback);
        userSession = UserSession.getInstance();
        toastUtil = ToastManager.getInstance(context);
        pages = new ArrayList<>();
        // Collection entries are kept in a store named "BookCollection". This method, onClick and
        // onActivityResult all look the album up there by its compilation id.
        collectionStore = new ProgramTable(context, "BookCollection");

        // Without album info the button shows the not-collected icon and keeps the visibility set
        // in the layout. With album info the icon follows the store, fromType 0 shows the button,
        // 1 hides it, and any other value leaves the layout's visibility in place.
        if (programInfo == null) {
            collectionButton.setImageResource(R.mipmap.album_icon_collection);
        } else {
            if (collectionStore.existsProgram(programInfo.getCompilationId())) {
                collectionButton.setImageResource(R.mipmap.album_icon_collected);
            } else {
                collectionButton.setImageResource(R.mipmap.album_icon_collection);
            }

            if (fromType == 0) {
                collectionButton.setVisibility(View.VISIBLE);
            } else if (fromType == 1) {
                collectionButton.setVisibility(View.GONE);
            }
        }

        //各个View设置监听事件
        collectionButton.setOnClickListener(this);
        gridView.setOnItemSelectedListener(this);
        gridView.setOnItemClickListener(this);
        // The grid and the button both send keys to onKey, which tells them apart by view id.
        gridView.setOnKeyListener(this);
        collectionButton.setOnKeyListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading starts here, after the views exist. With no album info nothing is requested and
        // the title stays as the layout sets it.
        if (programInfo != null) {
            titleText.setText(programInfo.getCompilationName());
            loadPrograms(programInfo);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 根据信息，分页查询
     */
    private void loadPrograms(ProgramInfoData data) {
        // When offline, a toast is shown and no request is sent, so pages and totalSize stay
        // unchanged.
        if (!NetworkUtils.isNetworkConnected(context)) {
            toastUtil.showResource(R.string.network_invalid);
            return;
        }

        String listUrl = data.getProgramListUrl();
        // Paging: start is the count already loaded, and total is 30 except near the end of
        // expectedTotal. With totalSize 70, expectedTotal becomes 70, so after 60 items the
        // request asks for 10. The first request always asks for 30 because totalSize is still 0.
        if (!StringUtils.isEmpty(listUrl)) {
            // 从第几条数据开始查起
            int start = pages == null ? 0 : pages.size();
            // 本次查询的数据量，每次最多30条，剩余不足30条时只取剩余部分
            int total = 0 != totalSize && expectedTotal - start < 30 ? expectedTotal - start : 30;

            //请求绘本节目列表
            String formatValue = UrlUtils.appendQueryParam(listUrl, "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
            // The placeholders take the session token, start and total in that order. The second
            // page of a long list, for example, asks for start=30&total=30.
            String url = String.format(formatValue, userSession.userToken, start, total);

            // Any earlier request tagged TAG is cancelled before this one is sent, so at most one
            // list request is pending under this tag.
            RetrofitClient.getInstance().cancel(TAG);
            new HttpRequest.Builder().tag(TAG)
                    .url(url)
                    .build().get(String.class, new Listener() {
                        @Override
                        public void onSuccess(Object response) {
                            // The response goes to the handler as message 321 instead of being
                            // appended here. Once onDestroy has cleared the handler, it is dropped.
                            if (handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 321;
                                msg.obj = response;
                                handler.sendMessage(msg);
                            }
                        }

                        // A failed request leaves pages and totalSize unchanged and shows nothing
                        // to the user.
                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.album_collection: {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Only DOWN or LEFT on the visible button gives focus back to the
                            // grid. The grid starts at its first item, and the left highlight is
                            // cleared.
                            if (collectionButton.hasFocus() && collectionButton.getVisibility() == View.VISIBLE) {
                                collectionButton.setFocusable(false);
                                gridView.setFocusable(true);
                                gridView.requestFocus();
                                gridView.setSelection(0);
                                highlightLayout.setBackgroundResource(R.color.transparent);
                            }
                            break;
                    }
                    break;
                }
                case R.id.book_program_gridview: {
                    int numColumns = gridView.getNumColumns();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // UP from the first row, meaning a currentPosition below numColumns,
                            // jumps to the collection button, but only while the button is shown.
                            if (gridView.hasFocus() && collectionButton.getVisibility() == View.VISIBLE && currentPosition < numColumns) {
                                focusCollectionButton();
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (gridView.hasFocus() && pages != null) {
                                // lastLoop is the number of items in the last row. With 32 items
                                // and 5 columns it is 2, so positions 30 and 31 form the bottom
                                // row. With 30 items it becomes 5, so positions 25 to 29 form the
                                // bottom row.
                                int lastLoop = pages.size() % gridView.getNumColumns();
                                lastLoop = 0 == lastLoop ? gridView.getNumColumns() : lastLoop;
                                if (currentPosition >= pages.size() - lastLoop) {
                                    // The next page is fetched only while fewer items are loaded
                                    // than the server's totalSize. Otherwise a toast says there is
                                    // nothing more.
                                    if (pages.size() < totalSize) {
                                        loadPrograms(programInfo);
                                    } else {
                                        toastUtil.showResource(R.string.not_have_more);
                                    }
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // RIGHT from the last column, for example position 4 with 5 columns,
                            // or from the final item of a short last row, jumps to the collection
                            // button.
                            if (gridView.hasFocus() && collectionButton.getVisibility() == View.VISIBLE
                                    && ((currentPosition + 1) % numColumns == 0 || currentPosition == pages.size() - 1)) {
                                focusCollectionButton();
                            }
                            break;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Focusability is swapped so the grid cannot take focus back, the grid selection is cleared,
     * and the highlight background is shown. The DOWN/LEFT branch of onKey reverses each of these
     * steps.
     */
    private void focusCollectionButton() {
        gridView.setFocusable(false);
        collectionButton.setFocusable(true);
        collectionButton.requestFocus();
        gridView.setSelection(AdapterView.INVALID_POSITION);
        highlightLayout.setBackgroundResource(R.mipmap.book_left_highlight_small);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // onKey relies on currentPosition for its row and column checks, so it must follow every
        // selection change.
        this.currentPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        // This acts only while the button has focus. It toggles the album in the store and sets
        // the icon and toast to match the new state.
        if (view.getId() == R.id.album_collection) {
            if (collectionButton.hasFocus()) {
                if (collectionStore.existsProgram(programInfo.getCompilationId())) {
                    collectionStore.deleteProgram(programInfo.getCompilationId());
                    collectionButton.setImageResource(R.mipmap.album_icon_collection);
                    toastUtil.showText(context.getResources().getString(R.string.cancel_collection));
                } else {
                    collectionStore.save(programInfo);
                    collectionButton.setImageResource(R.mipmap.album_icon_collected);
                    toastUtil.showText(context.getResources().getString(R.string.sort_favorite));
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            toastUtil.showResource(R.string.network_invalid);
            return;
        }

        // Positions beyond the loaded items are ignored.
        if (pages == null || pages.size() <= position) {
            return;
        }

        final BookPageList pageList = pages.get(position);
        // On API 23 and later, WRITE_EXTERNAL_STORAGE is requested first. PermissionGrantCallback
        // calls startPlayback when it is granted, and PermissionRequestListener is set as the
        // rationale callback. Earlier versions start playback at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionRequest request = PermissionRequest.create(getActivity());
            request.rationaleCallback = new PermissionRequestListener(this);
            request.addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).start(new PermissionGrantCallback(this, pageList, position));
        } else {
            startPlayback(position);
        }
    }

    /**
     * 开始绘本播放
     */
    void startPlayback(int position) {
        // The list starts at the clicked position and runs to the end of pages. With 40 books
        // loaded and position 35 it holds 5 entries. A null page adds a null entry, so list
        // indexes still match pages.
        List<ProgramInfoData> list = new ArrayList<>();
        for (int i = position; i < pages.size(); i++) {
            BookPageList bookPageList = pages.get(i);
            ProgramInfoData programInfoData = null;
            if (bookPageList != null) {
                programInfoData = new ProgramInfoData();
                // The parent fields are fixed to 0, the "book" string and no image. The
                // compilation fields come from the album, and the fields after them come from the
                // book itself.
                programInfoData.setParentId(0);
                programInfoData.setParentName(getResources().getString(R.string.book));
                programInfoData.setParentImage(null);
                programInfoData.setCompilationId(programInfo.getCompilationId());
                programInfoData.setCompilationName(programInfo.getCompilationName());
                programInfoData.setCompilationImage(programInfo.getCompilationImage());
                programInfoData.setProgramId(bookPageList.getId());
                programInfoData.setProgramName(bookPageList.getName());
                programInfoData.setProgramImage(bookPageList.getImage());
                programInfoData.setDescription(bookPageList.getDescription());
                programInfoData.setDetailUrl(bookPageList.getDetailUrl());

                // The book's picture-book URL is stored as the entry's program list URL.
                programInfoData.setProgramListUrl(bookPageList.getPictureBookUrl());
                programInfoData.setPictureBookRecordUrl(bookPageList.getPictureBookRecordUrl());

                programInfoData.setScreenStatus(bookPageList.getScreenStatus());
                programInfoData.setPlayCount(bookPageList.getPlayCount());
                programInfoData.setProgramtype(bookPageList.getProgramtype());
                programInfoData.setType(bookPageList.getType());
                programInfoData.setMallUrl(bookPageList.getMallUrl());
                programInfoData.setPlayLogUrl(bookPageList.getPlayLogUrl());
            }
            list.add(programInfoData);
        }

        // The list is empty only when position is at or past the end of pages, and in that case
        // nothing is started.
        if (list.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), BookPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("programInfoData", (Serializable) list);
            bundle.putSerializable("seriesprogramInfoData", programInfo);
            bundle.putInt("startPlayPosition", 0);// 列表从点击项开始，所以播放位置为0
            intent.putExtras(bundle);
            // Request code 1 is the code that onActivityResult checks for when the player returns.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result code 3 is handled. The grid selects the book whose id matches
        // the returned currentProgremId, falls back to position 0 when none matches, and picks the
        // last match if several ids are equal. The collection icon is then read again from the
        // store.
        if (requestCode == 1 && resultCode == 3) {
            if (gridView != null && pages != null && pages.size() > 0) {
                int playedBookProgramId = data.getIntExtra("currentProgremId", 0);
                int position = 0;
                for (int i = 0; i < pages.size(); i++) {
                    if (playedBookProgramId == pages.get(i).getId()) {
                        position = i;
                    }
                }
                gridView.setSelection(position);
            }
            if (collectionStore != null && collectionStore.existsProgram(programInfo.getCompilationId())) {
                collectionButton.setImageResource(R.mipmap.album_icon_collected);
            } else {
                collectionButton.setImageResource(R.mipmap.album_icon_collection);
            }
        }
    }

    /**
     * Message 321 carries the raw JSON string of one page and 322 only refreshes the adapter.
     * Every message is reported as handled by returning true.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after onDestroy has cleared the handler are consumed and
            // ignored.
            if (handler == null) {
                return true;
            }

            switch (msg.what) {
                // 节目列表请求成功
                case 321: {
                    String jsonData = (String) msg.obj;
                    if (jsonData == null) {
                        break;
                    }

                    BookProgramListDatas pageDatas = ResponseParser.parseBookProgramList(jsonData);
                    // A null, unparsed or empty page leaves totalSize, expectedTotal and pages
                    // unchanged.
                    if (pageDatas == null || pageDatas.getPageList() == null || pageDatas.getPageList().size() <= 0) {
                        break;
                    }

                    // totalSize is taken from every response, and expectedTotal follows it, so the
                    // last request asks only for the remainder.
                    totalSize = pageDatas.getTotalSize();
                    if (totalSize != expectedTotal) {
                        expectedTotal = totalSize;
                    }

                    // Items are appended, never replaced, so pages grows by one server page per
                    // request and its size becomes the start of the next request.
                    for (int i = 0; i < pageDatas.getPageList().size(); i++) {
                        pages.add(pageDatas.getPageList().get(i));
                    }
                    if (handler != null) {
                        // The grid refresh is posted as a separate 322 message instead of running
                        // inline here.
                        handler.sendEmptyMessage(322);
                    }
                    break;
                }
                // 刷新列表
                case 322: {
                    // The adapter is created once, on the first page, and is given the same
                    // growing pages list through setItems on each later refresh.
                    if (adapter == null) {
                        adapter = new MoreBookGridAdapter(context, pages, gridView);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.setItems(pages);
                    }
                    break;
                }
            }

            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending messages are removed and the handler is cleared, so late responses no longer
        // reach the views.
        if (handler != null) {
            handler.removeAllMessages();
            handler = null;
        }

        // Only this dialog's requests are cancelled; other screens share the client.
        RetrofitClient.getInstance().cancel(TAG);
    }
}
