/*
 * Builds the request parameter map that carries book ids under the key "bid".
 */
package com.bravadex.tmreader.business.bookshelf;

import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;

import java.util.HashMap;
import java.util.List;

public class BookIdParams {
    /**
     * 拼接bookIds，bookId之间用","分隔
     */
    public static HashMap<String, String> buildBookIdParams(List<BookMarkInfo> bookMarkInfos, boolean isAll) {
        HashMap<String, String> params = new HashMap<>();
        // With isAll, every id is sent comma-joined, so books a, b and c give "a,b,c"; otherwise
        // only the first id is sent, and an empty list leaves "bid" out.
        if (isAll) {
            params.put("bid", joinBookIds(bookMarkInfos));
        } else {
            if (bookMarkInfos.size() > 0) {
                params.put("bid", bookMarkInfos.get(0).getBookId());
            }
        }
        return params;
    }

    private static String joinBookIds(List<BookMarkInfo> bookMarkInfos) {
        // An empty list yields an empty string, so "bid" is still present but holds no ids.
        if (bookMarkInfos.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bookMarkInfos.size() - 1; i++) {
            sb.append(bookMarkInfos.get(i).getBookId()).append(",");
        }
        sb.append(bookMarkInfos.get(bookMarkInfos.size() - 1).getBookId());
        return sb.toString();
    }
}
