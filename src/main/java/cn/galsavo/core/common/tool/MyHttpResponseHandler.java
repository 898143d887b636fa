/*
 * Receives each postForm outcome: the body on success, otherwise the VolleyError and its message.
 */
package cn.galsavo.core.common.tool;

import com.android.volley.VolleyError;

public interface MyHttpResponseHandler {
    void onSuccess(String response);

    void onFailure(VolleyError error, String error_msg);
}
