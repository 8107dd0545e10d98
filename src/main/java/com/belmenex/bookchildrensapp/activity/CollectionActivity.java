/*
 * Lists the picture books stored in the BookCollection table as a grid beside a two-row operation
 * menu, driven by remote or keypad keys. The list is loaded in initData, but both adapters are
 * built only when message 666 arrives 500 ms after creation, so menuAdapter and programAdapter
 * stay null until then. editMode is shared state. In edit mode, clicking a book deletes it and
 * menu row 1 offers to delete all. Outside it, clicking a book copies it into a BookPageList and
 * plays it. Focus is moved by hand between grid and menu on arrow keys and mode changes.
 */
package com.belmenex.bookchildrensapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.belmenex.bookchildrensapp.BaseActivity;
import com.belmenex.bookchildrensapp.ProApplication;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.adapter.CollectionListAdapter;
import com.belmenex.bookchildrensapp.adapter.ProgramGridAdapter;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.widget.CustomGridView;
import com.belmenex.bookchildrensapp.widget.DeleteCollectionDialog;
import com.belmenex.bookchildrensapp.widget.HotKeyDialog;
import com.common.commontool.widget.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏界面
 */
public class CollectionActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener
{
    /**
     * 日志标签
     */
    private static final String logTag = CollectionActivity.class
            .getSimpleName();

    /**
     * 延迟管理
     */
    private SafeHandler handlerHolder = null;

    /**
     * 列表为空时提示界面
     */
    private LinearLayout emptyLayout = null;
    
    /**
     * 收藏绘本列表
     */
    private CustomGridView programGrid = null;

    /**
     * 操作项
     */
    ListView menuList = null;

    /**
     * 绘本列表适配器
     */
    ProgramGridAdapter programAdapter = null;

    /**
     * 操作列表适配器
     */
    private CollectionListAdapter menuAdapter = null;

    /**
     * 程序列表
     */
    List<ProgramInfoData> programs = null;

    /**
     * 操作菜单
     */
    private List<ImageView> menuIcons = null;

    /**
     * 吐司工具类
     */
    ToastManager toastManager = null;
    
    /**
     * 收藏程序列表
     */
    ProgramTable collectionDao = null;
    
    /**
     * 热键设置对话框
     */
    private HotKeyDialog optionsDialog = null;

    /**
     * 编辑模式
     */
    private boolean editMode = false;
    
    /**
     * 上一次退出的时间
     */
    private long lastBackTime = 0;
    
    /**
     * 选中的操作下标
     */
    private int selectedMenuIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate must already have run initData, because handlerHolder is created there
        // and is used just below to post message 666.
        super.onCreate(savedInstanceState);
        // 加入当前的页面数据,用于退出App
        ProApplication.getInstance().addActivity(logTag, this);
        // 延迟显示数据
        handlerHolder.sendEmptyMessageDelayed(666, 500L);
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.activity_collection;
    }

    @Override
    protected final void initData()
    {
        super.initData();
        // 延时操作管理器
        handlerHolder = new SafeHandler(handlerCallback);
        // Toast帮助类
        toastManager = ToastManager.getInstance(this);
        this.programs = new ArrayList<>();
        // 初始化绘本收藏表
        collectionDao = new ProgramTable(this, "BookCollection");
        // This same list object is later handed to ProgramGridAdapter, and onItemClick removes
        // from it directly before notifyDataSetChanged, so the grid and this list stay in step.
        this.programs = collectionDao.loadAll();
        // 操作菜单
        this.menuIcons = new ArrayList<>();
        // Two ImageViews are handed to the menu adapter; onItemClick handles menu positions 0
        // (edit toggle) and 1 (delete all).
        for (int i = 0; i < 2; i++)
        {
            ImageView icon = new ImageView(this);
            // 添加操作图标
            this.menuIcons.add(icon);
        }
    }

    @Override
    protected final void initViews()
    {
        super.initViews();
        this.emptyLayout = (LinearLayout) findViewById(R.id.ll_no_result);
        this.programGrid = (CustomGridView) findViewById(R.id.collection_program_gridview);
        this.menuList = (ListView) findViewById(R.id.edit_menu_listview);
    }

    @Override
    protected final void initPresenter()
    {
        super.initPresenter();
        // 设置事件监听
        this.programGrid.setOnItemClickListener(this);
        this.programGrid.setOnItemSelectedListener(this);
        this.menuList.setOnItemClickListener(this);
        this.menuList.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only ACTION_DOWN is handled. The back branch always consumes the event, while left,
        // right and menu fall through to super.onKeyDown after their work.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_BACK:
            // Back and delete share one branch: in edit mode it leaves edit mode and keeps the
            // screen, otherwise it finishes the screen. Example: with lastBackTime 10000, a press
            // at 11000 in edit mode fails the 1500 ms test (11500 > 11000) and finishes the
            // screen.
            case KeyEvent.KEYCODE_DEL:
                // 判断是否需要退出
                if (lastBackTime + 1500 <= System.currentTimeMillis()
                        && editMode)
                {
                    // editMode is true here, so this sets it false. The grid then loses touch
                    // focus and the menu takes it, so the cursor does not stay on a book.
                    editMode = !editMode;
                    lastBackTime = System.currentTimeMillis();
                    // 显示退出编辑模式字样
                    toastManager.showText(getString(R.string.exit_edit_mode));

                    // 菜单操作时, 列表框不可获取焦点, 防止切换焦点
                    programGrid.setFocusableInTouchMode(false);
                    menuList.setFocusable(true);
                    menuList.requestFocus();
                    menuAdapter.setMenuFocus(menuList.hasFocus(),
                            selectedMenuIndex);
                    // 编辑模式，设置全选/取消
                    menuAdapter.setSelectAllMode(editMode);

                    programAdapter.setEditMode(editMode);
                    // 终止事件的传播
                    return true;
                } else
                {
                    // 取消显示退出
                    toastManager.cancel();
                    // 退出当前界面
                    super.onBackPressed();
                    this.finish();
                    // 终止事件的传播
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 焦点在最左列时移到菜单
                if (programGrid.hasFocus())
                {
                    // Position modulo column count is 0 only in the leftmost column, for example
                    // positions 0, 4 and 8 with 4 columns; only there does left move focus into
                    // the menu.
                    if (programGrid.getSelectedItemPosition()
                            % programGrid.getNumColumns() == 0)
                    {
                        programGrid.setFocusable(false);
                        menuList.setFocusable(true);
                        menuList.requestFocus();

                        menuAdapter.setMenuFocus(menuList.hasFocus(),
                                selectedMenuIndex);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right moves into the grid only when at least one book exists, and always lands
                // on the first item.
                if (menuList.hasFocus() && programs.size() > 0)
                {
                    menuList.setFocusable(false);
                    programGrid.setFocusableInTouchMode(true);
                    programGrid.requestFocus();
                    programGrid.setSelection(0);

                    menuAdapter.setMenuFocus(menuList.hasFocus(),
                            selectedMenuIndex);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // 显示提示对话框
                if (optionsDialog == null)
                {
                    // One HotKeyDialog is created on first use and reused for later menu presses.
                    optionsDialog = HotKeyDialog.newInstance();
                }
                optionsDialog.show(getFragmentManager(), HotKeyDialog.TAG);
                break;
            default:
                break;
            }
        }
        // 交给父类处理
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Both the grid and the menu list report clicks here; the parent id tells them apart.
        switch (parent.getId())
        {
            // 绘本列表项点击事件
            case R.id.collection_program_gridview:
                // 编辑模式
                if (editMode)
                {
                    // An edit-mode click deletes the book from the table by program id, then
                    // removes it from programs at the same position, keeping table and grid in
                    // step.
                    if (collectionDao == null)
                    {
                        collectionDao = new ProgramTable(this, "BookCollection");
                    }
                    // 取消收藏
                    collectionDao.deleteProgram(programs.get(position)
                            .getProgramId());
                    programs.remove(position);
                    programAdapter.notifyDataSetChanged();
                    toastManager.showText(getString(R.string.cancel_collection));
                    // 如果全部删除，转换编辑模式
                    if (programs.size() <= 0)
                    {
                        // 点击之后，切换到焦点在菜单上
                        toggleEditMode();
                    }
                    // After the last book goes, toggleEditMode ends edit mode and moves focus to
                    // the menu, and the empty notice is then shown.
                    updateEmptyView();
                } else
                {
                    // A click at a position past the end of programs does nothing.
                    if (programs != null && programs.size() > position)
                    {
                        // 将收藏的程序信息转换为绘本列表
                        ProgramInfoData program = programs.get(position);
                        BookPageList bookList;
                        // A null entry passes a null list to playBookList; otherwise each field is
                        // copied one by one into a new BookPageList.
                        if (program == null)
                        {
                            bookList = null;
                        } else
                        {
                            bookList = new BookPageList();
                            bookList.setId(program.getProgramId());
                            bookList.setName(program.getProgramName());
                            bookList.setImage(program.getProgramImage());
                            bookList.setDescription(program.getDescription());
                            bookList.setDetailUrl(program.getDetailUrl());
                            bookList.setPictureBookUrl(program.getProgramListUrl());
                            bookList.setPictureBookRecordUrl(program.getPictureBookRecordUrl());
                            bookList.setScreenStatus(program.getScreenStatus());
                            bookList.setPlayCount(program.getPlayCount());
                            bookList.setProgramtype(program.getProgramtype());
                            bookList.setType(program.getType());
                            bookList.setMallUrl(program.getMallUrl());
                            bookList.setPlayLogUrl(program.getPlayLogUrl());
                        }
                        // 播放绘本列表
                        super.playBookList(
                                CollectionActivity.this,
                                bookList,
                                1);
                    }
                }
                break;            
            // Menu row 0 toggles edit mode; row 1 deletes every collection entry, but only while
            // in edit mode.
            case R.id.edit_menu_listview:
                // 全选或取消
            	if (position == 0)
                {
                    // 编辑模式
                    if (editMode)
                    {
                        // 更新编辑标志
                        editMode = !editMode;
                        menuAdapter.setSelectAllMode(editMode);

                        programAdapter.setEditMode(editMode);
                        // 显示退出编辑模式字样
                        toastManager.showText(getString(R.string.exit_edit_mode));
                    } else
                    {
                        // 菜单操作，列表框不可获取焦点，防止切换焦点
                        if (menuList.hasFocus())
                        {
                            // Entering edit mode needs the menu to hold focus and at least one
                            // book. Focus moves to the first book so it can be deleted with a
                            // click.
                            if (programs.size() > 0)
                            {
                                menuList.setFocusable(false);
                                programGrid.setFocusableInTouchMode(true);
                                programGrid.requestFocus();
                                programGrid.setSelection(0);

                                menuAdapter.setMenuFocus(menuList.hasFocus(),
                                        selectedMenuIndex);

                                toastManager.showText(getString(R.string.enter_edit_mode));

                                // 进入编辑模式
                                editMode = !editMode;
                                menuAdapter.setSelectAllMode(editMode);
                                programAdapter.setEditMode(editMode);
                            }else{
                            	toastManager.showText(getString(R.string.no_collection));
                            }
                        }
                    }
                }
                else if(position == 1){
                	if(editMode){
                		// The confirm button gets focus by default, so an immediate key press
                		// confirms the deletion.
                		final DeleteCollectionDialog dialog = new DeleteCollectionDialog(this);
                		// 默认情况下，焦点在确定按钮上
    					dialog.confirmButton.setFocusableInTouchMode(true);
    					dialog.confirmButton.requestFocus();
                		dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

        					@Override
        					public void onClick(View v) {
        	                	if (collectionDao == null)
        	                    {
        	                        collectionDao = new ProgramTable(CollectionActivity.this,
        	                                "BookCollection");
        	                    }
        						// 删除所有收藏
        	                	ProgramTable table = collectionDao;
        	                	// Every row of the collection table is deleted with raw SQL on the
        	                	// table's helper. The helper is closed on success and on any
        	                	// exception, and the in-memory list is cleared either way.
        	                	String sql = "DELETE FROM " + table.tableName;
        	                	try
        	                	{
        	                		table.dbHelper.getWritableDatabase().execSQL(sql);
        	                		table.dbHelper.close();
        	                	} catch (Exception e)
        	                	{
        	                		if (table.dbHelper != null)
        	                		{
        	                			table.dbHelper.close();
        	                		}
        	                	}
	        					programs.clear();
	        					programAdapter.notifyDataSetChanged();
	        					toastManager.showText(getString(R.string.cancel_all));
	        					updateEmptyView();
        	                	dialog.dismiss();
	        					//点击之后，切换到焦点在菜单上
	                            menuList.setFocusable(true);
	                            menuList.requestFocus();
	                            menuList.setSelection(0);
        	                    // editMode is still true here, so toggleEditMode turns it off
        	                    // after focus has been placed on menu row 0.
        	                    toggleEditMode();
        					}
        				});
		                dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

		                	@Override
		                	public void onClick(View v) {
		                		// 关闭对话框
		                		dialog.dismiss();
		                		// 点击之后，切换到焦点在菜单上
                                menuList.setFocusable(true);
                                // Cancelling keeps edit mode on and only returns focus to the
                                // menu.
                                menuList.requestFocus();
		                	}
		                });
		                dialog.show();
                	}else{
                		toastManager.showText(getString(R.string.no_cancel_collection));
                	}
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.edit_menu_listview:
                // 选中的菜单项
                this.selectedMenuIndex = position;
                // 设置编辑项背景
                menuAdapter.setMenuFocus(menuList.hasFocus(), position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
    
    /**
     * 切换编辑模式，焦点切换到菜单上
     */
    final void toggleEditMode()
    {
        // Flips editMode rather than setting it. Both callers reach this from edit mode, so it
        // ends edit mode and hands focus to the menu.
        this.editMode = !editMode;
        programGrid.setFocusableInTouchMode(false);
        menuList.setFocusable(true);
        menuList.requestFocus();
        menuAdapter.setMenuFocus(menuList.hasFocus(),
                selectedMenuIndex);

        // 编辑模式，设置全选/取消
        menuAdapter.setSelectAllMode(editMode);

        programAdapter.setEditMode(editMode);
    }

    /**
     * 更新列表为空时提示界面
     */
    final void updateEmptyView(){
    	// A null list and an empty list both show the empty notice.
    	if(programs == null || programs.size() <= 0){
    		// 显示暂无收藏信息
        	emptyLayout.setVisibility(View.VISIBLE);
    	}else{
    		// 隐藏暂无收藏信息
        	emptyLayout.setVisibility(View.GONE);
    	}
    }

    @Override
    protected void onResume()
    {
        // Page start and resume here pair with page end and pause in onPause for Umeng page and
        // session statistics.
        super.onResume();
        // 统计
        MobclickAgent.onPageStart(logTag);
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // 统计
        MobclickAgent.onPageEnd(logTag);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 移除当前界面数据
        ProApplication.getInstance().removeActivity(logTag);
        // 取消显示的消息
        if (toastManager != null)
        {
            toastManager.cancel();
        }
        // 释放所有消息和回调方法
        if (handlerHolder != null)
        {
            handlerHolder.removeAllMessages();
            // Clearing handlerHolder after removing its messages makes handleMessage skip anything
            // still delivered, since it tests the field first.
            handlerHolder = null;
        }
    }

    /**
     * Handler回调（用于处理延迟操作）
     */
    private Handler.Callback handlerCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (handlerHolder != null)
            {
                switch (msg.what)
                {
                // 延迟初始化列表
                case 666:
                    // 初始化程序列表适配器
                    programAdapter = new ProgramGridAdapter(CollectionActivity.this,
                            programs,
                            programGrid);
                     // 初始化操作列表适配器
                    menuAdapter = new CollectionListAdapter(CollectionActivity.this,
                            menuIcons);
                    // The adapters are created only here, so the key and click handlers that use
                    // programAdapter or menuAdapter depend on this message having run.
                    programGrid.setAdapter(programAdapter);
                    menuList.setAdapter(menuAdapter);
                    // 判断是否有收藏
                    if (programs != null && programs.size() > 0)
                    {
                        // 焦点默认控制在程序列表
                        programGrid.setFocusableInTouchMode(true);
                        // With books present, focus starts on the first book and the menu shows no
                        // selection.
                        menuList.setFocusable(false);
                        programGrid.requestFocus();
                        menuList.setSelection(AdapterView.INVALID_POSITION);
                        programGrid.setSelection(0);
                    } else
                    {
                        // With no books, focus starts on menu row 0 so the user can still act.
                        menuList.setFocusable(true);
                        programGrid.setFocusableInTouchMode(false);
                        menuList.requestFocus();
                        menuList.setSelection(0);
                        programGrid.setSelection(AdapterView.INVALID_POSITION);
                    }
                    updateEmptyView();
                    break;
                default:
                    break;
               }
           }
           // Returns true for every code, marking the message as handled.
           return true;
       }
    };
}
