/*
 * Drives the dudurush activity under Robolectric and checks each job from the log it leaves. Each
 * test launches the activity, feeds it requests the way the native game would by calling its
 * private static sendMessage through reflection, and then drains the main looper. Results are read
 * from ShadowLog in the order they were logged: tag "GameInterface" records calls into the billing
 * SDK, and tag "game" records what reaches the native side. Billing fails unless a test calls
 * setPaying(true).
 */
package com.velnovia.dudurush;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** Each job of the game shell, run as Robolectric launches it, read from the stand-ins' log. */
@RunWith(RobolectricTestRunner.class)
public class DudurushTest {

    @After
    public void unpaid() {
        // The paying flag is static, so without this reset a test that turns paying on would make
        // the following tests see paid answers.
        GameInterface.setPaying(false);
    }

    private static ActivityController<dudurush> launch() {
        // setup() runs create, start and resume, so every test starts with the startup log entries
        // already written.
        return Robolectric.buildActivity(dudurush.class).setup();
    }

    /** Calls sendMessage as the native game does, then lets the main thread handle it. */
    private static void send(int what, int tag, String key) throws Exception {
        Method sendMessage = dudurush.class.getDeclaredMethod("sendMessage", int.class, int.class, String.class);
        sendMessage.setAccessible(true);
        // The receiver is null because sendMessage is static; the what, tag and key values are
        // passed through unchanged.
        sendMessage.invoke(null, what, tag, key);
        // Until the looper is drained the message only sits in the queue, and nothing it triggers
        // has been logged yet.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> billed() {
        // Keeps only the doBilling entries, so the initializeApp and viewMoreGames entries do not
        // affect the billing assertions.
        return logs("GameInterface").stream().filter(msg -> msg.startsWith("doBilling")).collect(Collectors.toList());
    }

    @Test
    public void startInitialisesBillingAndTellsTheGameWhetherMusicIsOn() {
        dudurush game = launch().get();
        assertTrue(game.isResumed());
        assertEquals(asList("initializeApp dudurush"), logs("GameInterface"));
        assertEquals(asList("nativeSound true"), logs("game"));
    }

    @Test
    public void firstStartCopiesTheLanguageFilesOnce() throws Exception {
        File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        // A directory named zh.json stops the first launch from writing that file. The second
        // launch still copies both files, and the third copies nothing, so the copy keeps being
        // retried until one launch completes it.
        File blocked = new File(dataDir, "zh.json");
        assertTrue(blocked.mkdirs());
        launch();
        assertTrue(blocked.delete());
        dudurush game = launch().get();
        for (String name : new String[] {"en.json", "zh.json"}) {
            File copy = new File(dataDir, name);
            try (InputStream asset = game.getAssets().open("location/" + name)) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
            assertTrue(copy.delete());
        }
        launch();
        assertFalse(new File(dataDir, "en.json").exists());
        assertFalse(new File(dataDir, "zh.json").exists());
    }

    @Test
    public void billingRequestsReachTheSdkAndItsAnswerReachesTheGame() throws Exception {
        launch();
        // what 0 asks for a repeatable purchase and what 1 for a one-off. Each unpaid request
        // answers with exactly one nativePayFail, and the null key still reaches doBilling.
        send(0, 2, "004");
        send(0, 2, "001");
        send(1, 2, "004");
        send(1, 2, null);
        assertEquals(asList("doBilling 004 repeatable", "doBilling 001 one-off", "doBilling 004 one-off",
                "doBilling  one-off"), billed());
        assertEquals(asList("nativeSound true", "nativePayFail", "nativePayFail", "nativePayFail", "nativePayFail"),
                logs("game"));

        // Once billing pays, the what 1 request reports activation and the what 0 request reports
        // success with its key. Only the last two game entries are compared.
        GameInterface.setPaying(true);
        send(1, -1, "005");
        send(0, 2, "006");
        List<String> game = logs("game");
        assertEquals(asList("nativeActivationSuccesed", "nativePaySucces 006"), game.subList(game.size() - 2, game.size()));
    }

    @Test
    public void exitDialogFinishesTheGameOnlyOnConfirm() throws Exception {
        dudurush game = launch().get();
        // what 20 opens the exit dialog. Cancel keeps the activity running, only confirm finishes
        // it, and neither button bills anything.
        send(20, 0, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());

        send(20, 0, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertEquals(asList(), billed());
    }

    @Test
    public void moreGamesOpensTheSdkPageWithoutBilling() throws Exception {
        launch();
        // what 30 opens the more-games page and leaves billing untouched.
        send(30, 0, null);
        assertTrue(logs("GameInterface").contains("viewMoreGames"));
        assertEquals(asList(), billed());
    }

    @Test
    public void backKeyReachesTheGameAndKeepsItRunning() {
        dudurush game = launch().get();
        // The press and the release together give a single nativeBack, and the activity is not
        // finishing afterwards.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(asList("nativeSound true", "nativeBack"), logs("game"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void destroyKillsTheProcess() {
        // The activity goes through the whole lifecycle, and destroy must kill the test's own
        // process id.
        launch().pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
