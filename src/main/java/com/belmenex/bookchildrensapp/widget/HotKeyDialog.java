/*
 * Shows a bottom-anchored strip of four shortcut icons (search, collection, history, about) plus a
 * QR code image, used to jump between the app's main screens. Focus changes swap each icon between
 * its plain image and its "_sel" image. Clicking an icon stores its position in selectedIndex,
 * then either dismisses the dialog (when the host already is that screen) or opens the target
 * activity. onResume reads selectedIndex to move focus back to the icon clicked last.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.activity.AboutActivity;
import com.belmenex.bookchildrensapp.activity.BookSecondActivity;
import com.belmenex.bookchildrensapp.activity.CollectionActivity;
import com.belmenex.bookchildrensapp.activity.HistoryActivity;
import com.belmenex.bookchildrensapp.activity.MainActivity;
import com.belmenex.bookchildrensapp.activity.SearchActivity;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * app热键对话框，出现在界面下方
 */
public class HotKeyDialog extends DialogFragment implements View.OnClickListener,
        View.OnFocusChangeListener, StoragePaths
{
    public static final String TAG = HotKeyDialog.class.getSimpleName();  //log打印TAG
    private View rootView = null;               //根布局
    private ImageView searchIcon = null;        //app激活搜索按钮
    private ImageView collectionIcon = null;    //app激活收藏按钮
    private ImageView historyIcon = null;       //app激活历史按钮
    private ImageView aboutIcon = null;         //app激活关于按钮
    private SimpleDraweeView qrCodeImage = null;//二维码
    /**
     * Position of the last clicked icon: 0 search, 1 collection, 2 history, 3 about. It stays -1
     * until the first click, and in that case onResume changes nothing.
     */
    private int selectedIndex = -1;             //上一次点击的按钮序号

    /**
     * Plain factory; the dialog takes no arguments.
     */
    public static HotKeyDialog newInstance()
    {
        return new HotKeyDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // No title bar; the rest of the window's look comes from the Dialog style resource.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.hot_key_fragment_dialog, null);
        // The dialog already exists at this point, so its window can be placed at the bottom
        // centre and given the dialogAnim animation style before the content appears.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getAttributes().windowAnimations = R.style.dialogAnim;
        //初始化图标控件
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        collectionIcon = (ImageView) rootView.findViewById(R.id.iv_collection);
        historyIcon = (ImageView) rootView.findViewById(R.id.iv_history);
        aboutIcon = (ImageView) rootView.findViewById(R.id.iv_about);
        //初始化二维码图片
        qrCodeImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_app_er_code);
        // An aspect ratio of 1 keeps the QR code view square, with its height following its width.
        qrCodeImage.setAspectRatio(1f);
        qrCodeImage.setImageResource(R.mipmap.er_code_image);
        //设置默认焦点
        highlightIcon(searchIcon, R.mipmap.bottom_popup_search_sel);
        //设置焦点改变监听器
        searchIcon.setOnFocusChangeListener(this);
        collectionIcon.setOnFocusChangeListener(this);
        historyIcon.setOnFocusChangeListener(this);
        aboutIcon.setOnFocusChangeListener(this);
        //设置点击监听器
        searchIcon.setOnClickListener(this);
        collectionIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        try
        {
            // Removes any earlier record of this instance from the manager before show adds it
            // again. If either step throws IllegalStateException, the exception is swallowed and
            // the dialog is not shown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        }
        catch (IllegalStateException e)
        {
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Each icon shows its "_sel" image on gaining focus and its plain image on losing it;
        // views with other ids are ignored.
        switch (view.getId())
        {
            case R.id.iv_search:
                if (hasFocus)
                    searchIcon.setImageResource(R.mipmap.bottom_popup_search_sel);
                else
                    searchIcon.setImageResource(R.mipmap.bottom_popup_search);
                break;
            case R.id.iv_collection:
                if (hasFocus)
                    collectionIcon.setImageResource(R.mipmap.bottom_popup_collection_sel);
                else
                    collectionIcon.setImageResource(R.mipmap.bottom_popup_collection);
                break;
            case R.id.iv_history:
                if (hasFocus)
                    historyIcon.setImageResource(R.mipmap.bottom_popup_history_sel);
                else
                    historyIcon.setImageResource(R.mipmap.bottom_popup_history);
                break;
            case R.id.iv_about:
                if (hasFocus)
                    aboutIcon.setImageResource(R.mipmap.bottom_popup_about_sel);
                else
                    aboutIcon.setImageResource(R.mipmap.bottom_popup_about);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-applies focus and the highlighted image to the icon clicked last, using the same
        // index mapping as onClick; -1 leaves focus as it is.
        switch (selectedIndex)
        {
            case 0:
                highlightIcon(searchIcon, R.mipmap.bottom_popup_search_sel);
                break;
            case 1:
                highlightIcon(collectionIcon, R.mipmap.bottom_popup_collection_sel);
                break;
            case 2:
                highlightIcon(historyIcon, R.mipmap.bottom_popup_history_sel);
                break;
            case 3:
                highlightIcon(aboutIcon, R.mipmap.bottom_popup_about_sel);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the icon focusable and asks for focus. The highlighted image is set only when hasFocus
     * confirms the request succeeded; otherwise the icon keeps its current image.
     */
    private static void highlightIcon(ImageView iconView, int iconId)
    {
        iconView.setFocusable(true);
        iconView.requestFocus();
        if (iconView.hasFocus())
        {
            iconView.setImageResource(iconId);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Each branch stores the icon's index first so that onResume can restore the highlight.
        // Tapping the icon for the screen already hosting the dialog only dismisses it, so no
        // second copy of that screen is started.
        switch (view.getId())
        {
            case R.id.iv_search:
                selectedIndex = 0;
                if (getActivity() instanceof SearchActivity)
                    dismiss();
                else
                    openActivity(SearchActivity.class);
                break;
            case R.id.iv_about:
                selectedIndex = 3;
                if (getActivity() instanceof AboutActivity)
                    dismiss();
                else
                    openActivity(AboutActivity.class);
                break;
            case R.id.iv_collection:
                selectedIndex = 1;
                if (getActivity() instanceof CollectionActivity)
                    dismiss();
                else
                    openActivity(CollectionActivity.class);
                break;
            case R.id.iv_history:
                selectedIndex = 2;
                if (getActivity() instanceof HistoryActivity)
                    dismiss();
                else
                    openActivity(HistoryActivity.class);
                break;
            default:
                break;

        }
    }

    /**
     * 打开窗口
     *
     * @param cls 窗口类名
     */
    private void openActivity(Class<?> cls)
    {
        // From MainActivity or BookSecondActivity, the host stays beneath the new screen. From any
        // other host, it is finished first, so Back from the new screen does not return to it.
        // finish() only schedules the closing, so getActivity() still returns the host for
        // building the Intent.
        if (getActivity() instanceof MainActivity || getActivity() instanceof BookSecondActivity)
            startActivity(new Intent(getActivity(), cls));
        else
        {
            getActivity().finish();
            startActivity(new Intent(getActivity(), cls));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
