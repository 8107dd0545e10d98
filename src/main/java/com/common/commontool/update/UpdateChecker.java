/*
 * Downloads an update manifest over HTTP on its own thread, parses it with UpdateXmlHandler, and
 * reports the first entry for the target package to the listener. run opens the stream through
 * openStream, feeds it to a namespace-aware SAX parser, then scans handler.files. toUpdateInfo
 * later turns the chosen UpdateFile into an UpdateInfo. Set listener before start, because run
 * reads it only after the scan and calls it on this background thread, not the UI thread.
 */
package com.common.commontool.update;

import android.content.Context;

import com.common.commontool.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class UpdateChecker extends Thread {

    private static final String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Read at the end of run; if it is left null, the result is not delivered anywhere.
     */
    public UpdateCallback listener = null;
    private Context context = null;
    private String url = null;
    private UpdateFile fileInfo = null;
    private String targetPackage = null;

    //*************************************构造***************************************

    public UpdateChecker(Context context, String url, String currentPackage) {
        this.url = url;
        this.context = context;
        targetPackage = currentPackage;
    }

    //***************************************方法***********************************

    @Override
    public void run() {
        SAXParser parser = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        UpdateXmlHandler handler = new UpdateXmlHandler();
        InputStream is = null;
        // Namespace awareness makes SAX fill localName, which UpdateXmlHandler matches element
        // names against; without it localName may be empty.
        factory.setNamespaceAware(true);
        try {
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        try {
            is = openStream(url);
            // A null stream (bad URL, non-200 response or network error) skips parsing, so
            // handler.files stays null and the listener receives null.
            if (is != null) {
                parser.parse(is, handler);
                is.close();
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<UpdateFile> list = handler.files;
        if (list != null && list.size() > 0) {
            UpdateFile updateFile = null;
            // Picks the first entry whose fileType is "apk" in any letter case and whose
            // packageName equals targetPackage exactly; for example fileType "APK" with the
            // target's package matches, and later duplicates are ignored. With no match updateFile
            // stays null.
            for (int i = 0; i < list.size(); i++) {
                // 获取当前的APP
                if (list.get(i).fileType != null &&
                        list.get(i).fileType.equalsIgnoreCase("apk")
                        && targetPackage != null
                        && targetPackage.equals(list.get(i).packageName)) {
                    updateFile = list.get(i);
                    break;
                }
            }
            if (listener != null) {
                listener.onUpdateResult(updateFile);
            }
        } else {
            if (listener != null) {
                listener.onUpdateResult(null);
            }
        }
    }


    //******************************** private method ****************************/
    private static InputStream openStream(String urlpath) {
        InputStream is = null;
        try {
            // The literal text "null" is rejected along with null and the empty string, so a
            // stringified null value never becomes a request.
            if (urlpath != null
                    && !urlpath.equals("")
                    && !urlpath.equals("null")) {
                URL url = new URL(urlpath);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection != null) {
                    connection.setConnectTimeout(5000);
                    // getResponseCode sends the request; any status other than 200, or any
                    // exception, leaves the returned stream null.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            is = null;
        }
        return is;
    }


    /**
     * Returns null for null input. length and versionCode arrive as strings and are parsed, so a
     * missing or non-numeric value in either throws NumberFormatException to the caller.
     */
    public static UpdateInfo toUpdateInfo(UpdateFile updateFile) {
        UpdateInfo updateInfo   =   null;
        if (updateFile != null) {
            updateInfo                  =   new UpdateInfo();
            updateInfo.name             =   updateFile.name;
            updateInfo.packageName      =   updateFile.packageName;
            updateInfo.updateTime       =   updateFile.updateTime;
            updateInfo.length           =   Long.valueOf(updateFile.length);
            updateInfo.versionCode      =   Integer.parseInt(updateFile.versionCode);
            updateInfo.versionName      =   updateFile.versionName;
            updateInfo.description      =   updateFile.description;
            updateInfo.downloadUrl      =   updateFile.downloadUrl;
            updateInfo.updateMode       =   updateFile.updateMode;//更新方式 0 普通更新 1 强制更新
            updateInfo.remind           =   updateFile.remind;//更新信息
            // Whatever StringUtils.isEmpty reports as empty is stored as null.
            if (!StringUtils.isEmpty(updateFile.imageUrl)) {
                updateInfo.imageUrl     =   updateFile.imageUrl;
            }else  {
                updateInfo.imageUrl     =   null;
            }
        }
        return  updateInfo;
    }


    /**
     * Called on the checker thread with the matched entry, or with null when nothing matched or
     * the download failed.
     */
    public interface UpdateCallback {
        void onUpdateResult(UpdateFile updateFile);
    }
}
