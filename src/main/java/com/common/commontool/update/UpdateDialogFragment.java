/*
 * Shows an update prompt for a new app package, downloads the package over HTTP on a background
 * thread into a fixed folder on external storage, and hands the file to the system installer.
 * onCreate reads the UpdateInfo from the arguments, onCreateView binds the views, and
 * onActivityCreated fills them in and either waits for the user's choice or, in mode "1", starts
 * downloading at once. DownloadThread writes the progress and error text into shared fields and
 * posts codes 1, 2 and 3 to the handler, which moves the bar, installs the package or swaps in the
 * error layout. The dismissed flag is set by both dismiss overrides, the cancel button and network
 * changes, and the download loop polls it to stop early.
 */
package com.common.commontool.update;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commontool.NetworkMonitor;
import com.common.commontool.R;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.StringUtils;
import com.common.commontool.widget.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新提示对话框
 */
public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener, NetworkMonitor.NetworkChangeListener {
    /**
     * 日志标识
     */
    public static final String TAG = UpdateDialogFragment.class.getSimpleName();
    /**
     * 下载的文件存储路徑
     */
    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateDownload";
    /**
     * 应用Toast管理对象
     */
    private ToastManager toastManager = null;
    /**
     * 版本更新信息
     */
    private UpdateInfo updateInfo = null;

    /**视图相关**/
    /**页面根视图*/
    private View rootView = null;
    /**选择更新对话框布局*/
    private RelativeLayout selectLayout = null;
    /**显示更新进度显示的布局*/
    private RelativeLayout progressLayout = null;
    /**更新按钮*/
    private Button updateButton = null;
    /**取消按钮*/
    private Button cancelButton = null;
    /**取消更新按钮*/
    private Button cancelUpdateButton = null;
    /**试用应用名称控件*/
    private TextView appNameView = null;
    /**试用应用版本号*/
    private TextView appVersionView = null;
    /**应用大小*/
    private TextView appSizeView = null;
    /**更新时间*/
    private TextView updateTimeView = null;
    /**更新加载进度控件*/
    private ProgressBar progressBar = null;
    /**
     * 是否停止下载
     */
    private boolean dismissed = false;
    /**
     * 针对内存空间不足，下载文件不完整等异常结束的布局
     */
    private RelativeLayout detailLayout = null;
    /**
     * 详细文本显示控件
     */
    private TextView detailTextView = null;
    /**
     * 异常结束信息内容
     */
    private String errorMessage = null;
    /**
     * 在下载失败的时候退出更新對話框的按钮
     */
    private Button exitDownloadButton = null;
    /**
     * logo 控件
     */
    private ImageView logoView = null;
    /**
     * 用户是否取消了下载
     */
    private boolean userCancelled = false;
    /**
     * 网络状态监听
     */
    private NetworkMonitor networkMonitor = null;
    /**
     * 是否是第一次状态回调
     */
    private boolean firstCallbackPending = true;
    /**
     * 文件下载进度
     */
    private int progress;
    /**
     * UI刷新处理器
     */
    private Handler handler = new Handler() {
        // Built with the no-argument constructor, so it runs on the looper of the thread that
        // created the fragment, which lets the download thread change views only through these
        // messages.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 reads the progress field, which the download thread writes just before
                // posting.
                case 1:
                    // 更新进度
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    // 下载完毕关闭对话框
                    dismissAllowingStateLoss();
                    // The package name is required because it forms the FileProvider authority
                    // below; without it the dialog just closes.
                    if (updateInfo != null && !StringUtils.isEmpty(updateInfo.appPackage)) {
                        // 安装应用
                        File apkFile = new File(DOWNLOAD_DIR, updateInfo.name);
                        if (apkFile.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The authority is the package name plus ".fileProvider", for
                                // example "a.b" gives "a.b.fileProvider", and it has to match a
                                // provider declared in the manifest or getUriForFile throws.
                                Uri contentUri = FileProvider.getUriForFile(getContext(), updateInfo.appPackage + ".fileProvider", apkFile);
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                            }
                            // Starts the installer only if some activity resolves the intent;
                            // otherwise the dialog is already closed and nothing else happens.
                            if (getActivity() != null && getActivity().getPackageManager() != null && getActivity().getPackageManager().queryIntentActivities(intent, 0) != null && getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                getActivity().startActivity(intent);
                                // 启动安装之后结束掉当前进程
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    }
                    break;
                // Code 3 shows whatever errorMessage the sender stored before posting.
                case 3:
                    // 错误通知
                    // 显示错误信息
                    exitDownloadButton.setFocusable(true);
                    exitDownloadButton.requestFocus();
                    progressLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    detailTextView.setText(errorMessage);
                    break;
            }
        }
    };

    /**
     * Stores the info under the key "info" so it survives fragment recreation; onCreate reads the
     * same key.
     */
    public static UpdateDialogFragment newInstance(UpdateInfo info) {
        UpdateDialogFragment frag = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("info", info);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be built through newInstance, because getArguments() is null
        // otherwise.
        updateInfo = (UpdateInfo) getArguments().getSerializable("info");
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.VersionUpdateTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout size is not applied; onStart sets the
        // window size instead.
        rootView = inflater.inflate(R.layout.version_update_dialog_layout, null);
        selectLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_select_layout);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_progress_layout);
        updateButton = (Button) rootView.findViewById(R.id.btn_update);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        appNameView = (TextView) rootView.findViewById(R.id.app_name);
        appVersionView = (TextView) rootView.findViewById(R.id.app_version);
        appSizeView = (TextView) rootView.findViewById(R.id.app_size);
        updateTimeView = (TextView) rootView.findViewById(R.id.update_time);
        progressBar = (ProgressBar) rootView.findViewById(R.id.update_progress);
        cancelUpdateButton = (Button) rootView.findViewById(R.id.cancel_update_btn);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.detail_layout);
        detailTextView = (TextView) rootView.findViewById(R.id.detail_textview);
        exitDownloadButton = (Button) rootView.findViewById(R.id.exit_download_btn);
        logoView = (ImageView) rootView.findViewById(R.id.check_update_logo);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toastManager = ToastManager.getInstance(getActivity());
        // updateInfo and its updateMode must be non-null here, or these calls throw.
        logoView.setImageResource(updateInfo.logoRes);
        // 判断测试包更新模式，如果是直接更新模式，隐藏选择升级界面
        if (updateInfo.updateMode.equals("1")) {
            selectLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            cancelUpdateButton.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            // 删除以前下载的测试包文件
            // 下载测试包文件
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                deleteDownloadedFile();
                startDownload();
            } else {
                // 无网络时显示错误信息和退出按钮
                errorMessage = getResources().getString(R.string.network_invalid);
                handler.sendEmptyMessage(3);
            }
        }
        // 填充对话框内容
        appNameView.setText(updateInfo.name);
        appVersionView.setText(updateInfo.versionName);
        // Integer division truncates: 15,728,640 bytes gives 15,360 KB and then "15M"; anything
        // under 1 MB shows "0M".
        long size = (updateInfo.length / 1024) / 1024;
        appSizeView.setText(size + "M");
        updateTimeView.setText(updateInfo.updateTime);
        // 设置默认焦点
        updateButton.requestFocus();
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelUpdateButton.setOnClickListener(this);
        exitDownloadButton.setOnClickListener(this);
        // 网络监听
        networkMonitor = new NetworkMonitor(getActivity().getApplicationContext());
        networkMonitor.listener = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // 禁止用户取消对话框，并设置对话框大小
            setCancelable(false);
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The 270 by 200 dp size is converted to pixels for the current screen density.
            wlp.width = DensityUtils.dpToPx(getActivity(), 270.0F);
            wlp.height = DensityUtils.dpToPx(getActivity(), 200.0F);
            window.setAttributes(wlp);
        }
    }

    /**
     * 点击事件监听处理
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_update) {
            // 立即更新
            selectLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            cancelUpdateButton.setFocusable(true);
            cancelUpdateButton.requestFocus();
            // Without a network the progress layout appears but no download starts and no error is
            // shown.
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // 删除以前下载的文件
                // 下载应用
                deleteDownloadedFile();
                startDownload();
            }
        } else if (viewId == R.id.btn_cancel) {
            // 暂不升级
            dismissAllowingStateLoss();
        } else if (viewId == R.id.cancel_update_btn) {
            // 取消升级
            userCancelled = true;
            dismissAllowingStateLoss();
            dismissed = true;
        } else if (viewId == R.id.exit_download_btn) {
            // 在下载异常的时候，退出下载界面
            deleteDownloadedFile();
            dismissAllowingStateLoss();
        }
    }

    /**
     * 删除已经下载的测试包文件
     */
    private void deleteDownloadedFile() {
        // Uses the same path that DownloadThread writes to and the install step reads.
        String fileName = DOWNLOAD_DIR + "/" + updateInfo.name;
        File targetFile = new File(fileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * 对话框关闭处理
     */
    @Override
    public void dismiss() {
        // Setting dismissed makes a running download loop stop after its current chunk.
        super.dismiss();
        // 标识符置为true
        dismissed = true;
    }

    /**
     * 在状态丢失之后关闭对话框
     */
    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        dismissed = true;
    }

    /**
     * 开启下载线程
     */
    private void startDownload() {
        // Both flags are reset because an earlier cancellation may have left them true, which
        // would end the new loop after its first chunk.
        dismissed = false;
        userCancelled = false;
        // 发起下载请求
        new DownloadThread().start();
    }

    /**
     * 针对网络状态改变的处理逻辑
     *
     * @param type 网络状态
     */
    @Override
    public final void onNetworkChanged(int type) {
        // 忽略第一次状态回调
        if (!firstCallbackPending) {
            // After the first callback, a switch to WiFi, or to mobile while connected, aborts:
            // dismissed stops the loop, userCancelled silences the error path, a toast is shown
            // and the partial file is deleted.
            if (type == ConnectivityManager.TYPE_WIFI) {
                // 强制取消下载
                dismissed = true;
                userCancelled = true;
                toastManager.showResource(R.string.download_fail);
                // 删除下载的内容
                deleteDownloadedFile();
            } else if (type == ConnectivityManager.TYPE_MOBILE && NetworkUtils.isNetworkConnected(getActivity())) {
                // 强制取消下载
                dismissed = true;
                userCancelled = true;
                toastManager.showResource(R.string.download_fail);
                // 删除下载的内容
                deleteDownloadedFile();
            }
        } else {
            // The first callback only clears this flag, so the state reported at registration does
            // not cancel anything.
            firstCallbackPending = false;
        }
    }

    /**
     * 在Fragment被销毁的时候，解绑网络监听器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkMonitor != null) {
            // Unregisters so no network callbacks reach the fragment after it is destroyed.
            networkMonitor.unregister();
        }
    }

    /**
     * 下载线程
     */
    private final class DownloadThread extends Thread {
        /**
         * 线程运行函数
         */
        @Override
        public final void run() {
            // Runs on the worker thread; every result reaches the UI only through handler codes 1
            // to 3.
            try {
                // 是否有SDK卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    HttpURLConnection urlConnection = null;
                    InputStream input = null;
                    FileOutputStream output = null;
                    String downloadUrl = updateInfo.downloadUrl;
                    urlConnection = (HttpURLConnection) (new URL(downloadUrl)).openConnection();
                    // Asking for identity encoding keeps the response uncompressed, so
                    // getContentLength matches the bytes actually read.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    urlConnection.setRequestMethod("GET");
                    // 设置连接超时时间
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    // 获得响应状态码
                    int resultCode = urlConnection.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == resultCode) {
                        // 获取文件大小
                        int fileSize = urlConnection.getContentLength();
                        // 获取文件输入流
                        input = urlConnection.getInputStream();
                        // Progress is downloadedSize over the Content-Length: with fileSize
                        // 2,048,000 and 1,024,000 bytes read, percent is 0.5 and progress is 50.
                        int downloadedSize = 0;
                        byte[] temp = new byte[1024];
                        // 增加的长度
                        int readLength;
                        File fpath = new File(DOWNLOAD_DIR);
                        // 需要创建文件夹，否则比出现出现文件找不到的异常
                        if (!fpath.exists()) {
                            // mkdir creates only the last folder, directly under the external
                            // storage root.
                            fpath.mkdir();
                        }
                        // 创建文件对应路徑的文件实体
                        File targetFile = new File(DOWNLOAD_DIR, updateInfo.name);
                        // FileOutputStream truncates any existing file with the same name.
                        output = new FileOutputStream(targetFile);
                        // Each pass reads up to 1024 bytes and posts a progress update; a read of
                        // zero or less posts code 2 and breaks, otherwise the chunk is written,
                        // and the loop also ends once dismissed turns true.
                        do {
                            readLength = input.read(temp);
                            // 添加上增加的长度
                            downloadedSize += readLength;
                            float downloadProgress = downloadedSize;
                            float downloadTotalSize = fileSize;
                            float percent = downloadProgress / downloadTotalSize;
                            // 下载进度
                            progress = (int) (percent * 100);
                            // 更新UI进度
                            handler.sendEmptyMessage(1);
                            if (readLength <= 0) {
                                // 下载完成
                                handler.sendEmptyMessage(2);
                                break;
                            } else {
                                // 写入到文件中
                                output.write(temp, 0, readLength);
                            }
                        } while (!dismissed);
                        // A last readLength above zero means the loop ended on dismissed
                        // mid-stream, so the partial file is deleted and the dialog closed; a
                        // finished download was already handled by code 2.
                        output.close();
                        input.close();
                        // 下载未完成时，不管是用户取消结束的还是应用直接结束的都删除文件
                        if (dismissed && readLength > 0) {
                            // 删除已经下载的段文件
                            deleteDownloadedFile();
                            // 关闭对话框
                            dismissAllowingStateLoss();
                        }
                    } else {
                        // Any status other than 200 shows connect_server_fail without writing a
                        // file.
                        errorMessage = getResources().getString(R.string.connect_server_fail);
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    errorMessage = getResources().getString(R.string.storage_invalid);
                    handler.sendEmptyMessage(3);
                }
            } catch (MalformedURLException e) {
                // 针对用户取消下载的情况不处理
                if (!userCancelled) {
                    // Errors after a user or network cancellation are ignored, so a forced stop
                    // ends without showing the error layout.
                    errorMessage = getResources().getString(R.string.download_fail);
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // 针对用户取消下载的情况不处理
                if (!userCancelled) {
                    errorMessage = getResources().getString(R.string.download_fail);
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }
    }

}
