/*
 * Full-screen popup shown when playback finishes, offering replay, next and back buttons plus the
 * app QR code. The constructor builds the whole view and decides once whether the next button
 * appears. Button clicks are passed on unchanged to the public listener field, which the caller
 * must assign for a click to have any effect.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belmenex.bookchildrensapp.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 播放完成后弹出的控制窗口
 */
public final class PlayCompletePopup extends PopupWindow implements View.OnClickListener
{
	private Context context = null;          //上下文对象
	/**
	 * Fixed at construction; changing it afterwards does not change the next button's visibility.
	 */
	private boolean showNextButton = false;          //是否显示下一集按钮
	private View contentView = null;          //PopupWindow视图对象
	public View anchorView = null;          //锚点视图对象
	/**
	 * Set by the caller after construction. It receives the clicked view, so the caller tells the
	 * buttons apart by id.
	 */
	public ControlClickListener listener = null;       //控制条控件点击监听器
	private RelativeLayout codeLayout = null;          //APP二维码布局
	private ImageButton replayButton = null;          //重播按钮
	private ImageButton nextButton = null;          //下一集按钮
	private ImageButton backButton = null;          //返回按钮
	private SimpleDraweeView appCodeImage = null;          //APP二维码控件

	public PlayCompletePopup(Activity activity, boolean isNextProgram, View anchorView)
	{
		context = activity;
		showNextButton = isNextProgram;
		this.anchorView = anchorView;
		contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_play_complete_layout, null);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PlayPopupAnimation);
		update();
		appCodeImage = (SimpleDraweeView) contentView.findViewById(R.id.app_er_code_imageview);
		codeLayout = (RelativeLayout) contentView.findViewById(R.id.code_layout);
		replayButton = (ImageButton) contentView.findViewById(R.id.replay_img_btn);
		nextButton = (ImageButton) contentView.findViewById(R.id.next_img_btn);
		backButton = (ImageButton) contentView.findViewById(R.id.back_img_btn);
		// When there is no next program, the button is GONE rather than invisible, so it takes no
		// space in the layout.
		if (showNextButton)
		{
			nextButton.setVisibility(View.VISIBLE);
		}
		else
		{
			nextButton.setVisibility(View.GONE);
		}
		appCodeImage.setImageResource(R.mipmap.er_code_image);
		replayButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}


	@Override
	public final void onClick(View view)
	{
		// When no listener is set, clicks are ignored.
		if (listener != null)
		{
			listener.OnControlClick(view);
		}
	}

	/**
	 * Dismisses only when the popup is showing, so callers need not check isShowing first.
	 */
	public final void dismissIfShowing()
	{
		if (isShowing())
		{
			dismiss();
		}
	}

	public interface ControlClickListener
	{
		void OnControlClick(View view);
	}
}
