/*
 * Runs a one-URL request on an AsyncTask and reports to an optional listener: preRequest runs
 * before the background work, then onSuccess gets a non-null result or onFailure gets the
 * exception a subclass stored in e.
 */
package ayar.oktay.http;

import android.os.AsyncTask;

public abstract class BaseHttpRequest<E> extends AsyncTask<String, Void, E> {

    private Listener<E> listener;
    private String url;
    protected Exception e;

    public BaseHttpRequest(Listener<E> listener) {
        this.listener = listener;
    }

    public void setListener(Listener<E> listener) {
        this.listener = listener;
    }

    public void execute(String url) {
        // The URL is kept in a field because onPreExecute and onPostExecute do not receive the
        // task parameters, yet both pass it to the listener.
        this.url = url;
        execute(new String[]{url});
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(listener != null)
            listener.preRequest(url);
    }

    @Override
    protected void onPostExecute(E result) {
        if (listener != null) {
            // A null result always counts as failure; if a subclass returns null without setting
            // e, onFailure receives a null exception.
            if(result == null)
                listener.onFailure(url, e);
            else
                listener.onSuccess(url, result);
        }
    }

    public interface Listener<E> {

        void onSuccess(String url, E result);

        void onFailure(String url, Exception e);

        void preRequest(String url);
    }
}
