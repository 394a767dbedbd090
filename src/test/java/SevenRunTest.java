/*
 * Tests the app end to end through Start: each test relaunches a single main screen, drives it
 * with steps or direct calls, and checks console text, logs, view visibility, toasts, dialogs and
 * started intents. Console output is captured per test, and the static switches that tests flip
 * are reset before each one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.my.sevenRun.R;

import ads.RewardedVideoAd;
import demo.ChosePayController;
import demo.MainActivity;
import demo.sevenRunApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

// What the app does, through the app as the start joins it: the game's calls go
// through AppDelegate by reflection, taps through the front screen, answers through the stand-ins.
@RunWith(RobolectricTestRunner.class)
public class SevenRunTest {
    /**
     * Keeps the real System.out so restore can put it back after each test.
     */
    private final PrintStream console = System.out;
    /**
     * Collects every print, including Start's step and front lines and the RunJS and CallBackToJS
     * lines the assertions search.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void start() throws Exception {
        // Tests change these statics, so each test starts not started, unpaid (6001) and
        // unwatched.
        MainActivity.isForce = false;
        PayTask.resultStatus = "6001";
        RewardedVideoAd.watched = false;
        System.setOut(new PrintStream(out, true));
        Start.launch();
    }

    @After
    public void restore() {
        System.setOut(console);
    }

    private String printed() {
        return out.toString();
    }

    @Test
    public void startCreatesTheApplicationAndTheMainScreen() {
        assertTrue(x.app() instanceof sevenRunApplication);
        assertEquals(MainActivity.activity, Start.front());
        assertEquals(View.VISIBLE, MainActivity.banner_container.getVisibility());
    }

    @Test
    public void resumingTellsTheGameOnlyAfterItsFirstEvent() throws Exception {
        // Before any event, pausing and resuming the main screen sends nothing; after the
        // tabPointForKey step, the same resume runs the backToShow script.
        Start.screens.get(0).pause().resume();
        assertFalse(printed().contains("backToShow"));
        Start.step("tabPointForKey level_1 begin");
        Start.screens.get(0).pause().resume();
        assertTrue(printed().contains("RunJS: framework.sdk.IOSGamePlatform.backToShow()"));
    }

    @Test
    public void deviceIdIsAndroidIdOrElseThePseudoId() throws Exception {
        Start.step("getDeviceId");
        // With no ANDROID_ID set the answer is the build-derived UUID; after putString the setting
        // itself comes back, and the trailing newline checks that the whole id matched.
        assertTrue(printed().contains("CallBackToJS: getDeviceId " + demo.DeviceIdUtil.getUniquePsuedoID()));
        Settings.Secure.putString(Start.front().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Start.step("getDeviceId");
        assertTrue(printed().contains("CallBackToJS: getDeviceId a1b2c3\n"));
    }

    @Test
    public void uuidIsStableAndMadeFromTheBuild() throws Exception {
        Start.step("getUUIDByKeyChain");
        Start.step("getUUIDByKeyChain");
        // Splitting on the marker leaves the earlier text in ids[0], so ids[1] and ids[2] begin
        // with the two answers, each a 36-character UUID.
        String[] ids = printed().split("CallBackToJS: getUUIDByKeyChain ");
        String id = ids[1].substring(0, 36);
        assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(id, ids[2].substring(0, 36));
        ShadowBuild.setModel("another");
        // A different model changes the joined build string and so the UUID, as long as the
        // default model is not "another".
        assertNotEquals(id, demo.DeviceIdUtil.getUniquePsuedoID());
    }

    @Test
    public void idfaAndLoginAreAsWritten() throws Exception {
        Start.step("getIDFA");
        Start.step("platformLogin");
        assertTrue(printed().contains("CallBackToJS: getIDFA 234242\n"));
        // The surrounding newlines match a bare platformLogin line, not the "step: platformLogin"
        // line.
        assertTrue(printed().contains("\nplatformLogin\n"));
    }

    @Test
    public void choosePayOpensThePayScreenWithTokenAndPayId() throws Exception {
        // This is called directly rather than through step, so no settle runs and the started
        // intent is still queued on MainActivity.
        AppDelegate.choosePayForInfo("1001", 1, "token-7");
        Intent intent = shadowOf(MainActivity.activity).getNextStartedActivityForResult().intent;
        assertEquals(ChosePayController.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("token-7", "1001"), intent.getStringArrayListExtra("myTextlist"));
    }

    @Test
    public void rewardedVideoTellsTheGameWhetherItWasWatched() throws Exception {
        Start.step("playRewardedVideoAd t1");
        RewardedVideoAd.watched = true;
        Start.step("playRewardedVideoAd t1");
        // calls[1] and calls[2] begin with the arguments of the first and second callback.
        String[] calls = printed().split("videoCallback");
        assertTrue(calls[1].startsWith("(false)"));
        assertTrue(calls[2].startsWith("(true)"));
    }

    @Test
    public void closeBannerHidesIt() throws Exception {
        Start.step("closeBannerAd");
        assertEquals(View.INVISIBLE, MainActivity.banner_container.getVisibility());
    }

    @Test
    public void eventIsLoggedAndTheGameCountsAsStarted() throws Exception {
        Start.step("tabPointForKey level_1 begin");
        assertEquals("level_1 begin", ShadowLog.getLogsForTag("tabPointForKey").get(0).msg);
        assertTrue(MainActivity.isForce);
    }

    @Test
    public void shocksVibrateLongAndShort() throws Exception {
        // The vibrator's shadow keeps only the last duration, so each step is checked right after
        // it runs.
        Vibrator vibrator = MainActivity.activity.getSystemService(Vibrator.class);
        Start.step("longShock");
        assertEquals(400, shadowOf(vibrator).getMilliseconds());
        Start.step("shortShock");
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void payScreenShowsTheRowsTheServerAsksFor() throws Exception {
        int[] rows = {R.id.line1line, R.id.linealipay, R.id.line2line, R.id.lineweichat, R.id.line3line};
        // One digit per row in rows order, 1 when visible: show_type 2 gives 10011, so only
        // line1line, lineweichat and line3line show.
        String[] shown = {"00000", "11111", "10011", "11100"};
        for (int type = 0; type < 4; type++) {
            // GameServer answers getPayShowType with this property, and with 1 when the property
            // is absent.
            System.setProperty("show_type", "" + type);
            Start.step("choosePayForInfo 1001 1 token-7");
            StringBuilder visible = new StringBuilder();
            for (int row : rows) visible.append(Start.front().findViewById(row).getVisibility() == View.VISIBLE ? 1 : 0);
            assertEquals(shown[type], visible.toString());
            // Going back returns to the main screen, so each type opens a fresh pay screen.
            Start.step("#backBtn");
        }
        System.clearProperty("show_type");
    }

    @Test
    public void backClosesThePayScreenAndReportsNoPayUnlessPaid() throws Exception {
        Start.step("choosePayForInfo 1001 1 token-7");
        // Kept before going back, since front() is MainActivity again after settle.
        ChosePayController pay = ChosePayController.activity;
        Start.step("#backBtn");
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(MainActivity.activity, Start.front());
        assertTrue(printed().contains("payCallback(false)"));
        Start.step("choosePayForInfo 1001 1 token-7");
        // Clears the first round's output so only the second back is checked.
        out.reset();
        ChosePayController.ifHavePay = 1;
        Start.step("#backBtn");
        assertFalse(printed().contains("payCallback"));
    }

    @Test
    public void alipayPaysThenVerifiesTheOrderAndCloses() throws Exception {
        Start.step("choosePayForInfo 1001 1 token-7");
        Start.step("#linealipay");
        assertTrue(printed().contains("payCallback(false)\n"));
        // (?s) lets . cross newlines, and the order number is matched as \d+ because the server's
        // counter keeps rising for as long as the server runs.
        assertTrue(printed().matches("(?s).*payVerifyCallback\\(true,\\{\"error\":0,\"ret\":\\{\"order_id\":\"order-\\d+\",\"userToken\":\"token-7\",\"pay_id\":\"1001\".*"));
        assertEquals(MainActivity.activity, Start.front());
        PayTask.resultStatus = "9000";
        Start.step("choosePayForInfo 1001 1 token-7");
        Start.step("#linealipay");
        assertTrue(printed().contains("payCallback(true)\n"));
    }

    @Test
    public void serverErrorsShowTheirMessageOrSkipTheVerifyCallback() throws Exception {
        // The trailing space leaves the token empty, so the server refuses the order with the
        // message the toast must show.
        Start.step("choosePayForInfo 1001 1 ");
        Start.step("#linealipay");
        assertEquals("userToken and pay_id are required", ShadowToast.getTextOfLatestToast());
        // The server never issued this id, so it answers unknown order, no verify callback is
        // sent, and the main screen ends in front.
        ChosePayController.orderidG = "order-none";
        Start.step("vertifyIfSuccess");
        assertFalse(printed().contains("payVerifyCallback"));
        assertEquals(MainActivity.activity, Start.front());
    }

    @Test
    public void wechatReportsNoPayAndShowsThePopup() throws Exception {
        Start.step("choosePayForInfo 1001 1 token-7");
        Start.step("#lineweichat");
        assertTrue(printed().contains("payCallback(false)\n"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void prepayPostsAndLogsTheServersAnswer() throws Exception {
        Start.step("choosePayForInfo 1001 1 token-7");
        Start.step("prepay 2 token-7 1001");
        // With the pay screen open in front, prepay reaches it whenever AppDelegate has no
        // three-argument prepay.
        assertTrue(ShadowLog.getLogsForTag("打印响应").get(0).msg.startsWith("prepay: {\"error\":"));
    }
}
