/*
 * Exercises Http against a MockWebServer that is started fresh for each test, with every listener
 * callback recorded in order as a string in calls. Tests compare that list against the expected
 * sequence. The main looper is idled by hand so that callbacks queued on it actually run, and
 * every wait gives up after ten seconds. Form requests are checked through what the server
 * recorded: the method, and a body whose fields keep the order of the add calls. Other tests cover
 * a refused connection and a request sent without a listener.
 */
package ayar.oktay.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> calls = new ArrayList<>();
    /**
     * Holds the exception from the last onFailure, so its type can be checked.
     */
    private Exception failure;
    /**
     * Built from the server's current port in setUp, so it changes with every test.
     */
    private String url;

    /**
     * Each callback appends exactly one entry, so calls shows both which callbacks ran and their
     * order.
     */
    private final Http.Listener listener = new Http.Listener() {
        @Override
        public void onSuccess(String url, String result) {
            calls.add("onSuccess " + url + " " + result);
        }

        @Override
        public void onFailure(String url, Exception e) {
            calls.add("onFailure " + url);
            failure = e;
        }

        @Override
        public void preRequest(String url) {
            calls.add("preRequest " + url);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        url = server.url("/path").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the listener has heard the result of the request. */
    private void awaitResult() throws InterruptedException {
        // Two entries means preRequest plus one of onSuccess or onFailure.
        await(() -> calls.size() >= 2);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // When the deadline passes, this returns without error, and the caller's assertions then
        // report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void assertFormSent(String method, Runnable send) throws Exception {
        // The response is queued before sending, so the server can answer the first request it
        // receives.
        server.enqueue(new MockResponse().setBody("done"));
        send.run();
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        awaitResult();
        assertEquals(method, request.getMethod());
        // Three adds of a=1, b=2 and a=3 yield "a=1&b=2&a=3": order is kept and the repeated name
        // is sent twice rather than merged.
        assertEquals("a=1&b=2&a=3", request.getBody().readUtf8());
        assertEquals(List.of("preRequest " + url, "onSuccess " + url + " done"), calls);
    }

    @Test
    public void getCallsPreRequestThenOnSuccessWithTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        Http.get(url, listener);
        awaitResult();
        assertEquals("GET", server.takeRequest(10, TimeUnit.SECONDS).getMethod());
        assertEquals(List.of("preRequest " + url, "onSuccess " + url + " hello"), calls);
    }

    @Test
    public void postSendsTheFieldsInOrder() throws Exception {
        assertFormSent("POST", () -> Http.post(url).add("a", "1").add("b", "2").add("a", "3").listener(listener).execute());
    }

    @Test
    public void putSendsTheFields() throws Exception {
        assertFormSent("PUT", () -> Http.put(url).add("a", "1").add("b", "2").add("a", "3").listener(listener).execute());
    }

    @Test
    public void deleteSendsTheFields() throws Exception {
        assertFormSent("DELETE", () -> Http.delete(url).add("a", "1").add("b", "2").add("a", "3").listener(listener).execute());
    }

    @Test
    public void unreachableServerEndsInOnFailure() throws Exception {
        // Shutting the server down first means nothing listens at url, so the connection is
        // refused.
        server.shutdown();
        Http.get(url, listener);
        awaitResult();
        assertEquals(List.of("preRequest " + url, "onFailure " + url), calls);
        // The exception reaches onFailure as thrown, not wrapped.
        assertTrue(failure instanceof ConnectException);
    }

    @Test
    public void requestWithoutListenerIsStillSent() throws Exception {
        server.enqueue(new MockResponse().setBody("unheard"));
        // The constructor is called directly with a null listener and one argument, and execute
        // supplies the URL.
        Http http = new Http(null, Http.RequestType.POST, new RequestArgument("a", "1"));
        http.execute(url);
        assertEquals("a=1", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        // With no callbacks to count, the wait watches the AsyncTask status instead.
        await(() -> http.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(AsyncTask.Status.FINISHED, http.getStatus());
    }
}
