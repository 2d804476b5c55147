/*
 * Robolectric tests of ProtectedStringRequest sent through the shared Downloader queue. Without a
 * token it logs in, stores the token and delivers a retry notice before the real body; a POST is
 * retried with its method and body; a failed login and other errors reach the error listener, and
 * only the other errors show a connection or server toast; the token header appears only once a
 * token is stored. Responses and errors are gathered in lists that waitFor polls.
 */
package io.valralor.android.dev.workers;

import static io.valralor.android.dev.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.appworks.android.tv1.R;
import io.valralor.android.dev.App;
import io.valralor.android.dev.Backend;
import io.valralor.android.dev.user.UserAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtectedStringRequestTest {
    /**
     * Its application context stays the same through a test, so each Downloader.getInstance call
     * reuses the one queue.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> responses = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Queues a request whose listeners only record, so the asserts see both the retry notice and
     * the body, unlike Downloader.load, which drops the notice.
     */
    private void load(String url) {
        Downloader.getInstance(context).add(new ProtectedStringRequest(context, Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        responses.add(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errors.add(error);
                    }
                }));
    }

    @Test
    public void withoutTokenLogsInStoresTokenAndRetries() {
        String url = context.getString(R.string.url_backend) + "categories";
        load(url);

        // The RETRY URL notice comes first, then the body fetched again after the login.
        waitFor(() -> responses.size() == 2);
        assertEquals("RETRY URL: " + url, responses.get(0));
        assertTrue(responses.get(1).contains("Red Lions"));
        assertNotNull(UserAuth.getToken(context));
        // A login the request did on its own shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void postIsRetriedWithItsMethodAndBody() throws Exception {
        // answers 401 until the app logs in, then echoes the method and the body
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The status depends only on whether X-Authorized is present, so the first POST gets
            // 401 and the retry after login gets 200.
            exchange.sendResponseHeaders(exchange.getRequestHeaders().containsKey("X-Authorized") ? 200 : 401, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            Downloader.getInstance(context).add(new ProtectedStringRequest(context, Request.Method.POST,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/vote", responses::add, errors::add) {
                @Override
                public byte[] getBody() {
                    // The retry must send these same bytes for the echo to read POST team=7.
                    return "team=7".getBytes(StandardCharsets.UTF_8);
                }
            });
            // Stopping on an error too ends the wait early, and responses.get(1) then fails
            // instead of waitFor timing out after ten seconds.
            waitFor(() -> responses.size() == 2 || !errors.isEmpty());
            assertEquals("POST team=7", responses.get(1));
        } finally {
            // Delay 0 stops the server at once, even when an assert has failed.
            server.stop(0);
        }
    }

    @Test
    public void failedLoginReachesErrorListenerWithoutToast() {
        // the backend refuses to log in a device that gives no id
        App.instanceUUID = "";
        load(context.getString(R.string.url_backend) + "categories");

        waitFor(() -> errors.size() == 1);
        // The status is the login's 400, and no response is delivered.
        assertEquals(400, errors.get(0).networkResponse.statusCode);
        assertTrue(responses.isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void otherErrorsShowTheirToast() throws Exception {
        int freePort;
        // Closing the socket on a system-chosen port leaves a port with no listener, so the
        // request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        load("http://localhost:" + freePort + "/menu");
        waitFor(() -> errors.size() == 1);
        // A failed connection shows the no-connection toast.
        assertEquals(context.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());

        UserAuth.setToken(context, "");
        // The login is sent directly and awaited, so a token from its answer is stored before the
        // next request.
        Downloader.getInstance(context).add(new LoginStringRequest(context, context.getString(R.string.url_backend) + "login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        responses.add(response);
                    }
                }, null));
        waitFor(() -> responses.size() == 1);
        load(context.getString(R.string.url_backend) + "no-such-path");
        waitFor(() -> errors.size() == 2);
        // A 404 on a request that carries a token shows the server-error toast.
        assertEquals(404, errors.get(1).networkResponse.statusCode);
        assertEquals(context.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenHeaderOnlyWhenStored() throws Exception {
        String url = context.getString(R.string.url_backend) + "menu";
        // Headers are built on each getHeaders call, so a token stored after construction still
        // shows up in the next call.
        ProtectedStringRequest request = new ProtectedStringRequest(context, Request.Method.GET, url, null, null);
        assertFalse(request.getHeaders().containsKey("X-Authorized"));
        assertEquals(App.instanceUUID, request.getHeaders().get("X-ANDROID-UUID"));

        UserAuth.setToken(context, "t1");
        assertEquals("t1", request.getHeaders().get("X-Authorized"));
    }
}
