/*
 * Helpers for building request URLs: they encode spaces and Chinese path segments while leaving
 * separators intact, and append query strings into a String.format template. The file also
 * provides the external storage root and a far-future timestamp. encodeUrl relies on
 * containsChinese to decide which segments and name parts go through URLEncoder.
 */
package com.belmenex.bookchildrensapp.g;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils {
    public static String getExternalStoragePath() {
        String result = null;
        File targetDir = null;
        // Returns null unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            targetDir = Environment.getExternalStorageDirectory();
        }
        if (targetDir != null) {
            result = targetDir.toString();
        }
        return result;
    }

    public static String encodeSpaces(String urlString) {
        // urlString must be non-null; strings without a space are returned unchanged, even if they
        // contain "+".
        if (urlString.contains(" ")) {
            try {
                // URLEncoder turns a space into "+". So existing "+" are parked in a placeholder
                // first, spaces become "+", every "+" becomes %20, and the parked ones are
                // restored: "a b+c" yields "a%20b+c".
                String spaceUrlUTF8 = URLEncoder.encode(" ", "UTF-8");
                if (urlString.contains(spaceUrlUTF8)) {
                    urlString = urlString.replace(spaceUrlUTF8, "<replace_space_char>");
                }
                urlString = urlString.replace(" ", spaceUrlUTF8);
                urlString = urlString.replace(spaceUrlUTF8, "%20");
                urlString = urlString.replace("<replace_space_char>", spaceUrlUTF8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return urlString;
    }

    public static boolean containsChinese(String s) {
        // Matches one character in U+4E00..U+9FA5 of the CJK Unified Ideographs block; find
        // returns true if any such character appears.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(s);
        return matcher.find();
    }

    public static String encodeUrl(String url) {
        String newUrl = "";
        if (url == null || url.length() <= 0) {
            return newUrl;
        }

        // Query separators are swapped for letter-and-underscore placeholders, which URLEncoder
        // leaves untouched, so they survive encoding and are restored at the end.
        if (url.contains("?")) {
            url = url.replace("?", "to_replace_why_char");
        }
        if (url.contains("&")) {
            url = url.replace("&", "to_replace_and_char");
        }
        if (url.contains("=")) {
            url = url.replace("=", "to_replace_equal_char");
        }

        String[] segments = url.split("/");
        if (segments == null || segments.length <= 0) {
            return newUrl;
        }
        for (int i = 0; i < segments.length; i++) {
            if (!TextUtils.isEmpty(segments[i])) {
                if (i == 0) {
                    newUrl = segments[0] + "//";
                } else {
                    if (containsChinese(segments[i])) { // 当前项中包含中文
                        // A dotted segment is encoded part by part, so the dots, such as the one
                        // before a file extension, stay literal.
                        if (segments[i].contains(".")) { // 当前项中包含“.”
                            String[] nameParts = segments[i].split("\\.");
                            if (nameParts == null || nameParts.length <= 0) {
                                continue;
                            }
                            for (int j = 0; j < nameParts.length; j++) {
                                if (containsChinese(nameParts[j])) { // 当前项在被“.”分隔后的项中包含中文
                                    try {
                                        if (j < nameParts.length - 1) { // 非法字符“.”之前的部分
                                            newUrl += URLEncoder.encode(nameParts[j], "UTF-8") + ".";
                                        } else { // 最后一个".",最后部分filename
                                            newUrl += URLEncoder.encode(nameParts[j], "UTF-8");
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                    }
                                } else { // 当前项在被“.”分隔后的项中不包含中文
                                    if (j < nameParts.length - 1) { // 非法字符“.”之前的部分
                                        newUrl += nameParts[j] + ".";
                                    } else { // 最后一个".",最后部分filename
                                        newUrl += nameParts[j];
                                    }
                                }
                            }
                            // A slash follows every segment but the last.
                            if (i < segments.length - 1) { //当前项不是最后一项
                                newUrl += "/";
                            }
                        } else { // 当前项中不包含“.”
                            try {  //当前项直接进行UTF-8编码
                                if (i < segments.length - 1) { //当前项不是最后一项
                                    newUrl += URLEncoder.encode(segments[i], "UTF-8") + "/";
                                } else { //当前项为url中的最后一项
                                    newUrl += URLEncoder.encode(segments[i], "UTF-8");
                                }
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    } else { //当前项中不包含中文
                        // Segments without Chinese are copied as they are, with no encoding at
                        // all.
                        if (i < segments.length - 1) {
                            newUrl += segments[i] + "/";
                        } else {
                            newUrl += segments[i];
                        }
                    }
                }
            }
        }
        // Restoring the placeholders last puts ?, & and = back, e.g. "list?id=中" comes out as
        // "list?id=%E4%B8%AD".
        if (newUrl != null && newUrl.length() > 0) {
            if (newUrl.contains("to_replace_why_char")) {
                newUrl = newUrl.replace("to_replace_why_char", "?");
            }
            if (newUrl.contains("to_replace_and_char")) {
                newUrl = newUrl.replace("to_replace_and_char", "&");
            }
            if (newUrl.contains("to_replace_equal_char")) {
                newUrl = newUrl.replace("to_replace_equal_char", "=");
            }
        }
        return newUrl;
    }

    /**
     * 对于带有?的url,实现追加参数的方法
     * 结果是String.format的模板：qs中的占位符保留，url自身的%被转义
     */
    public static String appendQueryParam(String url, String qs) {
        if (url == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // e.g. "a%20b" becomes "a%%20b", which String.format prints back as "a%20b".
        url = url.trim().replace("%", "%%");
        // Picks the separator: none after a trailing ? or &, & when a query already exists, ?
        // otherwise; e.g. "h/p?a=1" plus "b=%s" gives "h/p?a=1&b=%s".
        if (url.contains("?")) {
            if (url.endsWith("?")) {
                url += qs;
            } else if (url.endsWith("&")) {
                url += qs;
            } else {
                url += "&" + qs;
            }
        } else {
            url += "?" + qs;
        }

        // Collapses doubled or mixed separators anywhere in the result, such as when qs itself
        // starts with & right after ?.
        return url.replace("??", "?").replace("&&", "&").replace("?&", "?").replace("&?", "&");
    }

    public static long farFutureTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        long newDataDeadline = 0l;
        try {
            // Parsed in the device's default time zone, so the millis vary with the zone; a parse
            // failure leaves 0.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2100-01-01 00:00:00"));
            newDataDeadline = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDataDeadline;
    }


}
