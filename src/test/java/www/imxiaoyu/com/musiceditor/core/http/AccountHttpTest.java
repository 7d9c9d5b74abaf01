/*
 * Points the user-point and member-time calls at a local HTTP server whose answer per path is set
 * by the test, then drives PointHttp and UserHttp and watches UserCache and the latest toast.
 * setUp starts the server and swaps in its URLs, and tearDown restores the saved URLs and stops
 * it. Each request records its user header, so the test can check that the logged-in id is sent.
 * The calls are asynchronous, so each check after a request waits with TestHost.await until the
 * expected state or toast appears.
 */
package www.imxiaoyu.com.musiceditor.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.core.http.config.ApiConfig;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;

/**
 * The balance and the membership come only from the server's answers: a success stores them, an
 * error answer leaves them as they were and shows the server's error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountHttpTest {

    /**
     * The two endpoints whose URLs are redirected; saved keeps their previous URLs at the same
     * indexes.
     */
    private static final ApiConfig[] APIS = {ApiConfig.GET_USER_POINT, ApiConfig.CHECK_MEMBER_TIME};

    private HttpServer server;
    /** The body each path answers with. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The X_USER_ID header of the last request. */
    private volatile String userHeader;
    private final String[] saved = new String[APIS.length];

    @Before
    public void setUp() throws Exception {
        SystemUtils.context = RuntimeEnvironment.getApplication();
        XyHttpUtils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back below when the URLs are
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userHeader = exchange.getRequestHeaders().getFirst("X_USER_ID");
            // The request path is the endpoint's enum name, matching the URLs set below, so an
            // answer must be put for that path before its call is made.
            byte[] bytes = answers.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The status is 200 every time: success and error are told apart only by the code
            // field in the JSON body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Test-only: the existing setUrl hook points the two calls at the local server.
        for (int i = 0; i < APIS.length; i++) {
            saved[i] = APIS[i].getUrl();
            APIS[i].setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/" + APIS[i].name());
        }
    }

    @After
    public void tearDown() {
        for (int i = 0; i < APIS.length; i++) {
            // Restored after each test, because the URLs live on enum constants that every other
            // test in the process uses.
            APIS[i].setUrl(saved[i]);
        }
        server.stop(0);
    }

    @Test
    public void serverAnswersDecideBalanceAndMembership() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        UserCache.setUser(activity, new Gson().fromJson(
                "{\"userId\":\"u1\",\"userToken\":\"t1\",\"userPhone\":\"13800000000\"}", MusicEditorUserEntity.class));

        answers.put("/GET_USER_POINT", "{\"code\":0,\"data\":{\"payPoint\":3,\"memberPoint\":1}}");
        new PointHttp().getUserPoint();
        // Waits for the stored balance; the member points come from the same answer, so they are
        // checked only after it.
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 3);
        assertEquals(1, UserCache.getUserPoint().getMemberPoint());
        // The header carries the id of the user stored above.
        assertEquals("u1", userHeader);

        // This error answer also carries a payPoint of 99, so a balance still at 3 proves that
        // data from error answers is ignored.
        answers.put("/GET_USER_POINT", "{\"code\":1003,\"error\":\"token expired\",\"data\":{\"payPoint\":99}}");
        new PointHttp().getUserPoint();
        // Waiting for the toast proves the error answer has been handled before the balance is
        // checked.
        TestHost.await(() -> "token expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, UserCache.getUserPoint().getPayPoint());

        assertFalse(UserCache.getIsMember());
        // data is the string true, which the call turns into membership.
        answers.put("/CHECK_MEMBER_TIME", "{\"code\":0,\"data\":\"true\"}");
        new UserHttp().checkTime();
        TestHost.await(UserCache::getIsMember);

        answers.put("/CHECK_MEMBER_TIME", "{\"code\":1004,\"error\":\"server busy\"}");
        new UserHttp().checkTime();
        TestHost.await(() -> "server busy".equals(ShadowToast.getTextOfLatestToast()));
        // The busy error leaves the membership set by the previous answer.
        assertTrue(UserCache.getIsMember());

        answers.put("/CHECK_MEMBER_TIME", "{\"code\":0,\"data\":\"false\"}");
        new UserHttp().checkTime();
        TestHost.await(() -> !UserCache.getIsMember());

        // Logged out: the balance is reset to 0 without asking the server.
        UserCache.setUser(activity, null);
        new PointHttp().getUserPoint();
        assertEquals(0, UserCache.getUserPoint().getPayPoint());
    }
}
