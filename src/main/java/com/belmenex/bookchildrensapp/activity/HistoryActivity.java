/*
 * Shows the play history as a grid. initData opens the "BookHistory" table and loads every row,
 * newest first. initViews finds the grid and the empty-result view, and initPresenter attaches the
 * item click listener. onCreate registers the activity with the application and posts message 666
 * with a 500 ms delay; the handler callback then builds the adapter over the loaded list and shows
 * the empty view only when that list is empty. onDestroy clears pending messages and nulls
 * uiHandler, and the callback checks for that, so a late message does nothing.
 */
package com.belmenex.bookchildrensapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.belmenex.bookchildrensapp.BaseActivity;
import com.belmenex.bookchildrensapp.ProApplication;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.adapter.ProgramGridAdapter;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.widget.CustomGridView;
import com.belmenex.bookchildrensapp.widget.HotKeyDialog;

import java.util.List;

/**
 * 播放历史
 */
public class HistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = HistoryActivity.class.getSimpleName();

    private LinearLayout noResultView = null;

    private CustomGridView gridView = null;

    private SafeHandler uiHandler = null;

    private ProgramGridAdapter adapter = null;
    
    private List<ProgramInfoData> programs = null;

    private ProgramTable historyTable = null;
    
    private HotKeyDialog menuDialog = null;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected final void initData() {
        // Created here because onCreate posts the delayed refresh through uiHandler after
        // super.onCreate returns; the callback also treats a null uiHandler as the destroyed
        // state.
        uiHandler = new SafeHandler(this.handlerCallback);
        historyTable = new ProgramTable(this, "BookHistory");
        // The list is loaded once and is not reloaded in onResume, so programs saved while this
        // screen stays open do not appear until it is recreated.
        programs = historyTable.loadAll();
        super.initData();
        
    }

    @Override
    protected final void initViews() {
        noResultView = (LinearLayout) findViewById(R.id.ll_no_result);
        gridView = (CustomGridView) findViewById(R.id.history_program_gridview);
        super.initViews();
    }
    
    
    @Override
    protected final void initPresenter() {
        gridView.setOnItemClickListener(this);
        super.initPresenter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a null list and a position past its end, so a stale click plays nothing.
        if (programs != null && programs.size() > position) {
            super.playProgram(this, programs.get(position));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under TAG so that onDestroy removes the same entry.
        ProApplication.getInstance().addActivity(TAG, this);
        // 延迟刷新历史列表ui
        uiHandler.sendEmptyMessageDelayed(666, 500L);
    }
    
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Created on the first menu press and reused for later ones.
                if (menuDialog == null) {
                    menuDialog = HotKeyDialog.newInstance();
                }
                menuDialog.show(getFragmentManager(), HotKeyDialog.TAG);
                break;
            default:
                break;
            }
        }
        // The key is always passed on, so the superclass still handles MENU after the dialog is
        // shown.
        return super.onKeyDown(keyCode, event);
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // uiHandler is nulled in onDestroy, so a message that arrives afterwards is consumed
            // without touching the views.
            if (uiHandler == null)
                return true;
            switch (msg.what) {
            case 666:
                // The adapter wraps the same list instance held in programs. With zero history
                // rows it gets an empty list and the no-result view is made visible below.
                adapter = new ProgramGridAdapter(HistoryActivity.this, programs, gridView);
                gridView.setAdapter(adapter);
                if (programs != null && programs.size() > 0) {
                    noResultView.setVisibility(View.GONE);
                  
                } else {
                    noResultView.setVisibility(View.VISIBLE);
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
        // Dropping pending messages stops the delayed 666 refresh from running against a destroyed
        // activity.
        if (uiHandler != null) {
            uiHandler.removeAllMessages();
            uiHandler = null;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);// 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
