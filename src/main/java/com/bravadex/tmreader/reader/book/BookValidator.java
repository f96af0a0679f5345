/*
 * Checks a loaded PayBookInfo and writes the outcome into a LoadResult's status code and message.
 * Missing book data fails with status -3. Otherwise the hide, read and shelf states may set a
 * status, and the returned boolean comes from ErrorCodes.isAccountError on the final status code.
 */
package com.bravadex.tmreader.reader.book;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.reader.result.LoadResult;
import com.bravadex.tmreader.reader.business.error.ErrorCodes;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;

public class BookValidator {

    /**
     * 验证图书的信息是否正常
     *
     * @return true - if the bookInfo is validate, false - otherwise.
     */
    public static boolean validate(LoadResult obj, PayBookInfo bookInfo) {
        boolean result;

        Context context = BaseApplication.getAppContext();

        // The do-while(false) block lets each failed check break out to the single return.
        do {
            if (bookInfo == null) {
                obj.setStatusCode(-3);
                obj.setMessage(context.getString(R.string.bookinfo_error));
                result = false;
                break;
            }

            String userId = bookInfo.getUserId();
            String bookId = bookInfo.getBookId();

            // A record with an empty user id or book id fails the same way as a null one.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
                obj.setStatusCode(-3);
                obj.setMessage(context.getString(R.string.bookinfo_error));
                result = false;
                break;
            }

            applyBookStatus(context, obj, bookInfo);

            // The result depends on how isAccountError classifies the code left in obj, which may
            // be one set by applyBookStatus or one set before this call.
            result = (!ErrorCodes.isAccountError(obj.getStatusCode()));

        } while (false);

        return result;
    }

    private static void applyBookStatus(Context context, LoadResult obj, PayBookInfo bookInfo) {
        // Checks run in order and the first match wins: hide state 2 gives 20301, read state 2
        // gives 20302, shelf status 2 gives -5; otherwise obj keeps its status.
        if (2 == bookInfo.getBookHideState()) {
            obj.setStatusCode(20301);
            obj.setMessage(context.getResources().getString(com.bravadex.tmreader.reader.core.R.string.book_close));
        } else if (2 == bookInfo.getReadHideState()) {
            obj.setStatusCode(20302);
            obj.setMessage(context.getResources().getString(com.bravadex.tmreader.reader.core.R.string.bookcontent_close));
        } else if (2 == bookInfo.getShelfStatus()) {
            obj.setStatusCode(-5);
            obj.setMessage(context.getResources().getString(com.bravadex.tmreader.reader.core.R.string.bookcontent_offshelf));
        }
    }
}
