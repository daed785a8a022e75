package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The app's web calls, on one Volley queue. Each call hands its callback the response body on the
 * main thread, or "" on any error. Calls may be made from any thread.
 */
public class WebServiceCalls {

    public interface VolleyCallback {
        void onReturn(String response);
    }

    private static RequestQueue requestQueue;

    /**
     * Form POST of the params; the bearer token goes along so the server knows the user.
     */
    public static void callToAPI(String url, Map<String, ?> params, final VolleyCallback callback) {
        final Map<String, String> formParams = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            formParams.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        addToQueue(new TextRequest(Request.Method.POST, url, callback) {
            @Override
            protected Map<String, String> getParams() {
                return formParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders();
            }
        });
    }

    public static void jsonCallToAPI(String url, String method, JSONObject body, final VolleyCallback callback) {
        addToQueue(new JsonTextRequest(method, url, body, new HashMap<String, String>(), callback));
    }

    public static void jsonCallToAPIWithHeaders(String url, String method, JSONObject body, HashMap<String, String> headers, final VolleyCallback callback) {
        addToQueue(new JsonTextRequest(method, url, body, headers, callback));
    }

    /**
     * JSON POST whose answer is a JSON array; the callback gets it as text.
     */
    public static void jsonCallArrayResponse(String url, JSONObject body, HashMap<String, String> headers, final VolleyCallback callback) {
        addToQueue(new JsonTextRequest("POST", url, body, headers, callback));
    }

    public static Map<String, String> buildHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + Helpers.jwt.getToken());
        return headers;
    }

    private static synchronized void addToQueue(Request<String> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppApplication.getContext());
        }
        requestQueue.add(request);
    }

    /**
     * With the system property ordering.server set (e.g. "http://127.0.0.1:5123"), the request goes
     * to that server with the URL's own path and query; unset, the URL stays as written.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("ordering.server");
        if (server == null || server.equals("")) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }

    /**
     * A request whose answer is handed over as text (UTF-8 unless the server names a charset).
     */
    private static class TextRequest extends Request<String> {

        private final VolleyCallback callback;

        TextRequest(int method, String url, final VolleyCallback callback) {
            super(method, serverUrl(url), error -> callback.onReturn(""));
            this.callback = callback;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            callback.onReturn(response);
        }
    }

    private static class JsonTextRequest extends TextRequest {

        private final JSONObject body;
        private final Map<String, String> headers;

        JsonTextRequest(String method, String url, JSONObject body, Map<String, String> headers, VolleyCallback callback) {
            super(method.equals("GET") ? Request.Method.GET : Request.Method.POST, url, callback);
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }
    }
}
