/*
 * Static file helpers: delete one path, test whether a path exists, sum a folder's size
 * recursively, delete a tree, convert bytes to megabytes, and read how many bytes a file's stream
 * offers. Most of them catch exceptions and return a default value instead of throwing.
 */
package com.common.commontool.util;

import java.io.File;
import java.io.FileInputStream;

public final class FileUtils {

    /**
     * 
     * Delete file <br>
     *
     * @param path
     *        Path
     * @return true:Succeeded,false:Failed
     */
    public static boolean deleteFile(String path) {
        // An empty path counts as success (true), a missing file gives false, and otherwise the
        // result of delete is returned.
        boolean result = true;
        if (StringUtils.isEmpty(path)) {
            return result;
        }
        File file = new File(path);
        if (!file.exists()) {
            result = false;
        } else {
            result = file.delete();
        }   
        return result;
    }
    
    /**
     * 
     * Whether file exists<br>
     *
     * @param path
     *        File path
     * @return true:exists,false:not exists
     */
    public static boolean fileExists(String path) {
        boolean result = false;
        // An empty path, or the literal "null", returns false without touching the file system.
        if (StringUtils.isEmpty(path)) {
            return result;
        }
        try {
            File file = new File(path);
            result = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 
     * 递归求取目录大小
     * Recursive method for obtaining folder size<br>
     *
     * @param folder
     * 			 File
     * @return long
     * 			 FolderSize
     */
    public static long getFolderSize(File folder) {
        long foldersize = 0;
        try {
        // A path that cannot be listed makes listFiles return null, and the resulting exception is
        // caught, so the size gathered so far (possibly 0) is returned.
        File[] filelist = folder.listFiles();
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].isDirectory()) {
                foldersize += getFolderSize(filelist[i]);
            } else {
                foldersize += filelist[i].length();
            }
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return foldersize;
    }
    
    /**
     * 
     * 删除指定目录下文件及目录
     * 
     * @param filePath
     * 			删除文件的完整路径
     */
    public static void deleteRecursively(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            // Children are deleted first, so a directory is removed only once it is empty; any
            // child that could not be deleted keeps its parent in place.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i].getAbsolutePath());
                }
            }
            if (!file.isDirectory()) {
                file.delete();
            } else {
                if (file.listFiles().length == 0) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 将一个字节数换算成MB的数量单位
     */
    public static long bytesToMb(double value) {
        // The value is floored and cast to long before the integer division, so 3145728.0 gives 3
        // and 1048575.0 gives 0.
        return (long) Math.floor(value)/(1024*1024);
    }
    
    public static long getAvailableSize(File file) throws Exception {
        long availableSize = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                // available() is the number of bytes the stream can read without blocking; a
                // missing file or any error yields 0.
                availableSize = fis.available();
                fis.close();
            }
        }catch (Exception e) {
         }
        return availableSize;
    }
    
}
