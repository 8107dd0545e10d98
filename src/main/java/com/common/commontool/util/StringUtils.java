/*
 * Provides one emptiness test for strings.
 */
package com.common.commontool.util;

import android.text.TextUtils;

/**
 * 获取显示的字符串工具.<br>
 */
public final class StringUtils {
	
    /**
     * 判断字符串是否为空,或者为空字符串,或者为null字符串<br>
     * 
     * @param str
     *            需要判断的字符串
     * @return true表示字符串为null,空字符串(NULL),空字符串(""),false表示该字符串不为空,且也不是空字符串
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" counts as empty, along with null and "".
        return str == null || "null".equals(str) || TextUtils.isEmpty(str);
    }
    
}
