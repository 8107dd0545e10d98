/*
 * Builds a debug line from the calling method, its file and line number, followed by the text, but
 * only when enabled is true.
 */
package com.common.commontool.util;

import android.support.annotation.Nullable;

/**
 * 调试日志工具类<br>
 */
public final class LogUtils {

    /**调用方法**/
    private static String callerMethod;
    
    /**调用文件**/
    private static String callerFile;
    
    /**执行行数**/
    private static int callerLine;
    
    /**调用深度**/
    private static int callDepth = 0;
    
    /**
     * 是否开启日志功能<br>
     *
     */
    private static boolean enabled = false;
    
    /**
     * 生成调试信息（调用位置与内容）.<br>
     *
     * @param str String
     */
    public static void log(@Nullable String str) {
        // enabled is false and nothing in this class changes it, so this body is skipped; when it
        // does run, ste[1] is the frame of the method that called log.
        if (enabled && callDepth <= 5) {
            final StackTraceElement[] ste = new Throwable().getStackTrace();
            callerFile = ste[1].getFileName();
            callerMethod = ste[1].getMethodName();
            callerLine = ste[1].getLineNumber();
            StringBuffer info = new StringBuffer();
            info.append(callerMethod);
            info.append("(").append(callerFile).append(":").append(callerLine).append(")");
            info.append(str);
        }
    }
}
