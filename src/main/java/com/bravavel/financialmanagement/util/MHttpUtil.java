/*
 * The static get calls send every request through the same client, so any header or timeout
 * configured on that client applies to every request.
 */
package com.bravavel.financialmanagement.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One AsyncHttpClient for the whole app; responses come back on the caller's thread.
 */
public class MHttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // The params are sent as the query string of the GET.
        client.get(url, params, responseHandler);
    }

    public static void get(String url, ResponseHandlerInterface responseHandler) {
        client.get(url, responseHandler);
    }
}
