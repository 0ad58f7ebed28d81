/*
 * Fires one GET and one POST at the same URL, with a single shared listener counting the results.
 */
package ayar.oktay.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sends a GET and a POST to the URL in the system property "url" and prints each callback, as an
 * app would; Robolectric stands in for the app's main looper. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpExample {

    /**
     * Counts finished requests only; preRequest never increments it.
     */
    private int answered;

    @Test
    public void run() throws InterruptedException {
        String url = System.getProperty("url");
        Http.Listener listener = new Http.Listener() {
            @Override
            public void onSuccess(String url, String result) {
                System.out.println("onSuccess " + url + "\n" + result);
                answered++;
            }

            @Override
            public void onFailure(String url, Exception e) {
                System.out.println("onFailure " + url + " " + e);
                answered++;
            }

            @Override
            public void preRequest(String url) {
                System.out.println("preRequest " + url);
            }
        };
        Http.get(url, listener);
        Http.post(url).add("name", "value").add("other", "value").listener(listener).execute();
        // Loops until both requests have called onSuccess or onFailure; there is no deadline.
        while (answered < 2) {
            // Runs tasks queued on the main looper, which is where the listener's callbacks run.
            shadowOf(Looper.getMainLooper()).idle();
            // Pauses briefly so the requests' own threads can progress between idles.
            Thread.sleep(10);
        }
    }
}
