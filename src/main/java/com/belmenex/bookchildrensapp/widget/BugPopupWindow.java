/*
 * Full-screen popup that shows a QR image generated off the UI thread. QrImageTask renders content
 * into an image file and posts the file path as message 666 through the popup's SafeHandler. The
 * callback then decodes that file into the SimpleDraweeView. Dismissing notifies an optional
 * DismissListener, and getStorageDir picks a directory where such files can be written.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.g.QrCodeUtils;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public final class BugPopupWindow extends PopupWindow {

	public interface DismissListener
	{
		public void onDismiss();
	}

	public DismissListener dismissListener = null;

	@Override
	public final void dismiss()
	{
		// The listener runs after super.dismiss, so the window is already closed when onDismiss is
		// called.
		super.dismiss();
		if (null != this.dismissListener)
		{
			this.dismissListener.onDismiss();
		}
	}

	public Context context = null;
	private View contentView = null;
	public View anchorView = null;
	private SimpleDraweeView qrImageView = null;

	public SafeHandler messageHelper = null;
	public QrImageTask qrTask = null;
	private Handler.Callback callback = new Handler.Callback()
	{
		@Override
		public final boolean handleMessage(Message msg)
		{
			// Returning true marks the message handled. The false returned below lets the
			// Handler's own handleMessage run as well.
			if (null == BugPopupWindow.this.messageHelper)
			{
				return true;
			}
			switch (msg.what)
			{
				case 666:// 二维码
				{
					String filePath = (String) msg.obj;
					if (!StringUtils.isEmpty(filePath))
					{
						// An empty path is ignored, leaving the image view unchanged.
						qrImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
					}
				}
					break;
				default:
					break;
			}
			return false;
		}
	};

	public BugPopupWindow(Activity activity, View anchor)
	{
		this.context = activity;
		this.anchorView = anchor;
		this.messageHelper = new SafeHandler(this.callback);
		this.contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_bug_layout, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setFocusable(true);
		// PopupWindow on older platform versions closes on an outside touch or the back key only
		// when it has a background, so an empty drawable is set.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.BuyPopupAnimation);
		update();
		// Looked up after inflation; the message callback writes into this view.
		qrImageView = (SimpleDraweeView) contentView.findViewById(R.id.buy_er_code_imageview);
	}

	/**
	 * Uses the app-specific external files directory when storage is mounted and that directory
	 * exists. Otherwise it uses the internal files directory, for example when the card is
	 * unmounted.
	 */
	public static String getStorageDir(Context context)
	{
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			final File file = context.getExternalFilesDir(null);
			if (null != file)
			{
				path = file.getAbsolutePath();
			} else
			{
				path = context.getFilesDir().getAbsolutePath();
			}
		} else
		{
			path = context.getFilesDir().getAbsolutePath();
		}

		return path;
	}

	/**
	 * Writes the QR image of the content to filePath, then posts its path to the popup. After
	 * release() a finished image is no longer posted.
	 */
	public static final class QrImageTask implements Runnable
	{
		final BugPopupWindow popup;
		final String content;
		final String filePath;
		/**
		 * Volatile because release is called on the UI thread while run executes on a worker
		 * thread.
		 */
		private volatile boolean released = false;

		public QrImageTask(BugPopupWindow popup, String content, String filePath)
		{
			this.popup = popup;
			this.content = content;
			this.filePath = filePath;
			// Registers itself as the popup's current task, replacing the previous reference.
			popup.qrTask = this;
		}

		public final void release()
		{
			released = true;
		}

		@Override
		public final void run()
		{
			int width = DensityUtils.dpToPx(popup.context, 100.0F);
			int height = DensityUtils.dpToPx(popup.context, 100.0F);
			boolean ret = QrCodeUtils.createQrCodeImage(this.content, width, height, BitmapFactory.decodeResource(popup.context.getResources(), R.mipmap.logo), filePath);
			// Posts the path only when the image was written, the task was not released and the
			// popup still has a message helper.
			if (ret && !released && null != popup.messageHelper)
			{
				Message message = popup.messageHelper.handler.obtainMessage();
				message.what = 666;
				message.obj = filePath;
				popup.messageHelper.sendMessage(message);
			}
		}
	}

}
