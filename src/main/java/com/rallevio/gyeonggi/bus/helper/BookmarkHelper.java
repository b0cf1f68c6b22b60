package com.rallevio.gyeonggi.bus.helper;

import android.content.Context;

import com.rallevio.gyeonggi.bus.vo.BookmarkVo;

/**
 * Bookmarks of buses and stops, saved as JSON (BookmarkVo.toJObject) newest first; saving one with
 * the id of an earlier one replaces it.
 */
public class BookmarkHelper {
    static final String PREF_NAME = "bookmark";
    static final String BOOKMARK = "BOOKMARK";

    public static void addBookmark(Context context, BookmarkVo vo) {
        ConfHelper.putFirst(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE), BOOKMARK, vo.toJObject());
    }
}
