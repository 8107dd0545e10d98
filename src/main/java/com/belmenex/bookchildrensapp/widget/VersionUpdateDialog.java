/*
 * Shows an app-update prompt built from an UpdateInfo, downloads the package into a folder on
 * external storage on a background thread, and opens the system installer when the download
 * finishes. The user's choice, or forced mode (updateMode "1"), calls startDownload, which
 * replaces the current DownloadThread. That thread posts codes 1 (progress), 2 (finished) and 3
 * (error) to the handler, which updates the views. The cancelled and cancelledByUser flags, set on
 * dismissal, by the cancel button and by network changes, tell a running thread to stop and to
 * stay silent about errors. A NetworkMonitor created in onActivityCreated restarts or abandons the
 * download as connectivity changes, and it is unregistered in onDestroy.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.common.commontool.NetworkMonitor;
import com.common.commontool.NetworkMonitor.NetworkChangeListener;
import com.common.commontool.update.UpdateInfo;
import com.common.commontool.util.LogUtils;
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
 * 版本更新对话框<br>
 */
public class VersionUpdateDialog extends DialogFragment implements DialogInterface.OnKeyListener,
        View.OnClickListener, NetworkChangeListener {
    public static final String TAG = VersionUpdateDialog.class.getSimpleName();
    /**
     * Evaluated once when the class loads; every download is written to this folder and looked up
     * in it, always through resolveApkFile.
     */
    private static final String UPDATE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateDownload";
    /**显示吐司的工具**/
    private ToastManager toastManager = null;
    /**更新信息**/
    private UpdateInfo updateInfo = null;

    /**
     * Root view inflated in onCreateView; all the other view fields are looked up inside it.
     */
    private View contentView = null;

    /**详细信息的布局**/
    private LinearLayout detailInfoLayout = null;

    /**显示新版本号的文本**/
    private CustomFontTextView detailText = null;

    /**显示选择按钮的布局**/
    private LinearLayout selectLayout = null;

    /**
     * Receives the description with each '|'-separated part on its own line.
     */
    private TextView detailInfoText = null;

    /**显示进度的布局**/
    private RelativeLayout progressLayout = null;

    /**显示更新进度的布局**/
    private LinearLayout updateProgressLayout = null;

    /**确定按钮**/
    private ImageButton updateButton = null;

    /**取消按钮**/
    private ImageButton cancelButton = null;

    /**取消更新按钮**/
    private ImageButton cancelUpdateButton = null;

    /**更新进度条**/
    private SeekBar updateProgress = null;

    /**错误信息文本**/
    private CustomFontTextView errorInfoText = null;

    /**下载的进度**/
    private int progress;

    /**取消下载标志**/
    private boolean cancelled = false;

    private RelativeLayout extraLayout = null;

    /**错误信息**/
    private String errorMessage = null;

    private Button actionButton = null;

    /**是否用户取消**/
    private boolean cancelledByUser = false;

    /**当前的下载线程，被新的下载取代的线程自行结束**/
    private volatile DownloadThread downloadThread = null;

    /**网络状态监听器**/
    private NetworkMonitor networkMonitor = null;

    /**第一次检查**/
    private boolean initialCheck = true;

    /**
     * 构造版本更新对话框<br>
     *
     * @param updateInfo 更新信息
     * @return VersionUpdateDialog
     */
    public static VersionUpdateDialog newInstance(UpdateInfo updateInfo) {
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        Bundle bundle = new Bundle();
        // The info travels in the fragment arguments under the key "info", so it survives when the
        // system recreates the fragment; onCreate reads it back from the same key.
        bundle.putSerializable("info", updateInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Assumes the fragment was built through newInstance; otherwise there are no arguments to
        // read here.
        Bundle arguments = this.getArguments();
        updateInfo = (UpdateInfo) arguments.getSerializable("info");
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.VersionUpdateTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent view; the DialogFragment places the returned view inside its
        // dialog.
        contentView = layoutInflater.inflate(R.layout.version_update_dialog, null);
        detailInfoLayout = (LinearLayout) contentView.findViewById(R.id.detail_info_linear);
        selectLayout = (LinearLayout) contentView.findViewById(R.id.check_update_select_layout);
        detailText = (CustomFontTextView) contentView.findViewById(R.id.detail_text);
        detailInfoText = (TextView) contentView.findViewById(R.id.detail_info_text);
        progressLayout = (RelativeLayout) contentView.findViewById(R.id.check_update_progress_layout);
        updateButton = (ImageButton) contentView.findViewById(R.id.btn_update);
        cancelButton = (ImageButton) contentView.findViewById(R.id.btn_cancel);
        updateProgress = (SeekBar) contentView.findViewById(R.id.update_progress);
        errorInfoText = (CustomFontTextView) contentView.findViewById(R.id.error_info_text);
        updateProgressLayout= (LinearLayout) contentView.findViewById(R.id.update_progress_linear);
        cancelUpdateButton = (ImageButton) contentView.findViewById(R.id.cancel_update_btn);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        toastManager = ToastManager.getInstance(getActivity());
        // 强制更新：直接开始下载
        if (updateInfo.updateMode.equals("1")) {
            // In forced mode the choice panel, the details and the cancel-download button are all
            // hidden, so only progress is shown.
            selectLayout.setVisibility(View.GONE);
            detailInfoLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            cancelUpdateButton.setVisibility(View.GONE);
            // Without a connection nothing starts here; because selectLayout is now gone, a later
            // Wi-Fi, mobile or Ethernet callback in onNetworkChanged starts the download instead.
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                // Removes any package left by an earlier attempt before a fresh download begins.
                deleteDownloadedFile();
                startDownload();
            }
        }

        // The heading is the "new version" string, a line break, then versionName.
        detailText.setText(getActivity().getResources().getString(R.string.new_version)+"\n"+updateInfo.versionName);
        if (!StringUtils.isEmpty(updateInfo.description)) {
            String detailInfo = "";
            // '|' separates lines in the description: "Fixes|Speed" becomes "Fixes\nSpeed", with
            // no break after the last part.
            String[] detailInfoArray = updateInfo.description.split("\\|");
            if (detailInfoArray != null && detailInfoArray.length > 0) {
                for (int i = 0; i < detailInfoArray.length; i++) {
                    if (i == detailInfoArray.length - 1) {
                        detailInfo = detailInfo + detailInfoArray[i];
                    } else {
                        detailInfo = detailInfo + detailInfoArray[i] + "\n";
                    }
                }
            }
            detailInfoText.setText(detailInfo);
        }
        // Focus starts on the update button, so key navigation begins there.
        updateButton.requestFocus();
        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelUpdateButton.setOnClickListener(this);
        // The key listener lets onKey swallow Back and Delete, and in forced mode every key, so
        // the dialog cannot be left by key.
        getDialog().setOnKeyListener(this);
        // The monitor registers its receiver in its constructor using the application context;
        // onDestroy must unregister it.
        networkMonitor = new NetworkMonitor(getActivity().getApplicationContext());
        networkMonitor.listener = this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                // Hiding selectLayout here is also what allows onNetworkChanged to restart
                // downloads from now on.
                selectLayout.setVisibility(View.GONE);
                detailInfoLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                updateProgressLayout.setVisibility(View.VISIBLE);
                cancelUpdateButton.setFocusable(true);
                cancelUpdateButton.requestFocus();
                // With no network the panel stays at zero progress until a connectivity callback
                // starts the download.
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    deleteDownloadedFile();
                    startDownload();
                }
                break;
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.cancel_update_btn:
                // cancelledByUser is set before dismissing, so an exception the thread hits while
                // stopping is not shown as an error.
                cancelledByUser = true;
                dismissAllowingStateLoss();
                cancelled = true;
                break;
            default:
                break;
        }
    }

    private void deleteDownloadedFile() {
        // Only a file that resolves inside UPDATE_DIR is deleted; a null result means the name
        // points elsewhere, and nothing is touched.
        File file = resolveApkFile(updateInfo.name);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 获取下载目录内的安装包文件，文件不在下载目录内时返回null<br>
     *
     * @param name 文件名
     * @return File
     */
    private static File resolveApkFile(String name) {
        // Canonical paths resolve ".." and links, so a name such as "../other.apk" ends outside
        // the folder and gives null. The appended separator stops a sibling folder whose name
        // merely starts with "updateDownload" from matching the prefix.
        File dir = new File(UPDATE_DIR);
        File apkFile = new File(dir, name);
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (apkFile.getCanonicalPath().startsWith(dirPath)) {
                return apkFile;
            }
        } catch (IOException e) {
            // A failure to resolve the paths is logged and treated as outside the folder, so null
            // is returned.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dismissal by any route marks the download as cancelled, so the thread stops after its
        // current chunk.
        cancelled = true;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        cancelled = true;
    }

    /**下载线程**/
    private final class DownloadThread extends Thread {
        private DownloadThread() {
        }

        @Override
        public final void run() {
            try {
                // The download runs only when external storage is mounted; otherwise the storage
                // error is shown through message 3.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    URL url = new URL(updateInfo.downloadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Requesting identity encoding keeps the body uncompressed, so
                    // getContentLength matches the bytes actually read and the percentage adds up.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    connection.setRequestMethod("GET");
                    // Five-second connect and read timeouts; a longer stall ends in an IOException
                    // and the download-failed message.
                    connection.setConnectTimeout(1000 * 5);
                    connection.setReadTimeout(1000 * 5);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // max is the total size reported by the server and serves as the
                        // denominator of the percentage.
                        int max = connection.getContentLength();
                        InputStream inputStream = connection.getInputStream();
                        File file = new File(UPDATE_DIR);
                        if (!file.exists()) {
                            // mkdir creates only the last folder, which is enough because the
                            // storage root exists once it is mounted.
                            file.mkdir();
                        }
                        File apkFile = resolveApkFile(updateInfo.name);
                        // A name that escapes UPDATE_DIR aborts before any file is opened; the
                        // IOException is handled by the catch below.
                        if (apkFile == null) {
                            inputStream.close();
                            throw new IOException("Invalid file name: " + updateInfo.name);
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(apkFile);
                        byte buffer[] = new byte[1024];
                        int total = 0;
                        int read;
                        while (true) {
                            // Each pass first checks whether a newer thread has replaced this one;
                            // a replaced thread stops at once and leaves the file to the new
                            // download, which uses the same name.
                            read = inputStream.read(buffer);
                            //已被新的下载取代，文件留给新的下载
                            if (downloadThread != this) {
                                break;
                            }
                            total = total + read;
                            // Percentage of bytes so far: 512000 read of 1024000 gives
                            // (512000/1024000)*100 = 50.
                            progress = (int) (((float) total / max) * 100);
                            handler.sendEmptyMessage(1);
                            // A read of -1 marks the end of the stream; message 2 then closes the
                            // dialog and starts installation.
                            if (read <= 0) {
                                handler.sendEmptyMessage(2);
                                break;
                            }
                            // The chunk is written before the cancel flag is checked, so a
                            // cancelled download stops on a chunk boundary.
                            fileOutputStream.write(buffer, 0, read);
                            //取消下载
                            if (cancelled) {
                                break;
                            }
                        }
                        fileOutputStream.close();
                        inputStream.close();
                        //下载未完成时删除文件
                        if (cancelled && read > 0 && downloadThread == this) {
                            // The partial file is deleted only when the download was cancelled
                            // mid-stream (the last read returned data) and this thread is still
                            // current.
                            deleteDownloadedFile();
                            dismissAllowingStateLoss();
                        }
                    } else {
                        // Any status other than 200 shows the server-connection error.
                        errorMessage = getResources().getString(R.string.connect_server_fail);
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    errorMessage = getResources().getString(R.string.storage_invalid);
                    handler.sendEmptyMessage(3);
                }
            } catch (MalformedURLException e) {
                // An error is shown only if the user did not cancel, the dialog was not dismissed
                // and this thread is still current, so a stopped or replaced download shows no
                // error.
                if (!cancelledByUser && !cancelled && downloadThread == this) {
                    errorMessage = getResources().getString(R.string.download_fail);
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (!cancelledByUser && !cancelled && downloadThread == this) {
                    errorMessage = getResources().getString(R.string.download_fail);
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示通知
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // new Handler() binds to the looper of the thread that constructs the fragment, so
            // these view updates run there and not on the download thread.
            switch (msg.what) {
                case 1: // 更新进度
                    updateProgress.setProgress(progress);
                    break;
                case 2: // 下载完成
                    // The dialog closes first; without an appPackage the FileProvider authority
                    // cannot be built, so installation is skipped.
                    dismissAllowingStateLoss();
                    if (updateInfo == null || StringUtils.isEmpty(updateInfo.appPackage)) {
                        return;
                    }
                    File file = resolveApkFile(updateInfo.name);
                    if (file != null && file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri contentUri = FileProvider.getUriForFile(VersionUpdateDialog.this.getContext(), updateInfo.appPackage + ".fileProvider", file);
                            LogUtils.log("uri" + contentUri);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
                        }
                        // The installer is started only if some activity resolves the intent, and
                        // only then is this app's own process ended.
                        if (getActivity() != null
                                && getActivity().getPackageManager() != null
                                && getActivity().getPackageManager().queryIntentActivities(intent, 0) != null &&
                                getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            getActivity().startActivity(intent);
                            // 杀死该应用进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                    break;
                case 3: // 显示错误信息
                    // The progress bar is hidden and the message set by the thread takes its
                    // place.
                    updateProgress.setVisibility(View.INVISIBLE);
                    errorInfoText.setText(errorMessage);
                    break;

            }
        }
    };

    /**
     * 开始下载<br>
     */
    private void startDownload() {
        // Both flags are cleared for the new thread; an older thread sees downloadThread change
        // and exits without deleting the file or showing an error.
        cancelled = false;
        cancelledByUser = false;
        downloadThread = new DownloadThread();
        downloadThread.start();
    }


    @Override
    public final void onNetworkChanged(int networkType) {
        // The first callback after the monitor is created only clears initialCheck;
        // CONNECTIVITY_ACTION is a sticky broadcast, so one is delivered right after registration.
        if (!initialCheck) {
            switch (networkType) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_ETHERNET:
                    //网络重新连接，重新下载；用户尚未选择更新时不下载
                    if (selectLayout.getVisibility() == View.VISIBLE) {
                        // While the choice panel is still shown the user has not asked for an
                        // update, so nothing restarts.
                        break;
                    }
                    // The flags silence the old thread's failure and the file is removed;
                    // startDownload then clears the flags for the new thread, while the old one
                    // exits on its downloadThread check.
                    cancelled = true;
                    cancelledByUser = true;
                    toastManager.showResource(R.string.download_fail);
                    deleteDownloadedFile();
                    startDownload();
                    break;
                default:
                    //判断网络状态
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        //网络断开
                        dismissAllowingStateLoss();
                        // Any other type, including -1 for no active network, closes the dialog
                        // and removes the partial file, but only when no network at all is
                        // connected.
                        toastManager.showResource(R.string.network_invalid_update);
                        deleteDownloadedFile();
                    }
            }
        } else {
            initialCheck = false;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back and Delete are always consumed, so neither key can close the dialog; in forced mode
        // every other key is consumed as well.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DEL:
                result = true;
                break;
            default:
                // 强制更新时屏蔽其他按键
                if (updateInfo.updateMode.equals("1")) {
                    result = true;
                } else {
                    result = false;
                }

        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // networkMonitor is null if onActivityCreated never ran; otherwise its receiver must be
        // released here.
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
    }

}
