/*
 * JUnit makes a fresh instance of this class for each test, so field initialisation launches a new
 * activity on an OpenGL ES 2.0 device before every test. The interfaces are then called as the
 * game's JavaScript would, through Game.js. Their effect is read from views, system services,
 * started intents or the Robolectric log.
 */
package com.peldabex.sjhzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Loading screen, clipboard, links, lifecycle and the rebirth note, as the game's JavaScript asks. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * Kept beside the activity so a test can drive lifecycle steps such as pause and resume on the
     * same instance.
     */
    private final ActivityController<MainActivity> controller = Game.build(0x20000);
    private final MainActivity activity = Game.launch(controller);

    @Test
    public void loadingScreenShowsTheMessageThenHides() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Game.js(activity, "updateContent", "资源下载的剩余进度:1.0M/2.0M");
        // Index 2 is the status text of the loading screen.
        assertEquals("资源下载的剩余进度:1.0M/2.0M", ((TextView) content.getChildAt(2)).getText().toString());

        Game.js(activity, "hideBg", "");
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        assertEquals(View.GONE, content.getChildAt(2).getVisibility());
        // hideBg also hides image1, a view this test reaches only through the activity's field.
        assertEquals(View.GONE, ((View) Game.field(activity, "image1")).getVisibility());
    }

    @Test
    public void copyTextPutsTheMessageOnTheClipboard() throws Exception {
        Game.js(activity, "copyText", "invite code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        Game.js(activity, "openUrl", "https://example.org/notice");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/notice", intent.getDataString());
    }

    @Test
    public void pauseAndResumeReachTheRuntime() {
        controller.pause().resume();
        // endsWith makes pause and resume the last two EgretNative log lines, in that order, after
        // whatever start-up logged.
        assertTrue(Game.log("EgretNative").endsWith("pause\nresume\n"));
    }

    @Test
    public void rebirthIsOnlyLogged() throws Exception {
        Game.js(activity, "onZhuanUp", "role1_3");
        assertTrue(Game.log("onPay").contains("role1_3"));
        // No EgretNative line holds a callExternalInterface message, so nothing went back to the
        // JavaScript side, during launch or after.
        assertFalse(Game.log("EgretNative").contains(Game.SENT));
    }
}
