/*
 * Holds one file entry of an update description. Every field stays a string exactly as read and
 * stays null until filled, and any parsing, such as length or versionCode, is left to readers.
 */
package com.common.commontool.update;

/**
 * 更新描述XML中的一个 file 节点, 由 UpdateXmlHandler 按节点名填写
 */
public final class UpdateFile {

    String name = null;
    String packageName = null;
    String fileType = null;//"apk" for an application
    String length = null;//file size in bytes
    String versionCode = null;
    String versionName = null;
    String md5Sum = null;
    String imageUrl = null;
    String updateTime = null;
    String downloadUrl = null;
    String description = null;
    String remind = null;//update message
    String updateMode = null;//update mode: 0 general update, 1 force update
}
