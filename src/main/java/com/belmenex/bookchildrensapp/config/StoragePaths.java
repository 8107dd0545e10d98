/*
 * Holds two storage directory paths, each made of the external storage root plus a fixed
 * subfolder, computed once when the interface is first used.
 */
package com.belmenex.bookchildrensapp.config;

import com.belmenex.bookchildrensapp.g.UrlUtils;

public interface StoragePaths {


    public static final String PIC_PATH = UrlUtils.getExternalStoragePath() + "/bookchildrens/.BookPic/";

    /**
     * 下载的path
     */
    public static final String DOWNLOAD_PATH = UrlUtils.getExternalStoragePath() + "/bookchildrens/download/";
    
    
}
