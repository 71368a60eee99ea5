/*
 * Drives the three ways the app asks to end its process: clearAppCache, which deletes caches and
 * then restarts, the back key's two-step exit dialog, and ReloadFunc. Every exit surfaces as a
 * SecurityException carrying its status. So each test can tell when the exit came, from the call
 * itself or from main-looper work, and with which status.
 */
package com.peldabex.sjhzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

/** The process end that each of these jobs asks for is refused here, so that the test JVM lives on. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Game.launch(Game.build(0x20000));
        System.setSecurityManager(new SecurityManager() {
            // Empty so all other permission checks pass; the default would consult the security
            // policy and could refuse allowExit's reset.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Tests compare this text, e.g. System.exit(0) gives "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void clearAppCacheDeletesTheCachesAndRestartsASecondLater() throws Exception {
        File cache = new File(Game.runtime(activity).config.cachePath, "game/res.bin");
        cache.getParentFile().mkdirs();
        cache.createNewFile();
        activity.openOrCreateDatabase("webview.db", 0, null).close();
        activity.openOrCreateDatabase("webviewCache.db", 0, null).close();

        // The deletions happen inside the call, before any looper work, and no restart has been
        // started yet.
        Game.js(activity, "clearAppCache", "");
        assertFalse(new File(Game.runtime(activity).config.cachePath).exists());
        assertFalse(activity.getDatabasePath("webview.db").exists());
        assertFalse(activity.getDatabasePath("webviewCache.db").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One second of main-looper time fires the delayed restart. The launcher intent is
        // recorded before the exit is asked for, so the refusal escapes idleFor yet the intent can
        // still be read.
        assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void backAsksTheGamesExitDialog() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        assertEquals("再玩一会", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // This button only dismisses the dialog; the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认退出", second.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Confirming finishes the activity, and the exit comes from work posted to the main
        // looper, not from performClick.
        SecurityException exit = assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("exit 0", exit.getMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reloadFuncEndsTheProcess() {
        // Here the refusal is thrown out of the interface call itself, with no looper idling.
        SecurityException exit = assertThrows(SecurityException.class, () -> Game.js(activity, "ReloadFunc", ""));
        assertEquals("exit 0", exit.getMessage());
    }
}
