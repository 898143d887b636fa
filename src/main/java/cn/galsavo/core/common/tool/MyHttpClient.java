package cn.galsavo.core.common.tool;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;

import cn.valnonix.paysdk.core.R;

/**
 * Sends forms to the SDK server (R.string.domain_host). Answers and errors reach the handler on
 * the main thread.
 */
public class MyHttpClient {
    private static RequestQueue mQueue;
    private final String mHost;

    public MyHttpClient(Context context) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        mHost = context.getString(R.string.domain_host);
    }

    /**
     * Sends params, already joined as key=value pairs, as the form body of a request with the
     * given Volley method (Request.Method) to the server's path.
     */
    public void postForm(int method, String path, final StringBuffer params, final MyHttpResponseHandler handler) {
        StringRequest request = new StringRequest(method, mHost + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error, error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return params.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        request.setShouldCache(false);
        mQueue.add(request);
    }
}
