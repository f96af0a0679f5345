/*
 * Sends a new comment or a reply to the server and returns an ApiResult wrapping the same
 * CommentInfo that was passed in. postComment builds the form parameters, picks the publish or
 * reply endpoint from replyType and uses StringLoader's response directly. applyResponse copies
 * the response code and message and, on success, fills the CommentInfo with the server's id,
 * review level, level message and publish time. showResultMessage runs last and may replace the
 * message with a local string chosen from the code and, for code 200, the review level.
 */
package com.bravadex.tmreader.business.comment;

import android.text.TextUtils;

import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.network.loader.StringLoader;
import com.bravadex.tmreader.common.network.model.ApiResult;
import com.bravadex.tmreader.common.network.model.StringResponseInfo;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPoster {

    /**
     * Returns null when there is no CommentInfo or no book id. Otherwise the returned result holds
     * the caller's own CommentInfo, which is updated in place.
     */
    public static ApiResult<CommentInfo> postComment(CommentInfo commentInfo) {
        if (commentInfo == null || TextUtils.isEmpty(commentInfo.getBookId())) {
            return null;
        }
        Account account = AccountManagerHolder.getAccountManager().getAccount();
        Map<String, String> params = new HashMap<>();
        params.put("bookId", ParseUtils.firstNotEmpty(commentInfo.getBookId(), ""));
        params.put("bookName", ParseUtils.firstNotEmpty(commentInfo.getBookName(), ""));
        params.put("authorName", ParseUtils.firstNotEmpty(commentInfo.getAuthorName(), ""));
        // The account's session is sent as tsid, and server code 20900011 is shown as an
        // invalid-tsid failure.
        params.put("tsid", ParseUtils.firstNotEmpty(account.session, ""));
        params.put("text", ParseUtils.firstNotEmpty(commentInfo.getText(), ""));
        params.put("source", ParseUtils.firstNotEmpty(commentInfo.getSource(), ""));
        params.put("commentTitle", ParseUtils.firstNotEmpty(commentInfo.getTitle(), ""));

        String url;
        // replyType 0 means a new comment with a score, and any other value, such as 1, means a
        // reply carrying the root and replied ids instead.
        boolean isPublish = commentInfo.getReplyType() == 0;
        if (isPublish) {
            url = APIConstants.getPublishCommentUrl();
            params.put("score", String.valueOf(commentInfo.getScore()));
        } else {
            url = APIConstants.getReplyCommentUrl();
            params.put("rootMid", ParseUtils.firstNotEmpty(commentInfo.getRootMid(), ""));
            params.put("rootUid", ParseUtils.firstNotEmpty(commentInfo.getRootUid(), ""));
            params.put("repliedMid", ParseUtils.firstNotEmpty(commentInfo.getRepliedMid(), ""));
            params.put("repliedUid", ParseUtils.firstNotEmpty(commentInfo.getRepliedUid(), ""));
        }
        // The response is used directly, so postComment returns only after the loader has
        // returned.
        StringResponseInfo result = StringLoader.loadStringWithParams(url, params);

        ApiResult<CommentInfo> apiResult = new ApiResult<>();
        // The CommentInfo must be set first, since applyResponse reads it back through getResult
        // to store the server's fields.
        apiResult.setResult(commentInfo);

        applyResponse(result, apiResult);

        // This must run after applyResponse, because it reads the error code and level set there.
        showResultMessage(apiResult);
        return apiResult;
    }


    private static void applyResponse(StringResponseInfo result, ApiResult<CommentInfo> apiResult) {
        // With no response the ApiResult keeps only its CommentInfo: no code or message is copied
        // and loaded is not set.
        if (result == null) {
            return;
        }
        try {
            apiResult.setErrCode(result.getCode());
            apiResult.setMessage(result.getMessage());

            // On failure the code and message are kept, loaded stays unset and the CommentInfo is
            // left unchanged.
            if (!result.isSuccess()) {
                return;
            }

            apiResult.setLoaded(true);

            CommentInfo commentInfo = apiResult.getResult();
            String data = result.getData();
            // The opt getters return "" or 0 for missing keys, so a missing level reads as 0 and
            // counts as not yet approved.
            if (!TextUtils.isEmpty(data)) {
                JSONObject object = new JSONObject(data);
                commentInfo.setResultId(object.optString("mid"));
                commentInfo.setLevel(object.optInt("level"));
                commentInfo.setLevelMsg(object.optString("levelMsg"));
                commentInfo.setPubTime(object.optLong("pubTime"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showResultMessage(ApiResult<CommentInfo> apiResult){
        final int resId;
        switch (apiResult.getErrCode()) {
            case "200":
                CommentInfo commentInfo = apiResult.getResult();
                // Example: code "200" with level 1 gives comment_success, while level 0 or 3 gives
                // comment_success_review.
                if (commentInfo != null && commentInfo.getLevel() == 1) {
                    resId = R.string.comment_success;
                } else {
                    resId = R.string.comment_success_review;
                }
                break;
            case "999":
                // 保留服务器返回的消息
                resId = 0;
                break;
            case "103001":
            case "103002":
            case "103004":
                resId = R.string.identity_verify_msg;
                break;
            case "20900001":
                resId = R.string.server_exception;
                break;
            case "20900002":
                resId = R.string.comment_account_forbidden;
                break;
            case "20900003":
                resId = R.string.comment_over_limit;
                break;
            case "20900004":
                resId = R.string.comment_text_overrun;
                break;
            case "20900005":
                resId = R.string.comment_fast;
                break;
            case "20900011":
                resId = R.string.comment_fail_tsid_invalid;
                break;
            default:
                // Any code not listed here, including ones the server adds later, shows the
                // generic failure text.
                resId = R.string.comment_fail;
        }
        // Only a positive resource id replaces the message, so the 0 chosen for code 999 keeps the
        // text copied from the response.
        if(resId > 0){
            apiResult.setMessage(MelneTroApplication.getAppContext().getString(resId));
        }
    }
}
