/*
 * Serializable value object for one available update, filled by UpdateChecker.toUpdateInfo and
 * then by the caller with logoRes and appPackage. Numeric fields start at -1 and strings at null
 * to mark values that were never set. Package-private fields are written from within this package,
 * and the public ones are read when building the update prompts.
 */
package com.common.commontool.update;

import java.io.Serializable;

public final class UpdateInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    private String title = null;//update title
    private String fileType = null;
    private int targetVersion = -1;//target version number
    public String description = null;//Update content description
    private int minVersion = -1;//lowest version number
    private int forceVersion = -1;//force update verison
    String imageUrl = null;
    private String signature = null;
    /**
     * Byte length parsed from the manifest's length text.
     */
    long length = 0l;
    public String name = null;
    private int updateSize = -1;//update size
    String packageName = null;
    private String checksum = null;
    private int retryCount = -1;//retry count
    String updateTime = null;//update time
    public int versionCode = -1;//update version number
    public String versionName = null;
    public String downloadUrl = null;
    public int logoRes = -1;
    public String updateMode = null;//update mode: 0 general update, 1 force update
    public String remind = null;//update message
    public String appPackage = null;//Update app package name
}
