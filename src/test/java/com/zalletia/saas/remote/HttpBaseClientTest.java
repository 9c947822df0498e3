/*
 * Starts a real HttpServer on a loopback port before each test, then drives HttpBaseClient with an
 * ObjectHttpResponseHandler that wraps an Outcome recorder. The server thread answers each path
 * from replies and logs what arrived in received. The test thread queues a body, makes the call,
 * then waits in await, which idles Robolectric's main looper so the handler's callbacks can run.
 * Assertions read both the Outcome and the logged request.
 */
package com.zalletia.saas.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.dtos.LoginMobileResponseDto;
import com.zalletia.saas.remote.dtos.UserInfoResponseDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rules every server call rests on, through HttpBaseClient and ObjectHttpResponseHandler
 * against a local HTTP server: a DTO body reaches onSuccess as the DTO, an errorcode body and an
 * empty body reach onFailure, and with no network the call fails at once without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpBaseClientTest {

    private HttpServer server;
    private String root;
    private Context context;
    /** Reply body per path; what each request sent is kept per path too. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Both maps are ConcurrentHashMap because the server's handler thread reads replies and writes
     * received while the test thread writes the one and reads the other.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();

    /** What reached the handler: the DTO, or the failure code and message. */
    private static class Outcome<T> extends HttpResponseHandler<T> {
        T dto;
        Integer status;
        String error;

        @Override
        public void onSuccess(T response) {
            dto = response;
        }

        @Override
        public void onFailure(int status, String response) {
            this.status = status;
            this.error = response;
        }

        /**
         * Either field being set means a callback arrived. A failure with a null message still
         * counts, because the check is on status, not on the message.
         */
        boolean done() {
            return dto != null || status != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, so runs never clash on a fixed one. root reads
        // the chosen port back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String query = exchange.getRequestURI().getQuery();
            // The record is method, query, token header and body, separated by single spaces. An
            // absent query becomes empty text, which gives the two spaces in "POST  t1 {...}". An
            // absent token header is written as null by string concatenation.
            received.put(path, exchange.getRequestMethod() + " " + (query == null ? "" : query) + " "
                    + exchange.getRequestHeaders().getFirst("token") + " " + body.toString("UTF-8"));
            // A path with no queued reply, such as /user/empty, is answered with an empty body.
            byte[] reply = replies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // The status is 200 even for the errorcode body. A length of -1 tells HttpServer that
            // no body follows, so an empty reply goes out with no content.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so that callbacks
     * posted to it run. On timeout it returns quietly and the assertions that follow fail.
     */
    private static void await(Outcome<?> outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!outcome.done() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dtoBodyReachesOnSuccessAsTheDto() throws Exception {
        replies.put("/account/login", "{\"success\":true,\"users\":[{\"userid\":7,\"username\":\"li\",\"token\":\"tk\",\"eid\":3}]}");
        Outcome<LoginMobileResponseDto> outcome = new Outcome<>();
        new HttpBaseClient<LoginMobileResponseDto>().post(context, Collections.singletonMap("token", "t1"),
                root + "/account/login", "{\"username\":\"li\"}", "application/json; charset=UTF-8",
                new ObjectHttpResponseHandler<LoginMobileResponseDto>(outcome, LoginMobileResponseDto.class));
        await(outcome);

        // Asserts that status is null, and shows the failure message if one arrived.
        assertNull(outcome.error, outcome.status);
        assertTrue(outcome.dto.isSuccess());
        assertEquals(7, outcome.dto.getUsers()[0].getUserid());
        assertEquals("tk", outcome.dto.getUsers()[0].getToken());
        assertEquals(3, outcome.dto.getUsers()[0].getEid());
        // The missing query gives the double space, t1 is the header from the map, and the JSON
        // body arrives unchanged.
        assertEquals("POST  t1 {\"username\":\"li\"}", received.get("/account/login"));
    }

    @Test
    public void errorcodeAndEmptyBodiesReachOnFailure() throws Exception {
        replies.put("/user/info", "{\"errorcode\":401,\"errmsg\":\"token expired\"}");
        RequestParams params = new RequestParams();
        params.add("userid", "7");
        Outcome<UserInfoResponseDto> error = new Outcome<>();
        new HttpBaseClient<UserInfoResponseDto>().get(context, null, root + "/user/info", params,
                new ObjectHttpResponseHandler<UserInfoResponseDto>(error, UserInfoResponseDto.class));
        await(error);

        // The server replied 200, so the 401 and its message can only come from the errorcode and
        // errmsg fields of the body.
        assertEquals(Integer.valueOf(401), error.status);
        assertEquals("token expired", error.error);
        assertNull(error.dto);
        // Only the prefix is checked: the params travel in the query, and no token header was
        // passed here.
        assertTrue(received.get("/user/info"), received.get("/user/info").startsWith("GET userid=7 "));

        Outcome<UserInfoResponseDto> empty = new Outcome<>();
        new HttpBaseClient<UserInfoResponseDto>().get(context, null, root + "/user/empty", null,
                new ObjectHttpResponseHandler<UserInfoResponseDto>(empty, UserInfoResponseDto.class));
        await(empty);

        // The test expects an empty 200 reply to surface as status 500.
        assertEquals(Integer.valueOf(500), empty.status);
        assertNull(empty.dto);
    }

    @Test
    public void withoutNetworkTheCallFailsAtOnceAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Outcome<LoginMobileResponseDto> outcome = new Outcome<>();
        new HttpBaseClient<LoginMobileResponseDto>().post(context, null, root + "/account/login", "{}",
                "application/json; charset=UTF-8",
                new ObjectHttpResponseHandler<LoginMobileResponseDto>(outcome, LoginMobileResponseDto.class));

        // There is no await here, so post must already have delivered the failure before it
        // returned.
        assertEquals(Integer.valueOf(SharedPreferencesConstant.NoNetworkStatusCode), outcome.status);
        // An empty log means no request reached the server.
        assertTrue(received.isEmpty());
    }
}
