/*
 * Sends GET, POST, PUT or DELETE requests through OkHttp and delivers the response body text
 * through the base class listener callbacks. The static get call starts a GET at once, while post,
 * put and delete return builders that collect name/value pairs and a listener. Their execute
 * creates an Http task with the pairs as form fields. doInBackground builds the request for the
 * chosen type, and any exception is logged and stored in e before it returns null, so the base
 * class reports failure.
 */
package ayar.oktay.http;

import android.util.Log;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class Http extends BaseHttpRequest<String> {

    private final static String LOG_TAG = Http.class.getName();

    private RequestType requestType;
    /**
     * Null means no form fields; the varargs constructor may also receive an empty array.
     */
    private RequestArgument[] requestArguments;


    public interface Listener extends BaseHttpRequest.Listener<String> {

    }

    public enum RequestType {
        GET, POST, DELETE, PUT
    }

    public static void get(String url, Http.Listener listener) {
        new Http(listener, RequestType.GET).execute(url);
    }

    public static Post post(String url) {
        return new Post(url);
    }

    public static Put put(String url) {
        return new Put(url);
    }

    public static Delete delete(String url) {
        return new Delete(url);
    }

    public Http(Http.Listener listener, RequestType requestType) {
        super(listener);

        this.requestType = requestType;
        this.requestArguments = null;
    }

    public Http(Http.Listener listener, RequestType requestType, RequestArgument... requestArguments) {
        super(listener);

        this.requestType = requestType;
        this.requestArguments = requestArguments;
    }

    /**
     * Runs off the main thread; params[0] is the URL passed to execute(String).
     */
    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        // A new client is built for each request, so no connection pool is shared between tasks.
        OkHttpClient client = new OkHttpClient.Builder().build();
        FormBody.Builder builder = new FormBody.Builder();
        // Each argument becomes one form field, in array order; duplicates are kept.
        if (requestArguments != null)
            for (RequestArgument requestArgument : requestArguments)
                builder.add(requestArgument.parameter, requestArgument.value);
        Request request;
        // POST, PUT and DELETE always carry the form body, even when it is empty. GET, or a null
        // type, falls to the last branch, which sends no body, so any arguments are dropped.
        if (requestType == RequestType.POST)
            request = new Request.Builder().url(url).post(builder.build()).build();
        else if (requestType == RequestType.PUT)
            request = new Request.Builder().url(url).put(builder.build()).build();
        else if (requestType == RequestType.DELETE)
            request = new Request.Builder().url(url).delete(builder.build()).build();
        else
            request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            // The status code is not checked, so an error response whose body reads successfully
            // still goes to onSuccess.
            return response.body().string();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Http request failed", e);
            // Stored on the base field so that onPostExecute can pass it to onFailure.
            this.e = e;
        }
        return null;
    }

    /**
     * Collects the URL, fields and listener; nothing is sent until execute is called.
     */
    public static class Post {
        private String url;
        private ArrayList<RequestArgument> requestArguments;
        private Http.Listener listener;

        public Post(String url) {
            this.url = url;
            requestArguments = new ArrayList<>();
        }

        /**
         * Returns this for chaining; repeated names are kept as separate fields.
         */
        public Post add(String name, String value) {
            requestArguments.add(new RequestArgument(name, value));
            return this;
        }

        public Post listener(Http.Listener listener) {
            this.listener = listener;
            return this;
        }

        public void execute() {
            // The listener may still be null, in which case the base class skips all callbacks.
            new Http(listener, RequestType.POST, requestArguments.toArray(new RequestArgument[0])).execute(url);
        }
    }

    /**
     * Same shape as Post, but the task is sent with PUT.
     */
    public static class Put {
        private String url;
        private ArrayList<RequestArgument> requestArguments;
        private Http.Listener listener;

        public Put(String url) {
            this.url = url;
            requestArguments = new ArrayList<>();
        }

        public Put add(String name, String value) {
            requestArguments.add(new RequestArgument(name, value));
            return this;
        }

        public Put listener(Http.Listener listener) {
            this.listener = listener;
            return this;
        }

        public void execute() {
            new Http(listener, RequestType.PUT, requestArguments.toArray(new RequestArgument[0])).execute(url);
        }
    }

    /**
     * Same shape as Post, but the task is sent with DELETE, which still carries the form body.
     */
    public static class Delete {
        private String url;
        private ArrayList<RequestArgument> requestArguments;
        private Http.Listener listener;

        public Delete(String url) {
            this.url = url;
            requestArguments = new ArrayList<>();
        }

        public Delete add(String name, String value) {
            requestArguments.add(new RequestArgument(name, value));
            return this;
        }

        public Delete listener(Http.Listener listener) {
            this.listener = listener;
            return this;
        }

        public void execute() {
            new Http(listener, RequestType.DELETE, requestArguments.toArray(new RequestArgument[0])).execute(url);
        }
    }
}
