/*
 * Shows the installed version name and, when the update image is clicked, decides from the
 * UpdateInfo held by UserSession whether a newer build exists. A newer build with updateMode "0"
 * is packed into message 555 and posted to delayHandler, whose handlerCallback shows
 * VersionUpdateDialog. On Android M and above, the callback first asks for external storage write
 * permission. The screen registers with ProApplication while it lives and reports page start and
 * end to Umeng analytics. onDestroy drops pending messages and clears delayHandler, so late
 * messages are ignored.
 */
package com.belmenex.bookchildrensapp.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.belmenex.bookchildrensapp.BaseActivity;
import com.belmenex.bookchildrensapp.ProApplication;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.config.UserSession;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.belmenex.bookchildrensapp.widget.CustomFontTextView;
import com.belmenex.bookchildrensapp.widget.VersionUpdateDialog;
import com.common.commontool.permisssion.PermissionActivity;
import com.common.commontool.permisssion.PermissionCallback;
import com.common.commontool.permisssion.PermissionDialog;
import com.common.commontool.permisssion.PermissionRequest;
import com.common.commontool.permisssion.RationaleCallback;
import com.common.commontool.update.UpdateInfo;
import com.common.commontool.util.AppInfoUtils;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.widget.ToastManager;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener
{
	/** 日志标签 */
	private static final String logTag = AboutActivity.class.getSimpleName();

	/** 当前版本号 */
	private CustomFontTextView versionText = null;

	/** 更新标记 */
	private ImageView updateImage = null;

	/** 配置信息管理 */
	private UserSession userSession = null;

	/**
	 * 延迟处理
	 */
	private SafeHandler delayHandler = null;
	/**
	 * Toast帮助类
	 */
	ToastManager toastManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加当前界面
		ProApplication.getInstance().addActivity(logTag, this);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected final void initData() {
		super.initData();
		// 获取配置文件管理器
		this.userSession = UserSession.getInstance();
		toastManager = ToastManager.getInstance(this);
		// delayHandler wraps handlerCallback, so the message posted from onClick is handled there;
		// onClick and the callback both test it for null.
		delayHandler = new SafeHandler(handlerCallback);
	}

	@Override
	protected final void initViews() {
		// 关联相关控件
		this.versionText = (CustomFontTextView) findViewById(R.id.current_version_text);
		this.updateImage = (ImageView) findViewById(R.id.version_update_image);
		// Focusing the update image at start lets a key press reach onClick without navigating to
		// it first.
		updateImage.setFocusable(true);
		updateImage.requestFocus();
		// 设置版本
		this.versionText.setText(getResources()
				.getString(R.string.current_version)
				+ AppInfoUtils.getVersionName(this));

		super.initViews();
	}

	@Override
	protected final void initPresenter() {
		// 设置事件监听
		this.updateImage.setOnClickListener(this);

		super.initPresenter();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// 版本更新
			case R.id.version_update_image: {
				// Update details come from the UserSession singleton; no server check happens in
				// this method.
				UpdateInfo updateInfo = userSession.updateInfo;
				// 检测网络是否可用
				if (!NetworkUtils.isNetworkConnected(this)) {
					// 提示用户网络发生异常
					ToastManager.getInstance(this).showResource(R.string.network_invalid);
				} else {
					if (updateInfo != null)
					{
						// With no download URL nothing is shown at all. A null delayHandler, or a
						// version code that is not newer, shows the latest-version toast instead.
						if (updateInfo.downloadUrl != null) {
							if (delayHandler != null)
							{
								int curVersion = AppInfoUtils.getVersionCode(this);
								// Example: installed code 12 against updateInfo.versionCode 13
								// posts an update message, while 13 against 13 shows the
								// latest-version toast. Only updateMode "0" posts the message; any
								// other mode shows nothing.
								if (curVersion < updateInfo.versionCode) {
									// 版本需要更新
									if(updateInfo.updateMode.equals("0")){
										// 封装版本更新消息
										Message msg = delayHandler.handler.obtainMessage();
										// Code 555 is the one matched by the case in
										// handlerCallback, and the UpdateInfo travels in obj.
										msg.what = 555;
										msg.obj = updateInfo;
										// 发送版本更新消息
										delayHandler.sendMessage(msg);
									}
								} else {
									// 提示用户已经是最新版本了
									toastManager.showResource(R.string.latest_version);
								}
							}
							else
							{
								// 提示用户已经是最新版本了
								toastManager.showResource(R.string.latest_version);
							}
						}
					} else {
						// 提示用户已经是最新版本了
						toastManager.showResource(R.string.latest_version);
					}
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除当前界面对象
		ProApplication.getInstance().removeActivity(logTag);
		// 释放所有消息和回调
		if (delayHandler != null)
		{
			delayHandler.removeAllMessages();
			// Nulling the handler after removing its messages makes handleMessage skip anything
			// still delivered, because it tests delayHandler first.
			delayHandler = null;
		}
		if (toastManager != null)
		{
			toastManager.cancel();
		}
	}
	/**
	 * Handler回调（用于处理延迟操作）
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			if (delayHandler != null)
			{
				switch (msg.what)
				{
					// 版本更新消息
					case 555: {
						final UpdateInfo updateResult = (UpdateInfo) msg.obj;
						if (updateResult != null) {
							// Runtime permission requests exist only from Android M; below it the
							// storage permission is granted at install, so the dialog is shown
							// straight away.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								// 先申请存储权限再显示更新对话框
								PermissionRequest request = PermissionRequest.create(AboutActivity.this);
								request.rationaleCallback = new RationaleCallback() {
									@Override
									public void onRationale(final PermissionActivity activity) {
										// The rationale dialog opens with focus on its settings
										// control, and cancelling it reports a denial to the
										// permission activity.
										PermissionDialog rationaleDialog = new PermissionDialog(activity);
										rationaleDialog.moveFocus(PermissionDialog.FocusTarget.FOCUS_SETTING);
										rationaleDialog.show();
										rationaleDialog.cancelListener = new PermissionDialog.CancelListener() {
											@Override
											public void onCancel() {
												activity.notifyDenied();
											}
										};
									}
								};
								// The update dialog appears only after write access to external
								// storage is granted; a denial shows a failure toast instead.
								request.addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).start(new PermissionCallback() {
									@Override
									public void onGranted() {
										// 显示对话框
										VersionUpdateDialog.newInstance(updateResult).show(
												getSupportFragmentManager().beginTransaction(),
												VersionUpdateDialog.TAG);
									}

									@Override
									public void onDenied() {
										toastManager.showResource(R.string.permission_title_permission_failed);
									}
								});
							} else {
								// 显示对话框
								VersionUpdateDialog.newInstance(updateResult).show(
										getSupportFragmentManager().beginTransaction(),
										VersionUpdateDialog.TAG);
							}
						}
						break;
					}
					default:
						break;
				}
			}
			// Returning true marks every message as handled, unknown codes included.
			return true;
		}
	};
}
