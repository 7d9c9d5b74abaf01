/*
 * Runs the account screens against the server that TestHost.server() starts once per class, and
 * checks both what the screens show and the server's state, which is read and edited as JSON
 * through TestHost.serverState. Each test signs in with a fresh phone number from phone(), because
 * users, orders and points stay on the server between tests. seed writes membership and paid
 * points straight into that state; startHome then makes the app fetch them into UserCache, so
 * tests wait on the cache before opening a paid tool. The open, row and click helpers idle the
 * main looper after each step so popups and lists appear before the next lookup.
 */
package www.imxiaoyu.com.musiceditor.module.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.TestHost;
import www.imxiaoyu.com.musiceditor.core.cache.user.UserCache;
import www.imxiaoyu.com.musiceditor.module.index.IndexActivity;
import www.imxiaoyu.com.musiceditor.module.share.ShareBigFileActivity;
import www.imxiaoyu.com.musiceditor.module.tool.upend.UpendActivity;
import www.imxiaoyu.com.musiceditor.wxapi.WXPayEntryActivity;

/**
 * The account jobs from their screens against the backend stand-in: sign in with the code the
 * server "sent", buy (an unpaid order, no membership), the points list and its refund, deleting
 * the account, and the point and member gates of a paid tool.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    /** Each test signs in with a phone of its own, as the server's state outlives a test. */
    private static int phones;
    /**
     * The test storage root from TestHost.setUp; files for the share screen are written under its
     * Music folder.
     */
    private File storage;

    @BeforeClass
    public static void startServer() {
        // Once per class: the server and the state it holds are shared by every test.
        TestHost.server();
    }

    @Before
    public void setUp() {
        // Fresh app-side state for each test; only the server's state carries over.
        storage = TestHost.setUp();
    }

    @Test
    public void signsInWithTheCodeTheServerSent() {
        String phone = phone();
        MemberActivity member = signIn(phone);

        assertEquals(View.VISIBLE, member.findViewById(R.id.lly_is_login).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.lly_not_login).getVisibility());
        assertEquals(phone, text(member, R.id.tv_phone));
        // A new account has no membership, so the state line shows the non-member text.
        assertEquals("您还不是会员", text(member, R.id.tv_member_state));
        assertEquals(phone, UserCache.getUser(member).getUserPhone());
        // The sign-in also created the user on the server, not only in UserCache.
        assertNotNull(user(phone));
    }

    @Test
    public void aWrongCodeDoesNotSignIn() {
        String phone = phone();
        MemberActivity member = open(MemberActivity.class, null);
        ((EditText) member.findViewById(R.id.et_phone)).setText(phone);
        member.findViewById(R.id.tv_send_sms).performClick();
        // The code is read from what the server recorded for this phone after the send tap.
        String code = TestHost.smsCode(phone);
        ((EditText) member.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((CheckBox) member.findViewById(R.id.cb_policy)).setChecked(true);
        member.findViewById(R.id.tv_login).performClick();

        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the wrong-code toast, a login-failed toast must also have been shown.
        assertTrue(ShadowToast.showedToast("登录失败"));
        assertNull(UserCache.getUser(member));
        assertEquals(View.VISIBLE, member.findViewById(R.id.lly_not_login).getVisibility());
        // A failed sign-in must not create the user on the server.
        assertNull(user(phone));
    }

    @Test
    public void buyingLeavesAnUnpaidOrderAndNoMembership() {
        String phone = phone();
        MemberActivity member = signIn(phone);
        String userId = user(phone).get("userId").getAsString();
        // The third price option is the one-year membership; signIn waits for it to be
        // preselected.
        assertEquals("一年会员", ((CheckBox) member.findViewById(R.id.cb_member_price_3)).getText().toString());

        member.findViewById(R.id.tv_pay).performClick();
        // Ordering is asynchronous, so the test waits until the server holds exactly one order for
        // this user.
        TestHost.await(() -> orders(userId).size() == 1);
        JsonObject order = orders(userId).get(0).getAsJsonObject();
        assertEquals(1, order.get("buyType").getAsInt());
        // buyType 1 with payState 0: an order was placed but never paid.
        assertEquals(0, order.get("payState").getAsInt());

        // Opened again, the screen reads the user back from the server: still not a member.
        MemberActivity again = open(MemberActivity.class, null);
        TestHost.await(() -> "您还不是会员".equals(text(again, R.id.tv_member_state)));
        // The server's memberTimeEnd stays 0, and the cache agrees that the user is no member.
        assertEquals(0, user(phone).get("memberTimeEnd").getAsLong());
        assertFalse(UserCache.getIsMember());

        openMenu(member, "支付历史");
        // Builds the screen the menu entry started, checked to be of the given class.
        Activity history = TestHost.next(member, OrderHistoryActivity.class);
        View screen = history.getWindow().getDecorView();
        // The history loads from the server, so the looper runs in short steps until the unpaid
        // row shows.
        TestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return TestHost.shown(screen, "未支付") != null;
        });
        assertNotNull(TestHost.shown(screen, "一年会员"));
    }

    @Test
    public void refundingAPointOrderTakesItsPointsOffTheBalance() {
        String phone = phone();
        MemberActivity member = signIn(phone);
        // A memberTimeEnd of 0 and one seeded row of 3 paid points.
        seed(phone, 0, 3);

        openMenu(member, "全部积分");
        Activity list = TestHost.next(member, PointListActivity.class);
        View screen = list.getWindow().getDecorView();
        TestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return TestHost.shown(screen, "付费积分") != null;
        });
        assertNotNull(TestHost.shown(screen, "正在使用"));
        click(screen, "申请退款");
        // The refund button opens a confirmation popup whose button is tapped next.
        click(TestHost.popup(), "退款");

        TestHost.await(() -> "退款申请成功".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return TestHost.shown(screen, "退款申请中") != null;
        });
        // balance counts only rows with pointStatus 0, so 0 means the seeded 3-point row no longer
        // counts.
        assertEquals(0, balance(phone));
    }

    @Test
    public void deletingTheAccountSignsOutAndRemovesTheUser() {
        String phone = phone();
        MemberActivity member = signIn(phone);

        openMenu(member, "注销账号");
        DeleteUserActivity delete = TestHost.next(member, DeleteUserActivity.class);
        assertEquals(phone, text(delete, R.id.tv_phone));
        delete.findViewById(R.id.tv_send_sms).performClick();
        ((EditText) delete.findViewById(R.id.et_code)).setText(TestHost.smsCode(phone));
        delete.findViewById(R.id.tv_delete).performClick();
        // The delete button only opens a confirmation; the account is removed after this tap.
        click(TestHost.popup(), "确认注销");

        TestHost.await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        // The delete screen closes itself, and both the cache and the server lose the user.
        assertTrue(delete.isFinishing());
        assertNull(UserCache.getUser(delete));
        assertNull(user(phone));
        // The member screen still open below must switch to its signed-out layout.
        TestHost.await(() -> member.findViewById(R.id.lly_not_login).getVisibility() == View.VISIBLE);
    }

    @Test
    public void weChatsPayResultReachesTheMemberScreen() {
        MemberActivity member = open(MemberActivity.class, null);
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, null);
        // The user left WeChat's pay screen (errCode -2): the stand-in itself never answers.
        entry.onResp(new BaseResp() {
            {
                errCode = -2;
            }

            @Override
            public int getType() {
                return ConstantsAPI.COMMAND_PAY_BY_WX;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // This errCode yields the generic failure toast, and only the entry activity closes.
        assertEquals("支付失败，未知错误", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(member.isFinishing());
    }

    @Test
    public void aPointPaysForAPaidToolAndWithoutOneTheToolStops() throws Exception {
        String phone = phone();
        signIn(phone);
        // One paid point and a memberTimeEnd of 0.
        seed(phone, 0, 1);
        // The home screen fetches member time and points, so the cache holds the seeded point only
        // after it starts.
        startHome();
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 1);
        File first = TestHost.tone(new File(storage, "Music"), "first.mp3", 1);
        Activity share = openShare(first);
        click(row(share, "first.mp3"), "上传");
        TestHost.await(() -> TestHost.shown(row(share, "first.mp3"), "已上传") != null);
        // The upload spends the point both in the cache and on the server.
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 0);
        assertEquals(0, balance(phone));

        File second = TestHost.tone(new File(storage, "Music"), "second.mp3", 1);
        Activity again = openShare(second);
        // The uploads are counted before the second try, so a refused upload must leave the count
        // unchanged.
        int uploads = uploads().length;
        click(row(again, "second.mp3"), "上传");
        // With no point left, a shortage popup comes up instead of an upload.
        assertNotNull(TestHost.shown(TestHost.popup(), "积分不足"));
        assertEquals(uploads, uploads().length);
    }

    @Test
    public void aSeededMemberPassesThePaidToolWithoutPoints() throws Exception {
        String phone = phone();
        signIn(phone);
        assertFalse(UserCache.getIsMember());
        // memberTimeEnd -1 with no points; the wait below expects the app to treat this as
        // membership.
        seed(phone, -1, 0);
        startHome();
        TestHost.await(UserCache::getIsMember);

        File song = TestHost.tone(new File(storage, "Music"), "song.mp3", 1);
        Activity share = openShare(song);
        click(row(share, "song.mp3"), "上传");
        TestHost.await(() -> TestHost.shown(row(share, "song.mp3"), "已上传") != null);
        // The upload is found by matching size, then compared byte for byte with the source file.
        File stored = Arrays.stream(uploads()).filter(f -> f.length() == song.length()).findFirst().orElse(null);
        assertNotNull(stored);
        assertTrue(Arrays.equals(Files.readAllBytes(song.toPath()), Files.readAllBytes(stored.toPath())));
    }

    /** A closed screen's point panel takes no more balance updates; a screen opened later shows the new balance. */
    @Test
    public void aClosedScreensPointPanelIsNoLongerUpdated() {
        String phone = phone();
        signIn(phone);
        // Opened before any seeding, so its point panel shows the starting balance of 0.
        ActivityController<UpendActivity> closed = Robolectric.buildActivity(UpendActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView closedBalance = closed.get().findViewById(R.id.tv_point_pay);
        assertEquals("0", closedBalance.getText().toString());
        // Taken through the whole lifecycle to destruction before the balance changes.
        closed.pause().stop().destroy();

        seed(phone, 0, 2);
        startHome();
        TestHost.await(() -> UserCache.getUserPoint().getPayPoint() == 2);
        UpendActivity open = open(UpendActivity.class, null);
        assertEquals("2", text(open, R.id.tv_point_pay));
        // The destroyed screen's view keeps 0 while a screen opened after the seeding shows 2.
        assertEquals("0", closedBalance.getText().toString());
    }

    /** A fresh phone number. */
    private static String phone() {
        // The counter rises first, then is zero-padded to four digits: the first call gives
        // "13800000001".
        return String.format("1380000%04d", ++phones);
    }

    /** Signs in on the member screen: the phone, the code the server wrote to its file, the agreement ticked. */
    private static MemberActivity signIn(String phone) {
        MemberActivity member = open(MemberActivity.class, null);
        TestHost.await(() -> ((CheckBox) member.findViewById(R.id.cb_member_price_3)).isChecked());
        ((EditText) member.findViewById(R.id.et_phone)).setText(phone);
        member.findViewById(R.id.tv_send_sms).performClick();
        ((EditText) member.findViewById(R.id.et_code)).setText(TestHost.smsCode(phone));
        ((CheckBox) member.findViewById(R.id.cb_policy)).setChecked(true);
        member.findViewById(R.id.tv_login).performClick();
        TestHost.await(() -> member.findViewById(R.id.lly_is_login).getVisibility() == View.VISIBLE);
        return member;
    }

    /** Test-only seeding: the phone's user becomes a member until memberTimeEnd and gets paid points. */
    private static void seed(String phone, long memberTimeEnd, int points) {
        // Edits the server's state as JSON through the consumer passed here.
        TestHost.serverState(state -> {
            for (JsonElement user : array(state, "users")) {
                if (phone.equals(user.getAsJsonObject().get("userPhone").getAsString())) {
                    user.getAsJsonObject().addProperty("memberTimeEnd", memberTimeEnd);
                    JsonObject row = new JsonObject();
                    // Offset by the phone counter, so the third phone's row gets id 900003 and no
                    // two tests share an id.
                    row.addProperty("id", 900000 + phones);
                    row.addProperty("userId", user.getAsJsonObject().get("userId").getAsString());
                    row.addProperty("point", points);
                    row.addProperty("pointAll", points);
                    row.addProperty("pointType", 0);
                    // pointStatus 0 is the status balance counts, so seeded points count toward
                    // the balance.
                    row.addProperty("pointStatus", 0);
                    row.addProperty("createAt", "2024-01-02 03:04:05");
                    array(state, "points").add(row);
                }
            }
        });
    }

    /** The home screen, as the app starts it: it asks the server for the member time and the points. */
    private static void startHome() {
        open(IndexActivity.class, null);
    }

    private static JsonArray array(JsonObject state, String name) {
        // Creates the array when the state lacks it, so callers can loop over or add to it without
        // a null check.
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    private static JsonObject user(String phone) {
        // Passing null reads the state without changing it.
        for (JsonElement user : array(TestHost.serverState(null), "users")) {
            if (phone.equals(user.getAsJsonObject().get("userPhone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        // null when the server has no user with this phone, which the sign-out and wrong-code
        // tests assert.
        return null;
    }

    private static JsonArray orders(String userId) {
        JsonArray mine = new JsonArray();
        for (JsonElement order : array(TestHost.serverState(null), "orders")) {
            if (userId.equals(order.getAsJsonObject().get("userId").getAsString())) {
                mine.add(order);
            }
        }
        return mine;
    }

    /** The paid points the server counts for the phone's user. */
    private static int balance(String phone) {
        // The user must exist; a missing one fails here with a NullPointerException.
        String userId = user(phone).get("userId").getAsString();
        int sum = 0;
        for (JsonElement row : array(TestHost.serverState(null), "points")) {
            JsonObject point = row.getAsJsonObject();
            if (userId.equals(point.get("userId").getAsString()) && point.get("pointStatus").getAsInt() == 0) {
                sum += point.get("point").getAsInt();
            }
        }
        return sum;
    }

    private static File[] uploads() {
        // The uploaded files sit under the server's files/input folder; listFiles gives null when
        // the folder is missing, turned into an empty array so counting still works.
        File[] files = new File(TestHost.server(), "files/input").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The big-file share screen with the file queued, as the per-file menu opens it. */
    private static Activity openShare(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBigFileActivity.class).putExtra("filePath", file.getPath());
        Activity share = open(ShareBigFileActivity.class, intent);
        // Gives the share screen time to load the queued file into its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return share;
    }

    /**
     * Opens the screen as its route starts it, and lets the app's signature notice come up first,
     * so the popups that follow are the screen's own.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the looper for a second after setup, as the notice in the comment above needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The list row that shows the file name. */
    private static View row(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = TestHost.shown(activity.getWindow().getDecorView(), name);
        // Walks up from the text view to the direct child of the RecyclerView, which is the whole
        // row.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the member screen's menu and taps the entry. */
    private static void openMenu(MemberActivity member, String entry) {
        // The menu icon opens a popup; the entry is then tapped inside it.
        member.findViewById(R.id.iv_menu).performClick();
        click(TestHost.popup(), entry);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the text, or the nearest view around it that takes taps. */
    private static void click(View root, String text) {
        View view = TestHost.shown(root, text);
        assertNotNull(text, view);
        // Climbs until a view with a click listener; it assumes one exists above the text.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the main looper until it is empty, so screens and popups opened by the tap show up.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
