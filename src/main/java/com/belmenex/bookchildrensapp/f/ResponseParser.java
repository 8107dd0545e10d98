/*
 * Turns server JSON response strings into data objects. Each method returns null for null or empty
 * input. It first parses the text with JSONObject, so malformed JSON raises JSONException, which
 * is logged or swallowed, and then hands the re-serialized object to Gson for binding. The book
 * program, record program and book play-list parsers also return null unless the bound return code
 * is "0". Callers therefore get either a successful result or null.
 */
package com.belmenex.bookchildrensapp.f;

import com.belmenex.bookchildrensapp.datas.AAAReturnDatas;
import com.belmenex.bookchildrensapp.datas.BookPlayListDatas;
import com.belmenex.bookchildrensapp.datas.BookProgramListDatas;
import com.belmenex.bookchildrensapp.datas.BookSearchPageListDatas;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;
import com.belmenex.bookchildrensapp.datas.IndexReturnDatas;
import com.belmenex.bookchildrensapp.datas.RecordProgramListDatas;
import com.common.commontool.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    public static String parseLoginCode(String authenLoginResult) {
        String loginCode = null;
        if (!StringUtils.isEmpty(authenLoginResult)) {
            try {
                JSONObject obj = new JSONObject(authenLoginResult);
                // getString throws JSONException when loginCode is absent, so a missing field
                // returns null just like bad JSON.
                loginCode = obj.getString("loginCode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return loginCode;
    }

    public static AAAReturnDatas parseAAAReturnDatas(String authenLoginResult) {
        AAAReturnDatas aaaReturnDatas = null;
        if (!StringUtils.isEmpty(authenLoginResult)) {
            try {
                JSONObject obj = new JSONObject(authenLoginResult);
                // Only JSONException is caught here; a Gson binding failure propagates to the
                // caller.
                aaaReturnDatas = new Gson().fromJson(obj.toString(), AAAReturnDatas.class);

            } catch (JSONException e) {
                e.printStackTrace();
                aaaReturnDatas = null;
            }
        }
        return aaaReturnDatas;
    }

    public static IndexReturnDatas parseIndexReturnDatas(String content) {
        IndexReturnDatas indexReturnDatas = null;
        if (!StringUtils.isEmpty(content)) {
            try {
                JSONObject obj = new JSONObject(content);
                indexReturnDatas = new Gson().fromJson(obj.toString(), IndexReturnDatas.class);

            } catch (JSONException e) {
                e.printStackTrace();
                indexReturnDatas = null;
            }
        }

        return indexReturnDatas;
    }

    public static List<CategoryDatas> parseCategories(String content) {
        List<CategoryDatas> categories = null;
        if (StringUtils.isEmpty(content)) {
            // Empty input gives null, not an empty list.
            return categories;
        }

        try {
            JSONObject obj = new JSONObject(content);
            Gson gson = new Gson();
            // A missing key throws, and any exception, including one from Gson, is caught below
            // and gives null.
            String categoryStr = obj.getString("category");
            // An empty category string leaves the result null rather than an empty list.
            if (!StringUtils.isEmpty(categoryStr)) {
                categories = gson.fromJson(categoryStr, new TypeToken<ArrayList<CategoryDatas>>() {
                }.getType());
            }

        } catch (Exception e) {
            e.printStackTrace();
            categories = null;
        }

        return categories;
    }

    public static BookProgramListDatas parseBookProgramList(String result) {
        BookProgramListDatas programList = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                programList = new Gson().fromJson(obj.toString(), BookProgramListDatas.class);
                if (programList != null) {
                    // A return code other than "0" discards the whole object, e.g. returnCode "1"
                    // gives null even though the data was bound.
                    if (!programList.getReturnCode().equals("0")) {
                        programList = null;
                    }
                }
            } catch (JSONException je) {
                // JSON errors here are not logged, unlike in the login and index parsers.
                programList = null;
            }
        }
        return programList;
    }

    public static BookSearchPageListDatas parseBookSearchPageList(String result) {
        BookSearchPageListDatas bookSearchPageList = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                // Unlike the other list parsers, there is no return-code check and a JSON error is
                // ignored silently, so null here only means empty or unparsable input.
                bookSearchPageList = new Gson().fromJson(obj.toString(), BookSearchPageListDatas.class);

            } catch (JSONException je) {

            }
        }
        return bookSearchPageList;
    }

    public static RecordProgramListDatas parseRecordProgramList(String result) {
        RecordProgramListDatas programList = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                programList = new Gson().fromJson(obj.toString(), RecordProgramListDatas.class);
                if (programList != null) {
                    // Same success rule as parseBookProgramList: only returnCode "0" is kept.
                    if (!programList.getReturnCode().equals("0")) {
                        programList = null;
                    }
                }
            } catch (JSONException je) {
                programList = null;
            }
        }
        return programList;
    }

    public static BookPlayListDatas parseBookPlayList(String result) {
        BookPlayListDatas playList = null;
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                playList = new Gson().fromJson(obj.toString(), BookPlayListDatas.class);
                if (playList != null) {
                    // Same rule: anything but returnCode "0" yields null.
                    if (!playList.getReturnCode().equals("0")) {
                        playList = null;
                    }
                }
            } catch (JSONException je) {
                playList = null;
            }
        }
        return playList;
    }
}
