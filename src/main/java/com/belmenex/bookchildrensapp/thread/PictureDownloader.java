/*
 * Downloads the picture of each BookPlayDatas entry whose local file is missing, using a cached
 * thread pool, then hands the list back through a SafeHandler. run submits one task per entry, 50
 * ms apart, and each task counts down a shared latch when it finishes. run then waits on the latch
 * and posts message 672 with the list as obj: at once when the network is connected, otherwise
 * after 3 seconds. A failed download sets the matching entry's picAbsolutePath to null, so the
 * receiver can tell which pictures are missing.
 */
package com.belmenex.bookchildrensapp.thread;

import android.content.Context;
import android.os.Message;

import com.belmenex.bookchildrensapp.datas.BookPlayDatas;
import com.belmenex.bookchildrensapp.g.SafeHandler;
import com.common.commontool.util.FileUtils;
import com.common.commontool.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载分类中包含的绘本list的集合内的bookPlayData数据内的绘本图片
 *
 */
public class PictureDownloader extends NamedThread {

    private static final String TAG = PictureDownloader.class.getSimpleName();

    /**
     * Taken from the first entry only, so all pictures from one run are written to this directory.
     */
    private String picDir = null;

    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Sized to the list, and every task counts it down in a finally block, including tasks for
     * null entries.
     */
    CountDownLatch latch = null;

    // 配置有绘本信息list的集合
    List<BookPlayDatas> books = null;

    private SafeHandler handler = null;

    /**
     * handler里的msg.what
     */
    private int messageWhat = 0;

    private Context context = null;

    public PictureDownloader(Context context, List<BookPlayDatas> books, SafeHandler handler) {
        super();
        this.context = context;
        this.books = books;
        this.handler = handler;

        // Fixed value that the receiving handler has to match.
        messageWhat = 672;
    }

    @Override
    public void run() {
        try {
            // For a null or empty list, run returns without posting any message.
            if (books == null || books.size() <= 0) { // 内容为null或size为0
                return; // 中断线程的执行
            }
            picDir = books.get(0).getPicSavePath();
            // count为books集合的大小
            latch = new CountDownLatch(books.size());
            // The directory is created before any task is submitted; downloadPicture also creates
            // it with mkdir if it is missing.
            File file = new File(picDir);
            // 如果该目录不存在
            if (!file.exists()) {
                // 就新建该目录，mkdirs()含义与mkdir()相同，只是创建另外创建外部目录
                file.mkdirs();
            }
            int size = books.size();
            for (int i = 0; i < size; i++) {
                final BookPlayDatas datas = books.get(i);
                // executor只要不断调用execute(thread)，那么就会产生thread线程
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The latch is counted down even when a task throws, so await returns.
                        try {
                            // Skips entries that are null, have no target path, or whose file
                            // already exists, so running again downloads only the missing
                            // pictures.
                            if (datas != null && datas.getPicAbsolutePath() != null
                                    && !new File(datas.getPicAbsolutePath()).exists()) {
                                String name = datas.getPicName() + ".jpg";

                                String path = downloadPicture(datas.getPictureLinkAddress(), name,
                                        datas.getPicAbsolutePath());

                                if (path == null) {
                                    // Matches on picName, so the path is cleared on the first
                                    // entry in the list with that name.
                                    for (int j = 0; j < books.size(); j++) {
                                        if (datas.getPicName().equals(books.get(j).getPicName())) {
                                            books.get(j).setPicAbsolutePath(null);
                                            break;
                                        }
                                    }
                                }
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                // Staggers task submission; for 20 entries, submission alone takes about one
                // second.
                Thread.sleep(50L);
            }
            // Blocks until every entry has been handled. If this wait or a submission throws, the
            // catch below runs and no message is sent.
            latch.await();
            if (handler != null) {
                // handler.handler is the underlying Handler, used here to obtain the message.
                Message msg = handler.handler.obtainMessage();
                msg.obj = books;
                msg.what = messageWhat;
                if (NetworkUtils.isNetworkConnected(context)) { // 当网络状态连通
                    handler.sendMessage(msg);
                } else {
                    // 表示三秒后执行
                    handler.handler.sendMessageDelayed(msg, 3000L);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts tasks that are running; each still counts down the latch in
            // its finally block.
            executor.shutdownNow();

        }
    }

    /**
     * 网络下载图片到本地
     *
     * @param url
     * @param fileName 产生图片文件名，如onelaundry_00011.jpg
     * @param absolutePath 下载失败时要删除的文件路径
     * @return 本地图片路径，失败时为null
     */
    public final String downloadPicture(String url, String fileName, String absolutePath) {
        // With no network it returns null immediately, which run treats as a failed download.
        if (NetworkUtils.isNetworkConnected(context)) {
            String path = picDir;
            try {
                URL pictureUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) pictureUrl.openConnection();
                int totalSize = 0;
                InputStream is = null;
                FileOutputStream fos = null;
                if (conn != null) {
                    conn.setConnectTimeout(5000);
                    // Asking for the identity encoding keeps the body uncompressed, so the
                    // Content-Length matches the bytes written to disk and the size check below
                    // holds.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //获取下载文件的大小，单位字符
                        totalSize = conn.getContentLength();
                        // 读取图片getInputStream（）
                        is = conn.getInputStream();
                    }
                }
                // A non-200 response, a missing length (-1) or a zero length counts as failure,
                // and null is returned before any file is created.
                if (is == null || totalSize <= 0) {
                    return null;
                }
                File imgDir = new File(path);
                if (!imgDir.exists()) {
                    imgDir.mkdir();
                }

                File imgFile = new File(path, fileName);
                // 需要抛出异常
                fos = new FileOutputStream(imgFile);
                byte[] buffer = new byte[1024];

                //利用循环将输入流写入到缓冲区中
                while (true) {
                    // Copies in 1 KB chunks until read returns -1 at end of stream; a 0 read also
                    // ends the loop.
                    int numRead = is.read(buffer);
                    //有效读取的字符留数大于0个
                    if (numRead > 0) {
                        //从头到尾有效读取numRead个字符，存入到缓冲区
                        fos.write(buffer, 0, numRead);
                    }
                    if (numRead <= 0) {
                        break;
                    }
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                // 判断指定的该文件名对应的图片是否存在
                if (new File(path + fileName).exists()) {
                    // The path is joined by string concatenation, unlike imgFile above, so picDir
                    // has to end with a separator for this check to find the written file.
                    path += fileName;
                    // If the size FileUtils reports for the file is below the Content-Length, for
                    // example 40,000 against 50,000, the file is deleted and null is returned.
                    if (FileUtils.getAvailableSize(new File(path)) < totalSize) {
                        FileUtils.deleteFile(path);
                        path = null;
                    }
                } else {
                    path = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the file at the caller's absolutePath is deleted if it exists,
                // and null is returned.
                if (new File(absolutePath).exists()) {
                    FileUtils.deleteFile(absolutePath);
                }

                path = null;
            }
            return path;
        }
        return null;
    }

}
