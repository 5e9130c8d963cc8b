/*
 * Requests a book's detail and changes its collection membership through BookApi, and parses JSON
 * answers into CourseDetailData. Results go out as local broadcasts whose actions end in the
 * caller's tag, for example "detail_success" plus tag. Each carries the caller's flag in
 * KEY_WORKER_FLAG, so a listener can match its own request. getDetail only hands the answer to its
 * callback; parseDetail broadcasts the outcome for a response text it is given.
 */
package com.bravano.vvportal.helper.book;

import android.content.Intent;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastTool;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.CourseDetailData;
import com.bravano.vvportal.network.ApiCallback;
import com.bravano.vvportal.network.BookApi;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BookLogApi {
    /**
     * One shared Gson instance, reused for every parse.
     */
    private static final Gson GSON = new Gson();

    public static void getDetail(boolean preview, int type, String tag, String sign, int itemId, String volleyTag, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(itemId));
        params.put("type", String.valueOf(type));
        params.put("tag", tag);
        params.put("sign", sign);
        params.put("preview", String.valueOf(preview));
        // Signed-out users send the guest's id, since getAppUser never returns null.
        params.put("userId", String.valueOf(BaseApplication.instance.getAppUser().id));
        BookApi.get("detail", params, volleyTag, callback);
    }

    public static void parseDetail(String tag, int flag, String response, int userId, boolean showLoading) {
        CourseDetailData data = parse(response);
        if (data == null) {
            // A failure carries only the flag; listeners register for "detail_fail" plus the same
            // tag.
            BroadcastTool.send(new Intent("detail_fail" + tag).putExtra("KEY_WORKER_FLAG", flag));
            return;
        }
        // After this, course and book refer to the same object.
        data.course = data.book;
        // The whole detail travels as an extra, so CourseDetailData must be Serializable or
        // Parcelable.
        BroadcastTool.send(new Intent("detail_success" + tag).putExtra("KEY_WORKER_FLAG", flag)
                .putExtra("KEY_WORKER_DATA", data));
    }

    /**
     * tag goes to BookApi in the position getDetail names volleyTag, and also ends every broadcast
     * action this request sends.
     */
    public static void requestCollection(String tag, int flag, int userId, int bookId, int collectType, String identifier,
                                         int companyId, String companyIdentifier, boolean isAdd) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("id", String.valueOf(bookId));
        params.put("collectType", String.valueOf(collectType));
        params.put("identifier", identifier);
        params.put("companyId", String.valueOf(companyId));
        params.put("companyIdentifier", companyIdentifier);
        params.put("add", String.valueOf(isAdd));
        BookApi.get("collect", params, tag, new ApiCallback() {
            @Override
            public void onResponse(String response, Map<String, String> headers) {
                CourseDetailData result = parse(response);
                // Success needs a parsed body with resultCode 1. A body that parses with any other
                // code counts as a failure, the same as a parse error.
                boolean ok = result != null && result.resultCode == 1;
                // Uses the same tagged success and failure actions as a detail load. Here the
                // intent carries IS_ADD and no detail data.
                sendCollectionResult(ok ? "detail_success" + tag : "detail_fail" + tag, flag, isAdd);
                if (ok) {
                    // On success, a second untagged broadcast tells any listener which book id
                    // joined or left the collection.
                    BroadcastTool.send(new Intent(isAdd ? "book_detail_add_coll_success" : "book_detail_del_coll_success")
                            .putExtra("KEY_DETAIL_ITEM_ID", bookId));
                }
            }

            @Override
            public void onError(Throwable error) {
                // Network errors produce the same tagged failure broadcast as a bad answer.
                sendCollectionResult("detail_fail" + tag, flag, isAdd);
            }
        });
    }

    /** The parsed answer, or null when it is no detail (the failure is logged). */
    private static CourseDetailData parse(String response) {
        try {
            // Gson returns null for empty input, which callers treat as failure. Malformed JSON
            // throws JsonSyntaxException, which is a RuntimeException and is caught below.
            return GSON.fromJson(response, CourseDetailData.class);
        } catch (RuntimeException e) {
            AppLogger.logError(e);
            return null;
        }
    }

    private static void sendCollectionResult(String action, int flag, boolean isAdd) {
        BroadcastTool.send(new Intent(action).putExtra("KEY_WORKER_FLAG", flag).putExtra("IS_ADD", isAdd));
    }
}
